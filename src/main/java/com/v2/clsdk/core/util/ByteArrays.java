/*
 * Converts between big-endian byte arrays and Java numbers. It reads only the leading 4 or 8 bytes
 * and throws SdkException when the array is shorter than that.
 */
package com.v2.clsdk.core.util;

public class ByteArrays {
    public static final long bytesToUnsignedInt(byte[] bytes) throws SdkException {
        if (bytes.length < 4) {
            throw new SdkException("Byte array too short!");
        } else {
            // The result is a long, so a high first byte cannot make it negative: {0xFF,0,0,1}
            // gives 4278190081. Bytes after index 3 are ignored.
            long value = ((long)(bytes[0] & 255) << 24) + (long)((bytes[1] & 255) << 16) + (long)((bytes[2] & 255) << 8) + (long)(bytes[3] & 255);
            return value;
        }
    }

    public static final byte[] intToBytes(int value) throws SdkException {
        byte[] bytes = new byte[4];
        double v = (double)value;
        if (v <= Math.pow(2.0D, 63.0D) && v >= -Math.pow(2.0D, 63.0D)) {
            // Most significant byte first: 258 becomes {0,0,1,2}.
            bytes[0] = (byte)(value >>> 24 & 255);
            bytes[1] = (byte)(value >>> 16 & 255);
            bytes[2] = (byte)(value >>> 8 & 255);
            bytes[3] = (byte)(value & 255);
            return bytes;
        } else {
            throw new SdkException("Integer value " + value + " is larger than 2^63");
        }
    }

    public static final long bytesToLong(byte[] bytes) throws SdkException {
        if (bytes.length < 8) {
            throw new SdkException("Byte array too short!");
        } else {
            // Eight bytes, most significant first. A first byte of 0x80 or more gives a negative
            // long, and {0,0,0,0,0,0,1,0} gives 256.
            long value = ((long)(bytes[0] & 255) << 56) + ((long)(bytes[1] & 255) << 48) + ((long)(bytes[2] & 255) << 40) + ((long)(bytes[3] & 255) << 32) + ((long)(bytes[4] & 255) << 24) + (long)((bytes[5] & 255) << 16) + (long)((bytes[6] & 255) << 8) + (long)(bytes[7] & 255);
            return value;
        }
    }
}
