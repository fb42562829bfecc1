// Stand-in for the handset's camera: Robolectric's ShadowCamera with the four-callback takePicture,
// which returns a JPEG of the picture that the run puts in front of the lens. As on a handset, the
// camera is held from open until release, and opening a held camera fails.
package com.dalsato.vericheck.host;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowEvidenceCamera extends ShadowCamera {

    private static volatile Bitmap scene;
    private static Camera held;

    @RealObject
    private Camera camera;

    /** What the lens sees from now on. */
    public static void putInFront(Bitmap picture) {
        scene = picture;
    }

    @Implementation
    protected static Camera open() {
        if (held != null) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        held = ShadowCamera.open(0);
        return held;
    }

    @Implementation
    protected void release() {
        super.release();
        if (held == camera) {
            held = null;
        }
    }

    /** A new handset: no app holds the camera. */
    public static void reset() {
        held = null;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap picture = scene;
        byte[] data = picture != null && picture.compress(Bitmap.CompressFormat.JPEG, 90, out) ? out.toByteArray() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(data, camera);
        });
    }
}
