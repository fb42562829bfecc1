/*
 * Static helpers for finger biometrics. They cover license name constants and conversions between
 * files, bytes and JPEG bitmaps. They also load candidate records through a helper opened on the
 * database file that DbFileManager locates, and build CandidateFingerScore lists either from a
 * folder of files or from a centre's candidates. toGrayscale fills a caller's buffer with one byte
 * per pixel and returns a grey copy of the image. A synchronized getInstance creates one instance
 * lazily, but every other helper is static.
 */
package com.dalsato.vericheck.neurotecfleet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.dalsato.vericheck.dbcontroller.CandidateDetail;
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper;
import com.dalsato.vericheck.dbcontroller.DbFileManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class NueroFleetUtil {
    public static final String ADDRESS = "/local";

    // license keys
    public static final String LICENSE_FINGER_MATCHING = "Biometrics.FingerMatching";
    public static final String LICENSE_FINGER_EXTRACTION = "Biometrics.FingerExtraction";
    public static final String LICENSE_FINGER_DETECTION = "Biometrics.FingerDetection";
    public static final String LICENSE_FINGER_MATCHING_FAST = "Biometrics.FingerMatchingFast";
    public static final String LICENSE_FINGER_STANDARDS_FINGERS = "Biometrics.Standards.Fingers";
    public static final String LICENSE_FINGER_STANDARDS_FINGER_TEMPLATES = "Biometrics.Standards.FingerTemplates";


    private static NueroFleetUtil _sInstance;

    private static List<String> _lComponents;
    private static final String TAG = NueroFleetUtil.class.getSimpleName();


    //Private Constructor
    private NueroFleetUtil() {
        _lComponents = new ArrayList<String>();
    }


    /**
     * Synchronized so that concurrent first calls create only one instance; that one construction
     * also sets the static component list.
     */
    public static synchronized NueroFleetUtil getInstance() {
        if (_sInstance == null)
            _sInstance = new NueroFleetUtil();
        return _sInstance;
    }


    /**
     * Sizes the array from File.length(), which is 0 for a missing file, so that case logs and
     * returns an empty array. Read errors are logged, and the array is returned as filled so far.
     */
    public static byte[] getBytesFromFile(String path) {

        File file = new File(path);
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            Log.i(TAG, e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());

        }

        return bytes;

    }


    /*
     * function To retrieve Finger Templates
     */

    @Deprecated
    public static List<CandidateFingerScore> getFingerTemplates(File fingerfolder) {
        // Define method variables
        List<CandidateFingerScore> fingertempaltes = new ArrayList<CandidateFingerScore>();

        try {

            Log.i(TAG, " Entering getFingerTemplates()");
            if (fingerfolder.exists()) {
                Log.i(TAG, "Checking FingerFolderExists()");

                int count = 0;
                File[] files = fingerfolder.listFiles();
                // Sorting by path name gives the list a stable order. listFiles returns null when
                // fingerfolder is not a directory, and the outer catch turns that into an empty
                // list.
                java.util.Arrays.sort(files);

                if (files.length > 0) {

                    for (File file : files) {

                        try {
                            String fullname = file.getName();
                            // Names are split on underscores after the extension is removed, and
                            // the second piece becomes the id. For example, finger_42.dat gives
                            // 42. A name without an underscore throws, is logged and is skipped.
                            String[] filename = FilenameUtils.removeExtension(fullname).split("_");
                            CandidateFingerScore candidateFingerScore = new CandidateFingerScore();
                            // The name field holds the file's absolute path here, not a person's
                            // name.
                            candidateFingerScore.setName(file.getAbsolutePath());
                            candidateFingerScore.setId(filename[1]);

                            // Reading the file here means an unreadable file throws and is left
                            // out of the result.
                            fileToByteArray(file.getAbsolutePath());
                            fingertempaltes.add(candidateFingerScore);
                            count++;
                        } catch (Exception ex) {
                            Log.e(TAG, " an error occured " + ex.getMessage());
                            // count is the number of files added before this failure.
                            Log.e(TAG, count + " times");
                        }


                    }

                }

            }
        } catch (Exception ex) {
            Log.e(TAG, "An error occurred - getFingerTemplates()");
        }

        return fingertempaltes;
    }


    /**
     * Builds two entries for each candidate of the centre. Each entry takes the candidate's exam
     * number as its name and the candidate's id, so n candidates give 2n entries in candidate
     * order.
     */
    public static List<CandidateFingerScore> getFingerTemplates(String centerCode) {
        // Define method variables
        List<CandidateDetail> candidates = loadCandidates(centerCode);
        List<CandidateFingerScore> fingertempaltes = new ArrayList<CandidateFingerScore>();

        try {

            Log.i(TAG, " Entering getFingerTemplates()");
            // An empty candidate list returns an empty result without logging any entries.
            if (!candidates.isEmpty()) {
                Log.i(TAG, "Checking FingerFolderExists()");

                int count = 0;
                for (CandidateDetail candidate : candidates) {

                    try {
                        CandidateFingerScore candidateFingerScore = new CandidateFingerScore();
                        CandidateFingerScore secondScore = new CandidateFingerScore();
                        candidateFingerScore.setName(candidate.getExamNum());
                        candidateFingerScore.setId(candidate.getId());

                        fingertempaltes.add(candidateFingerScore);

                        secondScore.setName(candidate.getExamNum());
                        secondScore.setId(candidate.getId());

                        fingertempaltes.add(secondScore);

                        count++;
                    } catch (Exception ex) {
                        Log.e(TAG, " an error occured " + ex.getMessage());
                        Log.e(TAG, count + " times");
                    }
                }

            }
        } catch (Exception ex) {
            Log.e(TAG, "An error occurred - getFingerTemplates()");
        }

        return fingertempaltes;
    }


    /**
     * Opens a new CredenceFleetOpenHelper on the current database file at every call and returns
     * its candidates for the given centre code.
     */
    public static List<CandidateDetail> loadCandidates(String centerCode) {

        List<CandidateDetail> candidates = null;
        // load the saved file in the database

        File dbstring = DbFileManager.dyanamicDbfile();           // where the database file is located
        CredenceFleetOpenHelper myhelper = new CredenceFleetOpenHelper(dbstring.getAbsolutePath());

        candidates = myhelper.getCandidates(centerCode);

        return candidates;
    }


    private static List<CandidateDetail> loadCandidatesByCentreID(String centerID) {
        List<CandidateDetail> templates = null;

        // load the saved file in the database

        File dbstring = DbFileManager.dyanamicDbfile();           // where the database file is located
        CredenceFleetOpenHelper myhelper = new CredenceFleetOpenHelper(dbstring.getAbsolutePath());


        // Queries by centre ID through a separate helper method, unlike loadCandidates, which
        // queries by centre code.
        templates = myhelper.getCandidatesByCentreID(centerID);
        Log.i(TAG, "getFingerTemplates() - Crossmatch");

        return templates;
    }

    // Input the Image as a Bitmap and get a byte array back
    public static byte[] bitmapToBytearray(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100, so the result is a compressed image, not raw pixels, and JPEG keeps
        // no alpha channel.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }


    public static byte[] fileToByteArray(String path) throws IOException {
        File file = new File(path);
        // The array size comes from File.length(), cast to int, so the file size is fixed before
        // the read starts.
        byte[] fileContent = new byte[(int) file.length()];

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileInputStream.read(fileContent);
        }

        return fileContent;
    }


    /**
     * Copies in 2048-byte chunks until read returns 0 or -1, so the result does not depend on
     * File.length() the way the String overload does.
     */
    public static byte[] fileToByteArray(File file) throws IOException {
        int bufferSize = 2048;
        byte[] buffer = new byte[bufferSize];

        // open file and wrap it in a data input stream
        FileInputStream fileInputStream = new FileInputStream(file);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int read = 0;
        while ((read = fileInputStream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }

        fileInputStream.close();

        return out.toByteArray();
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static FileInputStream fileToFileInputStream(String path) throws IOException {
        return new FileInputStream(new File(path));
    }


    /**
     * Writes the bitmap as path/idn.jpg at JPEG quality 85 and creates missing directories first.
     * A file of the same name is overwritten. For example, path "fingers" with idn 3 gives
     * fingers/3.jpg.
     */
    public static void bitmaptoFile(String path, Bitmap bmp, int idn) throws IOException {

        File dir = new File(path);                             //Creates a fingers path to store finger files

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, idn + ".jpg");                             //file named after idn

        FileOutputStream fOut = new FileOutputStream(file);

        bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

        fOut.flush();

        fOut.close();

    }

    public static void bitmapArraytoFile(String path, ArrayList<Bitmap> bmpss) throws IOException {
        int count = 0;
        for (Bitmap bmp : bmpss) {
            UUID idOne = UUID.randomUUID();

            // The index is appended to path with no separator, so path "f" gives folders f0, f1
            // and so on. Each bitmap gets its own folder holding one file with a random UUID name.
            File dir = new File(path + count);                             //Creates a finger path to store finger files

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, idOne.toString() + ".jpg");                             //file named with a random UUID

            FileOutputStream fOut = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

            fOut.flush();

            fOut.close();

            count++;
        }
    }

    /**
     * Creates or overwrites the file at path. An IOException is printed and not rethrown, so the
     * caller gets no signal that the write failed.
     */
    public static void bytearraytoFile(String path, byte[] myByteArray) {

        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(myByteArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded as an
     * image.
     */
    public static Bitmap filetoBitmap(String path) {
        return BitmapFactory.decodeFile(path);

    }


    /**
     * Takes a Bitmap (rgb) and populates the passed ByteBuffer
     * with the red component of the Bitmap, then returns a
     * greyscale copy of the Bitmap.
     */

    public static Bitmap toGrayscale(Bitmap color_bmp, ByteBuffer rawArray) {
        Log.i(TAG, "toGrayscale() - " + color_bmp.getHeight() + "Buffer Capacity : " + rawArray.capacity());

        float one_third = 1f / 3f;
        // A row-major 4x5 colour matrix: each of R, G and B becomes the mean of the three inputs,
        // and alpha is kept. For example, pixel (90, 30, 0) becomes (40, 40, 40).
        float[] m = new float[]{
                one_third, one_third, one_third, 0, 0
                , one_third, one_third, one_third, 0, 0
                , one_third, one_third, one_third, 0, 0
                , 0, 0, 0, 1, 0
        };

        int pixel;
        int height = color_bmp.getHeight();
        int width = color_bmp.getWidth();

        // The buffer needs one byte per pixel, so a 200x300 image needs a capacity of 60000. A
        // smaller buffer is left untouched, and only the grey bitmap is produced.
        if (rawArray.capacity() >= height * width) {
            // Rewinding before the loop makes writing start at index 0 whatever the buffer's
            // position. Rewinding after it leaves the buffer ready to be read from the start.
            rawArray.rewind();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixel = color_bmp.getPixel(x, y);
                    // Only the red channel is stored. The cast to a signed byte makes values from
                    // 128 to 255 read back as negative Java bytes.
                    rawArray.put((byte) Color.red(pixel));
                }
            }

            rawArray.rewind();
        } else {
            Log.e(TAG, "toGrayscale NOT pupulating array due to insufficient size");
        }

        // A new ARGB_8888 bitmap of the same size is drawn through the filter, and the input
        // bitmap is left unchanged.
        Bitmap grey_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grey_bmp);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(m);

        paint.setColorFilter(f);
        c.drawBitmap(color_bmp, 0f, 0f, paint);

        Log.i(TAG, "grey_bmp.getByteCount() :" + grey_bmp.getByteCount());

        return grey_bmp;
    }
}
