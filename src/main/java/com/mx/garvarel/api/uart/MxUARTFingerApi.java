package com.mx.garvarel.api.uart;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;

/**
 * The finger module on a serial port.
 */
public interface MxUARTFingerApi {

    /** 0 when the port opened, negative otherwise. */
    int open(String port, int baudrate, int bufferSize);

    int close();

    Result<String> getDeviceInfo();

    Result<Boolean> detectFinger();

    Result<MxImage> getImageOriginal(long timeout);

    Result<MxImage> getImage(long timeout);
}
