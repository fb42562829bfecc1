/*
 * Lets the user pick a state, custodian point, exam center, subject and paper from database-backed
 * spinners, then opens the verification screen with an Attendance built from those picks. Choosing
 * a state refills the custodian spinner, choosing a custodian refills the center spinner, and
 * choosing a subject refills the paper spinner. Position 0 in these spinners is treated as no
 * choice and reloads the center or paper spinner through its initial loader. A fingerprint service
 * is bound in onStart and released in onStop or on back press, and Continue hands off only while
 * that binding is live.
 */
package com.dalsato.vericheck.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsato.vericheck.R;
import com.dalsato.vericheck.dbcontroller.Attendance;
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper;
import com.dalsato.vericheck.dbcontroller.CustodianPoint;
import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.dbcontroller.ExamCenter;
import com.dalsato.vericheck.dbcontroller.Global;
import com.dalsato.vericheck.dbcontroller.Paper;
import com.dalsato.vericheck.dbcontroller.SettingsDetail;
import com.dalsato.vericheck.dbcontroller.State;
import com.dalsato.vericheck.dbcontroller.StateDetail;
import com.dalsato.vericheck.dbcontroller.Subject;
import com.dalsato.vericheck.services.AttendanceExportService;
import com.dalsato.vericheck.services.ConstantService;
import com.dalsato.vericheck.services.FleetBioForHYFService;
import com.dalsato.vericheck.services.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own click listener; onClick reacts only to the Continue button's id.
 */
public class LaunchActivity extends Activity implements  View.OnClickListener {


    public static final String TAG = LaunchActivity.class.getSimpleName();
    Button btnContinue;
    Spinner ddCenter,ddCustodianCenter, ddPapers, ddSubjects,ddStates;
    FleetBioForHYFService mFleetBioForHYFService;
    Attendance attendance;

     Handler mainMenuHandler, malpracticeSyncHandler;
    /**
     * Written by the nested center and paper listeners, and paperCode receives the paper's name.
     * onClick does not read these fields; it takes its picks from the spinners directly.
     */
    String paperCode, centerId;
    SharedPreferences preferences;
    /**
     * Static, so every instance of this activity shares it, and each onCreate replaces it with
     * StateDetail.getStateDetail().
     */
    static StateDetail state;
    SettingsDetail settingsDetail;
    /**
     * Set only by the connection callbacks and unRegister. It guards every use of
     * mFleetBioForHYFService.
     */
    boolean mBound = false;
    /**
     * Set while the binding made in onStart stands, connected yet or not. It guards unbindService.
     */
    boolean mBindRequested = false;
    /**
     * The service is called directly through its local binder, so the cast below needs the service
     * to return a LocalHYFBinder in this process.
     */
    private final ServiceConnection mHYFConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FleetBioForHYFService.LocalHYFBinder binder = (FleetBioForHYFService.LocalHYFBinder) service;
            mFleetBioForHYFService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this only when the connection is lost, not on unbindService, which is
            // why unRegister clears mBound itself.
            mBound = false;
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Settings come from the Global singleton and may be null, a case the check below handles.
        settingsDetail = Global.getInstance().getSetting();
        // Null settings or Nigeria's country ID both use the Nigeria layout. Both layouts must
        // declare every view id looked up below.
        if (settingsDetail != null && settingsDetail.getCountryID()!=ConstantService.SETTINGS_COUNTRY_NIGERIA) {
            setContentView(R.layout.activity_launch_general);
        } else {
            setContentView(R.layout.activity_launch_nigeria);
        }

        ddCenter = findViewById(R.id.ddCenter);
        ddCustodianCenter = findViewById(R.id.ddCenterArea);
        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        ddSubjects = findViewById(R.id.ddSubjects);
        ddPapers = findViewById(R.id.ddPaper);

        // A no-argument Handler uses the looper of the thread that creates it, here the main
        // thread; onBackPressed posts to mainMenuHandler.
        mainMenuHandler = new Handler();
        malpracticeSyncHandler = new Handler();
        ddStates = findViewById(R.id.ddState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        state = StateDetail.getStateDetail();
        // If the stored state lacks an id or a name, no spinner gets an adapter. getSelectedItem
        // then returns null in onClick, and Continue only shows the center prompt.
        if(state.get_id() != null && state.get_name() != null){
            loadStateSpinner();
            // The custodian spinner is seeded from the stored state's id before any state is
            // picked; picking another state later replaces its adapter and listener.
            loadCustodianCombo(state.get_id());
            loadSubjectSpinner();
            loadCenterSpinner();
            loadPaperSpinner();
        }
        // The export service is started rather than bound, so its lifetime is not tied to this
        // activity; each onCreate sends it another start request.
        startService(new Intent(this, AttendanceExportService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, FleetBioForHYFService.class);
        // bindService returns false when no binding is made; recording that lets unRegister skip
        // unbindService for a connection that was never registered.
        mBindRequested = bindService(intent, mHYFConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unbinds right away. The unRegister call in onStop then finds mBindRequested false and
        // does nothing.
        unRegister();
        // Posting defers the navigation until this back-press callback has returned.
        mainMenuHandler.post(() -> {
            Intent mainMenu = new Intent(this, MainMenuActivity.class);
            startActivity(mainMenu);
            finish();
        });
    }

    /**
     * Public and takes a raw state id; a null id leaves the custodian spinner unchanged. Each call
     * also replaces the custodian listener, which in turn rebuilds the center spinner from the
     * chosen custodian's id.
     */
    public void loadCustodianCombo(String stateId) {
        if(stateId == null)
            return;
        List<CustodianPoint> custodians;
        // Each loader opens its own helper on the database file path from DbFileManager; no helper
        // is kept between calls.
        CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
        custodians = db.getCenterCustodiansByStateId(stateId);

        ArrayAdapter<CustodianPoint> spinnerAdapter = new ArrayAdapter<>(LaunchActivity.this,
                R.layout.spinner_multiline, custodians);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddCustodianCenter.setAdapter(spinnerAdapter);

        this.ddCustodianCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 reloads centers through loadCenterSpinner instead of querying by
                // custodian. Example: with custodians [placeholder, A, B], picking B at position 2
                // fills the centers with db.getCenter(B's id).
                if (position !=0) {
                    CustodianPoint selectedItem = (CustodianPoint) parent.getItemAtPosition(position);
                    String custodianId = selectedItem.get_id();
                    List<ExamCenter> centers;
                    CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
                    centers = db.getCenter(custodianId);

                    ArrayAdapter<ExamCenter> spinnerAdapter2 = new ArrayAdapter<>(parent.getContext(),
                            R.layout.spinner_multiline, centers);
                    spinnerAdapter2.setDropDownViewResource(R.layout.spinner_multiline);
                    ddCenter.setAdapter(spinnerAdapter2);
                    ddCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            ExamCenter selectedCenter = (ExamCenter) parent.getItemAtPosition(position);
                            // Stores the center id on every change, position 0 included, since
                            // this listener has no placeholder check.
                            centerId = selectedCenter.get_id();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }else {
                    // The reloaded center spinner gets no new listener, so a listener set for an
                    // earlier custodian stays attached to ddCenter.
                    loadCenterSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Passes a fresh empty list to InitializeCenter and shows whatever list it returns. The
     * drop-down uses spinner_center_multiline while the closed spinner uses spinner_multiline.
     */
    private void loadCenterSpinner() {
        List<ExamCenter> aList = new ArrayList<>();
        List<ExamCenter> centers;
        CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
        centers = db.InitializeCenter(aList);
        ArrayAdapter<ExamCenter> spinnerAdapter2 = new ArrayAdapter<>(LaunchActivity.this, R.layout.spinner_multiline, centers);
        spinnerAdapter2.setDropDownViewResource(R.layout.spinner_center_multiline);
        ddCenter.setAdapter(spinnerAdapter2);
    }

    /**
     * Same pattern as loadCenterSpinner, for papers through InitializePaper. Any listener the
     * subject listener put on ddPapers stays in place.
     */
    private void loadPaperSpinner() {

        List<Paper> aList = new ArrayList<Paper>();
        List<Paper> papers;
        CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
        papers = db.InitializePaper(aList);
        ArrayAdapter<Paper> spinnerAdapter = new ArrayAdapter<Paper>(this, R.layout.spinner_multiline, papers);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_center_multiline);
        ddPapers.setAdapter(spinnerAdapter);

    }

    /**
     * Fills the state spinner from getAllStates and links each state pick to the custodian
     * spinner.
     */
    private void loadStateSpinner(){
        List<State> states;
        CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
        states = db.getAllStates();

        ArrayAdapter<State> spinnerAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_multiline, states);
        spinnerAdapter2.setDropDownViewResource(R.layout.spinner_multiline);
        ddStates.setAdapter(spinnerAdapter2);

        ddStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking the state at position 3 passes its getStateID to
                // loadCustodianCombo, which rebuilds custodians and their listener. Position 0
                // reloads only the centers and leaves the custodian spinner as it was.
                if (position != 0) {
                    State selectedItem = (State) parent.getItemAtPosition(position);
                    String stateId = selectedItem.getStateID();
                    loadCustodianCombo(stateId);
                }
                else{
                    loadCenterSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * No drop-down resource is set here, so ArrayAdapter reuses spinner_multiline for the
     * drop-down as well.
     */
    private void loadSubjectSpinner() {
        List<Subject> subs;
        CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
        subs = db.getSubjects();
        ArrayAdapter<Subject> spinnerAdapter2 = new ArrayAdapter<Subject>(this, R.layout.spinner_multiline, subs);
        ddSubjects.setAdapter(spinnerAdapter2);
        ddSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Any position other than 0 queries the papers for that subject's subjectCode and
                // installs a new paper listener; position 0 reloads them through loadPaperSpinner.
                if (position != 0) {
                    Subject selectedSubject = (Subject) parent.getItemAtPosition(position);
                    String subjectCode = selectedSubject.subjectCode;

                    List<Paper> papers;
                    CredenceFleetOpenHelper db = new CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().getAbsolutePath());
                    papers = db.getPapersBySubject(subjectCode);
                    ArrayAdapter<Paper> spinnerAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.spinner_multiline, papers);
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_multiline);
                    ddPapers.setAdapter(spinnerAdapter);
                    ddPapers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Paper selectedPaper = (Paper) adapterView.getItemAtPosition(i);
                            paperCode = selectedPaper.getPaperName();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
                else{
                    loadPaperSpinner();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegister();
    }

    /**
     * Can be called more than once: both flags are cleared before unbinding, so onBackPressed
     * followed by onStop unbinds only once. onStart binds again, and sets mBindRequested again,
     * when the activity returns to view.
     */
    private void unRegister() {


        if(mBindRequested){
             mBindRequested = false;
             // Cleared here because unbindService does not trigger onServiceDisconnected, and
             // onClick must not use the service once it is unbound.
             mBound = false;
             this.unbindService(mHYFConnection);
        }

    }

    @Override
    public void onClick(View v) {

        // A null item, from an empty spinner or one with no adapter, fails the check, as does an
        // id or code of "-1".
        if (v.getId() == R.id.btnContinue) {
            ExamCenter sel = (ExamCenter) ddCenter.getSelectedItem();

            Subject sub = (Subject) ddSubjects.getSelectedItem();
            State curState = (State) ddStates.getSelectedItem();
            Paper selectedPaper = (Paper) ddPapers.getSelectedItem();
            if (sel != null && !(sel.get_id().equals("-1")) && sub != null && !(sub.subjectCode.equals("-1")) &&
                    selectedPaper != null && !(selectedPaper.getPaperCode().equals("-1"))) {
                attendance = new Attendance(0L, curState.getStateID(), sub.subjectCode,
                        null,null, 0, sel.getCentreCode());
                attendance.setMatchingType(1);
                attendance.setPaperCode(selectedPaper.getPaperCode());
                attendance.setSubjectCode(sub.subjectCode);
                CustodianPoint custodian = (CustodianPoint) ddCustodianCenter.getSelectedItem();
                // Preferences are written before the device and binding check below, so they are
                // saved even when Continue then returns without opening verification. apply writes
                // them in the background.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("custid",custodian.get_id());
                editor.putString("centerid",sel.get_id());
                editor.putString("SavecentreCode",sel.getCentreCode());
                editor.apply();

                // Verification only proceeds on the HEROFUN device with the fingerprint service bound
                if (!mBound || !WebServiceUtil.getDeviceName().equalsIgnoreCase(ConstantService.HYF_DEVICE2))
                    return;

                mFleetBioForHYFService.setFingerTemplatesLoaded(false);
                Log.i(TAG, "Matching Type - LoadFingers() :" + attendance.getMatchingType());
                // Attendance travels as an Intent extra, and the center id is passed separately
                // under CENTRE_ID.
                Intent verificationActivity = new Intent(this, WaecVerificationActivity.class);
                verificationActivity.putExtra("attendance", attendance);
                verificationActivity.putExtra("CENTRE_ID", sel.get_id());
                startActivity(verificationActivity);
            }
            else{
                // Reached when any of the three checks fails. The nested tests report only the
                // first missing pick, in the order center, subject, paper. Example: with a valid
                // center and a subject code of "-1", the subject prompt shows whatever the paper
                // is.
                if(sel != null && !Objects.equals(sel.get_id(), "-1")){
                    if(sub != null && !sub.subjectCode.equals("-1")) {
                        if (selectedPaper != null && !selectedPaper.getPaperCode().equals("-1")) {
                            Toast.makeText(getApplicationContext(), " Please ensure complete details", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getApplicationContext(), "Please select a Paper", Toast.LENGTH_LONG).show();

                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Please select an Examination Subject", Toast.LENGTH_LONG).show();

                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Please select an Examination Center", Toast.LENGTH_LONG).show();

                }
            }
        }


    }
}
