package com.mx.garvarel.utils;

public class HexStringUtils {

    private HexStringUtils() { }

    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? "null" : bytesToHexString(bytes, bytes.length);
    }

    /** The first length bytes (at most all of them) as space-separated hex pairs. */
    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < Math.min(length, bytes.length); i++) {
            hex.append(String.format("%02X ", bytes[i]));
        }
        return hex.toString().trim();
    }

    /** The value in hex, padded with zeros to at least digits digits. */
    public static String toString(int value, int digits) {
        return String.format("%0" + digits + "X", value);
    }
}
