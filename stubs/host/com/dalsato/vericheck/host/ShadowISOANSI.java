// Stand-in for the native template library soldeza-fingerprint-isoansi-lib
// (com.soldeza.fingerprint.ISOANSI): template making and matching are handed on to SourceAFIS.
package com.dalsato.vericheck.host;

import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;
import com.soldeza.fingerprint.ISOANSI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(ISOANSI.class)
public class ShadowISOANSI {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static int zzEnd(android.content.Context context) {
        return 0;
    }

    /**
     * Writes the image's ANSI INCITS 378-2004 template into featureData, zero-padded. Only the
     * ANSI format (2) is made here; others answer -1, a template too big for the buffer -2.
     */
    @Implementation
    public static int zzFingerprintFeatureExtract(int templateType, byte[] imageData, int width, int high,
                                                  byte[] featureData, int featureDataSize) {
        if (templateType != ISOANSI.TYPE_ANSI2004) {
            return -1;
        }
        FingerprintTemplate template = new FingerprintTemplate(new FingerprintImage(width, high,
                Arrays.copyOf(imageData, width * high), new FingerprintImageOptions().dpi(500)));
        byte[] ansi = FingerprintCompatibility.toAnsiIncits378v2004(template);
        if (ansi.length > featureData.length) {
            return -2;
        }
        Arrays.fill(featureData, (byte) 0);
        System.arraycopy(ansi, 0, featureData, 0, ansi.length);
        return 0;
    }

    /** SourceAFIS's similarity of two ANSI templates, kept in 0..100; -3 for an unreadable one. */
    @Implementation
    public static int zzFingerprintFeatureMatchScore(int templateType, byte[] featureData1, byte[] featureData2, int safeLevel) {
        if (templateType != ISOANSI.TYPE_ANSI2004) {
            return -1;
        }
        try {
            double score = new FingerprintMatcher(FingerprintCompatibility.importTemplate(featureData1))
                    .match(FingerprintCompatibility.importTemplate(featureData2));
            return (int) Math.min(100, Math.round(score));
        } catch (RuntimeException e) {
            return -3;
        }
    }
}
