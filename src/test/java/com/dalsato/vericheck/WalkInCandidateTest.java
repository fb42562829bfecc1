/*
 * Covers a walk-in candidate looked up on the exam server. Setup puts one candidate with a green
 * passport JPEG into ExamServer's map, so the exam-details endpoint answers "00" for WALK_IN and
 * "01" with "Candidate not found" for any other number. askFor fills in the main menu's walk-in
 * dialog and confirms it. A found candidate makes the menu start WalkInCandidateActivity, and the
 * test builds that activity from the captured intent to read its fields and to mark attendance
 * twice.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.vericheck.activities.MainMenuActivity;
import com.dalsato.vericheck.activities.WalkInCandidateActivity;
import com.dalsato.vericheck.host.ExamServer;
import com.dalsato.vericheck.host.Host;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: a walk-in candidate looked up on the exam server. */
@RunWith(RobolectricTestRunner.class)
public class WalkInCandidateTest {

    /**
     * Begins with CENTRE_CODE but matches neither enrolled candidate, so only the server knows it.
     */
    private static final String WALK_IN = "4250101050";
    private MainMenuActivity menu;

    @Before
    public void serverKnowsOneWalkIn() throws Exception {
        TestData.start();
        JsonObject candidate = new JsonObject();
        candidate.addProperty("firstName", "Chidi");
        candidate.addProperty("surname", "Eze");
        candidate.addProperty("otherName", "Nnamdi");
        candidate.addProperty("examinationNumber", WALK_IN);
        candidate.addProperty("gender", "M");
        candidate.addProperty("examState", "Lagos");
        candidate.addProperty("centreName", "Ikeja High School");
        // NO_WRAP gives the base64 text as one line with no line breaks.
        candidate.addProperty("passport", Base64.encodeToString(TestData.jpeg(TestData.photo(Color.GREEN)), Base64.NO_WRAP));
        ExamServer.candidates.put(WALK_IN, candidate);
        // The menu is built only after the data and the server entry exist.
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private void askFor(String examNumber) {
        menu.findViewById(R.id.btnWalkInCandidate).performClick();
        // The dialog the click just opened is the latest AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.examNumberInputEditText)).setText(examNumber);
        ((Spinner) dialog.findViewById(R.id.subjectSpinner)).setSelection(1);
        // Runs the work the subject choice posted to the main looper before the paper is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) dialog.findViewById(R.id.paperSpinner)).setSelection(1);
        dialog.findViewById(R.id.confirmButton).performClick();
    }

    private String markAttendance(Intent intent) throws Exception {
        WalkInCandidateActivity screen = Robolectric.buildActivity(WalkInCandidateActivity.class, intent).setup().get();
        // A count of toasts, not their text, is used, because the second call would otherwise see
        // the toast the first call left behind.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.markAttendanceButton).performClick();
        Host.await(() -> ShadowToast.shownToastCount() > toasts);
        return TestData.latestToast();
    }

    @Test
    public void theServersCandidateIsShownAndMarkedOnce() throws Exception {
        askFor(WALK_IN);
        // The lookup finishes off the main thread. peek leaves the intent in place, and the next
        // line takes it.
        Host.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Robolectric only records the start, so the screen is built here from that intent.
        WalkInCandidateActivity screen = Robolectric.buildActivity(WalkInCandidateActivity.class, intent).setup().get();
        assertEquals("Chidi", ((TextView) screen.findViewById(R.id.firstNameTextView)).getText().toString());
        assertEquals("Eze", ((TextView) screen.findViewById(R.id.surnameTextView)).getText().toString());
        assertEquals("Lagos", ((TextView) screen.findViewById(R.id.examStateTextView)).getText().toString());
        assertEquals("English Language", ((TextView) screen.findViewById(R.id.subjectTextView)).getText().toString());
        assertEquals("English Paper 2", ((TextView) screen.findViewById(R.id.paperTextView)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.passportImageView)).getDrawable());

        // Each markAttendance call builds a new screen from the same intent; the first writes the
        // row and the second is refused.
        assertEquals("Attendance taken", markAttendance(intent));
        assertEquals(1, TestData.count("select count(*) from AttendanceRecord where ExamNo = ? and SubjectCode = ? and PaperCode = ?",
                WALK_IN, TestData.SUBJECT, TestData.PAPER));
        assertEquals("Attendance already taken", markAttendance(intent));
        assertEquals(1, TestData.count("select count(*) from AttendanceRecord"));
    }

    @Test
    public void anUnknownOrEmptyExamNumberIsToldSoAndOpensNothing() throws Exception {
        askFor("4250101999");
        // The unknown number is answered by the server, so its toast is awaited. The empty number
        // is rejected at once, so its toast is read without waiting.
        Host.await(() -> "Candidate not found".equals(TestData.latestToast()));
        askFor("");
        assertEquals("Enter Candidate's examination number", TestData.latestToast());
        // Neither request started any activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
