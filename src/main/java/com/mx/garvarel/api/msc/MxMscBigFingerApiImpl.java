/*
 * Implements the big-finger API by handing each call to the MxMscProtocol given at construction,
 * adding only argument reordering, a fixed storage type for flash downloads and a size lookup
 * before a flash search. Each result comes back as the protocol returned it, except when that size
 * lookup fails.
 */
package com.mx.garvarel.api.msc;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.protocol.msc.MxMscProtocol;

/**
 * MxMscBigFingerApi over the mass-storage protocol: each command is the protocol's.
 */
public class MxMscBigFingerApiImpl implements MxMscBigFingerApi {

    private final MxMscProtocol protocol;

    public MxMscBigFingerApiImpl(MxMscProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Result<String> getDeviceInfo() { return protocol.getDeviceInfo(); }

    @Override
    public Result<String> getDeviceSerialNumber() { return protocol.getDeviceSerialNumber(); }

    @Override
    public Result<Boolean> reset() { return protocol.reset(); }

    @Override
    public Result<Boolean> status() { return protocol.status(); }

    @Override
    public Result<Boolean> lamp(int state, int time) { return protocol.lamp(state, time); }

    @Override
    public Result<Boolean> readFingerImage() { return protocol.readFingerImage(); }

    /**
     * The interface's 152 method goes to the protocol's plain uploadFingerImage.
     */
    @Override
    public Result<MxImage> uploadFingerImage152() { return protocol.uploadFingerImage(); }

    @Override
    public Result<Boolean> detectFinger() { return protocol.detectFinger(); }

    @Override
    public Result<Boolean> match(int buff1, int buff2, int matchLv, int mode) {
        return protocol.match(buff1, buff2, matchLv, mode);
    }

    @Override
    public Result<Boolean> matchBig() { return protocol.matchBig(); }

    @Override
    public Result<byte[]> uploadFingerFeatureBig(int buffIndex, int format) {
        // The protocol takes the format first and the buffer index second, the reverse of this
        // method.
        return protocol.uploadFingerFeatureBig(format, buffIndex);
    }

    /**
     * With no format given, this goes to the protocol's readFingerFeature rather than
     * readFingerFeatureBig.
     */
    @Override
    public Result<Boolean> readFingerFeatureBig(int buffIndex) { return protocol.readFingerFeature(buffIndex); }

    @Override
    public Result<Boolean> readFingerFeatureBig(int buffIndex, int format) {
        return protocol.readFingerFeatureBig(format, buffIndex);
    }

    @Override
    public Result<MxImage> uploadFingerImageBig() { return protocol.uploadFingerImageBig(); }

    @Override
    public Result<byte[]> uploadFingerFeatureBig(int buffIndex) { return protocol.uploadFingerFeature(buffIndex); }

    @Override
    public Result<Boolean> downloadFlashTemplate(int position, byte[] templateBuf) {
        // Fixes the storage type to FLASH; downloadTemplate then passes storage type before
        // position to the protocol.
        return downloadTemplate(position, FLASH, templateBuf);
    }

    @Override
    public Result<Boolean> downloadTemplate(int position, int storageType, byte[] templateBuf) {
        return protocol.downloadTemplate(storageType, position, templateBuf);
    }

    @Override
    public Result<Boolean> deleteFlashTemplate(int position) { return protocol.deleteTemplate(position); }

    @Override
    public Result<int[]> getFlashSize() { return protocol.getTemplateInfo(); }

    @Override
    public Result<Boolean> clearFlashTemplate() { return protocol.clearTemplate(); }

    /** Searches the whole flash, from position 0 to its size. */
    @Override
    public Result<Integer> searchFlashTemplate(int buffIndex) {
        Result<int[]> size = getFlashSize();
        // A failed size query stops here and its code is returned, so no search is sent.
        if (!size.isSuccess()) {
            return Result.error(size.code);
        }
        // Only the first entry of the size array is used, as the bound; a reported 500 gives
        // searchTemplate(buffIndex, 0, 500).
        return protocol.searchTemplate(buffIndex, 0, size.data[0]);
    }
}
