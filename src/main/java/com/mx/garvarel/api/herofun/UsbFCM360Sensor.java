/*
 * Adapts the big-image MSC finger API to HeroFunSensor. The driver handles open and close, while
 * the API built over the given protocol handles version, detection and capture. trsErrCode reduces
 * API failures to ERR_FAIL or ERR_IO, except that no finger during capture becomes ERR_TIMEOUT.
 */
package com.mx.garvarel.api.herofun;

import com.soldeza.fingerprint.ISOANSI;
import com.mx.garvarel.api.msc.MxMscBigFingerApi;
import com.mx.garvarel.api.msc.MxMscBigFingerApiImpl;
import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.msc.MxUsbDriver;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.protocol.msc.MxMscProtocol;

public class UsbFCM360Sensor implements HeroFunSensor {

    private final MxMscBigFingerApi fingerApi;
    private final MxUsbScsiDriver fingerDriver;

    public UsbFCM360Sensor(MxMscProtocol fingerProtocol, MxUsbScsiDriver fingerDriver) {
        fingerApi = new MxMscBigFingerApiImpl(fingerProtocol);
        this.fingerDriver = fingerDriver;
    }

    @Override
    public long openDevice() {
        int ret = fingerDriver.open(0);
        // Any positive driver result is success. Any code other than the two below, including 0,
        // is ERR_UNKNOWN.
        if (ret > 0) {
            return ret;
        }
        if (ret == MxUsbDriver.CODE_NO_DEVICE) {
            return ERR_USB_NOT_ATTACHED;
        }
        if (ret == MxUsbDriver.CODE_NO_PERMISSION) {
            return ERR_USB_PERMISSION;
        }
        return ERR_UNKNOWN;
    }

    @Override
    public int closeDevice() {
        return fingerDriver.close(0);
    }

    @Override
    public boolean isDeviceOpened() {
        return fingerDriver.isOpen();
    }

    @Override
    public Result<String> deviceInfo() {
        return trsErrCode(fingerApi.getDeviceInfo());
    }

    @Override
    public Result<Boolean> detectFinger() {
        return trsErrCode(fingerApi.detectFinger());
    }

    @Override
    public Result<MxImage> getImage(long timeout) {
        long lChecktime;
        // A zero timeout is sent to the API as -2; any other value, including -1, is passed on
        // unchanged.
        if (timeout == 0L) {
            lChecktime = -2;
        } else {
            lChecktime = timeout;
        }
        Result<MxImage> result = fingerApi.getFingerImageBig(lChecktime);
        if (!result.isSuccess()) {
            //获取指纹失败，超时一样的返回
            if (result.code == MxMscBigFingerApi.CODE_NO_FINGER) {
                return Result.error(ERR_TIMEOUT);
            }
            return trsErrCode(result);
        }
        return result;
    }

    @Override
    public int calcImageArea(MxImage image) {
        // The ISOANSI library computes the area, and it takes height before width.
        return ISOANSI.zzCalcFingerArea(image.data, image.height, image.width);
    }

    @Override
    public void ctrlLedClose() {
        // nothing to do
    }

    /**
     * Success passes through. CODE_FAIL becomes ERR_FAIL and any other failure becomes ERR_IO, so the
     * original code is dropped.
     */
    private static <T> Result<T> trsErrCode(Result<T> result) {
        if (result.isSuccess()) {
            return result;
        }
        if (result.code == MxMscProtocol.CODE_FAIL) {
            return Result.error(ERR_FAIL);
        }
        return Result.error(ERR_IO);
    }

}
