/*
 * Drives a fingerprint sensor over SPI through three native functions from the mx_drivers library,
 * which is loaded when the class is first initialized. open obtains a file descriptor at the
 * configured clock speed. Every write and read becomes one full-duplex transfer on that
 * descriptor. close releases the descriptor and resets it to -1. Because SPI sends and receives at
 * the same time, writes discard the received bytes and reads clock out zero-filled bytes.
 */
package com.mx.garvarel.driver.spi;

import android.util.Log;

import com.mx.garvarel.driver.MxFingerDriver;

import java.util.Arrays;

public class MxSpiDriver implements MxFingerDriver {
    static {
        System.loadLibrary("mx_drivers");
    }

    private static final String TAG = "MxSpiDriver";
    public final static int MAX_PKG_LEN = 4096;
    public final static int DEFAULT_SPEED = 3000000;
    private int fd = -1;
    /**
     * Only open reads this value, so setSpeed must be called before open to affect the link.
     */
    private int speed = DEFAULT_SPEED;

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public int open(int flag) {
        fd = openSpi(speed);
        if (fd < 0) {
            Log.i(TAG, "open: " + fd);
            return fd;
        }
        Log.i(TAG, "open: " + fd);
        return fd;
    }

    @Override
    public int close(int flag) {
        Log.i(TAG, "close: " + fd);
        int result = closeSpi(fd);
        this.fd = -1;
        return result;
    }

    @Override
    public boolean isOpen() {
        return fd > 0;
    }

    @Override
    public int write(byte[] bytes, int offset, int lenght, long timeout) {
        if (lenght > MAX_PKG_LEN) {
            throw new IllegalArgumentException(
                    "spi transfer max length is 4*1024 , current " + lenght);
        }
        final byte rx[] = new byte[lenght];
        // When the whole array is the payload it is sent without a copy. Otherwise the slice
        // offset to offset+lenght is copied first; for example, offset 2 and lenght 4 send bytes 2
        // to 5.
        if (offset == 0 && lenght == bytes.length) {
            return transfer(bytes, rx, lenght);
        } else {
            final byte[] tx = Arrays.copyOfRange(bytes, offset, offset + lenght);
            return transfer(tx, rx, lenght);
        }
    }

    @Override
    public int read(byte[] data, int offset, int lenght, long timeout) {
        if (lenght > MAX_PKG_LEN) {
            throw new IllegalArgumentException(
                    "spi transfer max length is 4*1024 , current " + lenght);
        }
        byte[] tx = new byte[lenght];
        if (offset == 0 && lenght == data.length) {
            return transfer(tx, data, lenght);
        } else {
            byte[] rx = new byte[lenght];
            int size = transfer(tx, rx, lenght);
            // The received bytes land in a scratch buffer and are copied into data at offset,
            // taking as many bytes as the transfer reported.
            System.arraycopy(rx, 0, data, offset, size);
            return size;
        }
    }

    public final int transfer(byte[] tx, byte[] rx, int len) {
        return transferSpi(fd, tx, rx, len);
    }

    private native int openSpi(int speed);

    private native int transferSpi(int fd, byte[] tx, byte[] rx, int size);

    private native int closeSpi(int fd);
}
