/*
 * Adapts the UART finger API to HeroFunSensor, opening a fixed serial device at a fixed baud rate
 * and passing most calls straight through.
 */
package com.mx.garvarel.api.herofun;

import com.mx.garvarel.api.uart.MxUARTFingerApi;
import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.utils.MxImageTransformUtils;

public class UartHeroFunSensor implements HeroFunSensor {

    private static final String UART_PATH = "/dev/ttyMT2";
    private static final int UART_RATE = 921600;

    private final MxUARTFingerApi mxUARTFingerApi;

    public UartHeroFunSensor(MxUARTFingerApi mxUARTFingerApi) {
        this.mxUARTFingerApi = mxUARTFingerApi;
    }

    @Override
    public long openDevice() {
        return mxUARTFingerApi.open(UART_PATH, UART_RATE, 64);
    }

    @Override
    public int closeDevice() {
        return mxUARTFingerApi.close();
    }

    @Override
    public boolean isDeviceOpened() {
        // Returns false in every case, even after a successful open.
        return false;
    }

    @Override
    public Result<String> deviceInfo() {
        return mxUARTFingerApi.getDeviceInfo();
    }

    @Override
    public Result<Boolean> detectFinger() {
        return mxUARTFingerApi.detectFinger();
    }

    @Override
    public Result<MxImage> getImage(long timeout) {
        // A zero timeout reads the original image with a fixed limit of 2700, converts it here and
        // returns ERR_CHECK if conversion fails. Any other timeout, including -1, goes to the UART
        // API's getImage unchanged.
        if (timeout == 0) {
            Result<MxImage> imageOriginal = mxUARTFingerApi.getImageOriginal(2700L);
            if (!imageOriginal.isSuccess()) {
                return Result.error(imageOriginal.code);
            }
            MxImage converted = MxImageTransformUtils.convertImage(imageOriginal.data);
            if (converted == null) {
                return Result.error(HeroFunSensor.ERR_CHECK);
            }
            return Result.success(converted);
        }
        return mxUARTFingerApi.getImage(timeout);
    }

    @Override
    public int calcImageArea(MxImage image) {
        // Passes 0 as the last imageArea argument, where the SPI sensor passes 1.
        return MxImageTransformUtils.imageArea(image.data, image.width, image.height, 0);
    }

    @Override
    public void ctrlLedClose() {
    }
}
