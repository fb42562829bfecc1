/*
 * Identifies an exam candidate by fingerprint, or by exam number typed into a search dialog, shows
 * their details and, when an attendance record was passed in, may record attendance for it.
 * Without the "search" extra, onCreate queues the load of the centre's candidate templates and
 * then the reader opening on one single-thread executor, so they run in that order. A tap on
 * verify later queues a capture that checks liveness, builds an ANSI template, compares it with
 * each candidate's stored fingers and hands the match back to the UI thread. With the "search"
 * extra, no reader work is done and an exam number arrives through onMessage instead. Each failed
 * match offers the search dialog as a fallback, and the executor and UI thread share
 * centerCodeTemplates, attendance and progressDialog.
 */
package com.dalsato.vericheck.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.HEROFUN.HostUsb
import com.mx.garvarel.api.herofun.HeroFunApi
import com.mx.garvarel.api.herofun.HeroFunApiFactory
import com.mx.garvarel.common.MxImage
import com.mx.garvarel.common.Result
import com.mx.garvarel.utils.LogUtils
import com.dalsato.vericheck.R
import com.dalsato.vericheck.dbcontroller.Attendance
import com.dalsato.vericheck.dbcontroller.CandidateDetail
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper
import com.dalsato.vericheck.dbcontroller.DbFileManager
import com.dalsato.vericheck.util.SearchDialog
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.zz.jni.FingerLiveApi

/**
 * Implements SearchDialog.SearchTextListener so that an exam number entered in the search dialog
 * reaches onMessage.
 */
class WaecVerificationActivity : Activity(), SearchDialog.SearchTextListener {

    /**
     * Filled from the finger template folder by loadTemplates; in this class only its counts are
     * read, for the log.
     */
    private val mDiskTemplates = DiskTemplates()
    /**
     * A single thread runs tasks one at a time in submission order, so template loading, reader
     * opening, capture and attendance writes never overlap.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Written by the getFingerTemplates task and read by getFingerImage, both on the executor, so
     * any capture queued after onCreate sees the finished list. It stays empty until then.
     */
    private var centerCodeTemplates: List<CandidateDetail> = emptyList()
    /**
     * True only when the activity was started with the "search" extra; it turns off the attendance
     * step in displayCandidateInformation.
     */
    private var search = false
    /**
     * Taken from the "attendance" extra. markAttendance writes the matched exam number into this
     * same object before saving it.
     */
    private var attendance: Attendance? = null
    private lateinit var passportImg: ImageView
    private lateinit var verifyButton: Button
    private lateinit var candidateNameTextView: TextView
    private lateinit var examNoTextView: TextView
    private lateinit var genderTextView: TextView
    private lateinit var dobTextView: TextView
    private lateinit var centreCodeTextView: TextView
    private lateinit var subjectsListView: ListView
    private lateinit var candidateInfoLayout: LinearLayout
    private lateinit var heroFunApi: HeroFunApi
    private lateinit var progressDialog: ProgressDialog
    /**
     * Created and registered only in capture mode, so it stays null in search mode and onDestroy
     * then skips unregistering.
     */
    private var mScreenReceiver: ScreenBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If any one of the three is missing, all three are requested. Setup below goes on without
        // waiting, and the answer is handled in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 0
            )
        }
        setContentView(R.layout.activity_waec_verification)
        passportImg = findViewById(R.id.imgPassport)
        verifyButton = findViewById(R.id.btnverify)
        candidateNameTextView = findViewById(R.id.lblCandidateName)
        examNoTextView = findViewById(R.id.lblExamno)
        genderTextView = findViewById(R.id.lblDobt)
        dobTextView = findViewById(R.id.lblGender)
        centreCodeTextView = findViewById(R.id.lblCentreCode)
        subjectsListView = findViewById(R.id.listSubjects)
        candidateInfoLayout = findViewById(R.id.cand_data)
        candidateInfoLayout.visibility = View.INVISIBLE
        LogUtils.setLogLevel(-1)
        heroFunApi = HeroFunApiFactory.get(applicationContext, API_MODE)
        progressDialog = ProgressDialog(this)

        // Search mode: the verify button is hidden and no reader work is done, so candidates are
        // found only by exam number.
        if (intent.hasExtra("search")) {
            search = intent.getBooleanExtra("search", false)
            verifyButton.visibility = View.GONE
            showSearchDialog()
        } else {
            mScreenReceiver = ScreenBroadcastReceiver(this.application)
            progressDialog.setTitle("Please Wait!")
            progressDialog.setMessage("Loading Candidates' Fingerprint...")
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
            val centreCode = intent.getStringExtra("CENTRE_ID")
            // getFingerTemplates queues its database read before openDevice is queued, so the
            // candidate list is loaded before the reader opens. openDevice dismisses the progress
            // dialog shown above.
            registerListener()
            loadTemplates()
            getFingerTemplates(centreCode)
            executor.execute { openDevice() }
        }

        // An extra whose value is not an Attendance makes this cast throw.
        if (intent.hasExtra("attendance")) {
            attendance = intent.getSerializableExtra("attendance") as Attendance
            attendance?.let { centreCodeTextView.text = it.centercode }
        }

        // The button stays disabled until a result, a failure or an exception re-enables it, so a
        // second tap cannot queue another capture meanwhile.
        verifyButton.setOnClickListener {
            candidateInfoLayout.visibility = View.INVISIBLE
            verifyButton.isEnabled = false
            progressDialog.setTitle("Please Wait!")
            progressDialog.setMessage("Place your finger and Please wait. If device does not respond in 3 minutes, click back and and continue again")
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()

            // The capture starts 5000 ms after the tap and runs on the executor, so neither the
            // wait in getImage, for up to TIMEOUT_IMAGE, nor the matching holds up the screen. The
            // dialog above stays visible meanwhile.
            Handler(Looper.getMainLooper()).postDelayed({
                executor.execute {
                    try {
                        getFingerImage()
                    } catch (ex: Exception) {
                        Log.e(TAG, ex.message, ex)
                        runOnUiThread {
                            progressDialog.dismiss()
                            verifyButton.isEnabled = true
                            AlertDialog.Builder(this)
                                .setTitle("Notice!")
                                .setMessage(ex.message)
                                .create().show()
                        }
                    }
                }
            }, 5000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when the receiver was created, which happens in capture mode.
        mScreenReceiver?.let { unregisterReceiver(it) }
        FingerLiveApi.freeAlg()
    }

    /**
     * The first denied permission shows one non-cancelable dialog whose only button finishes the
     * activity. The break keeps further denials from stacking more dialogs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder(this)
                    .setTitle("Sorry!")
                    .setMessage("We can't run without those permissions !")
                    .setPositiveButton("Exit") { _, _ -> finish() }
                    .setCancelable(false)
                    .show()
                break
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The reader is closed on every stop, including when another activity covers this one,
        // and opened again in onRestart.
        closeDevice()
    }

    override fun onRestart() {
        super.onRestart()
        // Calls heroFunApi.openDevice directly, so its return code is not logged and the liveness
        // algorithm is not set up again. In search mode the reader is not reopened.
        if (!intent.hasExtra("search")) {
            executor.execute { heroFunApi.openDevice() }
        }
    }

    /**
     * Called with the text entered in SearchDialog.
     */
    override fun onMessage(examNumber: String) {
        verifyByExamNumber(examNumber)
    }

    /**
     * A negative code from openDevice is a failure and skips algorithm setup. If a license file
     * exists, a failed authAlg returns before initAlg. The progress dialog is dismissed on every
     * path.
     */
    private fun openDevice() {
        val errCode = heroFunApi.openDevice()
        if (errCode < 0) {
            showLog("OpenDevice error ! \nCode : %s", errCode)
        } else {
            showLog("OpenDevice successful !")
            val licenseFielPath = heroFunApi.licenseFilePath
            if (File(licenseFielPath).exists()) {
                val authCode = FingerLiveApi.authAlg(this, licenseFielPath)
                if (authCode != 0) {
                    showLog("LFD algorithm initialize auth failed! code : \n $authCode")
                    progressDialog.dismiss()
                    return
                }
            }
            val code = FingerLiveApi.initAlg(this, "")
            if (code != 0) {
                showLog("LFD algorithm initialize failed! code : \n $code")
            }
        }
        progressDialog.dismiss()
    }

    /**
     * Any non-zero code counts as an error here, while openDevice treats only negative codes as
     * errors.
     */
    private fun closeDevice() {
        val errCode = heroFunApi.closeDevice()
        if (errCode != 0) {
            showLog("CloseDevice error !\nCode : %s", errCode)
        } else {
            showLog("CloseDevice successful !")
        }
    }

    /**
     * fmt must hold exactly one placeholder for each item in data, or String.format throws.
     */
    private fun showLog(fmt: String, vararg data: Any) {
        Log.e(TAG, "showLog: ${String.format(fmt, *data)}")
    }


    /**
     * Listens for USB attach and detach so ScreenBroadcastReceiver can react when the reader is
     * plugged in or pulled out.
     */
    private fun registerListener() {
        val mFilter = IntentFilter()
        mFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        mFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(mScreenReceiver, mFilter)
    }

    /**
     * Creates the template folder if it is missing; if it cannot be created, nothing is loaded.
     */
    private fun loadTemplates() {
        val parentFile = DbFileManager.getFingerTemplateFolder()
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                showLog("Init database error ! ")
                return
            }
        }
        // A count of zero or more means success and is logged against mDiskTemplates.count(); a
        // negative count is logged as an error.
        val count = mDiskTemplates.refreshTemplatesFromFile(parentFile.absolutePath)
        if (count >= 0) {
            showLog(
                "Init database successful !\nType : %s \nCount :%d/%d \nFile location :%s ",
                "ANSI",
                count,
                mDiskTemplates.count(),
                parentFile.absolutePath
            )
        } else {
            showLog("Init database error ! ")
        }
    }

    /**
     * Runs on the executor. Every path ends by handing control to the UI thread, either with a
     * match result or with a failure dialog that re-enables the verify button.
     */
    private fun getFingerImage() {
        showLog("#GetFingerImage")
        val st = System.currentTimeMillis()
        val ret = getImage()
        if (ret.isSuccess) {
            showLog(
                "GetFingerImage successful !\nImage is updated .Time : %s ms",
                System.currentTimeMillis() - st
            )
        } else {
            // ERR_FAKE_FINGER comes from getImage when the liveness check reports no live finger.
            // Every other failure code, from the device or from the liveness call, takes the
            // second branch.
            if (ret.code == ERR_FAKE_FINGER) {
                showLog("Fake Finger !")

                runOnUiThread { handleFailedFingerVerification("No finger print!") }
                return
            } else {
                showLog("GetFingerImage failed !\nCode : %s ", ret.code)
                runOnUiThread { handleFailedFingerVerification("Failed to get FingerImage") }
                return
            }
        }
        // Buffer that createTemplateANSI fills with the template of the captured image; each
        // candidate finger is compared against it.
        val fp = ByteArray(1024)

        val image = ret.data as MxImage
        heroFunApi.createTemplateANSI(image.data, fp)
        var candidateDetail: CandidateDetail? = null
        // Candidates are compared in list order, so if two candidates both reach the pass score,
        // the first one listed wins.
        if (centerCodeTemplates.isNotEmpty()) {
            // Stop at the first candidate whose left or right finger matches
            run loop@{
                centerCodeTemplates.forEach { temp ->
                    var matchScoreLeft = -1
                    if (null != temp.getLeftFinger()) {
                        matchScoreLeft = heroFunApi.compareTemplatesANSI(fp, temp.getLeftFinger())

                    }

                    var matchScoreRight = -1
                    if (null != temp.getRightFinger()) {
                        matchScoreRight = heroFunApi.compareTemplatesANSI(fp, temp.getRightFinger())
                    }
                    showLog("Left: $matchScoreLeft" + "\t\tRight: $matchScoreRight")
                    // Either finger is enough. For example, left 70 and right -1 matches because
                    // 70 >= 65, while left 64 and right 50 moves on to the next candidate.
                    if (matchScoreLeft >= FINGER_MATCH_PASS_SCORE || matchScoreRight >= FINGER_MATCH_PASS_SCORE) {
                        candidateDetail = temp
                        return@loop
                    }
                }
            }
            // candidateDetail is still null when no candidate matched, and
            // displayCandidateInformation then shows the failure dialog.
            runOnUiThread { displayCandidateInformation(candidateDetail) }
        } else {
            runOnUiThread {
                progressDialog.dismiss()
                verifyButton.isEnabled = true
                AlertDialog.Builder(this)
                    .setTitle("Notice!")
                    .setMessage("No candidates are registered!")
                    .create().show()
            }
        }
    }

    /**
     * Waits up to TIMEOUT_IMAGE for a finger and then checks the image for liveness. A failed
     * capture is returned unchanged, and a non-live finger is turned into an error result.
     */
    private fun getImage(): Result<MxImage?> {
        val result: Result<MxImage?> = heroFunApi.getImage(IS_FINGER_SCORE, TIMEOUT_IMAGE)
        if (result.isSuccess) {
            val mxImage = result.data!!
            val t = intArrayOf(0)
            // t is an out-parameter that the call fills; t[0] == 1 is the only value accepted as a
            // live finger.
            val errno = FingerLiveApi.fingerLiveWithLevelQuality(
                mxImage.data,
                mxImage.width,
                mxImage.height,
                3,
                3,
                t
            )
            // A non-zero errno from the liveness call is returned as the error code itself, so it
            // reaches the generic failure branch in getFingerImage.
            if (errno != 0) {
                return Result.error(errno)
            }
            if (t[0] != 1) {
                return Result.error(ERR_FAKE_FINGER)
            }
        }
        return result
    }

    /**
     * This runs on the executor. centreCode may be null when the extra is missing, and the result
     * is read by getFingerImage, which runs on the executor too.
     */
    private fun getFingerTemplates(centreCode: String?) {
        executor.execute {
            // Opens the database at the dynamic file path and reads the candidates for the centre
            // passed in from the "CENTRE_ID" extra.
            val db = CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().absolutePath)
            centerCodeTemplates = db.getCandidatesByCentreID(centreCode)
            runOnUiThread {
                Toast.makeText(
                    this@WaecVerificationActivity,
                    "${centerCodeTemplates.size} Finger data loaded",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * A null candidate, or one whose id is "0", counts as no match and goes to
     * handleFailedFingerVerification.
     */
    private fun displayCandidateInformation(candidate: CandidateDetail?) {
        if (candidate != null && candidate.getId() != "0") {

            candidateNameTextView.text = candidate.getName()
            examNoTextView.text = candidate.examNum
            // candid must be numeric, or toInt throws. Because this runs on the UI thread, the
            // passport lookup does too.
            passportImg.setImageBitmap(getPassportPicture(candidate.candid.toInt(), candidate.centreID))
            // Shows the first seven characters of the exam number, for example "1234567001" gives
            // "1234567". An exam number shorter than seven characters makes substring throw.
            centreCodeTextView.text = candidate.examNum.substring(0, 7)
            dobTextView.text = candidate.dob
            genderTextView.text = candidate.gender
            val registeredSubjectDetails = candidate.registeredSubjectDetails
            val adapter = ArrayAdapter(
                this@WaecVerificationActivity,
                android.R.layout.simple_spinner_item,
                registeredSubjectDetails.toTypedArray()
            )
            subjectsListView.adapter = adapter
            var res = ""
            val attendance = this.attendance
            // Attendance is checked only in capture mode with an attendance extra. Otherwise res
            // stays empty and the final dialog shows only "Verification Completed!".
            if (!search && attendance != null) {
                val isSubjectRegistered =
                    attendance.isSubjectRegistered(ArrayList(registeredSubjectDetails), attendance.subjectCode)
                res = if (isSubjectRegistered) "Candidate registered for the subject." else "Candidate did not register for the subject."

                // Only a candidate registered for the attendance subject gets attendance marked;
                // anyone else gets a toast only.
                if (isSubjectRegistered) {
                    markAttendance(candidate)
                } else
                    Toast.makeText(this@WaecVerificationActivity, res, Toast.LENGTH_SHORT).show()
            }
            // Re-enables the button so another candidate can be verified without leaving the
            // screen.
            verifyButton.isActivated = true
            verifyButton.isEnabled = true
            candidateInfoLayout.visibility = View.VISIBLE
            progressDialog.dismiss()
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage("Verification Completed!\n\n$res")
            alertDialogBuilder.setCancelable(true)
            alertDialogBuilder.setTitle("Information!")
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        } else {
            handleFailedFingerVerification()
        }
    }

    /**
     * Cannot be dismissed by tapping outside; its Ok button opens the exam number search as the
     * fallback after a failed fingerprint match.
     */
    private fun handleFailedFingerVerification(message: String = "No matching fingerprint found, please try again") {
        candidateInfoLayout.visibility = View.INVISIBLE
        progressDialog.dismiss()
        verifyButton.isEnabled = true
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("Information!")
            .setMessage(message)
            .setNeutralButton("Ok") { dialog, which ->
                dialog.dismiss()
                showSearchDialog()
            }
            .create()
            .show()
    }

    /**
     * Any exception from the lookup or decoding is logged and shown as a toast, and null is
     * returned so setImageBitmap clears the passport image.
     */
    private fun getPassportPicture(candidateId: Int, centerId: String): Bitmap? {
        try {
            val db = CredenceFleetOpenHelper(centerId, 0)
            val img = db.getCandidateFromDb(candidateId)
            // decodeByteArray returns null when the bytes are not a decodable image, which also
            // leaves the image blank.
            return BitmapFactory.decodeByteArray(img, 0, img.size)
        } catch (ex: Exception) {
            Log.e(TAG, ex.message, ex)
            Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
            return null
        }
    }

    /**
     * The database write runs on the executor, and the toast comes back on the UI thread. A result
     * above zero means a new record was written; zero or less is reported as already taken.
     */
    private fun markAttendance(candidate: CandidateDetail) {
        executor.execute {
            val dbFile = DbFileManager.dyanamicDbfile()
            // Only reached when displayCandidateInformation has already checked that attendance is
            // non-null.
            attendance!!.examnumber = candidate.examNum
            val db = CredenceFleetOpenHelper(dbFile.getAbsolutePath())
            val result = db.markAttendanceRecord(attendance)
            runOnUiThread {
                if (result > 0) {
                    Toast.makeText(
                        this@WaecVerificationActivity,
                        "Attendance taken",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this@WaecVerificationActivity,
                        "Attendance already taken",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * The entered exam number comes back through onMessage.
     */
    private fun showSearchDialog() {
        candidateInfoLayout.visibility = View.INVISIBLE
        val dialog = SearchDialog()
        dialog.show(fragmentManager, "SearchDialog")
    }

    /**
     * Looks the candidate up on the calling thread, with no progress dialog, and reuses the same
     * display path as a fingerprint match.
     */
    private fun verifyByExamNumber(examNumber: String) {
        progressDialog.dismiss()
        val dbFile = DbFileManager.dyanamicDbfile()
        val db = CredenceFleetOpenHelper(dbFile.absolutePath)
        val candidate: CandidateDetail? = db.getCandidateDetailByExamnumber(examNumber)
        if (candidate != null) {
            displayCandidateInformation(candidate)
        } else {
            Toast.makeText(this@WaecVerificationActivity, "Candidate not found", Toast.LENGTH_LONG)
                .show()
            // An unknown exam number closes the activity instead of offering another search.
            finish()
        }
    }

    companion object {
        private val TAG = WaecVerificationActivity::class.java.simpleName
        private const val API_MODE = HeroFunApiFactory.MODE_USB_C

        /**
         * Passed as the first argument of heroFunApi.getImage for every capture.
         */
        private const val IS_FINGER_SCORE = 45
        /**
         * 3 * 60 * 1000 = 180000 ms, which matches the three minutes named in the capture dialog.
         */
        private const val TIMEOUT_IMAGE = 3 * 60 * 1000.toLong()
        /**
         * Compared with the result code in getFingerImage to pick the "No finger print!" message.
         */
        private const val ERR_FAKE_FINGER = -10000
        /**
         * A left or right comparison score of this value or higher counts as a match.
         */
        private const val FINGER_MATCH_PASS_SCORE = 65
    }

    /**
     * Reacts to the USB attach and detach broadcasts registered in registerListener, and only for
     * devices that pass isFingerDevice.
     */
    class ScreenBroadcastReceiver(private val application: Application) : BroadcastReceiver() {


        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                val usbDevice = intent
                    .getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                if (usbDevice != null && isFingerDevice(usbDevice)) {
                    val hostUsb = HostUsb(application)
                    // The "FingerDevice attached" toast appears only when AuthorizeDevice returns
                    // false.
                    if (!hostUsb.AuthorizeDevice(usbDevice)) {
                        Toast.makeText(
                            context, "FingerDevice attached", Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                val usbDevice = intent
                    .getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                if (usbDevice != null && isFingerDevice(usbDevice)) {
                    Toast.makeText(
                        context, "FingerDevice detached", Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        /**
         * Only this one vendor and product id pair counts; every other USB device is ignored.
         */
        private fun isFingerDevice(device: UsbDevice): Boolean {
            return device.vendorId == 0x0401 && device.productId == 0x542B
        }
    }

}
