/*
 * Tests the session-choice screen. Picking state, centre area, centre, subject and paper and then
 * pressing continue must start fingerprint verification. The intent carries the centre id and an
 * Attendance object built from the choices. Continue with fields missing must name the first
 * missing one. Spinner choices are made one at a time, and the main looper is drained after each
 * choice.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.dalsato.vericheck.activities.LaunchActivity;
import com.dalsato.vericheck.activities.WaecVerificationActivity;
import com.dalsato.vericheck.dbcontroller.Attendance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: choosing the exam session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private LaunchActivity launch;

    @Before
    public void openTheScreen() throws Exception {
        TestData.start();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Drained so that work posted during setup, such as filling the spinners, has run before
        // the test reads or selects anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinner, int position) {
        ((Spinner) launch.findViewById(spinner)).setSelection(position);
        // Selection listeners run on the looper. Dependent spinners such as the centre list are
        // only filled after this idle, so the next choice can find entries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String continueMessage() {
        launch.findViewById(R.id.btnContinue).performClick();
        // Returns the toast raised by the click, which holds the validation message.
        return TestData.latestToast();
    }

    @Test
    public void aCompleteSessionOpensFingerprintVerificationWithTheAttendance() {
        choose(R.id.ddState, 1);
        choose(R.id.ddCenterArea, 1);
        choose(R.id.ddCenter, 1);
        choose(R.id.ddSubjects, 1);
        choose(R.id.ddPaper, 1);
        launch.findViewById(R.id.btnContinue).performClick();

        Intent verification = shadowOf(launch).getNextStartedActivity();
        assertEquals(WaecVerificationActivity.class.getName(), verification.getComponent().getClassName());
        assertEquals(TestData.CENTRE_ID, verification.getStringExtra("CENTRE_ID"));
        Attendance attendance = (Attendance) verification.getSerializableExtra("attendance");
        assertEquals(TestData.CENTRE_CODE, attendance.getCentercode());
        assertEquals(TestData.SUBJECT, attendance.getSubjectCode());
        assertEquals(TestData.PAPER, attendance.getPaperCode());
        // The state id comes from the state chosen at position 1 in the test data.
        assertEquals("25", attendance.getStateid());
    }

    @Test
    public void continueNamesTheFirstMissingFieldInOrderCentreSubjectPaper() {
        // With nothing chosen, the centre is reported first. The state is never chosen in this
        // test, yet the checks still move on to the subject, so the state is not among the fields
        // checked.
        assertEquals("Please select an Examination Center", continueMessage());
        choose(R.id.ddCenterArea, 1);
        choose(R.id.ddCenter, 1);
        assertEquals("Please select an Examination Subject", continueMessage());
        choose(R.id.ddSubjects, 1);
        assertEquals("Please select a Paper", continueMessage());
    }
}
