// Stand-in for the handset's camera: Robolectric's ShadowCamera with the four-callback takePicture,
// which returns a JPEG of the picture that the run puts in front of the lens.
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

    @RealObject
    private Camera camera;

    /** What the lens sees from now on. */
    public static void putInFront(Bitmap picture) {
        scene = picture;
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
