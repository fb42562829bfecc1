/*
 * Exercises the 70H protocol over an MxUsbScsiDriver against the simulated USB reader.
 * FingerReader.place puts a finger's image on the sensor. The tests check the version text and the
 * sensor size, finger detection and image upload, the rejection of an oversized image request, and
 * how a missing device or a refused permission is reported by the protocol and by
 * UsbHeroFunSensor.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dalsato.vericheck.host.FingerReader;
import com.mx.garvarel.api.herofun.HeroFunSensor;
import com.mx.garvarel.api.herofun.UsbHeroFunSensor;
import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.protocol.msc.MxMscProtocol70H;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 70H exchange with the USB reader that fingerprint verification rests on. */
@RunWith(RobolectricTestRunner.class)
public class FingerReaderProtocolTest {

    private Application app;
    private MxUsbScsiDriver driver;
    private MxMscProtocol70H protocol;

    @Before
    public void connect() throws Exception {
        app = TestData.start();
        // The two ids select the reader device the driver opens. The same driver is shared by the
        // protocol and by the sensor objects built later.
        driver = new MxUsbScsiDriver(app, 0x0401, 0x542B);
        protocol = new MxMscProtocol70H(driver);
    }

    @Test
    public void theReaderGivesItsVersionTheFingerAndItsImage() {
        assertTrue(protocol.getDeviceVersion().data.contains("FCM360-ISO"));
        assertEquals(256, protocol.getSourceImageSize().width);
        assertEquals(360, protocol.getSourceImageSize().height);
        // No finger has been placed yet, so detection succeeds and reports false.
        assertFalse(protocol.getFingerDetect().data);

        byte[] finger = TestData.finger(1);
        FingerReader.place(finger);
        assertTrue(protocol.getFingerDetect().data);
        Result<MxImage> image = protocol.getFingerImageOriginal();
        assertTrue(image.isSuccess());
        // The uploaded pixels must equal the bytes placed on the sensor exactly.
        assertArrayEquals(finger, image.data.data);
        // The driver is closed again after the exchange, so each protocol call opens and closes
        // the device itself.
        assertFalse(driver.isOpen());
    }

    @Test
    public void anImageBiggerThanTheSensorIsAnErrorNotAPartialImage() {
        FingerReader.place(TestData.finger(1));
        // The sensor is 256 by 360, so a 400 by 500 request gives code -1 rather than a cut-down
        // image.
        assertEquals(-1, protocol.getFingerImageOriginal(400, 500).code);
    }

    @Test
    public void openingMapsAMissingReaderAndAMissingPermission() {
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        UsbDevice reader = usbManager.getDeviceList().values().iterator().next();
        // Once the reader is detached, the protocol reports CODE_NO_DEVICE and openDevice reports
        // ERR_USB_NOT_ATTACHED.
        shadowOf(usbManager).removeUsbDevice(reader);
        assertEquals(MxUsbScsiDriver.CODE_NO_DEVICE, protocol.getFingerDetect().code);
        assertEquals(HeroFunSensor.ERR_USB_NOT_ATTACHED, new UsbHeroFunSensor(protocol, driver).openDevice());

        // Re-attached with false, the device is present but not permitted, which openDevice maps
        // to ERR_USB_PERMISSION.
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, false);
        assertEquals(HeroFunSensor.ERR_USB_PERMISSION, new UsbHeroFunSensor(protocol, driver).openDevice());
    }
}
