/*
 * Keeps one process-wide handshake client behind a soft reference, forwards handshake requests to
 * it and reports each outcome as an int status code. A client is registered with AlgHandshakeInit
 * and used by the handshake calls, and AlgHandshakeFree must run before another client can be
 * registered. These methods lock on the class, so they never overlap.
 */
package com.soldeza.alg.handshake;

import java.lang.ref.SoftReference;

public class AlgHandshake {
    /**
     * Set from a successful Init until Free; because the reference is soft, the collector may drop
     * the client under memory pressure while this field stays set.
     */
    private static SoftReference<MxAlgHandshakeClient> CurrentHandshakeReference = null;

    public static class Error {
        public final int Code;
        public final String Message;

        public Error(int code, String message) {
            Code = code;
            Message = message;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "Code=" + Code +
                    ", Message='" + Message + '\'' +
                    '}';
        }
    }

    public static Error Error_AlgHandshakeSuccess = new Error(0, "Success");
    public static Error Error_AlgHandshakeInit = new Error(-521001, "MxAlgHandshake can not be null");
    public static Error Error_AlgHandshakeNoInit = new Error(-521002, "Uninitialized");
    public static Error Error_AlgHandshakeInvalid = new Error(-521003, "MxAlgHandshake is invalid");
    public static Error Error_AlgHandshakeIsInit = new Error(-521004, "Already initialized");
    public static Error Error_AlgHandshakeError = new Error(-521005, "AlgHandshake Error");

    public static synchronized int AlgHandshakeInit(MxAlgHandshakeClient handshakeClient) {
        // Tests the field, not the referent, so a client that was already collected still yields
        // IsInit until Free is called.
        if (CurrentHandshakeReference != null) return Error_AlgHandshakeIsInit.Code;
        if (handshakeClient == null) return Error_AlgHandshakeInit.Code;
        CurrentHandshakeReference = new SoftReference<>(handshakeClient);
        return Error_AlgHandshakeSuccess.Code;
    }

    public static synchronized int AlgHandshake(byte[] CpuChallenge, int Length, byte[] ptrAlgHandshakeData, int TimeOut) {
        if (CurrentHandshakeReference == null) return Error_AlgHandshakeNoInit.Code;
        MxAlgHandshakeClient MxAlgHandshakeClient = CurrentHandshakeReference.get();
        // The collector reclaimed the client; recovering needs Free, then Init again.
        if (MxAlgHandshakeClient == null) return Error_AlgHandshakeInvalid.Code;
        try {
            // The client's return value passes through unchanged, and the class lock is held for
            // the whole call; any exception is logged and turned into Error_AlgHandshakeError.
            return MxAlgHandshakeClient.AlgHandshake(CpuChallenge, Length, ptrAlgHandshakeData, TimeOut);
        } catch (Exception e) {
            e.printStackTrace();
            return Error_AlgHandshakeError.Code;
        }
    }

    public static synchronized int AlgHandshakeForTMF20(byte[] ptrAlgHandshakeData) {
        if (CurrentHandshakeReference == null) return Error_AlgHandshakeNoInit.Code;
        MxAlgHandshakeClient MxAlgHandshakeClient = CurrentHandshakeReference.get();
        if (MxAlgHandshakeClient == null) return Error_AlgHandshakeInvalid.Code;
        try {
            return MxAlgHandshakeClient.AlgHandshakeForTMF20(ptrAlgHandshakeData);
        } catch (Exception e) {
            e.printStackTrace();
            return Error_AlgHandshakeError.Code;
        }
    }

    /**
     * Returns success even when nothing was registered, so it can be called repeatedly.
     */
    public static synchronized int AlgHandshakeFree() {
        if (CurrentHandshakeReference != null) {
            CurrentHandshakeReference.clear();
            CurrentHandshakeReference = null;
        }
        return Error_AlgHandshakeSuccess.Code;
    }

    static {
        // Runs on first use of the class, so even the Java-only methods fail with
        // UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("MxAlgHandshake");
    }

    public static native String GetVersion();
    public static native int mxTest(byte[] ptrInput, int iInputLen, byte[] ptrOutput, int iOutputLen);

}
