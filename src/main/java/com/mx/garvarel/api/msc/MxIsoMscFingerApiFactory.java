/*
 * Builds a fixed chain for a single USB vendor and product id pair. The SCSI driver is built for
 * that pair, the protocol object is built on that driver, and the finger API is built on that
 * protocol. All three share one driver instance, and the getters return these same objects on
 * every call.
 */
package com.mx.garvarel.api.msc;

import android.content.Context;

import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.protocol.msc.MxMscProtocol;
import com.mx.garvarel.protocol.msc.MxMscProtocolImpl;

public class MxIsoMscFingerApiFactory {

    private static final int VID = 0x0401;
    private static final int PID = 0x542B;

    private final MxUsbScsiDriver fingerDriver;
    private final MxMscProtocol protocol;
    private final MxMscBigFingerApi fingerApi;

    public MxIsoMscFingerApiFactory(Context context) {
        fingerDriver = new MxUsbScsiDriver(context, VID, PID);
        protocol = new MxMscProtocolImpl(fingerDriver);
        fingerApi = new MxMscBigFingerApiImpl(protocol);
    }

    public MxUsbScsiDriver getFingerDriver() {
        return fingerDriver;
    }

    public MxMscProtocol getProtocol() {
        return protocol;
    }

    public MxMscBigFingerApi getApi() {
        return fingerApi;
    }
}
