/*
 * Drives WaecVerificationActivity in two modes: opened with an Attendance and a centre id to
 * verify fingerprints, or with "search" set to look a candidate up by exam number. A fingerprint
 * test waits until the screen has loaded both enrolled templates and opened the reader, then taps
 * Verify, moves the main looper on 5 s and places a synthetic finger from TestData. The outcome is
 * read from labels, toasts, the latest AlertDialog and the AttendanceRecord rows. Two tests check
 * that the reader closes and reopens when the activity stops and restarts, and when USB detach and
 * attach broadcasts arrive.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.vericheck.activities.WaecVerificationActivity;
import com.dalsato.vericheck.dbcontroller.Attendance;
import com.dalsato.vericheck.host.FingerReader;
import com.dalsato.vericheck.host.Host;
import com.mx.garvarel.api.herofun.HeroFunApi;
import com.mx.garvarel.api.herofun.HeroFunApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Jobs 4, 5 and 10: fingerprint verification, search by exam number, reader notices. */
@RunWith(RobolectricTestRunner.class)
public class WaecVerificationTest {

    private Application app;
    /**
     * controller is kept to drive the lifecycle in the stop and restart test; search() replaces
     * screen with its own activity.
     */
    private ActivityController<WaecVerificationActivity> controller;
    private WaecVerificationActivity screen;

    @Before
    public void startTheHandset() throws Exception {
        // app is kept for building intents and reaching HeroFunApiFactory.
        app = TestData.start();
    }

    private void openForFingerprints() throws Exception {
        // The Attendance carries the state, subject and centre code from TestData, and the matched
        // candidate's subjects are checked against it.
        Attendance attendance = new Attendance(0L, "25", TestData.SUBJECT, null, null, 0, TestData.CENTRE_CODE);
        attendance.setPaperCode(TestData.PAPER);
        Intent intent = new Intent(app, WaecVerificationActivity.class)
                .putExtra("attendance", attendance).putExtra("CENTRE_ID", TestData.CENTRE_ID);
        controller = Robolectric.buildActivity(WaecVerificationActivity.class, intent).setup();
        screen = controller.get();
        // The test polls the API that get(app, 4) returns to learn whether the reader is open.
        HeroFunApi reader = HeroFunApiFactory.get(app, 4);
        // Verifying before both templates are loaded and the reader is open could miss a match, so
        // both conditions are awaited.
        Host.await(() -> TestData.toastShown("2 Finger data loaded") && reader.isDeviceOpened());
    }

    /**
     * Taps Verify; the capture starts 5 s after the tap and waits for the finger, which is placed
     * only then, while the screen goes on.
     */
    private void verify(byte[] finger) {
        screen.findViewById(R.id.btnverify).performClick();
        // The clock is Robolectric's, so these 5 s pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        FingerReader.place(finger);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // This throws if no dialog has been shown yet, so awaitDialog checks for null first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void awaitDialog(String message) throws InterruptedException {
        // The wait goes on while the latest dialog shows any other message.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
    }

    @Test
    public void aMatchingFingerShowsTheCandidateAndTakesAttendanceOnce() throws Exception {
        openForFingerprints();
        // Opening the reader must leave no file at the license path the API reports.
        assertFalse(new File(HeroFunApiFactory.get(app, 4).getLicenseFilePath()).exists());

        // Seed 1 is Ada's enrolled finger.
        verify(TestData.finger(1));
        Host.await(() -> TestData.toastShown("Attendance taken"));
        assertEquals("Ada Obi", text(R.id.lblCandidateName));
        assertEquals(TestData.ADA, text(R.id.lblExamno));
        assertEquals(TestData.CENTRE_CODE, text(R.id.lblCentreCode));
        assertNotNull(((ImageView) screen.findViewById(R.id.imgPassport)).getDrawable());
        // The first subject listed is 501, Ada's Subject1.
        assertEquals("501", ((ListView) screen.findViewById(R.id.listSubjects)).getAdapter().getItem(0).toString());
        assertTrue(dialogMessage().startsWith("Verification Completed!"));
        // The new row is for Ada and this paper, and it is still unsynced.
        assertEquals(1, TestData.count("select count(*) from AttendanceRecord where ExamNo = ? and PaperCode = ? and SynchStatus = ?",
                TestData.ADA, TestData.PAPER, 0));

        // The same finger again gives a different toast, and the whole table still holds only one
        // row.
        verify(TestData.finger(1));
        Host.await(() -> TestData.toastShown("Attendance already taken"));
        assertEquals(1, TestData.count("select count(*) from AttendanceRecord"));
    }

    @Test
    public void aCandidateNotRegisteredForTheSubjectIsToldSoAndNotMarked() throws Exception {
        openForFingerprints();
        // Seed 2 is Bayo, who is enrolled only for 502 while this attendance is for 501. He is
        // shown, but no row is written.
        verify(TestData.finger(2));
        Host.await(() -> TestData.toastShown("Candidate did not register for the subject."));
        assertEquals("Bayo Ade", text(R.id.lblCandidateName));
        assertEquals(0, TestData.count("select count(*) from AttendanceRecord"));
    }

    @Test
    public void anUnknownFingerIsNotMatchedAndLeadsToTheSearchDialog() throws Exception {
        openForFingerprints();
        // No candidate was enrolled with seed 3.
        verify(TestData.finger(3));
        awaitDialog("No matching fingerprint found, please try again");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button leads to the search dialog; idling commits the fragment transaction
        // before the lookup.
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("SearchDialog"));
        assertEquals(0, TestData.count("select count(*) from AttendanceRecord"));
    }

    @Test
    public void aFlatPictureFailsTheLivenessCheck() throws Exception {
        openForFingerprints();
        // A uniform grey image has no ridges at all; its size comes from the reader's constants.
        byte[] flat = new byte[FingerReader.WIDTH * FingerReader.HEIGHT];
        Arrays.fill(flat, (byte) 30);
        verify(flat);
        awaitDialog("No finger print!");
        // Verify is enabled again, so the user can retry.
        assertTrue(screen.findViewById(R.id.btnverify).isEnabled());
    }

    @Test
    public void theReaderClosedWhenTheScreenStopsIsOpenedWhenItReturns() throws Exception {
        openForFingerprints();
        HeroFunApi reader = HeroFunApiFactory.get(app, 4);
        controller.stop();
        // Closing happens during stop(), since it is asserted straight away; reopening after
        // restart() is awaited instead.
        assertFalse(reader.isDeviceOpened());
        controller.restart();
        Host.await(reader::isDeviceOpened);
    }

    private DialogFragment search(String examNumber) {
        // This is a new activity with no Attendance, only the "search" flag; the idle lets the
        // dialog appear before text is entered.
        screen = Robolectric.buildActivity(WaecVerificationActivity.class,
                new Intent(app, WaecVerificationActivity.class).putExtra("search", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("SearchDialog");
        ((EditText) dialog.getView().findViewById(R.id.txtSearch)).setText(examNumber);
        dialog.getView().findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void searchByExamNumberShowsTheCandidateWithoutTakingAttendance() {
        search(TestData.BAYO);
        assertEquals("Bayo Ade", text(R.id.lblCandidateName));
        assertEquals(TestData.BAYO, text(R.id.lblExamno));
        // Search only shows the candidate; it writes no attendance.
        assertEquals(0, TestData.count("select count(*) from AttendanceRecord"));
    }

    @Test
    public void searchTellsOfAnEmptyAndAnUnknownExamNumber() {
        // An empty number leaves the dialog added for another try; an unknown number finishes the
        // activity. The second call builds a fresh activity.
        DialogFragment dialog = search("");
        assertEquals("Enter Candidate's examination number", TestData.latestToast());
        assertTrue(dialog.isAdded());

        search("4250101999");
        assertEquals("Candidate not found", TestData.latestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void attachingAndDetachingTheReaderShowItsNotices() throws Exception {
        openForFingerprints();
        // Takes whichever device UsbManager lists first; next() throws NoSuchElementException if
        // none is listed.
        UsbDevice reader = ((UsbManager) app.getSystemService(UsbManager.class)).getDeviceList().values().iterator().next();
        HeroFunApi api = HeroFunApiFactory.get(app, 4);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        // The receiver runs on the main looper, so the idle must finish before the toast and the
        // reader state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FingerDevice detached", TestData.latestToast());
        assertFalse(api.isDeviceOpened());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FingerDevice attached", TestData.latestToast());
        assertTrue(api.isDeviceOpened());
    }
}
