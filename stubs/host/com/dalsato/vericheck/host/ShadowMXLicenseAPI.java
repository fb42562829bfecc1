// Stand-in for the native licence library SoldezaLicenseApi (com.soldeza.license.MXLicenseAPI) and
// the licence server behind it: it always refuses.
package com.dalsato.vericheck.host;

import android.content.Context;

import com.soldeza.license.MXLicenseAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MXLicenseAPI.class)
public class ShadowMXLicenseAPI {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static String generateHardwareID(Context context, int versionNo) {
        return Integer.toHexString(context.getPackageName().hashCode());
    }

    @Implementation
    public static int verify(Context context, int versionNO, String licenseName, String licenseKey) {
        return -1;
    }
}
