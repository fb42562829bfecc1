// Stand-in for the handset maker's HostUsb class (com.HEROFUN), which is not published: the two
// members WaecVerificationActivity calls, over Android's own UsbManager.
package com.HEROFUN;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class HostUsb {

    private final Application application;

    public HostUsb(Application application) {
        this.application = application;
    }

    /**
     * Asks the user to authorize the device when the app may not use it yet. True when that
     * request had to be made; false when the device was already authorized.
     */
    public boolean AuthorizeDevice(UsbDevice device) {
        UsbManager usbManager = (UsbManager) application.getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            return false;
        }
        usbManager.requestPermission(device, PendingIntent.getBroadcast(application, 0,
                new Intent("com.HEROFUN.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE));
        return true;
    }
}
