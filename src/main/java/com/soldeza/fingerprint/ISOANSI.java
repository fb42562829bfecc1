/*
 * Declares the Java entry points of a native fingerprint library: setup calls that take an Android
 * Context, image quality scoring, conversion between template formats, image compression, building
 * and unpacking FIR records, and feature extraction, matching and search. All of the work happens
 * natively, and results come back as return values or in caller-supplied arrays.
 */
package com.soldeza.fingerprint;

import android.content.Context;

public class ISOANSI {

    /**
     * Two groups of codes share this prefix and their values overlap, with 2 and 4 each appearing
     * twice, so a bare number does not tell which group it came from.
     */
    public static final int TYPE_MIAIXS = 1;
    public static final int TYPE_WSQ = 2;
    public static final int TYPE_J2K = 4;
    public static final int TYPE_ANSI2004 = 2;
    public static final int TYPE_ANSI2009 = 3;
    public static final int TYPE_ISO2005 = 4;
    public static final int TYPE_ISO2011 = 5;
    public static final int TYPE_ISOOnCard = 6;

    static {
        System.loadLibrary("soldeza-fingerprint-isoansi-lib");
    }

    public static native int zzInit(Context context, String workPath);

    public static native int zzInitBluetooth(Context context, String workPath);

    public static native int zzInitSoldezaDevice(Context context);

    public static native int zzInitSoldezaSysFile(Context context);

    public static native int zzInitTMF20(Context context);

    public static native int zzEnd(Context context);

    public static native int zzCalcFingerArea(byte[] frImage, int Width, int Height);

    public static native int zzDrawPointImg(byte[] frImage, int Width, int Height);

    public static native int zzGetQualityScore(byte[] frImage, int Width, int Height);

    public static native int zzGetQualityNFIQScore(byte[] frImage, int Width, int Height);

    /**
     * In the ANSI, IDCard and ISO2011 pairs the iso2005 buffer comes first in both directions, so
     * reversing a conversion does not reverse the argument order.
     */
    public static native int zzTransANSI2004_ISO2005(byte[] iso2005, byte[] ansi2004);

    public static native int zzTransANSI2009_ISO2005(byte[] iso2005, byte[] ansi2009);

    public static native int zzTransIDCard_ISO2005(byte[] iso2005, byte[] idcard);

    /**
     * Unlike the other pairs, the two ISOonCard methods list their buffers in opposite orders.
     */
    public static native int zzTransISO2005_ISOonCard(byte[] isoOnCard, byte[] iso2005);

    public static native int zzTransISO2005_ANSI2004(byte[] iso2005, byte[] ansi2004);

    public static native int zzTransISO2005_ANSI2009(byte[] iso2005, byte[] ansi2009);

    public static native int zzTransISO2005_ISO2011(byte[] iso2005, byte[] iso2011);

    public static native int zzTransISO2005_IDCard(byte[] iso2005, byte[] idcard);

    public static native int zzTransISO2011_ISO2005(byte[] iso2005, byte[] iso2011);

    public static native int zzTransISOonCard_ISO2005(byte[] iso2005, byte[] isoOnCard);

    /**
     * dstSize is an array so the native side has a slot to write the produced length into, which a
     * plain Java int parameter cannot carry back.
     */
    public static native int zzCompress(int width, int high, int dpi, byte[] src, int compressRatio, byte[] dst, int[] dstSize, int compressLevel);

    public static native int zzDecompress(byte[] src, int srcSize, byte[] dst, int[] dpi, int[] width, int[] high, int decompressLevel);

    public static native String zzGetAlgVersion();

    /**
     * This ratio variant takes a compression ratio and no dimensions, while the size variant below
     * takes width and height and no ratio.
     */
    public static native int zzGetFIRbyRatio(byte[] imageData, int firType, int imageType, int imageCompressRatio, byte[] firData, int firBufSize, int[] firSize);

    public static native int zzGetFIRbySize(byte[] imageData, int width, int high, int firType, int imageType, byte[] firData, int firBufSize, int[] firSize);

    public static native int zzDecompressFIR(byte[] firData, byte[] imageData, byte[] firData2, int[] width, int[] high, int[] firType);

    public static native int zzGetFIRbyRatio_V2011(byte[] imageData, int firType, int imageType, int imageCompressRatio, byte[] firData, int firBufSize, int[] firSize);

    /**
     * Unlike the older size variant, this one takes a slap value and no imageType.
     */
    public static native int zzGetFIRbySize_V2011(byte[] imageData, int width, int high, int slap, int firType, byte[] firData, int firBufSize, int[] firSize);

    public static native int zzDecompressFIR_V2011(byte[] firData, byte[] imageData, byte[] firData2, int[] width, int[] high, int[] firType);

    public static native int zzFingerprintFeatureExtract(int templateType, byte[] imageData, int width, int high, byte[] featureData, int featureDataSize);

    /**
     * Matching here takes a feature size and an extra int, whereas the score and search calls take
     * a template type.
     */
    public static native int zzFingerprintFeatureMatchResult(int featureDataSize, byte[] featureData1, byte[] featureData2, int arg);

    public static native int zzFingerprintFeatureMatchScore(int templateType, byte[] featureData1, byte[] featureData2, int safeLevel);

    public static native int zzFingerprintFeatureSearch(int templateType, byte[] feature, int featureNum, byte[] template);
}
