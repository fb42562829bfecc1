/*
 * Checks that the device tracker JSON reaches the test exam server: once after the splash screen's
 * phone-state request is granted, and once from the timer of the service the main menu starts.
 * Each test prepares data through TestData.start and drives activities with Robolectric. Because
 * the post is asynchronous, each test waits with Host.await before it reads the first tracker
 * collected in ExamServer.trackers.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalsato.vericheck.activities.MainMenuActivity;
import com.dalsato.vericheck.activities.SplashScreenActivity;
import com.dalsato.vericheck.host.ExamServer;
import com.dalsato.vericheck.host.Host;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 9: the device tracker, from the splash's permission grant and from the service's timer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrackerTest {

    /** The splash asks for phone state, which is granted; returns the tracker the server got. */
    private static JsonObject trackerAfterGrantingPhoneState(Application app) throws Exception {
        // Denying the permission first makes the splash ask for it, so the test can check that
        // READ_PHONE_STATE is the first permission requested.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

        shadowOf(app).grantPermissions(asked);
        // The shadow grant alone does not notify the activity, so the callback is invoked by hand
        // with request code 1 and every result set to PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The sync runs off the test thread. Without waiting for this log line, trackers could
        // still be empty when it is read.
        Host.await(() -> ShadowLog.getLogsForTag("SplashScreenActivity").stream()
                .anyMatch(log -> log.msg.equals("Device tracker sync successful.")));
        return ExamServer.trackers.get(0);
    }

    @Test
    public void grantingPhoneStateAtTheSplashPostsTheTracker() throws Exception {
        JsonObject tracker = trackerAfterGrantingPhoneState(TestData.start());
        assertEquals("356938035643809", tracker.get("deviceid").getAsString());
        assertEquals("BH502G0001", tracker.get("deviceSerialNo").getAsString());
        assertEquals("WAEC", tracker.get("client").getAsString());
        assertEquals("2.0.1", tracker.get("appversion").getAsString());
        assertEquals("0.0.0.1", tracker.get("dbversion").getAsString());
    }

    /**
     * The extra splash built before the helper runs shows that startup survives the refused
     * hardware id. The helper then builds a second splash and supplies the tracker.
     */
    @Test
    public void whereTheHardwareIdIsRefusedTheSplashStartsAndTheTrackerCarriesTheAndroidId() throws Exception {
        Application app = TestData.start();
        // From Android 10 an ordinary app that holds phone state is still refused the hardware id.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // A known ANDROID_ID lets the test see that the tracker falls back to it when the
        // telephony id is refused.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1be0d34e77");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertEquals("5f2c9a1be0d34e77", trackerAfterGrantingPhoneState(app).get("deviceid").getAsString());
    }

    @Test
    public void theServiceTimerStartedByTheMainMenuPostsTheStoredTracker() throws Exception {
        TestData.start();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // The timer posts without any permission flow, so the test waits only until some tracker
        // has arrived.
        Host.await(() -> !ExamServer.trackers.isEmpty());
        assertEquals("0.0.0.1", ExamServer.trackers.get(0).get("dbversion").getAsString());
        // The export service logs its failures with the spelling "unsuccessfull", so the test
        // looks for that exact text.
        assertTrue(ShadowLog.getLogsForTag("AttendanceExportService").stream()
                .noneMatch(log -> log.msg.contains("unsuccessfull")));
    }
}
