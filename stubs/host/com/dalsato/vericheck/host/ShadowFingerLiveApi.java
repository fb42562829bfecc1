// Stand-in for the native liveness library libFingerLiveApi (org.zz.jni.FingerLiveApi), which has
// no build for this host: a Robolectric shadow of the members the app calls.
package com.dalsato.vericheck.host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.zz.jni.FingerLiveApi;

@Implements(FingerLiveApi.class)
public class ShadowFingerLiveApi {

    /** Mean step between neighbouring pixels above which the image shows ridges. */
    static final int RIDGE_CONTRAST = 8;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The algorithm's licence check: there is no licence here, so it always refuses. */
    @Implementation
    public static int authAlg(Context context, String key) {
        return -1;
    }

    @Implementation
    public static int initAlg(Context context, String key) {
        return 0;
    }

    @Implementation
    public static int freeAlg() {
        return 0;
    }

    /**
     * A live finger shows ridges: neighbouring pixels differ strongly. A flat picture, light or
     * dark, does not. pnMaxScore[0] is 1 for live, 0 for not.
     */
    @Implementation
    public static int fingerLiveWithLevelQuality(byte[] img, int imgLen, int iSameTime, int iFramesCount,
                                                 int iQuality, int[] pnMaxScore) {
        if (img == null || img.length < 2) {
            return -1;
        }
        long steps = 0;
        for (int i = 1; i < img.length; i++) {
            steps += Math.abs((img[i] & 0xFF) - (img[i - 1] & 0xFF));
        }
        pnMaxScore[0] = steps / (img.length - 1) > RIDGE_CONTRAST ? 1 : 0;
        return 0;
    }
}
