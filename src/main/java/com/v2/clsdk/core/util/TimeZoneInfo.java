/*
 * Holds a time zone ID and its raw offset from UTC, which TimeZoneUtils fills in milliseconds.
 */
package com.v2.clsdk.core.util;

public class TimeZoneInfo {

    /**
     * 时区ID
     */
    public String zoneId;

    /**
     * 距离0点的时差
     */
    public int rawOffset;
}
