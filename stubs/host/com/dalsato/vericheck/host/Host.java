// The host's part for a run of the app under Robolectric: what Android and the handset would do.
// It grants the permissions the user would grant, gives the handset's identity, plugs the reader
// in, starts the exam server stand-in and points the server setting at it, builds the services
// that the app starts, and lets the main looper run while background work finishes.
package com.dalsato.vericheck.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.dalsato.vericheck.retrofit.RetrofitClient;
import com.mx.garvarel.api.herofun.HeroFunApiFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class Host {

    private Host() {
    }

    /** A new HEROFUN BH502G, with empty shared storage, the reader plugged in and the server up. */
    public static void start(Application application) throws IOException {
        // Android's VM: libraries such as Retrofit then answer on the main thread, as on the handset.
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty(RetrofitClient.SERVER_SETTING, ExamServer.start());
        ExamServer.clear();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        // The handset's shared storage, with all-files access, which the user grants on the
        // screen the splash opens.
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard-" + System.nanoTime()).toPath());
        shadowOf(application.getPackageManager()).setPackagesForUid(Process.myUid(), application.getPackageName());
        shadowOf((AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), application.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        ShadowBuild.setManufacturer("HEROFUN");
        ShadowBuild.setModel("BH502G");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "BH502G0001");
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The reader API is a process-wide singleton: a new process starts without it.
        ReflectionHelpers.setStaticField(HeroFunApiFactory.class, "funApi", null);
        FingerReader.lift();
        FingerReader.plugIn(application);
        ShadowEvidenceCamera.reset();
    }

    /** Creates and starts each service the app has asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application application) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until done holds, for at most 20 s of real time. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
