package com.mx.garvarel.driver.msc;

import android.content.Context;

/**
 * usb scsi 协议
 */

public class MxUsbScsiDriver extends MxUsbDriver {
    private static final String TAG = "MxUsbScsiDriver";
    /**
     * Bulk reads and writes are split into chunks of at most 16384 bytes each.
     */
    private static final int MSC_MAX_TRANSFER = 16 * 1024;
    private static final String CBW_HEAD = "USBC";    //CBW包头
    private static final String CSW_HEAD = "USBS";    //CSW包头


    /****************************************************************************
     * base
     *****************************************************************************/
    //执行后返回值
    public static final int CODE_ERROR_CONNECTION = -1;
    public static final int CODE_ERROR_CSW = -2;
    public static final int CODE_ERROR_SCSI_FAIL = -3;
    public static final int CODE_ERROR_SCSI_ERROR = -4;


    public MxUsbScsiDriver(Context context, int vid, int pid) {
        super(context, vid, pid);
    }

    public MxUsbScsiDriver(Context context, VidPid... vids) {
        super(context, vids);
    }

    /**
     * 执行scsi命令，在客户端与设备之间传输数据
     * <p>
     * 如果返回值小于0，则直接调用close函数。usb连接出错，不能正常通信
     * 如果返回值大于0，并且不等于预期值，通常是主动中断命令
     * 返回值等于预期值，通常是正常命令
     *
     * @param cmd 命令块
     * @param cmdlen   命令长度
     * @param flag 0是写数据到设备 非0是从设备读取数据
     * @param buf  数据(为0是可传空)
     * @param offset  偏移
     * @param buflen  数据长度
     * @param timeout  设备返回超时时间
     * @return 成功时返回实际传输的数据长度，小于0表示失败
     */
    public final synchronized int execScsiCommand(byte[] cmd, int cmdlen,
                                                  int flag, byte[] buf, int offset, int buflen, int timeout) {
        // The exchange always runs CBW, then the optional data, then CSW. The CSW is read even
        // after a failed data phase, keeping the device in step.
        if (!isOpen()) return CODE_ERROR_CONNECTION;
        //1.发送CBW
        int ret = sendCbw(cmd, (byte) cmdlen, (byte) flag, buflen);
        if (ret != CODE_SUCCESS) return ret;

        int transLen = 0;
        //2.发送或读取数据
        if (buflen != 0) {
            if (flag != 0) {//读数据
                int offset2 = 0;
                int remain = buflen;
                int timeRemaining = timeout;
                int curLen = 0;
                // Each chunk gets the full timeout, but the loop stops once total elapsed time
                // uses up the budget. Reading 40000 bytes takes chunks of 16384, 16384 and 7232.
                while (remain > 0 && timeRemaining > 0) {//没传完时，判断有没有超过超时时间
                    int len = MSC_MAX_TRANSFER;
                    if (buflen - offset2 < MSC_MAX_TRANSFER) {
                        len = buflen - offset2;//剩余数据小于单次最大传输长度
                    }

                    //循环读取
                    long t0 = System.currentTimeMillis();
                    curLen = usbConnection.bulkTransfer(inEndPoint, buf, offset + offset2, len, timeout);
                    // A short read is not an error; the loop asks for the rest.
                    if (curLen < 0) break;

                    offset2 += curLen;
                    remain -= curLen;
                    long t1 = System.currentTimeMillis();
                    timeRemaining -= (int) (t1 - t0);
                }
                transLen = offset2;
                //读取结束后，如果是读取失败的，输入端主设备发送CLEAR_FEATURE请求到USB控制端，通知进入停止状态
                if (curLen < 0) {
                    clearHalt(inEndPoint.getAddress());
                }
            } else {//写数据
                // Writes go out in chunks of at most MSC_MAX_TRANSFER, like reads.
                while (transLen < buflen) {
                    int curLen = usbConnection.bulkTransfer(outEndPoint, buf, offset + transLen,
                            Math.min(buflen - transLen, MSC_MAX_TRANSFER), timeout);
                    if (curLen <= 0) {
                        // A failed chunk fails the write, as a failed single transfer did.
                        if (curLen < 0) transLen = curLen;
                        break;
                    }
                    transLen += curLen;
                }
                if (transLen != buflen)  //写入失败，输出端主设备发送CLEAR_FEATURE请求到USB控制端通知进入停止状态
                    clearHalt(outEndPoint.getAddress());
            }
        }
        //CSW
        ret = receiveCsw();
        // On success this returns the bytes actually moved, which the caller compares with buflen.
        return (ret == CODE_SUCCESS) ? transLen : ret;
    }

    /*
     * CBW(Command Block Wrapper) USB发送命令包
     **/
    protected int sendCbw(byte[] cmd, byte cmdLen, byte flag, int len) {
        // Bulk-Only Transport CBW: 31 bytes. The tag (bytes 4 to 7) stays zero.
        byte[] buf = new byte[31];

        System.arraycopy(CBW_HEAD.getBytes(), 0, buf, 0, 4);
        // All 32 bits of len are sent, little-endian. For 300 that gives 0x2C, 0x01, 0, 0.
        buf[8] = (byte) len;
        buf[9] = (byte) (len >> 8);
        buf[10] = (byte) (len >> 16);
        buf[11] = (byte) (len >> 24);
        if (flag == 0) {
            buf[12] = (byte) 0;
        } else {
            // 0x80 marks the data phase as device-to-host.
            buf[12] = (byte) 0x80;
        }
        buf[14] = cmdLen;
        // cmd must hold at least cmdLen bytes, and the block region after byte 15 holds at most
        // 16.
        System.arraycopy(cmd, 0, buf, 15, cmdLen);      //import CBB command block
        int ret = usbConnection.bulkTransfer(outEndPoint, buf, 31, 300);
        if (ret != 31) {
            // Reset recovery order: mass storage reset first, then clear both endpoint halts.
            reset();
            clearHalt(outEndPoint.getAddress());
            clearHalt(inEndPoint.getAddress());
            return CODE_ERROR_CONNECTION;
        }
        return CODE_SUCCESS;
    }

    /*
     * CSW(Command Status Wrapper) USB接收状态包
     *
     **/
    protected int receiveCsw() {
        byte[] buf = new byte[13];
        // CSW: 13 bytes. Only the signature and the status byte are checked.
        int ret = usbConnection.bulkTransfer(inEndPoint, buf, 13, 1000);
        if (ret != 13) {//掉电丢包
            // A stalled IN endpoint is cleared and the CSW read retried exactly once.
            clearHalt(inEndPoint.getAddress());
            ret = usbConnection.bulkTransfer(inEndPoint, buf, 13, 1000);
            if (ret != 13) {
                reset();
                clearHalt(inEndPoint.getAddress());
                clearHalt(outEndPoint.getAddress());
                return CODE_ERROR_CONNECTION;
            }
        }
        if (!(new String(buf, 0, 4).equals(CSW_HEAD))) {
            reset();
            clearHalt(inEndPoint.getAddress());
            clearHalt(outEndPoint.getAddress());
            return CODE_ERROR_CSW;
        }
        // Status 1 is a command failure that needs no reset. Status 2 is a phase error, which
        // needs full reset recovery.
        if (buf[12] == 1) return CODE_ERROR_SCSI_FAIL;
        if (buf[12] == 2) {
            reset();
            clearHalt(inEndPoint.getAddress());
            clearHalt(outEndPoint.getAddress());
            return CODE_ERROR_SCSI_ERROR;
        }
        return CODE_SUCCESS;
    }

    protected final void reset() {
        // Bulk-Only Mass Storage Reset 类请求
        usbConnection.controlTransfer(0x21, 0xFF, 0000, 0, null, 0, 1000);
    }

    protected final void clearHalt(int ep) {
        //清除指定的usb端点
        usbConnection.controlTransfer(0x02, 1, 0x0000, ep, null, 0, 1000);//清除指定的usb端点
    }

}
