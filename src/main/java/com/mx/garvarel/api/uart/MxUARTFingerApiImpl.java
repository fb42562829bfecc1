package com.mx.garvarel.api.uart;

import com.mx.garvarel.api.herofun.HeroFunSensor;
import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.uart.SerialPortProxy;

/**
 * MxUARTFingerApi over SerialPortProxy. The module's serial command set is not part of this SDK
 * copy: once the port is open, its commands report ERR_FAIL; before, ERR_OPEN.
 */
public class MxUARTFingerApiImpl implements MxUARTFingerApi {

    private final SerialPortProxy serialPortProxy = new SerialPortProxy();

    @Override
    public int open(String port, int baudrate, int bufferSize) {
        return serialPortProxy.open(port, baudrate, bufferSize) == 0 ? 0 : HeroFunSensor.ERR_OPEN;
    }

    @Override
    public int close() {
        serialPortProxy.close();
        return 0;
    }

    private <T> Result<T> command() {
        return Result.error(serialPortProxy.isOpened() ? HeroFunSensor.ERR_FAIL : HeroFunSensor.ERR_OPEN);
    }

    @Override
    public Result<String> getDeviceInfo() { return command(); }

    @Override
    public Result<Boolean> detectFinger() { return command(); }

    @Override
    public Result<MxImage> getImageOriginal(long timeout) { return command(); }

    @Override
    public Result<MxImage> getImage(long timeout) { return command(); }
}
