/*
 * Runs a form that records one malpractice case against an examination number: it fills the
 * subject, paper and offence pickers from the local database, collects photo evidence from a
 * camera screen, checks the input and saves a record. Photos come back through onActivityResult,
 * are rotated and kept in BitmapList with a target file path. The save handler passes that list to
 * the database helper and writes each photo to disk only after the insert reports success. The
 * fields hallcode and paperCode are filled as side effects of confirmCenter and the paper picker's
 * listener, and the record is built from them afterwards. Every database access opens a new
 * CredenceFleetOpenHelper on the file given by DbFileManager.dyanamicDbfile.
 */
package com.dalsato.vericheck.activities;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.vericheck.R;
import com.dalsato.vericheck.dbcontroller.BitmapModel;
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper;
import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.dbcontroller.Global;
import com.dalsato.vericheck.dbcontroller.Malpractice;
import com.dalsato.vericheck.dbcontroller.Offence;
import com.dalsato.vericheck.dbcontroller.Paper;
import com.dalsato.vericheck.dbcontroller.Subject;
import com.dalsato.vericheck.neurotecfleet.NueroFleetUtil;
import com.dalsato.vericheck.util.Common;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class CaptureMalpracticeActivity extends  Activity{

    /**
     * Set by confirmCenter from the database lookup, then copied into the record as its centre
     * code.
     */
    String hallcode;
    /**
     * Set only by the paper picker's listener once a subject other than the first entry is chosen.
     */
    String paperCode;
    TextView txtExamNo;
    TextView txtinvigilator;
    TextView captureImageText;
    EditText txtDetails;
    Spinner ddoffence;
    Spinner ddsubjects;
    Spinner ddPapers;
    Button btnevidence;
    Button btnsave;
    Button btncancel;
     Handler mainMenuHandler;
    /**
     * Static, so it is shared by every instance of this screen in the process; initializeControls
     * replaces it with a fresh list each time the screen is created.
     */
    static ArrayList<BitmapModel> BitmapList;
    ArrayList<String> captureDataList;
    public static   final String TAG  = CaptureMalpracticeActivity.class.getSimpleName();

    ImageView imgsnappedpix;
    /**
     * Request code that onActivityResult checks to recognise results from the camera screen.
     */
    private static final int CAMERA_REQUEST = 1888;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_malpractice);
        initializeControls();


    }
    /**
     * Appends a comma after every entry, so ["a", "b"] gives "a,b," and an empty list gives an
     * empty string.
     */
    public String imageArraylst(ArrayList<String> list){
        String imageString = "";
        for (String url:list){
                 imageString += url + ",";
        }
        return  imageString;
    }


    private void initializeControls() {
        BitmapList = new ArrayList<BitmapModel>();
        captureDataList = new ArrayList<>();

        captureImageText = findViewById(R.id.captured_imageText);
        txtExamNo = findViewById(R.id.txtcapMalExamnum);
        txtinvigilator = findViewById(R.id.txtcapmalInvigilator);
        txtDetails = findViewById(R.id.txtCapMalDetails);
        ddoffence = findViewById(R.id.ddcapmalOffence);

        btnevidence = findViewById(R.id.btnCapMalEvidence);
        btncancel = findViewById(R.id.btnCapMalCancel);
        mainMenuHandler = new Handler();
        btnsave = findViewById(R.id.btnCapMalSubmit);
        imgsnappedpix = findViewById(R.id.imgCapmalpics);
        imgsnappedpix.setVisibility(View.INVISIBLE);

        ddsubjects = findViewById(R.id.ddSubject);
        ddPapers = findViewById(R.id.ddPaper);

        // The subject listener reloads the paper picker, so the paper picker must be ready before
        // the user can change the subject.
        loadSubjectSpinner();
        loadPaperSpinner();


        // The photo is not returned in the result; onActivityResult reads it back from a private
        // file.
        btnevidence.setOnClickListener(v -> {
            Intent cameraActivity = new Intent(this, CameraActivity.class);
            startActivityForResult(cameraActivity, CAMERA_REQUEST);
        });

        btncancel.setOnClickListener(v->{
                clearControls();
        });

        btnsave.setOnClickListener(v->{

            BitmapDrawable evidence = (BitmapDrawable) imgsnappedpix.getDrawable();
            // Besides rejecting short numbers, this guarantees at least 10 characters, so the
            // substring(0,7) in confirmCenter cannot go out of range.
            if(txtExamNo.getText().toString().length() < 10) {
                Toast.makeText(CaptureMalpracticeActivity.this,"Ensure you input the full Examination Number", Toast.LENGTH_LONG).show();
                return;
            }
            // Because of short-circuiting, the centre lookup runs only when the fields are filled;
            // when the lookup fails, both "Invalid center name" and "Data required" are shown.
            if (confirmData() && confirmCenter()){



                Malpractice malpractice = new Malpractice();
                // Only the image currently shown, which is the latest capture, is stored inline on
                // the record; the other captures travel in BitmapList.
                if (evidence != null) {
                    Bitmap bitmap = evidence.getBitmap();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
                    Date now = new Date();
                    String strDate = sdf.format(now);
                    strDate = strDate + ".jpg";
                    byte[] bytearray = NueroFleetUtil.bitmapToBytearray(bitmap);
                    malpractice.setEvidence(bytearray);
                    malpractice.setEvidencePixUrl(strDate);
                }
                // The same id is given to the record, to the helper and to every photo file, which
                // links them together.
                int ids = Integer.parseInt(Common.randomVal());
                malpractice.setId(ids);
                malpractice.setDetails(txtDetails.getText().toString());
                malpractice.setCentercode(hallcode);


                malpractice.setExamnum(txtExamNo.getText().toString());
                malpractice.setInvigilator(txtinvigilator.getText().toString());



                malpractice.setOffence(((Offence) ddoffence.getSelectedItem()).getCode());
                malpractice.setPaperCode(paperCode);
                malpractice.setCountryId(String.valueOf(Global.getInstance().getSetting().getCountryID()));
                malpractice.setExamType(String.valueOf(Global.getInstance().getSetting().getExamType()));
                // The year is taken in the device's default time zone, while the exam date below
                // is written in UTC.
                malpractice.setExamYear(new SimpleDateFormat("yyyy").format(new Date()));

                // The time is written in UTC, which the trailing 'Z' declares.
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                malpractice.setExamDate(utcFormat.format(new Date()));

                File f = DbFileManager.dyanamicDbfile();
                int resp =  new CredenceFleetOpenHelper(f.getAbsolutePath()).saveMalpractice(malpractice,BitmapList,ids);
                 // A result above zero counts as success; on failure no photo is written to disk
                 // and BitmapList is kept for another try.
                 if (resp > 0){

                     BitmapModel model;
                     for (int i = 0; i< BitmapList.size(); i++){
                         model = BitmapList.get(i);
                         saveBitmap(model.getBmp(),model.getPath(),ids);
                     }


                    clearControls();
                    toastAlert("Record saved successfully");
                 } else {
                    // The form keeps its data, so the record can be submitted again.
                    toastAlert("Failed to save record");
                 }
           }else{
                toastAlert("Data required");
            }

        });

        // The offence list is attached after the listeners are set, but still within onCreate, so
        // it is in place before any click can reach confirmData.
        File f = DbFileManager.dyanamicDbfile();
        List<Offence> offences = new CredenceFleetOpenHelper(f.getAbsolutePath()).getOffences();
        ArrayAdapter<Offence> offenceadapter2 = new ArrayAdapter<Offence>(this, R.layout.spinner_multiline, offences);
        ddoffence.setAdapter(offenceadapter2);
    }

private void loadSubjectSpinner(){
    File f = DbFileManager.dyanamicDbfile();
    List<Subject> subs=new CredenceFleetOpenHelper(f.getAbsolutePath()).getSubjects();

    ArrayAdapter<Subject> spinneradapter2= new ArrayAdapter<>( this,R.layout.spinner_multiline, subs);
    ddsubjects.setAdapter(spinneradapter2);



    // Position 0 is treated as a placeholder rather than a real subject.
    ddsubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
            // A real subject replaces the paper adapter with that subject's papers and sets a
            // listener that keeps paperCode in step with the chosen paper.
            if (position!=0) {

                Subject selectedSubject = (Subject) parent.getItemAtPosition(position);
                String subjectCode = selectedSubject.subjectCode;

                File dbString= DbFileManager.dyanamicDbfile();
                List<Paper> papers = new CredenceFleetOpenHelper(dbString.getAbsolutePath()).getPapersBySubject(subjectCode);
                ArrayAdapter<Paper> spinneradapter = new ArrayAdapter<Paper>(parent.getContext(), R.layout.spinner_multiline, papers);
                spinneradapter.setDropDownViewResource(R.layout.spinner_multiline);


                ddPapers.setAdapter(spinneradapter);
                ddPapers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Paper selectedPaper = (Paper) adapterView.getItemAtPosition(i);
                        paperCode = selectedPaper.getPaperCode();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }else{
                // Returning to the placeholder restores the default paper list; paperCode keeps
                // its last value.
                loadPaperSpinner();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    });
}

private void  loadPaperSpinner(){
    List<Paper> aList = new ArrayList<>();
    File f = DbFileManager.dyanamicDbfile();
    // A new empty list is passed each time, so repeated calls do not add to an earlier result.
    List<Paper> papers = new CredenceFleetOpenHelper(f.getAbsolutePath()).InitializePaper(aList);
    ArrayAdapter<Paper> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_multiline, papers);
    spinnerAdapter.setDropDownViewResource(R.layout.spinner_center_multiline);
    ddPapers.setAdapter(spinnerAdapter);
}

    @Override
    public void onBackPressed(){
                    super.onBackPressed();

                    // Posting defers the launch of the main menu until the default back handling
                    // has returned.
                    mainMenuHandler.post(()->{
                        Intent mainMenu = new Intent(CaptureMalpracticeActivity.this, MainMenuActivity.class);
                        startActivity(mainMenu);
                        finish();


                    });

    }

    /**
     * Entries whose code is "-1" count as not chosen, for both the offence and the paper.
     */
    public  boolean confirmData(){
        return txtExamNo.getText().length() != 0 && txtExamNo.getText() != null
                && txtinvigilator.getText().length() != 0 && txtinvigilator.getText() != null
                && ddoffence.getSelectedItem() != null && !Objects.equals(((Offence) ddoffence.getSelectedItem()).getCode(), "-1")
                && !Objects.equals(((Paper) ddPapers.getSelectedItem()).getPaperCode(), "-1");

    }

    public boolean confirmCenter(){
        boolean bval;
        File dbstring = DbFileManager.dyanamicDbfile();
        // The first seven characters of the examination number identify the centre
        String centre = txtExamNo.getText().toString().substring(0,7);
        String hallCode =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).getHallCode(centre);

        if (hallCode == null || hallCode.isEmpty()) {
            toastAlert("Invalid center name");
            bval = false;
        }
        else{
            // The trimmed value is stored in the field, and the save handler reads it right after
            // this returns true.
            hallcode =  hallCode.trim();
            bval = true;
        }
        return  bval;
    }



    public void toastAlert(String msg){
        Toast.makeText(CaptureMalpracticeActivity.this,msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Failures are logged and swallowed, so one bad file does not stop the loop in the save
     * handler from writing the remaining photos.
     */
    public void saveBitmap(Bitmap bmpe,String path,int id){
        try{
            NueroFleetUtil.bitmaptoFile(path,bmpe,id);
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage(),ex);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and other request codes are ignored, leaving the evidence list
        // unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            try{
                // The camera screen stores the captured photo in a private file
                FileInputStream fis =  cw.openFileInput("BITMAP_A");
                Bitmap photo = BitmapFactory.decodeStream(fis);
                fis.close();

                    // Rotating by 90 degrees swaps width and height, so a 640x480 capture becomes
                    // 480x640.
                    Bitmap bitmapRotate = RotateBitmap(photo,90);
                    imgsnappedpix.setVisibility(View.VISIBLE);
                    imgsnappedpix.setImageBitmap(bitmapRotate);

                BitmapModel model = new BitmapModel();
                model.setBmp(bitmapRotate);



                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.ROOT);
                Date now = new Date();
                String strDate = sdf.format(now);
                File filePath = DbFileManager.getMalpracticeFolder();
                // The file name is a timestamp down to milliseconds with no extension; the file is
                // written only when the record is saved.
                String path = filePath.getAbsolutePath() + File.separator  + strDate;
                    model.setPath(path);
                    BitmapList.add(model);
                    // The counter shows how many captures are waiting, for example "2 Evidence
                    // Captured" after two photos.
                    String evidenceCaptured = BitmapList.size() + " Evidence Captured";
                    captureImageText.setText(evidenceCaptured);
            }catch (Exception ex){
                // Any failure to read or decode the file is only logged, so that capture is not
                // added to the list.
                Log.e(TAG,ex.getMessage(),ex);
            }

        }

    }
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The final true turns on filtering, which smooths the rotated pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    private void clearControls(){
        txtDetails.setText("");
        txtExamNo.setText("");
        txtinvigilator.setText("");
        ddoffence.setSelection(0);
        // Choosing the first subject makes the subject listener reload the default paper list.
        ddsubjects.setSelection(0);
        ddPapers.setSelection(0);
        imgsnappedpix.setImageBitmap(null);
        // Clearing the list drops photos that were never saved, so they are not written later.
        BitmapList.clear();
        String captureString = "0 Evidence Captured";
        captureImageText.setText(captureString);
    }

    public int getMalpracticeID(String examNo){
    // Takes the last three characters and appends "0", so a number ending in 123 gives 1230. Fewer
    // than three characters, or characters that are not digits, make this throw.
    String idVal = examNo.charAt(examNo.length()-3) + String.valueOf(examNo.charAt(examNo.length()-2)) + examNo.charAt(examNo.length()-1) + "0";
    return Integer.parseInt(idVal);
    }

}
