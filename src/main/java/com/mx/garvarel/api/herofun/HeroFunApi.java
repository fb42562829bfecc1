/*
 * Public entry point for a fingerprint module: device lifecycle, capture gated on usable image
 * area, and the image and template operations. Callers open the device before capturing and close
 * it afterwards; in DefaultHeroFunApi, opening may power the module, check permissions and
 * initialise the algorithm license.
 */
package com.mx.garvarel.api.herofun;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.MxSourceImage;
import com.mx.garvarel.common.Result;

public interface HeroFunApi {
    /**
     * openDevice returns this when a required Android permission is missing.
     */
    int ERR_ANDROID_PERMISSION = -13;

    /**
     * 获取算法license路径 <br/>
     */
    String getLicenseFilePath();

    /**
     * 打开设备，算法，上电 <br/>
     */
    long openDevice();

    /**
     * 关闭设备，算法，下电 <br/>
     */
    int closeDevice();

    /**
     * 当前设备是否打开
     */
    boolean isDeviceOpened();

    /**
     * 获取当前指纹设备信息 <br/>
     */
    Result<String> deviceInfo();

    /**
     * 检测手指 <br/>
     */
    Result<Boolean> detectFinger();

    /**
     * timeoutMs of -1 retries until the area threshold is met, 0 tries once, and a positive value
     * sets a deadline; missing the threshold returns a timeout error.
     */
    Result<MxImage> getImage(int minAvailableArea, long timeoutMs);

    Result<MxSourceImage> getSourceImage(int minAvailableArea, long timeoutMs);

    /**
     * Treats the bytes as a 256x360 image.
     */
    int getImageArea(byte[] rawImage);

    int getImageQuality(byte[] rawImage);

    int drawMinutiaePoint(byte[] rawImage);

    int getMinutiaeCount(byte[] rawImage);

    int getNFIQuality(byte[] rawImage);

    long compressToWSQ(byte[] rawImage, byte[] out);

    long unCompressFromWSQ(byte[] wsqs, long wsqSize, byte[] out);

    int createTemplateANSI(byte[] rawImage, byte[] templateBuffer);

    int createTemplateISO(byte[] rawImage, byte[] templateBuffer);

    int compareTemplatesANSI(byte[] templateToMatch, byte[] templateToMatched);

    int compareTemplatesISO(byte[] templateToMatch, byte[] templateToMatched);

    /**
     * A non-negative result is a 0-based position in the database array in the default
     * implementation.
     */
    int searchTemplatesANSI(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold);

    int searchTemplatesISO(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold);

    void ctrlLedClose();
}
