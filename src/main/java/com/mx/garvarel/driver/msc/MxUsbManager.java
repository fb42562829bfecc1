/*
 * Keeps one instance per process, built from the Application passed on the first call. Later calls
 * ignore their argument, and the instance only stores that context.
 */
package com.mx.garvarel.driver.msc;

import android.app.Application;

/**
 * android 多设备管理
 */
public class MxUsbManager {

    private static MxUsbManager INSTANCE = null;

    public static MxUsbManager getInstance(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new MxUsbManager(application);
        }
        return INSTANCE;
    }

    private final Application context;
    private MxUsbManager(Application application) {
        this.context = application ;
    }



}
