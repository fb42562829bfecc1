/*
 * Builds the driver, protocol and sensor chain for a connection mode and hands it out as a
 * HeroFunApi wrapped in a logging proxy. The constructor picks the transport from the low four
 * bits of the mode and reads the higher bits as flags. It then chooses a license file path by
 * platform level and passes everything to DefaultHeroFunApi. Every call on the returned API goes
 * through ApiProxyHandler, which logs arguments, result and elapsed time and turns thrown
 * exceptions into error values. The static get caches the first API it builds.
 */
package com.mx.garvarel.api.herofun;

import android.content.Context;
import android.os.Build;

import com.mx.garvarel.api.uart.MxUARTFingerApi;
import com.mx.garvarel.api.uart.MxUARTFingerApiImpl;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.MxFingerDriver;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;
import com.mx.garvarel.driver.spi.MxSpiDriver;
import com.mx.garvarel.protocol.msc.MxMscProtocol;
import com.mx.garvarel.protocol.msc.MxMscProtocol70H;
import com.mx.garvarel.protocol.msc.MxMscProtocolImpl;
import com.mx.garvarel.protocol.spi.MxSpiProtocol;
import com.mx.garvarel.protocol.spi.MxSpiProtocolImpl;
import com.mx.garvarel.protocol.spi360.MxSpi360ProtocolImpl;
import com.mx.garvarel.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class HeroFunApiFactory {

    /**
     * What the sensor talks through in the chosen mode: a protocol, or the UART API in MODE_UART.
     * It is null in MODE_SPI_C and MODE_USB_C, whose wrappers build their own inside.
     */
    private final Object protocol;

    /**
     * Flag bits OR'd into a mode. The constructor masks the mode with 0xF to pick the transport,
     * so flags must sit above the low four bits. FLAG_NO_POWER becomes noPowerControl.
     */
    public static final int FLAG_NO_POWER = 1 << 5;
    public static final int FLAG_ACTIVATION = 1 << 4;

    @Deprecated
    public static final int MODE_USB = 0;
    /**
     * Transport selectors, compared against mode & 0xF; each value from 0 to 8 has its own case in
     * the constructor switch.
     */
    public static final int MODE_SPI = 1;
    public static final int MODE_UART = 2;
    public static final int MODE_SPI_C = 3;
    public static final int MODE_USB_C = 4;
    public static final int MODE_USB_P = 5;
    public static final int MODE_USB_A = 6;
    public static final int MODE_SPI_360 = 7;
    public static final int MODE_USB_360 = 8;


    private static final int VID = 0x0401;
    private static final int PID = 0x542B;

    /**
     * Set only in MODE_USB, MODE_SPI, MODE_SPI_360, MODE_USB_P and MODE_USB_A. It stays null
     * otherwise, including in MODE_USB_360, which creates a driver but does not store it here.
     */
    private MxFingerDriver fingerDriver;


    @Retention(RetentionPolicy.SOURCE)
    public @interface MODE {
    }

    private static HeroFunApi funApi = null;

    /**
     * Lazy creation with a second check under the class lock. The first caller's context and mode
     * decide the API, and any later call returns that same instance even if it passes another
     * mode. An unsupported first mode throws and leaves the cache empty.
     */
    public static HeroFunApi get(Context context, @MODE int mode) {
        if (funApi == null) {
            synchronized (HeroFunApiFactory.class) {
                if (funApi == null) {
                    funApi = new HeroFunApiFactory(context, mode).getApi();
                }
            }
        }
        return funApi;
    }

    private final HeroFunApi fingerApi;

    public Object getProtocol() {
        return protocol;
    }

    public HeroFunApi getApi() {
        return fingerApi;
    }

    public MxFingerDriver getDriver() {
        return fingerDriver;
    }

    /**
     * License path used below Android P; from P on, the file sits in the app's external files
     * directory instead.
     */
    private static final String LICENSE_PATH = "/sdcard/.bak/licensekey.txt";

    public HeroFunApiFactory(Context context, @MODE int mode) {
        HeroFunSensor fingerSensor;
        HeroFunAlg fingerAlg = new DefaultHeroFunAlg();
        // Only the low four bits choose the transport. For example, MODE_SPI | FLAG_NO_POWER = 1 |
        // 32 = 33, and 33 & 0xF = 1 selects the SPI case.
        switch (mode & 0xF) {
            case MODE_USB: {
                MxUsbScsiDriver fingerDriver = new MxUsbScsiDriver(context, VID, PID);
                MxMscProtocol70H fingerProtocol = new MxMscProtocol70H(fingerDriver);
                fingerSensor = new UsbHeroFunSensor(fingerProtocol, fingerDriver);
                protocol = fingerProtocol;
                this.fingerDriver = fingerDriver;
                break;
            }
            case MODE_SPI: {
                MxSpiDriver fingerDriver = new MxSpiDriver();
                MxSpiProtocol fingerProtocol = new MxSpiProtocolImpl(fingerDriver);
                fingerSensor = new SpiHeroFunSensor(fingerDriver, fingerProtocol);
                protocol = fingerProtocol;
                this.fingerDriver = fingerDriver;
                break;
            }
            case MODE_SPI_360: {
                MxSpiDriver fingerDriver = new MxSpiDriver();
                MxSpiProtocol fingerProtocol = new MxSpi360ProtocolImpl(fingerDriver);
                // Passing the mode as the model makes SpiHeroFunSensor hand back the raw image
                // without conversion.
                fingerSensor = new SpiHeroFunSensor(fingerDriver, fingerProtocol, mode & 0xF);
                protocol = fingerProtocol;
                this.fingerDriver = fingerDriver;
                break;
            }
            case MODE_UART: {
                MxUARTFingerApi fingerApi = new MxUARTFingerApiImpl();
                fingerSensor = new UartHeroFunSensor(fingerApi);
                protocol = fingerApi;
                break;
            }
            case MODE_SPI_C: {
                // The wrapper builds a new SPI driver and protocol on each openDevice, so no
                // protocol object exists at this level.
                fingerSensor = new SpiSensorWrapper(context);
                protocol = null;
                break;
            }
            case MODE_USB_360: {
                MxUsbScsiDriver fingerDriver = new MxUsbScsiDriver(context, VID, PID);
                MxMscProtocol fingerProtocol = new MxMscProtocolImpl(fingerDriver);
                fingerSensor = new UsbFCM360Sensor(fingerProtocol, fingerDriver);
                protocol = fingerProtocol;
                break;
            }
            case MODE_USB_C: {
                fingerSensor = new UsbSensorWrapper(context);
                protocol = null;
                break;
            }
            case MODE_USB_P: {
                MxUsbScsiDriver fingerDriver = new MxUsbScsiDriver(context, VID, PID);
                MxMscProtocol70H fingerProtocol = new MxMscProtocol70H(fingerDriver);
                // Same chain as MODE_USB; the sensor type fixes the raw image size the sensor
                // requests.
                fingerSensor = new UsbHeroFunSensor(fingerProtocol, fingerDriver, UsbHeroFunSensor.TYPE_PA00I);
                protocol = fingerProtocol;
                this.fingerDriver = fingerDriver;
                break;
            }
            case MODE_USB_A: {
                MxUsbScsiDriver fingerDriver = new MxUsbScsiDriver(context, VID, PID);
                MxMscProtocol70H fingerProtocol = new MxMscProtocol70H(fingerDriver);
                fingerSensor = new UsbHeroFunSensor(fingerProtocol, fingerDriver, UsbHeroFunSensor.TYPE_A288);
                protocol = fingerProtocol;
                this.fingerDriver = fingerDriver;
                break;
            }
            default:
                throw new IllegalArgumentException("Not support mode : " + mode);
        }
        boolean noPowerControl = false;
        // Tested on the full mode rather than the masked value, since the flag lies outside the
        // low four bits.
        if ((mode & FLAG_NO_POWER) == FLAG_NO_POWER) {
            noPowerControl = true;
        }
        String path;
        // From Android P on, only the absolute path of the file in the app-specific external
        // directory is passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            File file = new File(context.getExternalFilesDir(null), "licensekey.txt");
            if (file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            path = file.getAbsolutePath();
        } else {
            path = LICENSE_PATH;
        }
        HeroFunApi finger = new DefaultHeroFunApi(context, fingerSensor, fingerAlg, path, noPowerControl);
        InvocationHandler handler = new ApiProxyHandler(finger, context);
        // The proxy implements the interfaces of DefaultHeroFunApi but is not an instance of that
        // class, so callers can use it only through those interfaces.
        fingerApi = (HeroFunApi) Proxy.newProxyInstance(finger.getClass().getClassLoader(), finger.getClass().getInterfaces(), handler);
    }

    /**
     * Turns failures into return values, so callers of the proxied API get an error value instead
     * of an exception.
     */
    private static class ApiProxyHandler implements InvocationHandler {

        private Object fingerApi;
        private Context context;

        ApiProxyHandler(Object fingerApi, Context context) {
            this.fingerApi = fingerApi;
            this.context = context;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            LogUtils.i("Mx-HeroFun", "Call Method : [%s] , Args:[%s]", method.getName(), Arrays.toString(args));
            long startTime = System.currentTimeMillis();
            Object result;
            try {
                // Reflection wraps an exception thrown by the target in InvocationTargetException.
                // The catch below also takes errors raised by the reflective call itself.
                result = method.invoke(fingerApi, args);
            } catch (Exception e) {
                LogUtils.e("Mx-HeroFun", e, "Do   Method : [%s]", method.getName());
                LogUtils.saveCrashToFile(e, context);
                // The fallback follows the return type. A Result carries ERR_EXCEPTION and the
                // cause's message. boolean gives false, long and int give ERR_EXCEPTION (-99), and
                // other object types give null. These early returns skip the Done log line.
                Class<?> returnType = method.getReturnType();
                if (returnType == Result.class) {
                    // The reason is that of the exception the API threw, which reflection wraps.
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    result = Result.error(HeroFunSensor.ERR_EXCEPTION, cause.getMessage());
                } else {
                    if (returnType == Boolean.class || returnType == Boolean.TYPE) {
                        return false;
                    }
                    if (returnType == Long.class || returnType == Long.TYPE) {
                        return (long) HeroFunSensor.ERR_EXCEPTION;
                    }
                    if (returnType == Integer.class || returnType == int.class) {
                        return HeroFunSensor.ERR_EXCEPTION;
                    }
                    if (!returnType.isPrimitive()) {
                        return null;
                    }
                    // Reached for the remaining primitive return types, such as void; for a void
                    // method the proxy ignores this value.
                    result = HeroFunSensor.ERR_EXCEPTION;
                }
            }
            LogUtils.i("Mx-HeroFun", "Done Method : [%s] ,Result:[%s] ,Time:[%d]", method.getName(), result, System.currentTimeMillis() - startTime);
            return result;
        }
    }
}
