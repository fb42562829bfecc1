/*
 * Opens the first attached USB device that matches one of its vendor and product id pairs. Off the
 * main thread it blocks until the permission request is answered. It claims interface 0, uses
 * endpoints 0 and 1 for bulk reads and writes, and returns the connection's file descriptor. A
 * receiver registered on open wakes the waiting opener when a permission answer arrives, closes
 * the connection when the opened device detaches, and reopens it when that device attaches again.
 * close(0) forgets the device and the receiver, while other flags drop only the connection.
 */
package com.mx.garvarel.driver.msc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;

import com.mx.garvarel.driver.MxFingerDriver;
import com.mx.garvarel.utils.LogUtils;

import java.util.HashMap;

/**
 * usb通信
 */
public class MxUsbDriver implements MxFingerDriver {

    private static final String TAG = "MxUsbDriver";
    /**
     * The PendingIntent and the receiver's filter both use this action, so the permission answer
     * reaches mUsbReceiver only while the two match.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    public static final int CODE_NO_PERMISSION = -1000;
    public static final int CODE_SUCCESS = 0;
    /**
     * Only this code makes open(int) try the next pair; any other result ends the search.
     */
    public static final int CODE_NO_DEVICE = -100;
    public static class VidPid {
        int pid;
        int vid;
        public VidPid(int vid, int pid) {
            this.pid = pid;
            this.vid = vid;
        }
    }


    protected Context context;
    //usb操作
    protected UsbDevice usbDevice;
    protected UsbInterface usbInterface;
    protected UsbDeviceConnection usbConnection;
    protected UsbEndpoint inEndPoint;
    protected UsbEndpoint outEndPoint;

    /**
     * Pairs are tried in array order, and the first one whose result is not CODE_NO_DEVICE wins.
     */
    private VidPid[] vidPids;


    /**
     * Calling with no pairs gives an empty array, not null. open then finds nothing and returns
     * CODE_NO_DEVICE.
     */
    public MxUsbDriver(Context context, VidPid... vids) {
        this.context = context;
        this.vidPids = vids;
        if (vids == null)
            throw new NullPointerException("please provide pid and vid !");

    }

    public MxUsbDriver(Context context, int vid, int pid) {
        this(context, new VidPid(vid, pid));
    }


    /****************************************************************************
     * 打开关闭
     *****************************************************************************/

    @Override
    public synchronized int open(int flag) {
        if (context == null) throw new NullPointerException("context is null !");
        // Returns 0 when already open, not the file descriptor from the first open.
        if (isOpen()) return 0;

        // The receiver is registered before the search so that a permission answer requested
        // during the search can be delivered.
        regUsbMonitor();

        // Starting at CODE_NO_DEVICE makes an empty pair list report no device.
        int fd = CODE_NO_DEVICE;
        for (VidPid vidPid : vidPids) {
            fd = open(vidPid.vid, vidPid.pid);
            // A permission failure (-1000) or an openDevice failure (-1) on one pair stops the
            // search there too.
            if (fd != CODE_NO_DEVICE) {
                break;
            }
        }
        return fd;
    }


    @Override
    public synchronized int close(int flag) {
        // flag 0 also clears usbDevice and unregisters the receiver, so a later attach no longer
        // reopens anything. A nonzero flag keeps both, so the ATTACHED branch can reconnect.
        LogUtils.v(TAG, "close flag[%s]", flag);
        //flag==0；释放Usb
        if (flag == 0) {
            usbDevice = null;
            unRegUsbMonitor();
        }
        if (usbConnection != null) {
            // The interface is released before the connection closes, and the connection is then
            // nulled, which makes isOpen false.
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            usbConnection = null;
        }
        return 0;
    }

    @Override
    public boolean isOpen() {
        // Openness depends only on the connection, so a detach, which nulls it through close(1),
        // also reads as closed.
        return usbConnection != null;
    }


    @Override
    public synchronized int write(byte[] buf, int offset, int len, long timeout) {
        if (!isOpen()) return -1;
        // Returns -1 when closed; otherwise it returns what bulkTransfer returns, a byte count or
        // a negative error.
        return usbConnection.bulkTransfer(outEndPoint, buf, offset, len, (int) timeout);
    }

    @Override
    public synchronized int read(byte[] buf, int offset, int len, long timeout) {
        if (!isOpen()) return -1;
        return usbConnection.bulkTransfer(inEndPoint, buf, offset, len, (int) timeout);
    }


    /****************************************************************************
     * 基础函数
     *****************************************************************************/

    private final Object permissionLock = new Object();


    /**
     * Scans the current device list and acts on the first device matching vid and pid. It returns
     * a file descriptor, -1 if openDevice fails, CODE_NO_PERMISSION, or CODE_NO_DEVICE.
     */
    private synchronized int open(int vid, int pid) {
        LogUtils.v(TAG, "open vid[%s],pid[%s]", Integer.toHexString(vid), Integer.toHexString(pid));

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
        for (String key : deviceHashMap.keySet()) {
            UsbDevice device = deviceHashMap.get(key);
            if (vid == device.getVendorId() && pid == device.getProductId()) {

                if (!usbManager.hasPermission(device)) {
                    PendingIntent pi;
                    // Android 12 and later reject a PendingIntent without an explicit mutability
                    // flag. It must be mutable so that the system can add the device and the
                    // grant, and a mutable one must name this app's package.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pi = PendingIntent.getBroadcast(context,
                                0,
                                new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                                PendingIntent.FLAG_MUTABLE);
                    } else {
                        pi = PendingIntent.getBroadcast(context,
                                0,
                                new Intent(ACTION_USB_PERMISSION),
                                0);
                    }
                    usbManager.requestPermission(device, pi);
                    LogUtils.v(TAG, "wait permission");
                    // On the main thread it does not wait, because a receiver registered without a
                    // handler is run on that same thread. The call then returns CODE_NO_PERMISSION
                    // unless permission is already held.
                    if (!isMainThread()) {
                        // 发送请求后立即阻塞，等待权限广播唤醒
                        synchronized (permissionLock) {
                            try {
                                // The wait ends on the receiver's notify or after 8000 ms,
                                // whichever comes first.
                                permissionLock.wait(8000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // The interrupt is kept for the caller; the check below still answers.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    // This check decides the outcome whether the user granted, denied or never
                    // answered.
                    if (!usbManager.hasPermission(device)) {
                        return CODE_NO_PERMISSION;
                    }
                }

                // The device and endpoints are stored before openDevice, so they stay set even
                // when that call returns null.
                usbDevice = device;
                //初始化usb信息usbDevice/usbInterface/inEndPoint/outEndPoint
                usbInterface = usbDevice.getInterface(0);
                // Endpoint 0 is taken as the bulk IN endpoint and endpoint 1 as OUT, which depends
                // on the device's interface layout.
                inEndPoint = usbInterface.getEndpoint(0);
                outEndPoint = usbInterface.getEndpoint(1);

                usbConnection = usbManager.openDevice(usbDevice);
                if (usbConnection == null) {
                    //打开usb设备失败
                    return -1;
                }
                // With force set to true, a kernel driver bound to the interface is detached so
                // that this app can claim it.
                usbConnection.claimInterface(usbInterface, true);
                int fd = usbConnection.getFileDescriptor();
                LogUtils.v(TAG, "open vid[0x%x],pid[0x%x] success , fd = %d", device.getVendorId(), device.getProductId(), fd);
                return fd;
            }
        }
        //未找到usb设备
        return CODE_NO_DEVICE;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Drops the receiver when close(0) was never called before the driver is collected.
        unRegUsbMonitor();
    }

    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private volatile boolean reged = false;

    private void regUsbMonitor() {
        if (context != null && !reged) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Attach and detach events share the receiver with permission answers.
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // From Android 14 a receiver of this app's own action must say whether it is exported;
            // the flag exists from Android 13.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mUsbReceiver, filter);
            }
            reged = true;
        }
    }

    private void unRegUsbMonitor() {
        if (context != null && reged) {
            context.unregisterReceiver(mUsbReceiver);
            reged = false;
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //USB权限监听
            if (ACTION_USB_PERMISSION.equals(action)) {
                // This locks the receiver object, not the driver, so it does not exclude the
                // driver's synchronized methods.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        //permission granted for device
                        LogUtils.v(TAG, "Permission granted : vid[0x%x],pid[0x%x] ", device.getVendorId(), device.getProductId());
                    } else {
                        // User has denied permission for device
                        LogUtils.v(TAG, "Permission denied : vid[0x%x],pid[0x%x]", device.getVendorId(), device.getProductId());
                    }
                    synchronized (permissionLock) {
                        // Wakes one thread waiting in open after its permission request.
                        permissionLock.notify();
                    }
                }
            }
            //指纹仪拔出监听
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                //USB线释放->Usb释放
                if (device != null && device.equals(usbDevice)) {
                    LogUtils.v(TAG, "Device detached: vid[0x%x],pid[0x%x] \r\n Connection close .", device.getVendorId(), device.getProductId());
                    close(1); //flag>0 时只关闭连接，保留usbDevice和监听
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // usbDevice is still set only after close(1), so the device is reopened after a
                // detach but not after close(0).
                if (device != null && device.equals(usbDevice)) {
                    LogUtils.v(TAG, "Device detached: vid[0x%x],pid[0x%x] \r\n Connection close .", device.getVendorId(), device.getProductId());
                    open(device.getVendorId(), device.getProductId());
                }
            }

        }
    };

    private boolean isMainThread() {
        // A thread without a Looper gets null here, which differs from the main Looper, so it
        // counts as a worker thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
