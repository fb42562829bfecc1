// Stand-in for the SPI part of the native library mx_drivers (com.mx.garvarel.driver.spi.MxSpiDriver):
// this host has no SPI finger module, so opening and transfers fail.
package com.dalsato.vericheck.host;

import com.mx.garvarel.driver.spi.MxSpiDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MxSpiDriver.class)
public class ShadowMxSpiDriver {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int openSpi(int speed) {
        return -1;
    }

    @Implementation
    protected int transferSpi(int fd, byte[] tx, byte[] rx, int size) {
        return -1;
    }

    @Implementation
    protected int closeSpi(int fd) {
        return -1;
    }
}
