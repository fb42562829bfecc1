/*
 * Adapts an SPI driver and protocol to HeroFunSensor. Opening, closing and the open state go to
 * the driver, while version, finger detection and capture go to the protocol. Both capture methods
 * first poll detectFinger until a finger is seen or the deadline passes. They then read one image
 * and convert it with MxImageTransformUtils, except in MODE_SPI_360, where the raw image is used
 * as it is.
 */
package com.mx.garvarel.api.herofun;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.MxSourceImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.spi.MxSpiDriver;
import com.mx.garvarel.protocol.spi.MxSpiProtocol;
import com.mx.garvarel.utils.MxImageTransformUtils;

public class SpiHeroFunSensor implements HeroFunSensor, SourceImageAble {

    private final MxSpiDriver fingerDriver;
    private final MxSpiProtocol protocol;
    /**
     * Zero when built with the two-argument constructor; only MODE_SPI_360 changes what the
     * capture methods do.
     */
    private int model;

    public SpiHeroFunSensor(MxSpiDriver fingerDriver, MxSpiProtocol protocol) {
        this.fingerDriver = fingerDriver;
        this.protocol = protocol;
    }

    public SpiHeroFunSensor(MxSpiDriver fingerDriver, MxSpiProtocol protocol, int model) {
        this.fingerDriver = fingerDriver;
        this.protocol = protocol;
        this.model = model;
    }

    @Override
    public long openDevice() {
        return fingerDriver.open(0);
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
        return protocol.getVersion();
    }

    @Override
    public Result<Boolean> detectFinger() {
        return protocol.detectFinger();
    }

    @Override
    public Result<MxSourceImage> getSourceImage(long timeout) {
        // A timeout of -1 means no deadline and 0 means capture at once without detecting. Any
        // other value sets the deadline that many milliseconds from now, e.g. 3000 gives now +
        // 3000. A negative value such as -5 puts the deadline in the past, so the loop checks once
        // and then times out.
        long timeEnd;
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
            // The do-while always runs at least one detection, even if the deadline has already
            // passed. A detection error ends the wait at once with that error's code.
            do {
                Result<Boolean> detect = detectFinger();
                if (!detect.isSuccess()) {
                    return Result.error(detect.code);
                }
                if (detect.data != null && detect.data) {
                    // break detectLoop leaves the whole if block, skipping the timeout return
                    // below it.
                    break detectLoop;
                }
            } while (System.currentTimeMillis() <= timeEnd);
            return Result.error(ERR_TIMEOUT);
        }
        Result<MxImage> original = this.protocol.getImage();
        if (!original.isSuccess()) {
            return Result.error(original.code);
        }
        if (HeroFunApiFactory.MODE_SPI_360 == this.model) {
            // For the 360 model the raw image serves as both the source image and the target
            // image.
            MxSourceImage sourceImage = new MxSourceImage(original.data, original.data);
            return Result.success(sourceImage);
        }
        MxImage target = MxImageTransformUtils.convertImage(original.data);
        // A failed conversion is reported as ERR_CHECK.
        if (target == null) {
            return Result.error(HeroFunSensor.ERR_CHECK);
        }
        MxSourceImage sourceImage = new MxSourceImage(original.data, target);
        return Result.success(sourceImage);
    }

    @Override
    public Result<MxImage> getImage(long timeout) {
        long timeEnd;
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
                    return Result.error(detect.code);
                }
                if (detect.data != null && detect.data) {
                    break detectLoop;
                }
            } while (System.currentTimeMillis() <= timeEnd);
            return Result.error(ERR_TIMEOUT);
        }

        Result<MxImage> ret = protocol.getImage();
        // In MODE_SPI_360 the protocol result is returned as is, even when it is a failure.
        if (HeroFunApiFactory.MODE_SPI_360 == this.model) {
            return ret;
        }
        if (!ret.isSuccess()) {
            return Result.error(ret.code);
        }
        MxImage converted = MxImageTransformUtils.convertImage(ret.data);
        // Unlike getSourceImage, which reports ERR_CHECK, a failed conversion here returns -1009.
        if (converted == null) {
            return Result.error(-1009);
        }
        return Result.success(converted);
    }

    @Override
    public int calcImageArea(MxImage image) {
        // Passes 1 as the last imageArea argument, where the UART sensor passes 0.
        return MxImageTransformUtils.imageArea(image.data, image.width, image.height, 1);
    }

    @Override
    public void ctrlLedClose() {
    }

}
