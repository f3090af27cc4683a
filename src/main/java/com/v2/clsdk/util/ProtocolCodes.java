/*
 * Holds static predicates that classify integer protocol codes.
 */
package com.v2.clsdk.util;

public class ProtocolCodes
{
    public static boolean isOddUnsignedShort(int code)
    {
        // Holds only when bit 0 is set and no bit above 15 is set, i.e. for odd values from 1 to
        // 65535. 3 gives true, while 0x10001 and negative numbers give false.
        return (code | 0xFFFE) == 0xFFFF;
    }

    public static boolean isKnownMessageType(int messageType)
    {
        return messageType == 0x05
                 || messageType == 24
                 || messageType == 7
                 || messageType == 11
                 || messageType == 12
                 || messageType == 82
                 || messageType == 81
                 || messageType == 153;
    }

    public static boolean isCommandCode(int commandCode)
    {
        return commandCode == 152;
    }
}
