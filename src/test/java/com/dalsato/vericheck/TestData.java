/*
 * Builds the fixture every test starts from. start() starts the host, makes the database folders,
 * puts settings in the Global singleton and inserts one centre's data: a state, a custodian point,
 * the centre, two subjects, one paper, an offence and two enrolled candidates. Each candidate's
 * fingerprint template is made by DefaultHeroFunAlg from a synthetic finger image, and the
 * passport photo goes into the centre's separate picture database. finger() draws the same image
 * for the same seed, so a test can present an enrolled finger again or a finger nobody enrolled.
 * The other helpers open the database for checks and read Robolectric's record of toasts.
 */
package com.dalsato.vericheck;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.dbcontroller.Global;
import com.dalsato.vericheck.dbcontroller.SettingsDetail;
import com.dalsato.vericheck.host.Host;
import com.mx.garvarel.api.herofun.DefaultHeroFunAlg;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/** A started process with an exam centre's data in the database, and synthetic fingers. */
final class TestData {

    /**
     * PAPER belongs to SUBJECT through the Paper row start() inserts, and both exam numbers below
     * begin with CENTRE_CODE.
     */
    static final String CENTRE_ID = "7", CENTRE_CODE = "4250101", SUBJECT = "501", PAPER = "5012";
    /**
     * ADA is enrolled for SUBJECT, 501, and BAYO only for 502, which gives tests a candidate who
     * did not register for the paper's subject.
     */
    static final String ADA = "4250101001", BAYO = "4250101002";

    private TestData() {
    }

    /** Host started, database created from the schema, settings loaded, one centre's data. */
    static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        DbFileManager.createInitizationFolders(app);
        SettingsDetail settings = new SettingsDetail();
        settings.setCountryID(2);
        settings.setExamType(1);
        Global.getInstance().setSetting(settings);
        // The connection is closed at the end of the block; every helper here opens a connection
        // of its own.
        try (SQLiteDatabase db = db()) {
            // Rows are inserted by position, so the values must follow each table's column order.
            // The ids chain together: the centre points to custodian point "3", which points to
            // state "25".
            db.execSQL("insert into state values (?, ?)", new Object[]{"25", "Lagos"});
            db.execSQL("insert into CustodianPoint values (?, ?, ?)", new Object[]{"3", "Ikeja Custodian", "25"});
            db.execSQL("insert into Centre values (?, ?, ?, ?)", new Object[]{CENTRE_ID, "Ikeja High School", CENTRE_CODE, "3"});
            // One statement inserts both subjects; 502 has no paper.
            db.execSQL("insert into subjects values (?, ?), (?, ?)", new Object[]{SUBJECT, "English Language", "502", "Mathematics"});
            db.execSQL("insert into Paper values (?, ?, ?, ?)", new Object[]{PAPER, "English Paper 2", "2", SUBJECT});
            db.execSQL("insert into offence values (?, ?)", new Object[]{"11", "Impersonation"});
            // Seeds 1 and 2 are the enrolled fingers; any other seed, such as 3, gives a finger no
            // candidate has.
            candidate(db, "1", ADA, "Ada Obi", finger(1), SUBJECT);
            candidate(db, "2", BAYO, "Bayo Ade", finger(2), "502");
        }
        return app;
    }

    static SQLiteDatabase db() {
        // The flags include no create, so the file must already exist, as it does after start().
        // Each call returns a new connection, which the caller closes.
        return SQLiteDatabase.openDatabase(DbFileManager.dyanamicDbfile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static long count(String sql, Object... args) {
        // Every argument is bound as its string form, because rawQuery binds only strings; 0
        // becomes "0". The first column of the first row is read, and a count(*) query without
        // grouping always returns exactly one row.
        try (SQLiteDatabase db = db(); android.database.Cursor c = db.rawQuery(sql, toStrings(args))) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static String[] toStrings(Object[] args) {
        String[] strings = new String[args.length];
        // A null argument becomes the text "null", not SQL NULL.
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        return strings;
    }

    /** A candidate enrolled with the same finger left and right, and a passport photo. */
    private static void candidate(SQLiteDatabase db, String id, String examNum, String name, byte[] finger, String subject) {
        // createTemplateANSI fills this 1024-byte buffer, and the same buffer is stored in both
        // finger columns.
        byte[] template = new byte[1024];
        new DefaultHeroFunAlg().createTemplateANSI(finger, template);
        // Passport is left as empty text; the photo is kept in the picture database under the same
        // id.
        db.execSQL("insert into Candidates (Id, Candid, Name, ExamNum, Gender, Dob, CentreID, Subject1, Passport,"
                        + " LeftfingerPrint, RightfingerPrint) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, id, name, examNum, "F", "2008-01-02", CENTRE_ID, subject, "", template, template});
        // Both candidates share CENTRE_ID, so the second call reuses the picture file and table
        // that the first call created.
        try (SQLiteDatabase pix = SQLiteDatabase.openOrCreateDatabase(DbFileManager.fetchDynamicPixDbfile(CENTRE_ID), null)) {
            pix.execSQL("create table if not exists CandidatePix (id INTEGER PRIMARY KEY, Pix BLOB)");
            pix.execSQL("insert into CandidatePix values (?, ?)", new Object[]{id, jpeg(photo(Color.BLUE))});
        }
    }

    static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 is lossy, so decoded pixels only approximate the colour.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 256x360 finger: a whorl of dark ridges, distorted by the seed, on the light glass. */
    static byte[] finger(int seed) {
        // Each of the six waves gets a frequency in [0, 0.09) on each axis and a phase in [0,
        // 6.28). A Random with a fixed seed makes the image repeatable.
        int w = 256, h = 360;
        Random random = new Random(seed);
        double[] fx = new double[6], fy = new double[6], phase = new double[6];
        for (int i = 0; i < 6; i++) {
            fx[i] = random.nextDouble() * 0.09;
            fy[i] = random.nextDouble() * 0.09;
            phase[i] = random.nextDouble() * 6.28;
        }
        byte[] image = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The finger is the ellipse with half-axes 0.42w ≈ 107.5 px and 0.45h = 162 px
                // around the image centre. At corner (0,0), dx = -128/107.52 ≈ -1.19, which is
                // outside, so that pixel stays 255.
                double dx = (x - w / 2.0) / (w * 0.42), dy = (y - h / 2.0) / (h * 0.45);
                int value = 255;
                if (dx * dx + dy * dy < 1) {
                    // The ridge phase grows with distance from (128, 216) at 0.55 rad per pixel,
                    // giving one ridge and valley about every 2π/0.55 ≈ 11.4 px. The six sine
                    // terms, each up to ±3.5, bend these rings differently for each seed.
                    double p = Math.hypot(x - w / 2.0, y - h * 0.6) * 0.55;
                    for (int i = 0; i < 6; i++) p += 3.5 * Math.sin(fx[i] * x + fy[i] * y + phase[i]);
                    // The image has only two grey levels: 40 on a ridge and 220 in a valley.
                    value = Math.sin(p) > 0 ? 40 : 220;
                }
                // Pixels are stored row by row at one byte each. Values above 127 wrap when cast,
                // so 220 is stored as -36 and must be read back with & 0xFF.
                image[y * w + x] = (byte) value;
            }
        }
        return image;
    }

    static String latestToast() {
        // Gives null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toastShown(String text) {
        // True if any toast shown so far had exactly this text, not only the latest one.
        return ShadowToast.showedToast(text);
    }
}
