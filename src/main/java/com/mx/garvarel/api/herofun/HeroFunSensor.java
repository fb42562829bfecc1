/*
 * Lists the calls every sensor transport must supply to the API layer, along with the shared error
 * codes. All of those codes are negative, so a negative result marks a failure.
 */
package com.mx.garvarel.api.herofun;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;

public interface HeroFunSensor {

    int ERR_UNKNOWN = -98;
    int ERR_EXCEPTION = -99;
    int ERR_MAIN_THREAD = -13;
    int ERR_USB_PERMISSION = -12;
    int ERR_USB_NOT_ATTACHED = -11;
    int ERR_CANCEL = -6;
    int ERR_NO_ANSWER = -8;
    int ERR_FAIL = -9;
    int ERR_TIMEOUT = -7;
    int ERR_CHECK = -5;
    int ERR_BUSY = -4;
    int ERR_IO = -3;
    int ERR_CLOSE = -2;
    int ERR_OPEN = -1;

    long openDevice();

    int closeDevice();

    boolean isDeviceOpened();

    Result<String> deviceInfo();

    Result<Boolean> detectFinger();

    Result<MxImage> getImage(long timeout);

    int calcImageArea(MxImage image);

    void ctrlLedClose();

}
