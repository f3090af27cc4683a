/*
 * Turns bytes into lowercase hexadecimal text, two characters per byte; an empty array gives an
 * empty string.
 */
package com.v2.clsdk.core.util;

public class HexUtils {
    private static String cipherKey = "KEY_PLACEHOLDER";
    private static String cipherAlgorithm = "DES";

    public HexUtils() {
    }

    public static String toHex(byte[] buf) {
        int len = buf.length;
        StringBuffer retStringBuf = new StringBuffer(len * 2);

        for(int indx = 0; indx < len; ++indx) {
            int intVal;
            // Adding 256 maps a signed byte into 0..255: -1 becomes 255, written as "ff".
            for(intVal = buf[indx]; intVal < 0; intVal += 256) {
                ;
            }

            // Pads single-digit values, so 10 becomes "0a" rather than "a".
            if (intVal < 16) {
                retStringBuf.append("0");
            }

            retStringBuf.append(Integer.toString(intVal, 16));
        }

        return retStringBuf.toString();
    }
}
