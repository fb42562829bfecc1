// Stand-in for the fingerprint reader's end of the USB link: a shadow of UsbDeviceConnection that
// answers the bulk-only mass-storage exchange (CBW "USBC", data, CSW "USBS") for the commands the
// app's USB path sends: the device version, finger detect, image chunks and the light.
package com.dalsato.vericheck.host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Unlike Android's UsbDeviceConnection, which passes bulk transfers to a device, this shadow
 * answers them itself from FingerReader's state: a 31-byte command goes out, then data is read
 * back, then a 13-byte status.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowFingerReaderConnection extends ShadowUsbDeviceConnection {

    private static final int CHUNK = 0xFA00;
    private static final int STATUS_PASSED = 0, STATUS_FAILED = 1;

    private byte[] dataIn;
    private int dataPosition;
    /** A failed command stalls its data phase once before the CSW. */
    private boolean stall;
    private byte[] csw;

    @Implementation
    protected int getFileDescriptor() {
        // This is a fixed descriptor, unlike Android, which returns the open connection's own one.
        return 42;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            if (length != 31 || !"USBC".equals(new String(buffer, offset, 4, StandardCharsets.US_ASCII))) {
                return -1;
            }
            int dataLength = (buffer[offset + 8] & 0xFF) | (buffer[offset + 9] & 0xFF) << 8;
            execute(Arrays.copyOfRange(buffer, offset + 15, offset + 15 + buffer[offset + 14]), dataLength);
            return 31;
        }
        if (stall) {
            stall = false;
            return -1;
        }
        if (dataIn != null && dataPosition < dataIn.length) {
            int count = Math.min(length, dataIn.length - dataPosition);
            System.arraycopy(dataIn, dataPosition, buffer, offset, count);
            dataPosition += count;
            return count;
        }
        if (csw != null && length >= 13) {
            System.arraycopy(csw, 0, buffer, offset, 13);
            csw = null;
            return 13;
        }
        return -1;
    }

    private void execute(byte[] command, int length) {
        byte[] answer = null;
        if ((command[0] & 0xFF) == 0x70) {
            int packageIndex = command[2] & 0xFF;
            switch (command[1]) {
                case 0x05: // finger detect: 0x3000 finger, 0x1000 none, little-endian
                    answer = new byte[]{0x00, (byte) (FingerReader.fingerPresent() ? 0x30 : 0x10), 0, 0};
                    break;
                case 0x0E: // the light: package 0 on, 1 off
                    FingerReader.lightOn = packageIndex == 0;
                    answer = new byte[4];
                    break;
                case 0x00: // one chunk of the image
                    byte[] image = FingerReader.image();
                    int start = packageIndex * CHUNK;
                    answer = start + length <= image.length ? Arrays.copyOfRange(image, start, start + length) : null;
                    break;
                default:
                    break;
            }
        } else if ((command[0] & 0xFF) == 0xEF && command[1] == 0x07) {
            answer = Arrays.copyOf(FingerReader.VERSION.getBytes(StandardCharsets.US_ASCII), length);
        }
        dataIn = answer;
        dataPosition = 0;
        stall = answer == null && length > 0;
        csw = new byte[13];
        System.arraycopy("USBS".getBytes(StandardCharsets.US_ASCII), 0, csw, 0, 4);
        csw[12] = (byte) (answer == null ? STATUS_FAILED : STATUS_PASSED);
    }
}
