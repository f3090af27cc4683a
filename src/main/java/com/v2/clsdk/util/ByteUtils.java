/*
 * Converts raw byte buffers into numbers and strings: one reads a big-endian unsigned 32-bit
 * value, the other a zero-terminated string in a chosen charset.
 */
package com.v2.clsdk.util;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.SdkException;

public class ByteUtils
{
    /**
     * Reads the first four bytes big-endian as an unsigned 32-bit value and ignores the rest. The
     * long cast on the top byte keeps it positive, e.g. {0x01,0x00,0x00,0xFF} gives 16777471 and
     * {0xFF,0,0,0} gives 4278190080.
     */
    public static final long bytesToLong(byte[] buffer) throws SdkException
    {
        if (buffer.length < 4)
        {
            throw new SdkException("Byte array too short!");
        }
        return ((long) (buffer[0] & 0xff) << 24)
                + ((buffer[1] & 0xff) << 16)
                + ((buffer[2] & 0xff) << 8)
                + (buffer[3] & 0xff);
    }

    public static String byteArrayToString(byte[] bytes, int offset, int length)
    {
        return ByteUtils.byteArrayToString(bytes, offset, length, "UTF-8");
    }

    /**
     * Decodes a C-style string. A negative length means read to the end of the array, and an end
     * beyond the array is clipped to its length. Returns null when the first byte is zero at
     * offset 0 or when decoding throws, e.g. for an unknown charset name.
     */
    public static String byteArrayToString(byte[] bytes, int offset, int length, String ecs)
    {
        int end;
        int start;

        if (offset < 0)
        {
            start = 0;
        }
        else
        {
            start = offset;
        }

        String str = null;

        try
        {
            if (length < 0)
            {
                end = bytes.length;
            }
            else
            {
                end = length + offset;

                if (end > bytes.length)
                {
                    end = bytes.length;
                }
            }

            // Stop at the first zero byte
            while ((start < end) && (bytes[start] != 0))
            {
                ++start;
            }

            if (start > 0)
            {
                // Example: bytes "AB\0C" with offset 0 and length -1 give end 4, the scan stops at
                // index 2, and the result is "AB".
                str = new String(bytes, offset, start - offset, ecs);
            }
        }
        catch (Exception e)
        {
            ClSdkLog.logException("ByteUtils", e, "ByteUtils byteArrayToString error");
        }

        return str;
    }
}
