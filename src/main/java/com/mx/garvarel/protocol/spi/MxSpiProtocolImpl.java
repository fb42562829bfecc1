/*
 * Runs fingerprint module commands over an SPI driver. Each command is framed by pack and
 * exchanged, the expected count is checked, and after a fixed pause readFromSpi pulls the response
 * by scanning for its header; unPack then splits it into command, status, data and checksum. A
 * status of 0x3000 means success, a short exchange maps to ERR_IO, and a wrong status or checksum
 * maps to ERR_CHECK. The only state is the driver, and every call blocks the calling thread
 * through its sleeps and reads.
 */
package com.mx.garvarel.protocol.spi;

import android.os.SystemClock;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.driver.spi.MxSpiDriver;
import com.mx.garvarel.utils.BytesUtils;
import com.mx.garvarel.utils.HexStringUtils;
import com.mx.garvarel.utils.LogUtils;

import java.util.Arrays;

/**
 * 指纹的 SPI 协议类
 */
@SuppressWarnings("PointlessArithmeticExpression")
public class MxSpiProtocolImpl implements MxSpiProtocol {


    private static final String TAG = "MxSpiProtocolImpl";

    /**
     * Overall deadline in milliseconds for one readFromSpi call, shared by all of its transfers.
     */
    private static final int IO_TIMEOUT = 500;
    /**
     * Pause in milliseconds after the detect or capture command before its response is read; the
     * timing log in getImage subtracts it.
     */
    private static final int IMAGE_DELAY = 170;

    //spi 适配器
    private MxSpiDriver fingerDriver;

    public MxSpiProtocolImpl(MxSpiDriver spi) {
        fingerDriver = spi;
    }

    /**
     * Sends the 6-byte 0xE104 frame, waits 10 ms, then reads a 28-byte response. For that size
     * readFromSpi expects a length field of 22, so unPack takes 20 data bytes from offset 6 and
     * the checksum from offset 26.
     */
    @Override
    public Result<String> getVersion() {
        // getVersion
        byte[] rxTemp = new byte[6];
        byte[] tx = pack(0xE104, null);
        // The exchange must return exactly 6; any other count is reported as ERR_IO.
        int transferLen = fingerDriver.transfer(tx, rxTemp, rxTemp.length);
        LogUtils.i(TAG, "transferSpi  Result : " + HexStringUtils.toString(transferLen, 4) + ",RX : [" + HexStringUtils.bytesToHexString(tx) + "]");
        if (transferLen != rxTemp.length) {
            return Result.error(ERR_IO);
        }
        SystemClock.sleep(10);
        // getVersionIO
        byte[] rx = new byte[28];
        int readLen = readFromSpi(new byte[]{(byte) 0xE1, 0x04}, rx, rx.length, rx.length);
        LogUtils.i(TAG, "transferSpi  Result : " + HexStringUtils.toString(readLen, 4) + ",RX : [" + HexStringUtils.bytesToHexString(rx) + "]");
        //判断返回数据是否正确
        if (readLen != rx.length) {
            return Result.error(ERR_IO);
        }
        //检验是否正确
        PKG pkg = unPack(rx);
        if (pkg.state == 0x3000) {
            // The version text ends at the first 0x00 byte of the data, or with the data.
            int len = pkg.data.length;
            for (int i = 0; i < pkg.data.length; i++) {
                if (pkg.data[i] == 0x00) {
                    len = i;
                    break;
                }
            }
            String version = new String(pkg.data, 0, len);
            return Result.success(version);
        } else {
            return Result.error(ERR_CHECK);
        }
    }

    /**
     * Sends 0xE10B, waits IMAGE_DELAY, then reads an 8-byte response whose length field is 2, so
     * the payload is empty and only the status word decides: 0x3000 means a finger is present,
     * 0x0002 means none, and any other status is ERR_EXCEPTION rather than false.
     */
    @Override
    public Result<Boolean> detectFinger() {
        // detectFinger
        byte[] rxTemp = new byte[6];
        byte[] tx = pack(0xE10B, null);
        int transferLen = fingerDriver.transfer(tx, rxTemp, rxTemp.length);
        if (transferLen != rxTemp.length) {
            return Result.error(ERR_IO);
        }
        SystemClock.sleep(IMAGE_DELAY);
        // detectFingerIO
        byte[] rx = new byte[8];
        int readLen = readFromSpi(new byte[]{(byte) 0xE1, 0x0B}, rx, rx.length, rx.length);
        LogUtils.i(TAG, "transferSpi  Result : " + HexStringUtils.toString(readLen, 4) + ",RX : [" + HexStringUtils.bytesToHexString(rx) + "]");
        if (readLen != rx.length) {
            return Result.error(ERR_IO);
        }
        PKG pkg = unPack(rx);
        if (pkg.state == 0x3000) {
            return Result.success(true);
        } else if (pkg.state == 0x0002) {
            return Result.success(false);
        } else {
            return Result.error(ERR_EXCEPTION);
        }
    }

    /**
     * Starts a capture with 0xE10C, polls until the module reports ready, then fetches the picture
     * as 15 indexed 0xE011 blocks. Blocks 1 to 14 each carry 4088 pixel bytes and block 15 carries
     * 2672, so 14 × 4088 + 2672 = 59904 = 208 × 288 fills the buffer exactly.
     */
    @Override
    public Result<MxImage> getImage() {
        byte[]   imageBuffer    = new byte[208 * 288];
        int      imageBufferLen = 0;
        long     start          = System.currentTimeMillis();
        // getImageStart
        LogUtils.d(TAG, "transferSpi : " + imageBufferLen + "/" + imageBuffer.length);
        byte[] rxTemp = new byte[8];
        // A 2-byte zero payload makes an 8-byte frame, which matches rxTemp.
        byte[] tx = pack(0xE10C, BytesUtils.short2BytesHigh((short) 0));
        int transferLen = fingerDriver.transfer(tx, rxTemp, rxTemp.length);
        if (transferLen != rxTemp.length) {
            return Result.error(ERR_IO);
        }
        LogUtils.i(TAG, "transferSpi  Result : [" + HexStringUtils.toString(transferLen, 4) + "],TX : [" + HexStringUtils.bytesToHexString(tx, tx.length) + "],RX : [" + HexStringUtils.bytesToHexString(rxTemp, rxTemp.length) + "]");
        SystemClock.sleep(IMAGE_DELAY);

        // checkImageState
        byte[] rx = new byte[8];
        // Polls the capture state up to 25 times, 10 ms apart, stopping early once the module
        // reports 0x3000; a module that has not reported it after the last poll is an error.
        for (int i = 0; i < 25; i++) {
            int readLen = readFromSpi(new byte[]{(byte) 0xE1, 0x0C}, rx, rx.length, rx.length);
            if (readLen != rx.length) {
                return Result.error(ERR_IO);
            }
            LogUtils.i(TAG, "transferSpi  Result : [" + HexStringUtils.toString(readLen, 4) + "],RX : [" + HexStringUtils.bytesToHexString(rx, rx.length) + "]");
            PKG pkg = unPack(rx);
            if (pkg.state == 0x3000) {
                break;
            }
            if (i == 24) {
                return Result.error(ERR_CHECK);
            }
            // yield
            SystemClock.sleep(10);
        }

        // One buffer serves every block; a read must fill all 4096 bytes before parsing, so
        // nothing from the previous block survives.
        byte[] block = new byte[4096];
        for (int i = 1; i < 16; i++) {
            LogUtils.d(TAG, "transferSpi : " + imageBufferLen + "/" + imageBuffer.length + " , index " + i);
            byte[] rxIndex = new byte[8];
            // The block index goes out big-endian as the 2-byte payload of 0xE011.
            byte[] txIndex = pack(0xE011, BytesUtils.short2BytesHigh((short) i));
            int transferLenIndex = fingerDriver.transfer(txIndex, rxIndex, rxIndex.length);
            if (transferLenIndex != rxIndex.length) {
                return Result.error(ERR_IO);
            }
            LogUtils.i(TAG, "transferSpi  Result : [" + HexStringUtils.toString(transferLenIndex, 4) + "],TX : [" + HexStringUtils.bytesToHexString(txIndex, txIndex.length) + "],RX : [" + HexStringUtils.bytesToHexString(rxIndex, rxIndex.length) + "]");
            // getImage
            int lens = 4096;
            if (i == 15) {
                lens = 2680;
            }
            // realTotalLength sets the expected length field (4090, or 2674 for the last block),
            // while packageLength keeps every read at 4096; in the last frame unPack ignores the
            // bytes after the checksum.
            int readLen = readFromSpi(new byte[]{(byte) 0xE0, 0x11}, block, lens, block.length);
            if (readLen != block.length) {
                return Result.error(ERR_IO);
            }
            LogUtils.v(TAG, "transferSpi  Result : [" + HexStringUtils.toString(readLen, 4) + "],RX : [" + HexStringUtils.bytesToHexString(block, 32) + "| 32+16 | " + HexStringUtils.bytesToHexString(Arrays.copyOfRange(block, 4080, 4096)) + "]");
            PKG pkg = unPack(block);
            // The checksum covers command, length, status and data, which is every byte before the
            // stored sum, truncated to 16 bits for comparison with pkg.sum.
            short sum = (short) BytesUtils.sum(block, 0, pkg.data.length + 6);
            // Empty data also catches unPack's out-of-range length case, whose sum is -1.
            if (pkg.sum != sum || pkg.data.length == 0) {
                return Result.error(ERR_CHECK);
            }
            // Stops a block from writing past the end of imageBuffer.
            if (pkg.data.length + imageBufferLen > imageBuffer.length) {
                return Result.error(ERR_CHECK);
            }
            System.arraycopy(pkg.data, 0, imageBuffer, imageBufferLen, pkg.data.length);
            imageBufferLen += pkg.data.length;
        }
        long end = System.currentTimeMillis();
        LogUtils.d(TAG, "testImage: Time   : " + (end - start - IMAGE_DELAY) + "/" + (end - start));
        // Only exactly 59904 collected bytes succeed, so a short block never yields a partial
        // image.
        if (imageBufferLen != imageBuffer.length) {
            return Result.error(ERR_CHECK);
        }
        return Result.success(new MxImage(imageBuffer, 208, 288));
    }


    /**
     * 升级
     */
    public final Result<Boolean> updateFirmware(final byte[] data) {
        // Announces the code size with 0xE108, waits 3 s, repeats the command and requires status
        // 0x3000, then sends the code in 512-byte 0xE109 frames, each confirmed by an 8-byte
        // 0x3000 response. data must be non-null because its length is read first; an empty array
        // skips the download loop and still succeeds after the handshake.
        LogUtils.i(TAG, "updateFirmware , into update , dataLen %s ", data.length);
        //发送需要升级的文件的代码长度，读取指纹返回状态
        byte[] tx = pack(0xE108, BytesUtils.int2BytesHigh(data.length));
        // rx is sized to tx, and the exchange must return that full count.
        byte[] rx = new byte[tx.length];
        int transferLen = fingerDriver.transfer(tx, rx, rx.length);
        if (transferLen != rx.length) {
            LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , transferLen : %s", transferLen);
            return Result.error(ERR_IO);
        }
        LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(transferLen, 4) + "],TX : [" + HexStringUtils.bytesToHexString(tx) + "],RX : [" + HexStringUtils.bytesToHexString(rx) + "]");

        // Only the second 0xE108 exchange, sent after this 3000 ms pause, has its response read
        // and checked.
        SystemClock.sleep(3000);
        LogUtils.i(TAG, "updateFirmware , wait ready");

        //再发送一次 0xE108 命令，并读取模块的应答状态
        {
            tx = pack(0xE108, BytesUtils.int2BytesHigh(data.length));
            rx = new byte[tx.length];
            transferLen = fingerDriver.transfer(tx, rx, rx.length);
            if (transferLen != rx.length) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , transferLen : %s", transferLen);
                return Result.error(ERR_IO);
            }
            LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(transferLen, 4) + "],TX : [" + HexStringUtils.bytesToHexString(tx) + "],RX : [" + HexStringUtils.bytesToHexString(rx) + "]");
            byte[] bytes = new byte[8];
            // readFromSpi uses only the first two bytes of tx (0xE1, 0x08) as the expected
            // command; an 8-byte response means its length field must be 2.
            int readLen = readFromSpi(tx, bytes, bytes.length, bytes.length);

            if (readLen != bytes.length) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , readLen : %s", readLen);
                return Result.error(ERR_IO);
            }
            LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(readLen, 4) + "],TX : [],RX : [" + HexStringUtils.bytesToHexString(bytes) + "]");
            PKG pkg = unPack(bytes);
            if (pkg.state != 0x3000) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_CHECK , PKG : %s", pkg);
                return Result.error(ERR_CHECK);
            }
        }

        LogUtils.i(TAG, "updateFirmware , download code ");

        // all counts the bytes not yet sent, so the next chunk starts at data.length - all.
        int all = data.length;
        while (all > 0) {
            int total = Math.min(all, 512);
            LogUtils.d(TAG, "updateFirmware , download code , remaining:[%d],total:[%d],all:[%d]", all, total, data.length);
            byte[] code = Arrays.copyOfRange(data, data.length - all, data.length - all + total);
            // Example: 1300 bytes go as 512, 512 and 276, and the last chunk is zero-padded to
            // 512, so every 0xE109 frame carries exactly 512 bytes, padding included.
            if (code.length < 512) {
                code = Arrays.copyOf(code, 512);
            }
            LogUtils.v(TAG, "transferSpi Code : [" + HexStringUtils.bytesToHexString(code) + "]");
            tx = pack(0xE109, code);
            rx = new byte[tx.length];
            transferLen = fingerDriver.transfer(tx, rx, rx.length);
            LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(transferLen, 4) + "],TX : [" + HexStringUtils.bytesToHexString(tx, 64) + "],RX : [" + HexStringUtils.bytesToHexString(rx, 64) + "]");
            if (transferLen != tx.length) {
                LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , transferLen : %s", transferLen);
                return Result.error(ERR_IO);
            }
            // Each chunk's status is read after a fixed 100 ms pause; any status other than 0x3000
            // ends the upload with ERR_CHECK, and chunks already sent are not resent.
            SystemClock.sleep(100);
            {
                byte[] bytes = new byte[8];
                byte[] txBytes = new byte[]{(byte) 0xE1, 0x09};
                int readLen = readFromSpi(txBytes, bytes, bytes.length, bytes.length);
                LogUtils.d(TAG, "transferSpi : [" + HexStringUtils.toString(readLen, 4) + "],TX : [" + HexStringUtils.bytesToHexString(txBytes) + "],RX : [" + HexStringUtils.bytesToHexString(bytes) + "]");
                if (readLen != bytes.length) {
                    LogUtils.w(TAG, "updateFirmware fail ! ERR_IO , readLen : %s", readLen);
                    return Result.error(ERR_IO);
                }
                PKG pkg = unPack(bytes);
                if (pkg.state != 0x3000) {
                    LogUtils.w(TAG, "updateFirmware fail ! ERR_CHECK , PKG : %s", pkg);
                    return Result.error(ERR_CHECK);
                }
            }
            all -= total;
        }
        LogUtils.i(TAG, "updateFirmware success ");
        return Result.success(true);
    }


    /**
     * 从SPI读取数据，把整包提取出来
     *
     * @param head            期望的应答包号
     * @param rx              接收缓存
     * @param realTotalLength 实际要读取的数据长度
     * @param packageLength   包长度
     * @return 实际读取到的数据长度
     */
    private int readFromSpi(final byte[] head, byte[] rx, int realTotalLength, int packageLength) {
        // The expected header is the command's two bytes followed by realTotalLength - 6
        // big-endian, e.g. 28 gives 0xE1 0x04 0x00 0x16. Bytes before a full match are dropped;
        // the header is then written to rx[0..4) and later bytes are appended until packageLength
        // bytes are in rx or the deadline passes. The count can come back short, so callers
        // compare it with packageLength.
        long totalTimeOut = System.currentTimeMillis() + IO_TIMEOUT;
        // Every transfer sends this zero-filled buffer; only the received bytes are used.
        byte[] txTemp = new byte[packageLength];
        byte[] rxTemp = new byte[packageLength];
        int len = 0;
        byte[] longs = BytesUtils.short2BytesHigh((short) (realTotalLength - 6));
        byte[] headBytes = {head[0], head[1], longs[0], longs[1]};
        // i counts header bytes matched so far and carries over between transfers, so a header
        // split across two reads is still found.
        int i = 0;

        while ((packageLength - len) > 0 && System.currentTimeMillis() < totalTimeOut) {
            int remaining = packageLength - len;
            int dataLen = fingerDriver.transfer(txTemp, rxTemp, remaining);
            int index = -1;
            // Once i reaches 4, matching is skipped and index stays -1, which sends later
            // transfers to the append branch.
            if (i < headBytes.length) {
                for (int j = 0; j < dataLen; j++) {
                    if (rxTemp[j] == headBytes[i]) {
                        i++;
                    } else {
                        i = 0;
                    }
                    if (i == headBytes.length) {
                        index = j + 1;
                        break;
                    }
                }
                // 包头尚未完整匹配，丢弃本次数据继续读取
                if (index == -1) {
                    continue;
                }
            }
            if (index != -1) {
                System.arraycopy(headBytes, 0, rx, 0, headBytes.length);
                len += headBytes.length;
                // Bytes that follow the header in the same transfer are kept, capped at the room
                // left in the package.
                int cp = Math.min(dataLen - index, remaining - len);
                System.arraycopy(rxTemp, index, rx, len, cp);
                len += cp;
            } else if (dataLen > 0) {
                // Once the header is found, the bytes each transfer returns are appended until
                // packageLength bytes are gathered; a failed transfer adds none.
                System.arraycopy(rxTemp, 0, rx, len, dataLen);
                len += dataLen;
            }

        }

        return len;

    }

    /**
     * 指纹数据包
     */
    static class PKG {
        /**
         * command is the unsigned 16-bit command word, state is the status word at bytes 4–5, data
         * is the payload after it, and sum is the 16-bit checksum after the data, or -1 when the
         * length field was out of range.
         */
        int    command;
        int    state;
        byte[] data;
        short  sum;

        public PKG(int command, int state, byte[] data, short sum) {
            this.command = command;
            this.state = state;
            this.data = data;
            this.sum = sum;
        }

        @Override
        public String toString() {
            return "PKG{" +
                    "command=" + Integer.toHexString(command) +
                    ", result=" + Integer.toHexString(state) +
                    ", data=" + data.length +
                    ", sum=" + Integer.toHexString(sum) +
                    "}";
        }
    }

    /**
     * 按协议封装数据
     *
     * @param command 指令
     * @param data    数据
     * @return 封装的数据
     */
    private byte[] pack(int command, byte[] data) {
        // Builds command(2) + length(2) + data + checksum(2), all big-endian. The length field
        // counts only data, and the checksum is the 16-bit sum of the first length + 4 bytes. Null
        // or empty data gives a 6-byte frame, as with pack(0xE104, null).
        int length = data == null ? 0 : data.length;
        byte[] tx = new byte[length + 6];
        byte[] commandS = BytesUtils.short2BytesHigh((short) command);
        System.arraycopy(commandS, 0, tx, 0, 2);
        byte[] lengthS = BytesUtils.short2BytesHigh((short) length);
        System.arraycopy(lengthS, 0, tx, 2, 2);
        if (length != 0) {
            System.arraycopy(data, 0, tx, 4, length);
        }
        int sum = BytesUtils.sum(tx, 0, length + 4);
        byte[] sumS = BytesUtils.short2BytesHigh((short) sum);
        System.arraycopy(sumS, 0, tx, 4 + length, 2);
        return tx;
    }

    /**
     * 解析应答数据
     *
     * @param rx 应答包
     * @return 解析后的指纹数据包
     */
    private PKG unPack(byte[] rx) {
        // In a response the length field counts the status word plus data, hence the - 2. rx must
        // hold at least 6 bytes for these header reads.
        int command = BytesUtils.bytes2ShortHigh(rx) & 0xFFFF;
        int len = ((rx[2] & 0x00FF) << 8 | (rx[3] & 0x00FF)) - 2;
        int result = ((rx[4] & 0x00FF) << 8) | (rx[5] & 0x00FF);
        byte[] data;
        short sum;
        // A length below 2 or one needing more than rx.length - 8 data bytes gives empty data and
        // sum -1 instead of reading past rx.
        if (len > rx.length - 8 || len < 0) {
            data = new byte[0];
            sum = -1;
        } else {
            data = Arrays.copyOfRange(rx, 6, 6 + len);
            sum = BytesUtils.bytes2ShortHigh(rx, 6 + len);
        }
        return new PKG(command, result, data, sum);
    }

}
