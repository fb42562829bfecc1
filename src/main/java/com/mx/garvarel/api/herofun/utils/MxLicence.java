package com.mx.garvarel.api.herofun.utils;

import android.content.Context;

import com.soldeza.license.MXLicenseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The algorithm licence: a key file that the licence library must accept for this device.
 */
public class MxLicence {

    public static class LicenceResult {
        public final int code;
        public final String path;

        LicenceResult(int code, String path) {
            this.code = code;
            this.path = path;
        }
    }

    /** True when the file's key is accepted by the licence library. */
    public boolean isLic(Context context, String path) {
        try {
            String key = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
            return MXLicenseAPI.verify(context, MXLicenseAPI.LICENSE_FINGER, key) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the licence library to license this device's hardware id. Only when it accepts is the
     * key saved at path; any other answer leaves no file and its code is returned.
     */
    public LicenceResult doLic(Context context, String path) {
        String key = MXLicenseAPI.generateHardwareID(context);
        int code = MXLicenseAPI.verify(context, MXLicenseAPI.LICENSE_FINGER, key);
        if (code != 0) {
            return new LicenceResult(code, null);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(key.getBytes(StandardCharsets.UTF_8));
            return new LicenceResult(0, path);
        } catch (Exception e) {
            return new LicenceResult(-1, null);
        }
    }
}
