/*
 * Produces the lowercase 32-character hex MD5 of a string's bytes in the platform default charset;
 * getMd5 turns a null source into "".
 */
package com.v2.clsdk.core.util;

import com.v2.clsdk.core.ClSdkLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static final String getMd5(String source) {
        String result = toMd5Hex(source);
        if (result != null) {
            return result;
        } else {
            return "";
        }
    }

    private static String toMd5Hex(String source) {
        if (source == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(source.getBytes());
            byte[] b = md5.digest();
            // The & 0xFF turns a signed byte into 0 to 255, and the loop pads to two digits; for
            // example 0x0A becomes "a" and then "0a".
            for (int aB : b) {
                String str = Integer.toHexString(aB & 0xFF);
                while (str.length() < 2) {
                    str = "0" + str;
                }
                buf.append(str);
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the buffer is still empty, so the result is "".
            ClSdkLog.logException("MD5Utils", e, "NoSuchAlgorithmException");
        }
        return buf.toString();
    }
}
