package com.dalsato.vericheck.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.vericheck.R;
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper;
import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.dbcontroller.Paper;
import com.dalsato.vericheck.dbcontroller.Subject;
import com.dalsato.vericheck.models.WalkInCandidateResponse;
import com.dalsato.vericheck.models.WalkInCandidateRequest;
import com.dalsato.vericheck.retrofit.WalkInCandidateRetrofitInstance;
import com.dalsato.vericheck.services.AttendanceExportService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen every job starts from: verification, search by exam number, walk-in candidates,
 * malpractice, and the two uploads through the bound AttendanceExportService.
 */
public class MainMenuActivity extends Activity {

    AttendanceExportService attendanceExportService;
    boolean mBound = false;

    private final ServiceConnection mAttConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            attendanceExportService = ((AttendanceExportService.LocalAttSrvBinder) service).getService();
            mBound = true;
            attendanceExportService.startDeviceTrackerTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        ((TextView) findViewById(R.id.lblVersion)).setText("Version " + SplashScreenActivity.getAppVersion(this));

        findViewById(R.id.btnVerification).setOnClickListener(v -> startActivity(new Intent(this, LaunchActivity.class)));
        findViewById(R.id.btnExamSearch).setOnClickListener(v ->
                startActivity(new Intent(this, WaecVerificationActivity.class).putExtra("search", true)));
        findViewById(R.id.btnWalkInCandidate).setOnClickListener(v -> showWalkInDialog());
        findViewById(R.id.btnMalpractice).setOnClickListener(v -> startActivity(new Intent(this, CaptureMalpracticeActivity.class)));
        findViewById(R.id.synchAttendance).setOnClickListener(v -> {
            if (mBound)
                attendanceExportService.doAttendanceMigrationTask();
        });
        findViewById(R.id.syncMalpractice).setOnClickListener(v -> {
            if (mBound)
                attendanceExportService.doAttendanceMalpracticeTask();
        });
        findViewById(R.id.btnmenuexit).setOnClickListener(v -> finishAffinity());

        bindService(new Intent(this, AttendanceExportService.class), mAttConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            mBound = false;
            unbindService(mAttConnection);
        }
        super.onDestroy();
    }

    /**
     * Asks for the walk-in candidate's exam number, subject and paper, then looks the candidate up
     * on the exam server.
     */
    private void showWalkInDialog() {
        View view = getLayoutInflater().inflate(R.layout.walk_in_candidate_examination_number_dialog, null);
        EditText examNumber = view.findViewById(R.id.examNumberInputEditText);
        Spinner subjectSpinner = view.findViewById(R.id.subjectSpinner);
        Spinner paperSpinner = view.findViewById(R.id.paperSpinner);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        String dbPath = DbFileManager.dyanamicDbfile().getAbsolutePath();
        subjectSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_multiline,
                new CredenceFleetOpenHelper(dbPath).getSubjects()));
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Subject subject = (Subject) parent.getItemAtPosition(position);
                paperSpinner.setAdapter(new ArrayAdapter<>(MainMenuActivity.this, R.layout.spinner_multiline,
                        new CredenceFleetOpenHelper(dbPath).getPapersBySubject(subject.subjectCode)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        view.findViewById(R.id.cancelButton).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.confirmButton).setOnClickListener(v -> {
            String number = examNumber.getText().toString().trim();
            Subject subject = (Subject) subjectSpinner.getSelectedItem();
            Paper paper = (Paper) paperSpinner.getSelectedItem();
            if (number.isEmpty()) {
                Toast.makeText(this, "Enter Candidate's examination number", Toast.LENGTH_LONG).show();
            } else if (subject == null || subject.subjectCode.equals("-1")) {
                Toast.makeText(this, "Please select an Examination Subject", Toast.LENGTH_LONG).show();
            } else if (paper == null || paper.getPaperCode().equals("-1")) {
                Toast.makeText(this, "Please select a Paper", Toast.LENGTH_LONG).show();
            } else {
                dialog.dismiss();
                getWalkInCandidate(number, subject, paper);
            }
        });
        dialog.show();
    }

    private void getWalkInCandidate(String examNumber, Subject subject, Paper paper) {
        WalkInCandidateRequest request = new WalkInCandidateRequest("API_KEY_PLACEHOLDER", examNumber);
        WalkInCandidateRetrofitInstance.INSTANCE.getApiService().getCandidate(request).enqueue(new Callback<WalkInCandidateResponse>() {
            @Override
            public void onResponse(Call<WalkInCandidateResponse> call, Response<WalkInCandidateResponse> response) {
                WalkInCandidateResponse body = response.body();
                if (body == null || body.getResultItem() == null) {
                    Toast.makeText(MainMenuActivity.this, "Candidate not found", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(MainMenuActivity.this, WalkInCandidateActivity.class);
                intent.putExtra("candidateDetails", body.getResultItem());
                intent.putExtra("subject", subject);
                intent.putExtra("paper", paper);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<WalkInCandidateResponse> call, Throwable t) {
                Toast.makeText(MainMenuActivity.this, "Could not reach the exam server", Toast.LENGTH_LONG).show();
            }
        });
    }
}
