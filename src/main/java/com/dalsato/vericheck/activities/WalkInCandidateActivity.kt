/*
 * Shows a walk-in candidate's details from the launching intent and records their attendance in
 * the local database. onCreate fills the screen through setValues, which also stores the exam
 * state, examination number and centre name in fields, and then wires the two buttons.
 * markAttendance relies on those fields and on the subject and paper extras already being read. It
 * turns the state name into a state ID, builds an Attendance record and writes it on one
 * background thread. It then returns to the UI thread, closing the screen on success or leaving it
 * open with a message.
 */
package com.dalsato.vericheck.activities

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dalsato.vericheck.R
import com.dalsato.vericheck.dbcontroller.Attendance
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper
import com.dalsato.vericheck.dbcontroller.DbFileManager
import com.dalsato.vericheck.dbcontroller.Paper
import com.dalsato.vericheck.dbcontroller.Subject
import com.dalsato.vericheck.models.WalkInCandidateData
import java.util.concurrent.Executors

class WalkInCandidateActivity : Activity() {

    /**
     * Assigned only in setValues, and only when the candidate parcel is present; markAttendance
     * reads them later.
     */
    private lateinit var examState: String
    private lateinit var examNumber: String
    private lateinit var centreName: String
    /**
     * Taken from the intent extras; their codes go into the attendance record and their names are
     * shown on screen.
     */
    private var subject : Subject? = null
    private var paper: Paper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walk_in_candidate)

        setValues()

        val markAttendanceButton = findViewById<TextView>(R.id.markAttendanceButton)
        markAttendanceButton.setOnClickListener {
            markAttendance()
        }

        // Cancel closes the screen without writing anything.
        val cancelButton = findViewById<TextView>(R.id.cancelButton)
        cancelButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Does nothing unless the "candidateDetails" extra exists. The paper comes in as a
     * Serializable extra and the subject as a Parcelable one.
     */
    private fun setValues() {

        if (intent.hasExtra("candidateDetails")) {
            val passedParcel = intent.getParcelableExtra<WalkInCandidateData>("candidateDetails")
            paper = intent.getSerializableExtra("paper") as Paper?
            subject = intent.getParcelableExtra("subject")

            if (passedParcel != null){
                examState = passedParcel.examState
                examNumber = passedParcel.examinationNumber
                centreName = passedParcel.centreName

                // The passport field holds the photo as Base64 text, which is decoded into this
                // view.
                val passport: ImageView = findViewById(R.id.passportImageView)
                setImageViewFromBase64(passport, passedParcel.passport)

                val firstNameTextView: TextView = findViewById(R.id.firstNameTextView)
                firstNameTextView.text = passedParcel.firstName

                val surnameTextView: TextView = findViewById(R.id.surnameTextView)
                surnameTextView.text = passedParcel.surname

                val otherNameTextView: TextView = findViewById(R.id.otherNameTextView)
                otherNameTextView.text = passedParcel.otherName

                val genderTextView: TextView = findViewById(R.id.genderTextView)
                genderTextView.text = passedParcel.gender

                val examStateTextView: TextView = findViewById(R.id.examStateTextView)
                examStateTextView.text = passedParcel.examState

                val centreTextView: TextView = findViewById(R.id.centreTextView)
                centreTextView.text = passedParcel.centreName

                val subjectTextView: TextView = findViewById(R.id.subjectTextView)
                subjectTextView.text = subject!!.subjectName

                val paperTextView: TextView = findViewById(R.id.paperTextView)
                paperTextView.text = paper!!.paperName

            }
        }

    }

    /**
     * Decodes the text with default Base64 flags, then turns the bytes into a bitmap. If the bytes
     * are not a readable image, BitmapFactory returns null, and the view is cleared. Malformed
     * Base64 throws IllegalArgumentException, which also clears the view. Any other exception is
     * only logged and leaves the view as it was.
     */
    fun setImageViewFromBase64(imageView: ImageView, base64ImageString: String) {
        try {
            // Decode the Base64 string into a byte array
            val decodedBytes = Base64.decode(base64ImageString, Base64.DEFAULT)

            // Create a Bitmap from the byte array
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

            // Set the Bitmap to the ImageView
            imageView.setImageBitmap(bitmap)
        } catch (e: IllegalArgumentException) {
            println("Invalid Base64 string: ${e.message}")
            imageView.setImageDrawable(null) // Clear the ImageView on failure
        } catch (e: Exception) {
            println("Error setting image from Base64: ${e.message}")
        }
    }

    /**
     * Must run after setValues, because it reads the examState, examNumber, subject and paper
     * values set there.
     */
    private fun markAttendance() {

        val dbHelper = CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().absolutePath)
        // Loads every state so that the candidate's state name can be matched to its ID by exact
        // string comparison.
        val states = dbHelper.getAllStates()!!
        val subState = states.find {
            it.stateName == examState
        }
        // When no state name matches, "-1" is stored as the state ID.
        val stateID = subState?.stateID ?: "-1"
        // The centre code is the first eight characters of the examination number; for example,
        // "1234567890" gives "12345678". The number must therefore be at least eight characters
        // long.
        val attendance = Attendance(0,stateID,
            subjectCode = subject!!.subjectCode,
            examinationNumber = examNumber,null, 0, centercode = examNumber.substring(0,8))
        attendance.matchingType = 1
        attendance.paperCode = paper!!.paperCode
        // The database write runs off the main thread. The task opens its own helper on the same
        // file instead of reusing the one above.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val dbFile = DbFileManager.dyanamicDbfile()
            val dbHelper = CredenceFleetOpenHelper(dbFile.absolutePath)

            val result = dbHelper.markAttendanceRecord(attendance)
            // The toasts and finish must run on the UI thread.
            runOnUiThread {
                // A positive result counts as a new record. Zero or less is reported as an
                // existing one, and the screen stays open.
                if (result > 0) {
                    Toast.makeText(this, "Attendance taken", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, "Attendance already taken", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The thread ends once the write above is done.
        executor.shutdown()
    }
}
