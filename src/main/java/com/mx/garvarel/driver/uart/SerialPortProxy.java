/*
 * Wraps a serial port as a byte stream with a background reader. open builds the port, takes its
 * input and output streams, and starts a ReadThread that pushes each chunk it reads to the
 * registered ReadCallBack. Writes go straight to the output stream on the caller's thread. The
 * callback can be set before or after open, because the proxy keeps it and hands it to the current
 * thread either way. close shuts both streams, interrupts the reader and closes the port.
 */
package com.mx.garvarel.driver.uart;

import com.mx.garvarel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPortProxy {
    private static final String TAG = "Mx-SerialPortProxy";
    private SerialPort serialPort;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private ReadCallBack readCallBack;
    private ReadThread readThread;

    /**
     * Returns 0 on success, or -1 if the port cannot be constructed, in which case no thread is
     * started. bufferSize sets the largest chunk that one callback receives.
     */
    public int open(String port, int baudrate, int bufferSize) {
        try {
            serialPort = new SerialPort(new File(port), baudrate, 0);
        } catch (Exception e) {
            return -1;
        }
        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();
        readThread = new ReadThread(inputStream, bufferSize);
        if (readCallBack != null) {
            readThread.setReadCallBack(readCallBack);
        }
        readThread.start();
        return 0;
    }

    /**
     * Needs a prior successful open, because it dereferences serialPort. The outcome is only
     * logged.
     */
    public void updateBaudrate(int baudrate) {
        boolean result = serialPort.setBaudrate(baudrate);
        LogUtils.i(TAG, "updateBaudrate: " + baudrate + " Result :" + result);
    }

    public boolean isOpened() {
        return inputStream != null && outputStream != null;
    }

    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            // close errors are ignored; the port is released below
        } finally {
            if (readThread != null) {
                readThread.interrupt();
            }
            if (serialPort != null) {
                serialPort.close();
            }
        }
    }

    public void setReadCallBack(ReadCallBack readCallBack) {
        this.readCallBack = readCallBack;
        if (readThread != null) {
            readThread.setReadCallBack(readCallBack);
        }
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        if (outputStream == null) {
            throw new IOException("outputStream == null ");
        }
        outputStream.write(data, offset, length);
    }

    class ReadThread extends Thread {
        private FileInputStream inputStream;
        private ReadCallBack readCallBack;
        private int bufferSize;

        ReadThread(FileInputStream inputStream, int bufferSize) {
            this.inputStream = inputStream;
            this.bufferSize = bufferSize;
        }

        void setReadCallBack(ReadCallBack readCallBack) {
            this.readCallBack = readCallBack;
        }

        @Override
        public void run() {
            super.run();
            LogUtils.v(TAG, "ReadThread Start ," + hashCode());
            try {
                int size;
                byte[] buffer = new byte[bufferSize];
                // The same buffer is reused for every read, so a callback must copy the first size
                // bytes before it returns. The loop stops on interrupt, on end of stream (-1), or
                // on an exception such as a read from a closed stream.
                while (!isInterrupted() && (size = inputStream.read(buffer)) != -1) {
                    if (readCallBack != null) {
                        readCallBack.onReadBytes(buffer, size);
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "ReadThread Error", e);
            }
            LogUtils.v(TAG, "ReadThread End , " + hashCode());
        }
    }

    public interface ReadCallBack {
        void onReadBytes(byte[] bytes, int size);
    }
}
