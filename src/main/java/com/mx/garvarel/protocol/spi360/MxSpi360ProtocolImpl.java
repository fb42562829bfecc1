/*
 * Runs a request/reply command protocol with a device over SPI. pack frames a command, the
 * driver's transfer sends it, and after a fixed sleep readFromSpi clocks out zero bytes until a
 * reply head appears that matches the command and the expected length; unPack then splits that
 * reply into status, data and checksum. Version, presence and image calls each follow this send,
 * wait, read order. The image path polls the capture status and then fetches 23 numbered packets.
 * The firmware path announces the size twice around a 3-second wait, then streams 512-byte chunks,
 * each acknowledged before the next.
 */
package com.mx.garvarel.protocol.spi360;

import android.os.SystemClock;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.spi.MxSpiDriver;
import com.mx.garvarel.protocol.spi.MxSpiProtocol;
import com.mx.garvarel.utils.BytesUtils;
import com.mx.garvarel.utils.HexStringUtils;
import com.mx.garvarel.utils.LogUtils;

import java.util.Arrays;

/**
 * Command layer over MxSpiDriver. Each command is one transfer of a frame built by pack; after a
 * delay, the reply is clocked out by readFromSpi and parsed by unPack. ERR_IO means a transfer
 * or read returned fewer bytes than expected. ERR_CHECK means a bad status or checksum.
 */
public class MxSpi360ProtocolImpl implements MxSpiProtocol {
    private static final String TAG = "MxSpi360ProtocolImpl";

    /**
     * Milliseconds readFromSpi keeps transferring while trying to gather a complete reply, before
     * it returns whatever it has.
     */
    private static final int IO_TIMEOUT = 500;

    /**
     * Milliseconds slept before the first read of the reply to the presence check and to the
     * capture command.
     */
    private static final int IMAGE_DELAY = 170;

    /**
     * The single driver that every transfer in this class goes through; it is set once by the
     * constructor.
     */
    private MxSpiDriver fingerDriver;

    public MxSpi360ProtocolImpl(MxSpiDriver fingerDriver) {
        this.fingerDriver = fingerDriver;
    }

    @Override
    public Result<String> getVersion() {
        //1.Send Version command
        byte[] rxTemp = new byte[6];
        // A frame with no body is 6 bytes: the command, a zero length and the checksum.
        byte[] command = pack(0xE104, null);
        int transferLength = fingerDriver.transfer(command, rxTemp, rxTemp.length);
        LogUtils.i(TAG, "transferSpi  Result : " + HexStringUtils.toString(transferLength, 4) + ",RX : [" + HexStringUtils.bytesToHexString(command) + "]");

        // The command transfer must return all 6 requested bytes, otherwise ERR_IO.
        if (transferLength != rxTemp.length) {
            return Result.error(ERR_IO);
        }

        //2.Read  Version
        SystemClock.sleep(10);
        // readFromSpi expects a length field of 42 - 6 = 36 here; unPack subtracts 2 for the
        // state, leaving 34 data bytes at offsets 6 to 39 and the checksum at 40.
        byte[] rxs = new byte[42];
        byte[] tempRx = new byte[]{(byte) 0xE1, 0x04};
        int readLength = readFromSpi(tempRx, rxs, rxs.length, rxs.length);
        LogUtils.i(TAG, "transferSpi  Result : " + HexStringUtils.toString(readLength, 4) + ",RX : [" + HexStringUtils.bytesToHexString(rxs) + "]");
        if (readLength != rxs.length) {
            return Result.error(ERR_IO);
        } else {
            PKG pkg = unPack(rxs);
            if (pkg.state == 0x3000) {
                // The version text ends at the first zero byte in the data, or with the data.
                int zeroIndex = pkg.data.length;
                for (int i = 0; i < pkg.data.length; i++) {
                    if (pkg.data[i] == 0) {
                        zeroIndex = i;
                        break;
                    }
                }
                return Result.success(new String(pkg.data, 0, zeroIndex));
            } else {
                return Result.error(ERR_CHECK);
            }
        }
    }


    @Override
    public Result<Boolean> detectFinger() {
        //1.Send find sensor command
        byte[] rxTemp = new byte[6];
        byte[] command = pack(0xE10B, null);
        int transferLength = fingerDriver.transfer(command, rxTemp, rxTemp.length);
        if (transferLength != rxTemp.length) {
            return Result.error(ERR_IO);
        }

        //2.Read feedback of sensor test
        SystemClock.sleep(IMAGE_DELAY);
        // 8 bytes means a length field of 2: state and checksum, with no data.
        byte[] rxs = new byte[8];
        byte[] tempRx = new byte[]{(byte) 0xE1, 0x0B};
        int readLength = readFromSpi(tempRx, rxs, rxs.length, rxs.length);
        LogUtils.i(TAG, "transferSpi  Result : " + HexStringUtils.toString(readLength, 4) + ",RX : [" + HexStringUtils.bytesToHexString(rxs) + "]");
        if (readLength != rxs.length) {
            return Result.error(ERR_IO);
        }
        PKG pkg = unPack(rxs);
        // Status 0x3000 means a finger is present and 2 means none. Any other status is
        // ERR_EXCEPTION.
        if (pkg.state == 0x3000) {
            return Result.success(true);
        } else if (pkg.state == 2) {
            return Result.success(false);
        } else {
            return Result.error(ERR_EXCEPTION);
        }
    }

    @Override
    public Result<MxImage> getImage() {
        //1.还原成完整图像
        byte[] imageBuffer = new byte[256 * 360];
        int imageBufferLen = 0;

        //2.Send Get Image command
        byte[] rxTemp1 = new byte[8];
        // The capture command carries a 2-byte body of zero.
        byte[] commandGetImage = pack(0xE10C, BytesUtils.short2BytesHigh((short) 0));
        int transferLength = fingerDriver.transfer(commandGetImage, rxTemp1, rxTemp1.length);
        if (transferLength != rxTemp1.length) {
            return Result.error(ERR_IO);
        }

        //3.Read Get Image Feedback, retry until the state is success
        SystemClock.sleep(IMAGE_DELAY);
        // Up to 25 polls: after the 170 ms delay there are at most 24 more waits of 10 ms, so
        // about 410 ms of sleeping before ERR_CHECK, not counting read time.
        int retryCount = 25;
        byte[] rxs = new byte[8];
        byte[] tempRx = new byte[]{(byte) 0xE1, 0x0C};
        // Polls the capture status every 10 ms until the device reports 0x3000; a capture that
        // has not reported it after the last poll is an error.
        for (int i = 0; i < retryCount; i++) {
            int readLength = readFromSpi(tempRx, rxs, rxs.length, rxs.length);
            if (readLength != rxs.length) {
                return Result.error(ERR_IO);
            }
            PKG pkg = unPack(rxs);
            if (pkg.state == 0x3000) {
                break;
            }
            if (i == retryCount - 1) {
                return Result.error(ERR_CHECK);
            }
            SystemClock.sleep(10);
        }

        //4.Send Read data command
        byte[] rxTemp = new byte[4096];
        // Requests packets 1 to 23 in order, asking for packet i with i as a 2-byte body.
        for (int i = 1; i < 24; i++) {
            byte[] ask = new byte[8];
            byte[] command = pack(0xE011, BytesUtils.short2BytesHigh((short) i));
            int transferLength2 = fingerDriver.transfer(command, ask, ask.length);
            if (transferLength2 != ask.length) {
                return Result.error(ERR_IO);
            }
            int length = 4096;
            // Packets 1 to 22 carry a length field of 4090, which is 4088 data bytes each and
            // 89936 in all. Packet 23 carries 2226, which is 2224 bytes, and 89936 + 2224 = 92160,
            // the full image.
            if (i > 22) {
                length = 2232;
            }

            //5.Read Image data,parsing data by packet
            byte[] temp = new byte[]{(byte) 0xE0, 0x11};
            // All 4096 bytes are clocked out even for the shorter last packet. The length in the
            // head tells unPack where the data ends, and bytes after the checksum are ignored.
            int readLength = readFromSpi(temp, rxTemp, length, rxTemp.length);
            if (readLength != rxTemp.length) {
                return Result.error(ERR_IO);
            }
            PKG pkg = unPack(rxTemp);
            // Recomputes the checksum over head, state and data (data.length + 6 bytes) and
            // compares it with the two bytes that follow the data. Empty data also means unPack
            // rejected the length.
            short sum = (short) BytesUtils.sum(rxTemp, 0, pkg.data.length + 6);
            if (pkg.sum != sum || pkg.data.length == 0) {
                return Result.error(ERR_CHECK);
            }
            // Keeps the arraycopy from writing past the end of the 92160-byte buffer.
            if (pkg.data.length + imageBufferLen > imageBuffer.length) {
                return Result.error(ERR_CHECK);
            }
            System.arraycopy(pkg.data, 0, imageBuffer, imageBufferLen, pkg.data.length);
            imageBufferLen += pkg.data.length;
        }

        // The image is accepted only when exactly 92160 bytes were assembled.
        if (imageBufferLen != imageBuffer.length) {
            return Result.error(ERR_CHECK);
        }

        MxImage image = new MxImage(imageBuffer, 256, 360);
        return Result.success(image);
    }


    /**
     * 固件升级，向SPI写文件，以512字节为单位
     */
    public final Result<Boolean> updateFirmware(byte[] code) {
        // code must not be null: its length is read here, before any other use.
        LogUtils.i(TAG, "updateFirmware , into update , dataLen %s ", code.length);
        int remaining, total;

        //1.准备升级
        byte[] command = pack(0xE108, BytesUtils.int2BytesHigh(code.length));
        byte[] rx = new byte[command.length];
        int transferLen = fingerDriver.transfer(command, rx, command.length);
        if (transferLen != rx.length) {
            LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , transferLen : %s", transferLen);
            return Result.error(ERR_IO);
        }
        LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(transferLen, 4) + "],TX : ["
                + HexStringUtils.bytesToHexString(command) + "],RX : ["
                + HexStringUtils.bytesToHexString(rx) + "]");

        //2.等待升级ready
        SystemClock.sleep(3000);
        LogUtils.i(TAG, "updateFirmware , wait ready");

        // After the 3-second wait the same announcement is sent again, and only this second one is
        // followed by a status read.
        command = pack(0xE108, BytesUtils.int2BytesHigh(code.length));
        rx = new byte[command.length];
        transferLen = fingerDriver.transfer(command, rx, command.length);
        if (transferLen != rx.length) {
            LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , transferLen : %s", transferLen);
            return Result.error(ERR_IO);
        }
        LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(transferLen, 4) + "],TX : ["
                + HexStringUtils.bytesToHexString(command) + "],RX : ["
                + HexStringUtils.bytesToHexString(rx) + "]");
        byte[] rxs = new byte[8];
        // The head searched for starts with the first two bytes of this frame, the 0xE108 command
        // code, plus a length field of 2, so the reply holds only state and checksum.
        int readLen = readFromSpi(command, rxs, rxs.length, rxs.length);
        if (readLen != rxs.length) {
            LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , readLen : %s", readLen);
            return Result.error(ERR_IO);
        }
        LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(readLen, 4) + "],TX : []"
                + ",RX : ["
                + HexStringUtils.bytesToHexString(rxs) + "]");
        PKG pkg = unPack(rxs);
        if (pkg.state != 0x3000) {
            LogUtils.w(TAG, "updateFirmware fail ! ERR_CHECK , PKG : %s", pkg);
            return Result.error(ERR_CHECK);
        }

        //3.直接通过SPI向底层文件写入字节流
        LogUtils.i(TAG, "updateFirmware , download code ");
        // Walks code in 512-byte chunks from the start. For 1300 bytes, remaining goes 1300, 788,
        // 276, 0, sending chunks of 512, 512 and 276. An empty code skips the loop entirely.
        for (remaining = code.length; remaining > 0; remaining -= total) {
            total = Math.min(remaining, 512);
            LogUtils.d(TAG, "updateFirmware , download code , remaining:[%d],total:[%d],all:[%d]", remaining, total, code.length);
            byte[] codeTx = Arrays.copyOfRange(code, code.length - remaining, code.length - remaining + total);
            byte[] tempTx;
            // A short last chunk is zero-padded to 512, so every data frame is 518 bytes. For 1300
            // bytes, the third frame carries 276 code bytes and 236 zeros.
            tempTx = codeTx.length < 512 ? Arrays.copyOf(codeTx, 512) : codeTx;

            LogUtils.v(TAG, "transferSpi Code : [" + HexStringUtils.bytesToHexString(tempTx) + "]");
            byte[] codeCommand = pack(0xE109, tempTx);
            byte[] codeRx = new byte[codeCommand.length];
            int ioLength = fingerDriver.transfer(codeCommand, codeRx, codeCommand.length);
            LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(ioLength, 4) + "],TX : [" + HexStringUtils.bytesToHexString(codeCommand, 64) + "],RX : [" + HexStringUtils.bytesToHexString(codeRx, 64) + "]");
            if (ioLength != codeCommand.length) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , transferLen : %s", ioLength);
                return Result.error(ERR_IO);
            }

            //4.读取结果
            SystemClock.sleep(100);
            int len = 8;
            byte[] reply = new byte[len];
            byte[] readAble = new byte[]{(byte) 0xE1, 0x09};
            ioLength = readFromSpi(readAble, reply, reply.length, reply.length);

            LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(ioLength, 4) + "],TX : ["
                    + HexStringUtils.bytesToHexString(readAble) + "],RX : [" + HexStringUtils.bytesToHexString(reply) + "]");
            if (ioLength != reply.length) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , readLen : %s", ioLength);
                return Result.error(ERR_IO);
            }
            // Each chunk must be acknowledged with status 0x3000 before the next is sent; the
            // first other status ends the update with ERR_CHECK.
            pkg = unPack(reply);
            if (pkg.state != 0x3000) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_CHECK , PKG : %s", pkg);
                return Result.error(ERR_CHECK);
            }
        }

        LogUtils.i(TAG, "updateFirmware success ");
        return Result.success(true);
    }


    /**
     * Clocks zero bytes out through the driver until packageLength bytes are gathered in rxs or
     * IO_TIMEOUT passes, and returns the count gathered. Bytes before a 4-byte head (readAble[0],
     * readAble[1] and realTotalLength - 6 as a 2-byte length) are dropped. The head is written to
     * rxs[0..3] and the rest follows it. realTotalLength sets only the length the head must carry,
     * while packageLength sets how much is read.
     */
    private int readFromSpi(byte[] readAble, byte[] rxs, int realTotalLength, int packageLength) {
        // The deadline is checked only before each transfer, so a transfer already under way can
        // finish after it.
        long timeout = System.currentTimeMillis() + IO_TIMEOUT;
        int readLengthIn = 0;
        int readLength = 0;
        byte[] tempRx = new byte[packageLength];
        byte[] tempTx = new byte[packageLength];
        // The head length excludes the 4 head bytes and the 2 checksum bytes, for example 36 for a
        // 42-byte reply.
        byte[] bodyLen = BytesUtils.short2BytesHigh((short) (realTotalLength - 6));
        byte[] heads = new byte[]{readAble[0], readAble[1], bodyLen[0], bodyLen[1]};
        // Number of head bytes matched so far. It carries over between transfers, so a head split
        // across two transfers is still found. It stays at 4 once the head is found, so later
        // transfers skip the search.
        int headIndex = 0;
        LogUtils.i(TAG, "transferSpi  Head : " + packageLength + ",HD : [" + HexStringUtils.bytesToHexString(heads) + "]BD : [" + HexStringUtils.bytesToHexString(bodyLen) + "]");
        LogUtils.i(TAG, "transferSpi  start : " + packageLength + ",RX : [" + HexStringUtils.bytesToHexString(tempRx) + "],TX : [" + HexStringUtils.bytesToHexString(tempTx) + "]");
        // readLengthIn is the count still missing, and each transfer asks for exactly that many
        // bytes.
        while ((readLengthIn = packageLength - readLength) > 0) {
            if (System.currentTimeMillis() >= timeout) break;
            int tran = fingerDriver.transfer(tempTx, tempRx, readLengthIn);
            LogUtils.i(TAG, "transferSpi  end : " + tran + ",RX : [" + HexStringUtils.bytesToHexString(tempRx) + "],TX : [" + HexStringUtils.bytesToHexString(tempTx) + "]");
            int headEnd = -1;
            if (headIndex < heads.length) {
                //寻找包头
                for (int i = 0; i < tran; i++) {
                    // A byte that breaks the match resets the search to the first head byte.
                    if (tempRx[i] == heads[headIndex]) {
                        headIndex++;
                    } else {
                        headIndex = 0;
                    }
                    if (headIndex == heads.length) {
                        headEnd = i + 1;
                        break;
                    }
                }
                //包头未找全，本次数据丢弃
                if (headEnd == -1) {
                    continue;
                }
            }

            // readLength is still 0 here, since nothing is kept until the head is found.
            if (headEnd != -1) {
                //拷贝包头
                System.arraycopy(heads, 0, rxs, 0, heads.length);
                readLength += heads.length;

                //拷贝后续字节
                int totalCp = Math.min(tran - headEnd, readLengthIn - readLength);
                System.arraycopy(tempRx, headEnd, rxs, readLength, totalCp);
                readLength += totalCp;
            } else if (tran > 0) {
                // Only the bytes this transfer returned are taken; a failed transfer adds none.
                System.arraycopy(tempRx, 0, rxs, readLength, tran);
                readLength += tran;
            }
            LogUtils.i(TAG, "transferSpi " + readLength);
        }
        return readLength;
    }


    /**
     * Frame layout is a 2-byte command, a 2-byte body length, the body, then a 2-byte checksum
     * over the first bodyLength + 4 bytes, cut to a short. A null body is treated as empty.
     */
    private byte[] pack(int command, byte[] body) {
        int bodyLength = body == null ? 0 : body.length;

        byte[] frame = new byte[bodyLength + 6];

        byte[] header = BytesUtils.short2BytesHigh((short) command);
        System.arraycopy(header, 0, frame, 0, 2);

        byte[] bodyLengthArray = BytesUtils.short2BytesHigh((short) bodyLength);
        System.arraycopy(bodyLengthArray, 0, frame, 2, 2);

        if (bodyLength != 0) {
            System.arraycopy(body, 0, frame, 4, bodyLength);
        }

        int sum = BytesUtils.sum(frame, 0, bodyLength + 4);
        byte[] sumArray = BytesUtils.short2BytesHigh((short) sum);
        System.arraycopy(sumArray, 0, frame, bodyLength + 4, 2);
        return frame;
    }

    /**
     * Reads the command from bytes 0-1, the length from bytes 2-3 and the state from bytes 4-5, so
     * data needs at least 6 bytes. The length counts the 2 state bytes, so the data is length - 2
     * bytes from offset 6, with the checksum after it. For an 8-byte reply with length 2, the data
     * is empty and the checksum sits at offset 6. A length that goes negative, or leaves no room
     * for the checksum, yields empty data and sum -1.
     */
    private PKG unPack(byte[] data) {
        int command = BytesUtils.bytes2ShortHigh(data) & 0xffff;
        int headerLength = (data[2] & 0xff) << 8 | data[3] & 0xff;

        headerLength = headerLength - 2;

        int state = (data[4] & 0xff) << 8 | data[5] & 0xff;

        byte[] body;
        short sum;

        if (headerLength > data.length - 8 || headerLength < 0) {
            body = new byte[0];
            sum = -1;
        } else {
            body = Arrays.copyOfRange(data, 6, headerLength + 6);
            sum = BytesUtils.bytes2ShortHigh(data, headerLength + 6);
        }
        return new PKG(command, state, body, sum);
    }

    /**
     * One parsed reply. Every caller treats state 0x3000 as success, and sum is the checksum as
     * received, not recomputed.
     */
    static class PKG {
        int command;

        int state;

        byte[] data;

        short sum;

        public PKG(int command, int state, byte[] data, short sum) {
            this.command = command;
            this.state = state;
            this.data = data;
            this.sum = sum;
        }

        @Override
        public String toString() {
            // Shows data only as its length, and labels state as result.
            return "PKG{" +
                    "command=" + Integer.toHexString(command) +
                    ", result=" + Integer.toHexString(state) +
                    ", data=" + data.length +
                    ", sum=" + Integer.toHexString(sum) +
                    '}';
        }
    }
}
