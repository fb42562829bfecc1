/*
 * Runs the real start from the splash screen. It checks that the dynamic database is created with
 * one LastSynchDate row, that settings are loaded, that the two services start in order, and that
 * the template and malpractice folders exist. About five seconds of looper time later, the main
 * menu must open and the splash must finish.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalsato.vericheck.activities.MainMenuActivity;
import com.dalsato.vericheck.activities.SplashScreenActivity;
import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.dbcontroller.Global;
import com.dalsato.vericheck.host.Host;
import com.dalsato.vericheck.services.AutoSyncService;
import com.dalsato.vericheck.services.FleetBioForHYFService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the start from the launcher to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashCreatesTheDatabaseLoadsSettingsStartsServicesAndOpensTheMainMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        // Clearing the setting first means the later non-null check proves that the splash loaded
        // it.
        Global.getInstance().setSetting(null);
        // The database file must be absent before the splash runs, so its creation can be seen.
        assertFalse(DbFileManager.dyanamicDbfile().exists());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertTrue(DbFileManager.dyanamicDbfile().exists());
        assertEquals(1, TestData.count("select count(*) from LastSynchDate"));
        assertNotNull(Global.getInstance().getSetting());
        // getNextStartedService takes services in start order: FleetBioForHYFService first, then
        // AutoSyncService.
        assertEquals(FleetBioForHYFService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(DbFileManager.getFingerTemplateFolder().isDirectory() && DbFileManager.getMalpracticeFolder().isDirectory());

        // At 4900 ms the splash is still open. After 200 ms more, 5100 in all, the main menu has
        // started, so the hand-off falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
