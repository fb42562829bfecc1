/*
 * Wraps the native ISOANSI fingerprint routines for raw greyscale images of a fixed 256x360 size:
 * license setup, quality scores, minutiae drawing and counting, WSQ compression, ANSI 2004 and ISO
 * 2005 template creation, matching and database search. Most native results pass through
 * trsErrCode, which turns the expected success value into 0 and pushes every other code into a
 * negative band from -2000 down to -2999, so callers can tell algorithm errors from other negative
 * codes. Quality, WSQ and template-creation entry points first validate the raw buffer with
 * checkRawImage, which throws rather than returning a code.
 */
package com.mx.garvarel.api.herofun;

import android.content.Context;
import android.text.TextUtils;

import com.soldeza.fingerprint.ISOANSI;
import com.mx.garvarel.api.herofun.utils.MxLicence;

import java.io.File;
import java.util.Arrays;

/**
 * 默认的算法实现类
 */
public class DefaultHeroFunAlg implements HeroFunAlg {

    /**
     * Passed as the final argument of every template match-score call.
     */
    private static final int DEFAULT_SAFE_LEVEL = 3;
    /**
     * Every native call assumes this geometry, so a raw image needs at least 256 * 360 = 92160
     * bytes.
     */
    private static final int WIDTH = 256, HEIGHT = 360;
    /**
     * Size of the scratch buffer in getMinutiaeCount, and the length the template creators report
     * on success whatever the encoded template actually occupies.
     */
    private static final int MAX_TEMPLATE_SIZE = 1024; // 特征模板最大尺寸

    private static final int MAX_WSQ_SIZE = 20480; // WSQ图像最大尺寸

    /**
     * Returned by init when no license is set up; DefaultHeroFunApi accepts it as success just
     * like 0.
     */
    public static final int CODE_PASS_1 = 100001;

    /**
     * Returned by init when a license file exists but fails the MxLicence check.
     */
    public static final int CODE_ERROR_2 = -100001;

    /**
     * The mapped error band runs from this value downward.
     */
    public static final int ERROR_ALG_MIN = -2000;

    /**
     * Numerically below ERROR_ALG_MIN; trsErrCode clamps any result lower than this up to -2999.
     */
    public static final int ERROR_ALG_MAX = -2999;

    @Override
    public int init(Context context, String filePath) {
        // An empty path skips license handling and native init entirely.
        if (TextUtils.isEmpty(filePath)) {
            return CODE_PASS_1;
        }
        MxLicence lic = new MxLicence();
        File licFile = new File(filePath);
        // An existing file must pass isLic before the native library is initialised with it.
        if (licFile.exists()) {
            boolean isLegitmateLicFile = lic.isLic(context, filePath);
            if (!isLegitmateLicFile) {
                return CODE_ERROR_2;
            }
            int ret = ISOANSI.zzInit(context, filePath);
            return trsErrCode(ret, 0);
        }
        // With no file at the path, doLic is tried; on code 0 its returned path replaces the one
        // given.
        MxLicence.LicenceResult licenceResult = lic.doLic(context, filePath);
        if (licenceResult.code == 0) {
            filePath = licenceResult.path;
        }
        licFile = new File(filePath);
        // If there is still no file, native init is skipped and CODE_PASS_1 is returned.
        if (licFile.exists()) {
            int ret = ISOANSI.zzInit(context, filePath);
            return trsErrCode(ret, 0);
        } else {
            return CODE_PASS_1;
        }
    }

    @Override
    public int free() {
        int res = ISOANSI.zzEnd(null);
        return trsErrCode(res, 0);
    }

    @Override
    public int getImageQuality(byte[] rawImage) {
        checkRawImage(rawImage);
        int res = ISOANSI.zzGetQualityScore(rawImage, WIDTH, HEIGHT);
        // Scores 0 to 100 are returned as they are; any other value is treated as an error code
        // and mapped.
        if (res >= 0 && res <= 100) {
            return res;
        }
        return trsErrCode(res, 0);
    }

    /**
     * 获取NFIQuality画质评分
     */
    @Override
    public int getNFIQuality(byte[] rawImage) {
        checkRawImage(rawImage);

        int res = ISOANSI.zzGetQualityNFIQScore(rawImage, WIDTH, HEIGHT);
        // NFIQ levels 0 to 5 pass through; anything else is mapped as an error.
        if (res >= 0 && res <= 5) {
            return res;
        }
        return trsErrCode(res, 0);
    }

    @Override
    public int drawMinutiaePoint(byte[] rawImage) {
        // No input check here, and the native result is returned unmapped.
        return ISOANSI.zzDrawPointImg(rawImage, WIDTH, HEIGHT);
    }

    /**
     * 获取特征点数目
     */
    @Override
    public int getMinutiaeCount(byte[] rawImage) {
        byte[] out = new byte[MAX_TEMPLATE_SIZE];
        // Any extraction failure yields a count of 0, which callers cannot tell apart from a
        // template with no minutiae.
        int res = ISOANSI.zzFingerprintFeatureExtract(ISOANSI.TYPE_ISO2005, rawImage, WIDTH, HEIGHT, out, 1);
        if (res != 0) {
            return 0;
        }
        // The count is the unsigned byte at offset 27 of the ISO 2005 template. The & 0xFF keeps
        // counts of 128..255 from becoming negative.
        int minutiaeCount = out[27] & 0xFF;
        return minutiaeCount;
    }

    /**
     * WSQ压缩
     */
    @Override
    public long compressToWSQ(byte[] rawImage, byte[] out) {
        checkRawImage(rawImage);

        int[] outSize = new int[1];
        // A copy of the raw image goes to the native compressor; on success the compressed length
        // it writes to outSize[0] is returned.
        int res = ISOANSI.zzCompress(WIDTH, HEIGHT, 500, Arrays.copyOf(rawImage,rawImage.length), 10, out, outSize, 2);
        if (res == 0) {
            return outSize[0];
        }
        return trsErrCode(res, 0);
    }

    /**
     * WSQ解压
     * wsqSize , compressToWSQ.size()
     */
    @Override
    public long unCompressFromWSQ(byte[] wsqs, long wsqSize, byte[] out) {
        // The output buffer must hold a full 256x360 raw image, and wsqs must contain at least
        // wsqSize bytes.
        checkRawImage(out);
        checkWsqImage(wsqs,wsqSize);

        int[] w = new int[1];
        int[] h = new int[1];
        int[] dpi = new int[1];

        // The input is trimmed to exactly wsqSize bytes, cast to int for the native call.
        byte[] wsq_ex = Arrays.copyOf(wsqs, (int) wsqSize);
        int res = ISOANSI.zzDecompress(wsq_ex, (int) wsqSize, out, dpi, w, h, 2);
        if (res == 0) {
            // Returns the decoded pixel count, e.g. 256 * 360 = 92160 for a full image.
            return w[0] * h[0];
        }
        return trsErrCode(res, 0);
    }


    @Override
    public int createTemplateANSI(byte[] rawImage, byte[] templateBuffer) {
        checkRawImage(rawImage);

        int res = ISOANSI.zzFingerprintFeatureExtract(ISOANSI.TYPE_ANSI2004, rawImage, WIDTH, HEIGHT, templateBuffer, 1);
        if (res == 0) {

            // The fixed buffer size is returned, not the encoded template length.
            return MAX_TEMPLATE_SIZE;
        }
        return trsErrCode(res, 0);
    }

    @Override
    public int createTemplateISO(byte[] rawImage, byte[] templateBuffer) {
        checkRawImage(rawImage);

        int res = ISOANSI.zzFingerprintFeatureExtract(ISOANSI.TYPE_ISO2005, rawImage, WIDTH, HEIGHT, templateBuffer, 1);
        if (res == 0) {
            return MAX_TEMPLATE_SIZE;
        }
        return trsErrCode(res, 0);
    }

    @Override
    public int compareTemplatesANSI(byte[] templateToMatch, byte[] templateToMatched) {
        // Scores 0 to 100 pass through; anything else is mapped as an error.
        int res = ISOANSI.zzFingerprintFeatureMatchScore(ISOANSI.TYPE_ANSI2004, templateToMatch, templateToMatched, DEFAULT_SAFE_LEVEL);

        if (res >= 0 && res <= 100) {
            return res;
        }

        return trsErrCode(res, 0);
    }

    @Override
    public int compareTemplatesISO(byte[] templateToMatch, byte[] templateToMatched) {
        int res = ISOANSI.zzFingerprintFeatureMatchScore(ISOANSI.TYPE_ISO2005, templateToMatch, templateToMatched, DEFAULT_SAFE_LEVEL);

        if (res >= 0 && res <= 100) {
            return res;
        }

        return trsErrCode(res, 0);
    }

    @Override
    public int searchTemplatesANSI(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold) {

        // A positive native result is a 1-based position and is returned 0-based, e.g. 3 becomes
        // 2; other results are mapped with -1 as the value that turns into 0.
        int res = ISOANSI.zzFingerprintFeatureSearch(ISOANSI.TYPE_ANSI2004, arrayOfDbTemplates, numberOfDbTemplates, templateToSearch);
        if (res > 0) {
            return res - 1;
        }

        return trsErrCode(res, -1);
    }

    @Override
    public int searchTemplatesISO(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold) {
        int res = ISOANSI.zzFingerprintFeatureSearch(ISOANSI.TYPE_ISO2005, arrayOfDbTemplates, numberOfDbTemplates, templateToSearch);

        if (res > 0) {
            return res - 1;
        }

        return trsErrCode(res, -1);
    }

    // 将原生错误码映射到 ERROR_ALG_MIN ~ ERROR_ALG_MAX 区间
    private int trsErrCode(int res, int safeValue) {
        // Examples: a native 5 or -5 becomes -2005, 0 becomes -2000 when it is not the success
        // value, and 1500 becomes -3500, which the clamp raises to -2999.
        if (res == safeValue) {
            return 0;
        }
        if (res == 0) {
            res = ERROR_ALG_MIN;
        } else if (res > 0) {
            res = -res + ERROR_ALG_MIN;
        } else {
            res = res + ERROR_ALG_MIN;
        }
        res = Math.max(res, ERROR_ALG_MAX);
        return res;
    }

    private void checkRawImage(byte[] rawImage) {
        if (rawImage == null) {
            throw new NullPointerException("Raw image can't be null !");
        }
        // Only a minimum length is enforced; longer buffers are accepted.
        if (rawImage.length < WIDTH * HEIGHT) {
            throw new IllegalArgumentException("Raw image size must >= " + WIDTH + "*" + HEIGHT + ",Current is " + rawImage.length);
        }
    }

    private void checkWsqImage(byte[] wsqImage, long wsqSize) {
        if (wsqImage == null) {
            throw new NullPointerException("WSQ image can't be null !");
        }
        // The declared size cannot exceed the bytes actually held.
        if (wsqImage.length < wsqSize) {
            throw new IllegalArgumentException("WSQ image size must >= wsqSize , Current WSQ Size is " + wsqImage.length + ",wsqSize is " + wsqSize);
        }
    }
}
