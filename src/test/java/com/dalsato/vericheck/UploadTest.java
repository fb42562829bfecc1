/*
 * Checks that unsynced attendance and malpractice records reach the exam server and are flagged
 * only when it accepts them. Setup leaves twelve unsent attendances, one that was already sent,
 * and two malpractices whose evidence photos are files listed in MalpracticeImages. The tests
 * start the upload three ways: the main menu buttons, AutoSyncService, and
 * AttendanceExportService's timer. They then compare what ExamServer kept with the SynchStatus
 * flags and LastSynchDate. The uploads finish off the test thread, so each test waits with
 * Host.await or a sleep before idling the main looper.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;

import com.dalsato.vericheck.activities.MainMenuActivity;
import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.host.ExamServer;
import com.dalsato.vericheck.host.Host;
import com.dalsato.vericheck.services.AttendanceExportService;
import com.dalsato.vericheck.services.AutoSyncService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Job 8: uploading attendance and malpractice to the exam server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void twelveAttendancesAndTwoMalpracticesAwaitUpload() throws Exception {
        // start() inserts no attendance or malpractice rows, so the rows below are the only ones.
        TestData.start();
        // Each photo has a different colour, so its JPEG bytes, and its base64 text, differ. This
        // lets the duplicate check spot a photo that is sent twice.
        File photo = evidence("120.jpg", Color.RED), secondPhoto = evidence("120b.jpg", Color.GREEN);
        File otherPhoto = evidence("121.jpg", Color.BLUE);
        try (SQLiteDatabase db = TestData.db()) {
            // The exam numbers run from "4250101011" when i = 1 to "4250101022" when i = 12, all
            // with SynchStatus 0.
            for (int i = 1; i <= 12; i++) {
                db.execSQL("insert into AttendanceRecord (Id, PaperCode, SubjectCode, ExamNo, ExamYear, DateTime, SynchStatus)"
                        + " values (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{i, TestData.PAPER, TestData.SUBJECT, "42501010" + (10 + i), "2026", "2026-12-17 10:00:00", 0});
            }
            // This record is already flagged 1, so it must be neither counted nor sent; only 12
            // attendances are expected upstream.
            db.execSQL("insert into AttendanceRecord (Id, ExamNo, SynchStatus) values (?, ?, ?)", new Object[]{99, "4250101099", 1});
            db.execSQL("insert into MalpracticeRecord (Id, ExamNo, OffenceCode, SynchStatus) values (?, ?, ?, ?)", new Object[]{120, TestData.ADA, "11", 0});
            // Values go in by position; the third value lists the photo paths, each followed by a
            // comma. Record 120 has two photos.
            db.execSQL("insert into MalpracticeImages values (?, ?, ?, ?, ?)",
                    new Object[]{1, 120, photo.getAbsolutePath() + "," + secondPhoto.getAbsolutePath() + ",", 0, ""});
            db.execSQL("insert into MalpracticeRecord (Id, ExamNo, OffenceCode, SynchStatus) values (?, ?, ?, ?)", new Object[]{121, TestData.BAYO, "11", 0});
            db.execSQL("insert into MalpracticeImages values (?, ?, ?, ?, ?)", new Object[]{2, 121, otherPhoto.getAbsolutePath() + ",", 0, ""});
        }
    }

    private static File evidence(String name, int color) throws Exception {
        File photo = new File(DbFileManager.getMalpracticeFolder(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(TestData.jpeg(TestData.photo(color)));
        }
        return photo;
    }

    /** Each upload carries one record and that record's own photos, each photo once. */
    private static void assertEachUploadCarriesOneRecordWithItsPhotos() {
        // Two uploads are expected, one per malpractice record. Record 120 must carry two images
        // and any other record one. Every image must name its own record, and HashSet.add returns
        // false on a repeated photo, so a photo sent twice fails the test.
        assertEquals(2, ExamServer.malpracticeUploads.size());
        Set<String> photos = new HashSet<>();
        for (JsonObject upload : ExamServer.malpracticeUploads) {
            JsonArray records = upload.getAsJsonArray("malpractices");
            assertEquals(1, records.size());
            int id = records.get(0).getAsJsonObject().get("id").getAsInt();
            JsonArray images = upload.getAsJsonArray("malpracticeImages");
            assertEquals(id == 120 ? 2 : 1, images.size());
            for (JsonElement image : images) {
                assertEquals(id, image.getAsJsonObject().get("malpracticeId").getAsInt());
                assertTrue(photos.add(image.getAsJsonObject().get("base64Images").getAsString()));
            }
        }
    }

    private static long unsynced() {
        // The setup leaves 12 + 2 = 14 records unsynced.
        return TestData.count("select count(*) from AttendanceRecord where SynchStatus = ?", 0)
                + TestData.count("select count(*) from MalpracticeRecord where SynchStatus = ?", 0);
    }

    private static List<Integer> batchSizes() {
        List<Integer> sizes = new ArrayList<>();
        for (JsonObject batch : ExamServer.attendanceBatches) sizes.add(batch.getAsJsonArray("attendances").size());
        // Sorting in natural order makes the result independent of the order in which batches
        // arrived.
        sizes.sort(null);
        return sizes;
    }

    @Test
    public void theMainMenuButtonsSendEverythingUnsyncedAndFlagIt() throws Exception {
        // setup() takes the activity through create, start and resume; idling then runs its posted
        // work before the clicks.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.synchAttendance).performClick();
        menu.findViewById(R.id.syncMalpractice).performClick();
        // The wait ends only when every record in both tables has been flagged.
        Host.await(() -> unsynced() == 0);

        // The twelve attendances arrive as two batches, of 2 and 10 once sorted.
        assertEquals(List.of(2, 10), batchSizes());
        // Exactly one LastSynchDate row gets a non-empty date after a successful sync.
        assertEquals(1, TestData.count("select count(*) from LastSynchDate where SyncDate <> ?", ""));
        // Both evidence rows are flagged along with their records.
        assertEquals(2, TestData.count("select count(*) from MalpracticeImages where SynchStatus = ?", 1));
        assertEachUploadCarriesOneRecordWithItsPhotos();
    }

    @Test
    public void aRefusingServerLeavesTheRecordsUnsynced() throws Exception {
        // ExamServer still keeps each body it is sent, but answers 503.
        ExamServer.refuseUploads = true;
        // Only onCreate runs; the uploads are expected to start from there.
        Robolectric.buildService(AutoSyncService.class).create();
        Host.await(() -> ExamServer.attendanceBatches.size() == 2 && ExamServer.malpracticeUploads.size() == 2);
        // Arrival alone does not show how the app reacted to the 503 answers. The pause and the
        // idle give it time to flag the records before the test checks that nothing was flagged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEachUploadCarriesOneRecordWithItsPhotos();
        assertEquals(14, unsynced());
        assertEquals(0, TestData.count("select count(*) from LastSynchDate where SyncDate <> ?", ""));
    }

    /** The timer uploads only between 11:00 and 14:59, and only when the last sync is over 12 h old. */
    @Test
    public void theServiceTimerUploadsInItsWindowAfterTwelveHours() throws Exception {
        // Two rounds run in one test, 1 h and then 13 h after the last sync. The outcome also
        // depends on the real clock, so outside 11:00–14:59 neither round expects an upload.
        for (int hoursAgo : new int[]{1, 13}) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The multiplication is done in long; 13 h is 46,800,000 ms.
            String lastSync = format.format(new Date(System.currentTimeMillis() - hoursAgo * 3_600_000L));
            try (SQLiteDatabase db = TestData.db()) {
                // There is no where clause, so every LastSynchDate row gets this date.
                db.execSQL("update LastSynchDate set SyncDate = ?", new Object[]{lastSync});
            }
            Robolectric.buildService(AttendanceExportService.class).create();
            // Real time passes here, 6 s, so that the service's timer can fire on its own thread.
            Thread.sleep(6000);
            shadowOf(Looper.getMainLooper()).idle();
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // At 12:30 with the last sync 13 h ago, expected is true; with the last sync 1 h ago
            // it is false at any hour.
            boolean expected = hoursAgo > 12 && hour >= 11 && hour <= 14;
            assertEquals("last sync " + hoursAgo + " h ago at hour " + hour, expected, !ExamServer.attendanceBatches.isEmpty());
        }
    }
}
