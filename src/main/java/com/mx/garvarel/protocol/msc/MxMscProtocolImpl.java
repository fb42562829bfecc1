/*
 * Builds 10-byte vendor SCSI command blocks and reads a fixed-length answer through the USB SCSI
 * driver; request is the only method here that talks to the reader, and it and fingerDriver are
 * protected, so subclasses can reach them. Each module command overridden here returns the same
 * error result from unsupported, whether or not the reader is attached, without touching the
 * driver.
 */
package com.mx.garvarel.protocol.msc;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.msc.MxUsbScsiDriver;

/**
 * The USB mass-storage protocol over a SCSI driver. Its requests are vendor SCSI commands (opcode
 * 0xEF): the command code in byte 1 and the answer length, little-endian, in bytes 7-8. The
 * module commands beyond request are answered by the reader's firmware alone, which this SDK
 * copy does not carry, so they report CODE_FAIL.
 */
public class MxMscProtocolImpl implements MxMscProtocol {

    /**
     * Written into byte 0 of every command block that request builds; the cast keeps the low eight
     * bits.
     */
    private static final int OPCODE = 0xEF;
    /**
     * Handed unchanged to every execScsiCommand call made by request.
     */
    private static final int TIMEOUT = 3000;

    protected final MxUsbScsiDriver fingerDriver;

    public MxMscProtocolImpl(MxUsbScsiDriver fingerDriver) {
        this.fingerDriver = fingerDriver;
    }

    /** Sends command cmd and reads its answer of length bytes. */
    protected Result<byte[]> request(int cmd, int length) {
        // Only bytes 0, 1, 7 and 8 are set, so the other six bytes of the block stay zero.
        final byte[] command = new byte[10];
        command[0] = (byte) OPCODE;
        command[1] = (byte) cmd;
        // Little-endian split of the answer length: for 288 (0x0120), byte 7 becomes 0x20 and byte
        // 8 becomes 0x01.
        command[7] = (byte) length;
        command[8] = (byte) (length >> 8);
        // The answer buffer has exactly the requested size, and the read must fill it to count as
        // a success.
        final byte[] answer = new byte[length];
        final int read = fingerDriver.execScsiCommand(command, 10, 1, answer, 0, length, TIMEOUT);
        // A negative driver code passes through as is, and a short positive read becomes
        // CODE_FAIL. For example, 100 bytes read of 288 gives CODE_FAIL, while -3 gives -3. A
        // length of 0 reads 0 and succeeds with an empty array.
        if (read != length) {
            return Result.error(read < 0 ? read : CODE_FAIL);
        }
        return Result.success(answer);
    }

    /**
     * Generic in T, so one helper serves the Boolean, String, MxImage, byte[], Integer and int[]
     * results, each with the same code and message.
     */
    private static <T> Result<T> unsupported() {
        return Result.error(CODE_FAIL, "not supported by this reader");
    }

    @Override
    public Result<Boolean> reset() { return unsupported(); }

    @Override
    public Result<String> getDeviceInfo() { return unsupported(); }

    @Override
    public Result<Boolean> lamp(int type, int value) { return unsupported(); }

    @Override
    public Result<Boolean> checkDeviceInfo(String info) { return unsupported(); }

    @Override
    public Result<Boolean> status() { return unsupported(); }

    @Override
    public Result<String> getDeviceSerialNumber() { return unsupported(); }

    @Override
    public Result<Boolean> setDeviceSerialNumber(String sn) { return unsupported(); }

    @Override
    public Result<Boolean> detectFinger() { return unsupported(); }

    @Override
    public Result<Boolean> readFingerImage() { return unsupported(); }

    @Override
    public Result<MxImage> uploadFingerImage() { return unsupported(); }

    @Override
    public Result<MxImage> uploadFingerImageBig() { return unsupported(); }

    @Override
    public Result<Boolean> readFingerFeature(int slot) { return unsupported(); }

    @Override
    public Result<byte[]> uploadFingerFeature(int slot) { return unsupported(); }

    @Override
    public Result<byte[]> uploadFingerFeatureBig(int part, int slot) { return unsupported(); }

    @Override
    public Result<Boolean> readFingerFeatureBig(int part, int slot) { return unsupported(); }

    @Override
    public Result<Boolean> match(int slot1, int slot2, int security, int featureType) { return unsupported(); }

    @Override
    public Result<Boolean> matchBig() { return unsupported(); }

    @Override
    public Result<Integer> searchTemplate(int slot, int start, int end) { return unsupported(); }

    @Override
    public Result<Boolean> mergeFingerTemplate() { return unsupported(); }

    @Override
    public Result<byte[]> uploadFingerTemplate() { return unsupported(); }

    @Override
    public Result<Boolean> downloadTemplate(int data, int template, byte[] temp) { return unsupported(); }

    @Override
    public Result<Boolean> deleteTemplate(int template) { return unsupported(); }

    @Override
    public Result<Boolean> clearTemplate() { return unsupported(); }

    @Override
    public Result<int[]> getTemplateInfo() { return unsupported(); }
}
