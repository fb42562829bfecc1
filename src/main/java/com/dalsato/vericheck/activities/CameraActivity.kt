/*
 * Shows a live camera preview, takes one JPEG photo and hands it back to the calling activity
 * through a private file. onCreate opens the camera and gives it, with autoFocusCB, to a
 * CameraPreview placed in the layout. Capture fills bytearray and bmp through pictureCB, and save
 * writes bmp to the file "BITMAP_A" before returning RESULT_OK. Save, back and onDestroy each call
 * releaseCamera, which clears mCamera so that later calls do nothing.
 */
package com.dalsato.vericheck.activities

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.FrameLayout
import com.dalsato.vericheck.R
import java.io.FileOutputStream

class CameraActivity : Activity() {
    private var mCamera: Camera? = null
    private lateinit var mPreview: CameraPreview
    private var previewing = false
    private var autoFocusHandler: Handler? = null
    private var inPreview = false
    private var bytearray: ByteArray? = null
    private var bmp: Bitmap? = null
    /**
     * Each finished focus attempt, whatever its result, schedules doAutoFocus 1000 ms later, so
     * focusing repeats as a loop on the handler created in onCreate.
     */
    private val autoFocusCB: Camera.AutoFocusCallback =
        Camera.AutoFocusCallback { _, _ ->
            autoFocusHandler!!.postDelayed(
                doAutoFocus,
                1000
            )
        }
    private val doAutoFocus =
        Runnable {
            // The loop goes on only while previewing is true. It starts false, only reset sets it
            // true, and releaseCamera sets it false again, which ends the loop.
            if (previewing) mCamera!!.autoFocus(autoFocusCB)
        }

    /**
     * Returns null, after logging, when the camera cannot be opened, for example while another app
     * holds it; onCreate still builds the preview with that null.
     */
    private fun getCameraInstance(): Camera? {
        mCamera = null
        try {
            mCamera = Camera.open()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        return mCamera
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val btnCapture = findViewById<Button>(R.id.btncamcapture)
        btnCapture.isEnabled = true

        val btnReset = findViewById<Button>(R.id.btncamCancel)

        val btnBack = findViewById<Button>(R.id.btncamBack)

        val btnSave = findViewById<Button>(R.id.btncamSave)

        autoFocusHandler = Handler()
        mCamera = getCameraInstance()

        mPreview = CameraPreview(this, mCamera, autoFocusCB)
        val preview: FrameLayout = findViewById(R.id.camera_preview)
        preview.addView(mPreview)

        btnCapture.setOnClickListener {
            // Only reset re-enables the button, so one picture is taken per preview; the fourth
            // argument makes pictureCB receive the JPEG bytes.
            btnCapture.isEnabled = false
            // mCamera is null when the camera could not be opened.
            mCamera?.takePicture(null, null, null, pictureCB)
        }

        btnReset.setOnClickListener {
            btnCapture.isEnabled = true
            // takePicture leaves the preview stopped, so restarting it here lets a new picture be
            // taken; the earlier bytearray and bmp stay until the next capture replaces them.
            mCamera?.stopPreview()
            mCamera?.startPreview()
            previewing = true
        }

        btnSave.setOnClickListener {
            // Without a captured picture the save button does nothing. A null bmp, from bytes that
            // did not decode, throws inside the try and ends in RESULT_CANCELED.
            if (bytearray != null) {
                val cw = ContextWrapper(applicationContext)
                val returnIntent = Intent()
                returnIntent.putExtra("data", "sent")
                try {
                    //Save image to local storage folder
                    val fos: FileOutputStream = cw.openFileOutput("BITMAP_A", MODE_PRIVATE)
                    // use closes the stream even when compress throws; the decoded bitmap is
                    // encoded again as JPEG at quality 100.
                    fos.use { bmp!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }

                    Log.i(TAG, "Camera data sent to malpractice activity")

                    releaseCamera()
                    setResult(RESULT_OK, returnIntent)
                    finish()
                } catch (ex: Exception) {
                    Log.e(TAG, ex.message, ex)
                    releaseCamera()
                    setResult(RESULT_CANCELED, null)
                    finish()
                }
            }
        }

        btnBack.setOnClickListener { onBackPressed() }
    }

    override fun onDestroy() {
        // Leaving by home, another app or a rotation skips back and save, so the camera is
        // released here too.
        releaseCamera()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        releaseCamera()
        super.onBackPressed()
    }

    private val pictureCB =
        Camera.PictureCallback { data, _ ->
            if (data != null) {
                // bytearray only gates saving, while bmp is what gets written.
                bytearray = data
                bmp = BitmapFactory.decodeByteArray(data, 0, data.size)
            }
        }

    /**
     * The null check makes repeated calls no-ops, e.g. save followed by back or onDestroy.
     */
    private fun releaseCamera() {
        // stop and release camera
        if (mCamera != null) {
            previewing = false
            mCamera!!.stopPreview()
            mCamera!!.lock()
            mCamera!!.release()
            mCamera = null
            inPreview = false
        }
    }

    companion object {
        private val TAG = CameraActivity::class.java.simpleName
    }
}
