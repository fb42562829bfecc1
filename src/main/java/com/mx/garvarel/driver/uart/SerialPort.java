package com.mx.garvarel.driver.uart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial device node opened for reading and writing. Its line speed is set by the system's
 * serial driver; without one here, setBaudrate reports false.
 */
public class SerialPort {

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        if (!device.exists() || !device.canRead() || !device.canWrite()) {
            throw new FileNotFoundException("Cannot open serial port " + device);
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public FileInputStream getInputStream() {
        return inputStream;
    }

    public FileOutputStream getOutputStream() {
        return outputStream;
    }

    public boolean setBaudrate(int baudrate) {
        return false;
    }

    public void close() {
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            // the port is released either way
        }
    }
}
