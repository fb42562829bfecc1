package com.mx.garvarel.api.herofun;

import android.content.Context;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.protocol.msc.MxMscProtocol70H;

/**
 * Creates the USB sensor (SCSI driver, 70H protocol) in openDevice, as SpiSensorWrapper does for
 * SPI. Every method except closeDevice needs openDevice to have run first.
 */
class UsbSensorWrapper implements HeroFunSensor {

    private static final int PID_SOLDEZA = 0x542B;
    private static final int VID_SOLDEZA = 0x0401;

    private Context context;
    private HeroFunSensor heroFunSensor;

    public UsbSensorWrapper(Context context) {
        this.context = context;
    }

    @Override
    public long openDevice() {
        MxUsbScsiDriver driver = new MxUsbScsiDriver(context, VID_SOLDEZA, PID_SOLDEZA);
        heroFunSensor = new UsbHeroFunSensor(new MxMscProtocol70H(driver), driver);
        return heroFunSensor.openDevice();
    }

    @Override
    public int closeDevice() {
        if (heroFunSensor != null) {
            heroFunSensor.closeDevice();
        }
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
