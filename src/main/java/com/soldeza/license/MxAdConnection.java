/*
 * Service-connection callbacks run entirely in native code, which must come from a library already
 * loaded elsewhere.
 */
package com.soldeza.license;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MxAdConnection implements ServiceConnection {

    public native void onServiceConnected(ComponentName name, IBinder service);
    public native void onServiceDisconnected(ComponentName name);

}
