/*
 * Static native bindings to a license library, loaded when the class is first initialised. They
 * cover device and app identifiers, hardware ID generation and license verification, with Java
 * overloads that fill in version 0 for the native forms taking a version number.
 */
package com.soldeza.license;

import android.content.Context;

public class MXLicenseAPI {

    public final static String LICENSE_FACE = "mxFaceAPI";
    public final static String LICENSE_FACE_N = "mxFaceSearchAPI";
    public final static String LICENSE_FINGER = "mxFingerAPI";
    public final static String LICENSE_FINGER_N = "mxFingerSearchAPI";

    static {
        // A missing library makes the first use of this class fail with UnsatisfiedLinkError.
        System.loadLibrary("SoldezaLicenseApi");
    }

    /*
     * 获取当前SDK版本号
     */
    public static native String getVersion();

    /*
     * 获取当前Android唯一ID
     */
    public static native String getAndroidId(Context context);

    /*
     * 获取当前Android广告ID
     */
    public static native String getAdid(Context context);

    /*
     * 生成硬件ID
     */
    public static native String generateHardwareID(Context context, String companyID, String genx);

    /*
     * 生成硬件ID
     */
    public static native String generateHardwareID(Context context, int versionNo);

    /**
     * Same as the native overload with version number 0.
     */
    public static String generateHardwareID(Context context) {
        return generateHardwareID(context, 0);
    }

    /*
     * 获取当前应用的签名信息
     */
    public static native String getApkSign(Context context);

    /*
     * 证书核验
     */
    public static native int verify(Context context, int versionNO, String licenseName, String licenseKey);

    /**
     * Same as the native overload with version number 0.
     */
    public static int verify(Context context, String licenseName, String licenseKey) {
        return verify(context, 0, licenseName, licenseKey);
    }

    /*
     * 证书核验(无需依赖于context)
     */
    public static native int verifyID(String licenseName, String licenseKey, String companyID, String hardwareID);

    public static native boolean isSoldezaApp(Context context);

    /*
     * 获取当前设备ID类型
     */
    public static native int getIdType(Context context);

}
