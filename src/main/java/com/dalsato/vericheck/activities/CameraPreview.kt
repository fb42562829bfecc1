package com.dalsato.vericheck.activities

import android.content.Context
import android.hardware.Camera
import android.hardware.Camera.AutoFocusCallback
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager

/** A basic Camera preview class  */
class CameraPreview : SurfaceView, SurfaceHolder.Callback {
    private var mHolder: SurfaceHolder? = null
    private var mCamera: Camera? = null
    private var displayContext: Context? = null
    private var autoFocusCallback: AutoFocusCallback? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only this constructor sets the camera and focus callback; the view constructors leave them
     * null.
     */
    constructor(context: Context, camera: Camera?, autoFocusCb: AutoFocusCallback?) : super(context) {
        mCamera = camera
        displayContext = context

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = holder
        mHolder!!.addCallback(this)
        autoFocusCallback = autoFocusCb

        // deprecated setting for the preview surface type
        mHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Without a camera, which could not be opened, there is no preview to start.
        if (mCamera == null) return
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            mCamera!!.stopPreview()
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping camera preview: " + e.message, e)
        }
        val parameters = mCamera!!.parameters
        parameters.setPictureSize(640, 478)
        parameters.setJpegQuality(100)

        parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO

        // Attaches this holder and starts the preview; any failure is only logged.
        try {
            mCamera!!.setPreviewDisplay(mHolder)
            mCamera!!.startPreview()
        } catch (e: Exception) {
            Log.e(TAG, "Error starting camera preview: " + e.message, e)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int,
    ) {
        // Attach the preview display when the camera and surface exist
        if (mCamera != null && mHolder!!.surface != null) {
            try {
                mCamera!!.setPreviewDisplay(mHolder)
            } catch (e1: Exception) {
                Log.e(TAG, "Exception in setPreviewDisplay()", e1)
            }
        }

        var previewSize: Camera.Size? = null
        try {
            val parameters = mCamera!!.parameters

            // Set preview orientation from the display rotation
            val display = (displayContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // Every rotation uses a 640x478 preview; the display turns 90, 0, 270 and 180 degrees
            // for ROTATION_0, 90, 180 and 270.
            if (display.rotation == Surface.ROTATION_0) {
                parameters.setPreviewSize(640, 478)
                mCamera!!.setDisplayOrientation(90)
            }
            if (display.rotation == Surface.ROTATION_90) {
                parameters.setPreviewSize(640, 478)
                mCamera!!.setDisplayOrientation(0)
            }
            if (display.rotation == Surface.ROTATION_180) {
                parameters.setPreviewSize(640, 478)
                mCamera!!.setDisplayOrientation(270)
            }
            if (display.rotation == Surface.ROTATION_270) {
                parameters.setPreviewSize(640, 478)
                mCamera!!.setDisplayOrientation(180)
            }
            // These are the picture settings committed by the parameters assignment below: 640x480
            // at JPEG quality 40 with flash off.
            parameters.setPictureSize(640, 480)
            parameters.setJpegQuality(40)
            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF

            // The largest supported size that fits the surface replaces the fixed preview size.
            previewSize = getBestPreviewSize(width, height, parameters)
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height)
            }
            // The preview that surfaceCreated started is stopped before its size changes. If the
            // camera rejects these values, the exception is only logged and the preview is not
            // restarted.
            mCamera!!.stopPreview()
            mCamera!!.parameters = parameters
            mCamera!!.startPreview()
            // Starts the focus chain using the callback passed in from the activity.
            mCamera!!.autoFocus(autoFocusCallback)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting camera preview parameters: " + e.message, e)
        }
    }

    companion object {
        /**
         * Logs from this view appear under the CameraActivity tag.
         */
        private val TAG = CameraActivity::class.java.simpleName
    }

    /**
     * Returns the largest-area supported size that fits within width x height, or null if none
     * fits. For a 1080x1920 surface with 640x480 and 1280x720 supported, it returns 1280x720
     * (921600 > 307200); on equal areas the first one listed wins.
     */
    private fun getBestPreviewSize(
        width: Int,
        height: Int,
        parameters: Camera.Parameters,
    ): Camera.Size? {
        var result: Camera.Size? = null
        for (size in parameters.supportedPreviewSizes) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size
                } else {
                    val resultArea = result.width * result.height
                    val newArea = size.width * size.height
                    if (newArea > resultArea) result = size
                }
            }
        }
        return result
    }
}
