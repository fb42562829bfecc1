// Stand-in for the handset's USB fingerprint reader (VID 0x0401, PID 0x542B): the device in
// UsbManager with permission, and the glass a run places a finger image on or lifts it from.
// ShadowFingerReaderConnection answers the bulk-only exchange with it.
package com.dalsato.vericheck.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public final class FingerReader {

    public static final int WIDTH = 256, HEIGHT = 360;
    static final String VERSION = "HF-FCM360-ISO V1.0";
    private static final byte[] EMPTY_GLASS = new byte[WIDTH * HEIGHT];

    static {
        Arrays.fill(EMPTY_GLASS, (byte) 0xFF);
    }

    private static volatile byte[] finger;
    static volatile boolean lightOn;

    private FingerReader() {
    }

    /** Places a finger: a WIDTH x HEIGHT grey image. */
    public static void place(byte[] image) {
        finger = image.clone();
    }

    public static void lift() {
        finger = null;
    }

    static boolean fingerPresent() {
        return finger != null;
    }

    /** What the sensor sees now. */
    static byte[] image() {
        byte[] image = finger;
        return image != null ? image : EMPTY_GLASS;
    }

    /** Plugs the reader in, with the app allowed to use it, and returns the device. */
    public static UsbDevice plugIn(Context context) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "MSC", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0401, 0x542B, 0, 0, 0,
                "HEROFUN", "Fingerprint Reader", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
