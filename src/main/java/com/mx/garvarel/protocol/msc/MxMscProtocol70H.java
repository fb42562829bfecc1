/*
 * Extends the mass-storage protocol with vendor SCSI commands of opcode 0x70, used to read the
 * device version, detect a finger, switch the indicator light and read raw images. Each public
 * operation reuses a driver that is already open, or opens it for that call alone and closes it in
 * a finally block, so the driver's open state is unchanged afterward. Image dimensions come from
 * the version string and are cached once a known model substring matches. Large images are read in
 * numbered packages of at most 0xFA00 bytes through readScsi70H, which builds the 10-byte command
 * block.
 */
package com.mx.garvarel.protocol.msc;

import android.util.Log;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.common.ResultTransformUtils;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.utils.BytesUtils;
import com.mx.garvarel.utils.HexStringUtils;
import com.mx.garvarel.utils.LogUtils;

public class MxMscProtocol70H extends MxMscProtocolImpl {
    private static final String TAG = "MxMscProtocolImpl";
    /**
     * 0xFA00 is 64000 bytes, the largest amount that one 0x70 image read requests.
     */
    private static final int MAX_PACKAGE_LENGTH = 0xFA00;
    /**
     * Stays null until a version string matches a known model, so a failed or unrecognised lookup
     * is retried on the next call.
     */
    private ImageSize cachedImageSize = null;

    public MxMscProtocol70H(MxUsbScsiDriver scsiDriver) {
        super(scsiDriver);
    }

    public Result<String> getDeviceVersion() {
        if (fingerDriver.isOpen()) {
            return getDeviceVersionWithOpenedDriver();
        } else {
            // A negative open result is returned as the error code. The driver is closed in
            // finally only on this branch, which leaves a driver the caller opened untouched.
            int back = fingerDriver.open(0);
            if (back < 0) {
                return Result.error(back);
            }
            try {
                return getDeviceVersionWithOpenedDriver();
            } finally {
                fingerDriver.close(0);
            }
        }
    }

    public final synchronized Result<Boolean> getFingerDetect() {
        if (fingerDriver.isOpen()) {
            return getFingerDetectWithOpenedDriver();
        } else {
            int back = fingerDriver.open(0);
            if (back < 0) {
                return Result.error(back);
            }
            try {
                return getFingerDetectWithOpenedDriver();
            } finally {
                fingerDriver.close(0);
            }
        }
    }

    public final void indicatorLight() {
        final byte[] response = new byte[4];
        readScsi70H(0x0e, response, 0, 4);
    }

    public final void closeLight() {
        final byte[] response = new byte[4];
        // Same command as indicatorLight, except that the package index byte is 1 instead of 0.
        readScsi70H(0x0e, 0x01, response, 0, response.length);
    }

    public final synchronized Result<MxImage> getFingerImageOriginal() {
        final ImageSize size = getSourceImageSize();
        if (size == null) {
            return Result.error(-1);
        }
        return getFingerImageOriginal(size.width, size.height);
    }

    public final synchronized Result<MxImage> getFingerImageOriginal(int width, int height) {
        if (fingerDriver.isOpen()) {
            return getFingerImageOriginalWithOpenedDriver(width, height);
        } else {
            int back = fingerDriver.open(0);
            if (back < 0) {
                return Result.error(back);
            }
            try {
                return getFingerImageOriginalWithOpenedDriver(width, height);
            } finally {
                fingerDriver.close(0);
            }
        }
    }

    public static class ImageSize {
        public ImageSize(int width, int height, int type) {
            this.width = width;
            this.height = height;
            this.type = type;
        }

        public final int width;
        public final int height;
        public final int type;
    }

    public final ImageSize getSourceImageSize() {
        if (cachedImageSize == null) {
            final Result<String> result = getDeviceVersion();
            if (result.isSuccess() && result.data != null) {
                // The first matching substring wins, checked in this order. type carries an index
                // from 0 to 3 alongside width and height.
                if (result.data.contains("PA00I")) {
                    cachedImageSize = new ImageSize(320, 240, 0);
                } else if (result.data.contains("A288")) {
                    cachedImageSize = new ImageSize(208, 288, 1);
                } else if (result.data.contains("FPR300")) {
                    cachedImageSize = new ImageSize(400, 500, 2);
                } else if (result.data.contains("FCM360-ISO")) {
                    cachedImageSize = new ImageSize(256, 360, 3);
                }
            }
        }
        return cachedImageSize;
    }

    private Result<String> getDeviceVersionWithOpenedDriver() {
        final Result<byte[]> result = request(0x07, 0x1A);
        return ResultTransformUtils.map(result, (data) -> {
            int nullLength = data.length;
            // The scan starts at index 2, so a zero in the first two bytes does not end the
            // string. With no zero at all, the whole response is decoded with the platform
            // charset.
            for (int i = 2; i < data.length; i++) {
                if (data[i] == 0) {
                    nullLength = i;
                    break;
                }
            }
            return new String(data, 0, nullLength);
        });
    }

    private Result<Boolean> getFingerDetectWithOpenedDriver() {
        final long st = System.currentTimeMillis();
        try {
            byte[] response = new byte[4];
            final int back = readScsi70H(0x05, response, 0, 4);
            LogUtils.v(TAG, "response [%s] ", HexStringUtils.bytesToHexString(response));
            Log.e(TAG, "getFingerDetectWithOpenedDriver: " + back);
            if (back != 4) {
                return Result.error(-1);
            } else {
                LogUtils.v(TAG, "response [%s] ", HexStringUtils.bytesToHexString(response));
                // Only two status values have a meaning: 0x1000 gives false (no finger) and 0x3000
                // gives true (finger present). Any other value fails with CODE_FAIL, and a short
                // read has already failed with -1.
                final short status = BytesUtils.bytes2Short(response, 0);
                if (status == (short) 0x1000) {
                    return Result.success(false);
                } else if (status == (short) 0x3000) {
                    return Result.success(true);
                } else {
                    return Result.error(CODE_FAIL);
                }
            }
        } finally {
            LogUtils.e(TAG, "getFingerDetectWithOpenedDriver " + (System.currentTimeMillis() - st));
        }
    }

    private Result<MxImage> getFingerImageOriginalWithOpenedDriver(int width, int height) {
        final long st = System.currentTimeMillis();
        try {
            final int length = width * height;
            int position = 0;
            final byte[] imageData = new byte[length];
            int pkgIndex = 0;
            while (position < length) {
                // For example, 400x500 gives 200000 bytes, read as packages 0 to 3 of 64000,
                // 64000, 64000 and 8000 bytes. Any short package aborts with -1 and discards the
                // partial image.
                final int targetReadLength = Math.min(length - position, MAX_PACKAGE_LENGTH);
                final int readLength = readScsi70H(0x00, pkgIndex, imageData, position, targetReadLength);
                if (readLength != targetReadLength) {
                    return Result.error(-1);
                }
                position += readLength;
                pkgIndex++;
            }
            return Result.success(new MxImage(imageData, width, height));
        } finally {
            LogUtils.e(TAG, "getFingerImageOriginalWithOpenedDriver " + (System.currentTimeMillis() - st));
        }
    }

    protected int readScsi70H(int type, byte[] data, int offset, int length) {
        return readScsi70H(type, 0, data, offset, length);
    }

    protected int readScsi70H(int type, int pkgIndex, byte[] data, int offset, int length) {
        final byte[] command = new byte[10];
        command[0] = (byte) 0x70;
        command[1] = (byte) type;
        // The package index and the length are packed into single bytes, with the low byte of the
        // length at 7 and the high byte at 8, so 0xFA00 becomes 0x00 then 0xFA. Package indexes
        // above 255 wrap.
        command[2] = (byte) pkgIndex;
        command[7] = (byte) length;
        command[8] = (byte) (length >> 8);
        return fingerDriver.execScsiCommand(command, 10, 1, data, offset, length, 3000);
    }
}
