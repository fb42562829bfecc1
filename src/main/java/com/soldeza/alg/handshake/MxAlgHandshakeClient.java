/*
 * Contract the handshake forwarder calls; each request returns an int status.
 */
package com.soldeza.alg.handshake;

public interface MxAlgHandshakeClient {
    int AlgHandshake(byte[] CpuChallenge, int Length, byte[] ptrAlgHandshakeData, int TimeOut);
    int AlgHandshakeForTMF20(byte[] ptrAlgHandshakeData);
}
