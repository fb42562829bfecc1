/*
 * Adapts a USB mass-storage driver and the 70H protocol to HeroFunSensor. A successful open turns
 * on the indicator light, and ctrlLedClose turns it off. Capture polls finger detection until a
 * finger is seen or the deadline passes, reads a raw image whose size depends on the sensor type,
 * and converts it. trsErrCode reduces protocol failures to ERR_FAIL or ERR_IO.
 */
package com.mx.garvarel.api.herofun;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.msc.MxUsbDriver;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.protocol.msc.MxMscProtocol;
import com.mx.garvarel.protocol.msc.MxMscProtocol70H;
import com.mx.garvarel.utils.MxImageTransformUtils;

public class UsbHeroFunSensor implements HeroFunSensor {

    private final MxMscProtocol70H protocol;
    private final MxUsbScsiDriver fingerDriver;

    public static final int TYPE_PA00I = 1;
    public static final int TYPE_A288 = 2;

    /**
     * With 0 the protocol's default image read is used. TYPE_PA00I requests 320 by 240, and any
     * other value, such as TYPE_A288, requests 208 by 288.
     */
    private int type;

    public UsbHeroFunSensor(MxMscProtocol fingerProtocol, MxUsbScsiDriver fingerDriver) {
        this(fingerProtocol, fingerDriver, 0);
    }

    public UsbHeroFunSensor(MxMscProtocol fingerProtocol, MxUsbScsiDriver fingerDriver, int type) {
        // The cast needs the protocol passed in to be an MxMscProtocol70H; any other MxMscProtocol
        // throws ClassCastException here.
        this.protocol = (MxMscProtocol70H) fingerProtocol;
        this.fingerDriver = fingerDriver;
        this.type = type;
    }

    @Override
    public long openDevice() {
        int ret = fingerDriver.open(0);
        // Only a positive driver result counts as opened. 0 and any code other than the two below
        // become ERR_UNKNOWN.
        if (ret > 0) {
            this.protocol.indicatorLight();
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
        return trsErrCode(protocol.getDeviceVersion());
    }

    @Override
    public Result<Boolean> detectFinger() {
        return trsErrCode(protocol.getFingerDetect());
    }

    @Override
    public Result<MxImage> getImage(long timeout) {
        Result<MxImage> original;
        long timeEnd;
        // Same deadline rules as the SPI sensor: -1 waits without limit, 0 captures without
        // detecting, and any other value gives now plus the timeout.
        if (timeout == -1) {
            timeEnd = Long.MAX_VALUE;
        } else if (timeout == 0) {
            timeEnd = 0L;
        } else {
            timeEnd = System.currentTimeMillis() + timeout;
        }
        // wait for a finger unless the timeout is 0
        detectLoop:
        if (timeout != 0) {
            do {
                Result<Boolean> detect = detectFinger();
                if (!detect.isSuccess()) {
                    // detectFinger has already passed this code through trsErrCode, and it is
                    // mapped once more here.
                    return trsErrCode(Result.error(detect.code));
                }
                if (detect.data != null && detect.data) {
                    break detectLoop;
                }
            } while (System.currentTimeMillis() <= timeEnd);
            return Result.error(ERR_TIMEOUT);
        }
        if (type == 0) {
            original = protocol.getFingerImageOriginal();
        } else if (type == TYPE_PA00I) {
            original = protocol.getFingerImageOriginal(320, 240);
        } else {
            original = protocol.getFingerImageOriginal(208, 288);
        }

        if (!original.isSuccess()) {
            return trsErrCode(Result.error(original.code));
        }
        MxImage target = MxImageTransformUtils.convertImage(original.data);
        if (target == null) {
            return Result.error(HeroFunSensor.ERR_CHECK);
        }
        return Result.success(target);
    }

    @Override
    public int calcImageArea(MxImage image) {
        // The area uses the source image size type that the protocol reports, not a value held by
        // this sensor.
        MxMscProtocol70H.ImageSize sourceImageSize = protocol.getSourceImageSize();
        return MxImageTransformUtils.imageArea(image.data, image.width, image.height, sourceImageSize.type);
    }

    @Override
    public void ctrlLedClose() {
        // Turns off the light that openDevice switched on.
        this.protocol.closeLight();
    }


    /**
     * Success passes through. CODE_FAIL becomes ERR_FAIL and any other failure becomes ERR_IO.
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
