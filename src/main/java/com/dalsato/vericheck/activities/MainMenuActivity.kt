/*
 * Serves as the app's main menu: buttons open the verification, exam-number search and malpractice
 * screens, and a dialog looks up a walk-in candidate. onCreate binds AttendanceExportService; the
 * connection stores it in attendanceExportService and starts its device tracker timer, and the two
 * upload buttons call into that reference until onDestroy unbinds. The walk-in dialog fills
 * subjects from the application database, refills papers on each subject choice, checks the input,
 * then sends a Retrofit request whose answer opens WalkInCandidateActivity or shows a toast.
 */
package com.dalsato.vericheck.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.dalsato.vericheck.R
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper
import com.dalsato.vericheck.dbcontroller.DbFileManager
import com.dalsato.vericheck.dbcontroller.Paper
import com.dalsato.vericheck.dbcontroller.Subject
import com.dalsato.vericheck.models.WalkInCandidateRequest
import com.dalsato.vericheck.models.WalkInCandidateResponse
import com.dalsato.vericheck.retrofit.WalkInCandidateRetrofitInstance
import com.dalsato.vericheck.services.AttendanceExportService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The screen every job starts from: verification, search by exam number, walk-in candidates,
 * malpractice, and the two uploads through the bound AttendanceExportService.
 */
class MainMenuActivity : Activity() {

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so every use goes
     * through a safe call.
     */
    private var attendanceExportService: AttendanceExportService? = null

    private val attConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast expects the binder to be AttendanceExportService.LocalAttSrvBinder, and the
            // timer is started again on every new connection.
            val bound = (service as AttendanceExportService.LocalAttSrvBinder).service
            attendanceExportService = bound
            bound.startDeviceTrackerTimer()
        }

        // Android calls this when the service's process is lost, not on unbindService; clearing
        // the reference makes the upload taps do nothing until it reconnects.
        override fun onServiceDisconnected(className: ComponentName) {
            attendanceExportService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)
        findViewById<TextView>(R.id.lblVersion).text = "Version ${SplashScreenActivity.getAppVersion(this)}"

        findViewById<View>(R.id.btnVerification).setOnClickListener {
            startActivity(Intent(this, LaunchActivity::class.java))
        }
        findViewById<View>(R.id.btnExamSearch).setOnClickListener {
            startActivity(Intent(this, WaecVerificationActivity::class.java).putExtra("search", true))
        }
        findViewById<View>(R.id.btnWalkInCandidate).setOnClickListener { showWalkInDialog() }
        findViewById<View>(R.id.btnMalpractice).setOnClickListener {
            startActivity(Intent(this, CaptureMalpracticeActivity::class.java))
        }
        // The uploads run once the service is bound.
        findViewById<View>(R.id.synchAttendance).setOnClickListener {
            // Before the binding completes, or after the service is lost, the reference is null
            // and the tap is silently ignored.
            attendanceExportService?.doAttendanceMigrationTask()
        }
        findViewById<View>(R.id.syncMalpractice).setOnClickListener {
            attendanceExportService?.doAttendanceMalpracticeTask()
        }
        findViewById<View>(R.id.btnmenuexit).setOnClickListener { finishAffinity() }

        // Binding is asynchronous: attendanceExportService stays null until onServiceConnected,
        // and BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(Intent(this, AttendanceExportService::class.java), attConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // Balances the bindService call in onCreate; without it the connection would leak when the
        // activity goes.
        unbindService(attConnection)
        super.onDestroy()
    }

    /**
     * Asks for the walk-in candidate's exam number, subject and paper, then looks the candidate up
     * on the exam server.
     */
    private fun showWalkInDialog() {
        val view = layoutInflater.inflate(R.layout.walk_in_candidate_examination_number_dialog, null)
        val examNumberInput = view.findViewById<EditText>(R.id.examNumberInputEditText)
        val subjectSpinner = view.findViewById<Spinner>(R.id.subjectSpinner)
        val paperSpinner = view.findViewById<Spinner>(R.id.paperSpinner)
        val dialog = AlertDialog.Builder(this).setView(view).create()

        // The path is read once and shared by both spinners, while each lookup opens its own
        // CredenceFleetOpenHelper.
        val dbPath = DbFileManager.dyanamicDbfile().absolutePath
        subjectSpinner.adapter = ArrayAdapter(this, R.layout.spinner_multiline, CredenceFleetOpenHelper(dbPath).getSubjects())
        subjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Each time the subject changes, the paper list is replaced by the papers of that
            // subject's code, so the paper chosen belongs to the selected subject.
            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                val subject = parent.getItemAtPosition(position) as Subject
                paperSpinner.adapter = ArrayAdapter(this@MainMenuActivity, R.layout.spinner_multiline,
                    CredenceFleetOpenHelper(dbPath).getPapersBySubject(subject.subjectCode))
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        view.findViewById<View>(R.id.cancelButton).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.confirmButton).setOnClickListener {
            val examNumber = examNumberInput.text.toString().trim()
            // selectedItem is null when a spinner has no entries, so a subject with no papers ends
            // at "Please select a Paper".
            val subject = subjectSpinner.selectedItem as Subject?
            val paper = paperSpinner.selectedItem as Paper?
            // "-1" marks the placeholder entries, as on the exam session screen.
            when {
                // Checks run in this order and stop at the first failure, which leaves the dialog
                // open for correction.
                examNumber.isEmpty() -> toast("Enter Candidate's examination number")
                subject == null || subject.subjectCode == "-1" -> toast("Please select an Examination Subject")
                paper == null || paper.paperCode == "-1" -> toast("Please select a Paper")
                else -> {
                    // The dialog is closed before the request, so a later failure only shows a
                    // toast and the dialog must be opened again.
                    dialog.dismiss()
                    getWalkInCandidate(examNumber, subject, paper)
                }
            }
        }
        dialog.show()
    }

    private fun getWalkInCandidate(examNumber: String, subject: Subject, paper: Paper) {
        // When getCandidate returns null the safe call skips enqueue, and nothing happens and
        // nothing is shown.
        WalkInCandidateRetrofitInstance.getApiService()
            .getCandidate(WalkInCandidateRequest(examinationNumber = examNumber))
            ?.enqueue(object : Callback<WalkInCandidateResponse?> {
                override fun onResponse(call: Call<WalkInCandidateResponse?>, response: Response<WalkInCandidateResponse?>) {
                    // Retrofit gives a null body for a non-success status, so an error reply and a
                    // reply with no resultItem both end as "Candidate not found".
                    val candidate = response.body()?.resultItem
                    if (candidate == null) {
                        toast("Candidate not found")
                        return
                    }
                    startActivity(
                        Intent(this@MainMenuActivity, WalkInCandidateActivity::class.java)
                            .putExtra("candidateDetails", candidate)
                            .putExtra("subject", subject)
                            .putExtra("paper", paper)
                    )
                }

                override fun onFailure(call: Call<WalkInCandidateResponse?>, t: Throwable) {
                    toast("Could not reach the exam server")
                }
            })
    }

    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
