/*
 * Declares the basic device commands, each returning a Result. One blocking helper chains them
 * into a capture: it polls detectFinger, then calls readFingerImage, then uploadFingerImage152 to
 * fetch the image.
 */
package com.mx.garvarel.api.msc;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;

/**
 * 设备命令选择
 */
public interface MxMscFingerApi {

    // ------------------通用------------------------------
    /**
     * 获取设备信息
     */
    Result<String> getDeviceInfo();

    /**
     * 获取设备序列号
     */
    Result<String> getDeviceSerialNumber();

    /**
     * 复位
     */
    Result<Boolean> reset();

    /**
     * 模块状态
     */
    Result<Boolean> status();

    /**
     * 补光灯
     */
    Result<Boolean> lamp(int state, int time);

    /**
     * 读取图像
     */
    Result<Boolean> readFingerImage();

    /**
     * 上传图像 152 8bit
     */
    Result<MxImage> uploadFingerImage152();

    // ------------------1:1------------------------------
    /**
     * 检测手指
     */
    Result<Boolean> detectFinger();

    // ------------------快捷------------------------------

    /**
     * 轮询获取Image,会阻塞调用线程
     *
     * @param timeout 超时时间ms
     */
    default Result<MxImage> getFingerImage152(long timeout) {
        // Follows the same timeout rules as the big-image capture: -2 skips detection, -1 waits
        // forever, and other values count milliseconds from now. Meanwhile the calling thread
        // polls detectFinger with no pause between calls.
        if (timeout != -2) {
            long deadTime = timeout == -1 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
            while (true) {
                Result<Boolean> detectFingerRes = detectFinger();
                if (!detectFingerRes.isSuccess()) {
                    return Result.error(detectFingerRes.code);
                }
                if (detectFingerRes.data != null && detectFingerRes.data) {
                    break;
                }
                if (System.currentTimeMillis() > deadTime) {
                    // A timeout here is reported as -7, not as CODE_NO_FINGER.
                    return Result.error(-7);
                }
            }
        }

        Result<Boolean> readImageResult = readFingerImage();
        if (!readImageResult.isSuccess()) {
            return Result.error(readImageResult.code);
        }
        // Must follow readFingerImage, which captures the image that this call uploads.
        Result<MxImage> imageResult = uploadFingerImage152();
        if (imageResult.isSuccess()) {
            return imageResult;
        }
        return Result.error(imageResult.code);
    }

    /**
     * The shared no-finger code, 2. The big-image interface redeclares the same value.
     */
    int CODE_NO_FINGER = 2;

}
