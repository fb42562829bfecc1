/*
 * Static helpers that read and write 16- and 32-bit values in a chosen byte order and add up
 * unsigned bytes.
 */
package com.mx.garvarel.utils;

/**
 * Byte order helpers. "High" means big-endian, high byte first; the others are little-endian.
 */
public class BytesUtils {

    private BytesUtils() { }

    public static short bytes2Short(byte[] bytes, int offset) {
        // Bytes {0x34, 0x12} give 0x1234. Masking with 0xFF stops a negative byte from
        // sign-extending over the high bits.
        return (short) ((bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8);
    }

    public static short bytes2ShortHigh(byte[] bytes) {
        return bytes2ShortHigh(bytes, 0);
    }

    public static short bytes2ShortHigh(byte[] bytes, int offset) {
        // Bytes {0x12, 0x34} give 0x1234, the reverse of bytes2Short.
        return (short) ((bytes[offset] & 0xFF) << 8 | (bytes[offset + 1] & 0xFF));
    }

    public static byte[] short2BytesHigh(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] int2BytesHigh(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** The sum of length unsigned bytes from offset. */
    public static int sum(byte[] bytes, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            // The mask counts the byte 0xFF as 255, not -1.
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }
}
