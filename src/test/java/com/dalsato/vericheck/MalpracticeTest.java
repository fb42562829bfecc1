/*
 * Tests the malpractice form with photo evidence. ShadowEvidenceCamera is fed a red photo before
 * the form opens. The camera helper builds CameraActivity from the intent the form started, taps
 * the given buttons, and hands the camera's result back to the form through receiveResult, because
 * Robolectric does not deliver it between separately built activities. The tests cover a saved
 * record with two photos and its files, the submit checks, a failed save, and a camera that is
 * rotated or busy.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.vericheck.activities.CameraActivity;
import com.dalsato.vericheck.activities.CaptureMalpracticeActivity;
import com.dalsato.vericheck.host.ShadowEvidenceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Job 6: malpractice with camera evidence. */
@RunWith(RobolectricTestRunner.class)
public class MalpracticeTest {

    private CaptureMalpracticeActivity form;

    @Before
    public void openTheForm() throws Exception {
        TestData.start();
        // Must come before the form is built, so that any camera opened afterwards sees this
        // photo.
        ShadowEvidenceCamera.putInFront(TestData.photo(Color.RED));
        form = Robolectric.buildActivity(CaptureMalpracticeActivity.class).setup().get();
    }

    /**
     * Evidence -> the camera screen, turned once if rotated; the given buttons are tapped there,
     * and its result handed back.
     */
    private void camera(boolean rotated, int... buttons) {
        form.findViewById(R.id.btnCapMalEvidence).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        // The camera screen is built from the form's own intent, so it gets the same extras, and
        // the result can be matched to that request.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        if (rotated) {
            // Recreating the activity stands for a rotation. The camera must be released and
            // opened again for a later capture to work.
            controller.recreate();
        }
        CameraActivity camera = controller.get();
        for (int button : buttons) {
            camera.findViewById(button).performClick();
            // Each tap may post work, such as taking or saving the picture, so the looper is
            // drained before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(camera);
        // Delivers the camera's result code and data as the answer to the form's request, which
        // updates the evidence count and preview.
        shadowOf(form).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private void camera(int... buttons) {
        camera(false, buttons);
    }

    private void fill(String examNumber, String invigilator) {
        ((TextView) form.findViewById(R.id.txtcapMalExamnum)).setText(examNumber);
        ((TextView) form.findViewById(R.id.txtcapmalInvigilator)).setText(invigilator);
        ((TextView) form.findViewById(R.id.txtCapMalDetails)).setText("Copying from notes");
        ((Spinner) form.findViewById(R.id.ddcapmalOffence)).setSelection(1);
        ((Spinner) form.findViewById(R.id.ddSubject)).setSelection(1);
        // The looper is drained after the subject choice so the paper spinner has entries before
        // position 1 is selected.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.ddPaper)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String evidenceCount() {
        return ((TextView) form.findViewById(R.id.captured_imageText)).getText().toString();
    }

    @Test
    public void aRecordWithTwoPhotosIsSavedWithItsEvidenceFiles() {
        camera(R.id.btncamcapture, R.id.btncamSave);
        assertEquals("1 Evidence Captured", evidenceCount());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) form.findViewById(R.id.imgCapmalpics)).getDrawable();
        // The preview shows an 80 by 60 bitmap.
        assertEquals(80, shown.getBitmap().getWidth());
        assertEquals(60, shown.getBitmap().getHeight());
        // Capture, cancel, capture, save adds one photo, because the cancelled shot is discarded.
        camera(R.id.btncamcapture, R.id.btncamCancel, R.id.btncamcapture, R.id.btncamSave);
        assertEquals("2 Evidence Captured", evidenceCount());
        // Back returns without a photo, so the count stays at two.
        camera(R.id.btncamBack);
        assertEquals("2 Evidence Captured", evidenceCount());

        fill(TestData.ADA, "Mr Obi");
        form.findViewById(R.id.btnCapMalSubmit).performClick();

        assertEquals("Record saved successfully", TestData.latestToast());
        // Offence position 1 is stored as code "11", and SynchStatus 0 marks the record as not yet
        // synced.
        assertEquals(1, TestData.count("select count(*) from MalpracticeRecord where ExamNo = ? and OffenceCode = ?"
                + " and OffenceDetails = ? and CountryId = ? and ExamType = ? and SynchStatus = ? and PaperCode = ?",
                TestData.ADA, "11", "Copying from notes", "2", "1", 0, TestData.PAPER));
        // The count helper returns the first column of the first row, so it reads the single
        // record's Id here.
        long id = TestData.count("select Id from MalpracticeRecord");
        assertEquals(1, TestData.count("select count(*) from MalpracticeImages where MalpracticeId = ?", id));
        try (android.database.Cursor c = TestData.db().rawQuery("select Filename from MalpracticeImages", null)) {
            c.moveToFirst();
            // One images row holds every path joined by commas. Each path must end in the record
            // id plus .jpg and exist on disk.
            String[] files = c.getString(0).split(",");
            assertEquals(2, files.length);
            for (String file : files) {
                assertTrue(file, file.endsWith("/" + id + ".jpg") && new File(file).isFile());
            }
        }
        // A successful save resets the form: the evidence count returns to zero and the exam
        // number is cleared.
        assertEquals("0 Evidence Captured", evidenceCount());
        assertEquals("", ((TextView) form.findViewById(R.id.txtcapMalExamnum)).getText().toString());
    }

    @Test
    public void submitChecksTheExamNumberTheDataAndTheCentre() {
        // A six-digit exam number is rejected as incomplete before any other check runs.
        fill("425010", "Mr Obi");
        form.findViewById(R.id.btnCapMalSubmit).performClick();
        assertEquals("Ensure you input the full Examination Number", TestData.latestToast());

        // A valid exam number with an empty invigilator fails the data check.
        fill(TestData.ADA, "");
        form.findViewById(R.id.btnCapMalSubmit).performClick();
        assertEquals("Data required", TestData.latestToast());

        // This exam number maps to no known centre. toastShown is used rather than latestToast,
        // and no record may be written.
        fill("9999999001", "Mr Obi");
        form.findViewById(R.id.btnCapMalSubmit).performClick();
        assertTrue(TestData.toastShown("Invalid center name"));
        assertEquals(0, TestData.count("select count(*) from MalpracticeRecord"));

        // Every record id is taken, so the save fails and the form keeps its data.
        try (SQLiteDatabase db = TestData.db()) {
            // The recursive query inserts 10000 rows with ids 0 through 9999.
            db.execSQL("insert into MalpracticeRecord (Id) with recursive n(i) as (select 0 union all select i + 1 from n"
                    + " where i < 9999) select i from n");
        }
        fill(TestData.ADA, "Mr Obi");
        form.findViewById(R.id.btnCapMalSubmit).performClick();
        assertEquals("Failed to save record", TestData.latestToast());
        // After a failed save the form keeps what was typed.
        assertEquals(TestData.ADA, ((TextView) form.findViewById(R.id.txtcapMalExamnum)).getText().toString());
    }

    @Test
    public void theCameraIsReleasedWhenItsScreenIsTurnedAndABusyCameraTakesNoPhoto() {
        // A photo taken after the rotation is still saved, so the camera works after the screen is
        // recreated.
        camera(true, R.id.btncamcapture, R.id.btncamSave);
        assertEquals("1 Evidence Captured", evidenceCount());

        // The test holds the camera itself, so the screen cannot open it and the count stays at
        // one. The finally block frees it for later tests.
        Camera otherApp = Camera.open();
        try {
            camera(R.id.btncamcapture, R.id.btncamSave);
            assertEquals("1 Evidence Captured", evidenceCount());
        } finally {
            otherApp.release();
        }
    }
}
