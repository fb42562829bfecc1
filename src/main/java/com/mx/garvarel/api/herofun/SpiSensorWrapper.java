/*
 * Builds nothing until openDevice, which creates a new driver, protocol and SpiHeroFunSensor on
 * every call; all other calls are handed to that inner sensor. Calls other than closeDevice and
 * isDeviceOpened need a prior openDevice, since the inner sensor is null until then.
 */
package com.mx.garvarel.api.herofun;

import android.content.Context;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.spi.MxSpiDriver;
import com.mx.garvarel.protocol.spi.MxSpiProtocol;
import com.mx.garvarel.protocol.spi.MxSpiProtocolImpl;

class SpiSensorWrapper implements HeroFunSensor {

    private static final int PID_SOLDEZA = 0x542B;
    private static final int VID_SOLDEZA = 0x0401;

    private Context context;
    private HeroFunSensor heroFunSensor;

    public SpiSensorWrapper(Context context) {
        this.context = context;
    }

    @Override
    public long openDevice() {
        MxSpiDriver driver = new MxSpiDriver();
        MxSpiProtocol protocol = new MxSpiProtocolImpl(driver);
        heroFunSensor = new SpiHeroFunSensor(driver, protocol);
        // A negative open result is returned as is. If the open succeeds but reading the version
        // fails, the device is opened a second time, and that result is returned with no further
        // version check.
        long ret = heroFunSensor.openDevice();
        if (ret < 0) {
            return ret;
        }
        Result<String> deviceInfo = heroFunSensor.deviceInfo();
        if (deviceInfo.isSuccess()) {
            return ret;
        }
        return heroFunSensor.openDevice();
    }

    @Override
    public int closeDevice() {
        if (heroFunSensor != null) {
            heroFunSensor.closeDevice();
        }
        // Always returns 0, whatever the inner close returned, and also when nothing was ever
        // opened.
        return 0;
    }

    @Override
    public boolean isDeviceOpened() {
        // No sensor is built before openDevice, and so none is open.
        return heroFunSensor != null && heroFunSensor.isDeviceOpened();
    }

    @Override
    public Result<String> deviceInfo() {
        return heroFunSensor.deviceInfo();
    }

    @Override
    public Result<Boolean> detectFinger() {
        return heroFunSensor.detectFinger();
    }

    @Override
    public Result<MxImage> getImage(long timeout) {
        return heroFunSensor.getImage(timeout);
    }

    @Override
    public int calcImageArea(MxImage image) {
        return heroFunSensor.calcImageArea(image);
    }

    @Override
    public void ctrlLedClose() {
        heroFunSensor.ctrlLedClose();
    }
}
