package com.mx.garvarel.driver;

/**
 * A transport to the finger module: open and close it, and move bytes. Negative values are
 * errors.
 */
public interface MxFingerDriver {

    int open(int flag);

    int close(int flag);

    boolean isOpen();

    int write(byte[] buf, int offset, int len, long timeout);

    int read(byte[] buf, int offset, int len, long timeout);
}
