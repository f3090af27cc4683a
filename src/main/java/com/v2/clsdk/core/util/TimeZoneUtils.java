/*
 * Reads the JVM default time zone into a TimeZoneInfo, and returns the first space-separated word
 * of a string.
 */
package com.v2.clsdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;

import java.util.TimeZone;

public class TimeZoneUtils {
    public static TimeZoneInfo getTimeZoneSetting() {
        TimeZoneInfo tzInfo = new TimeZoneInfo();
        try {
            // The raw offset is in milliseconds and leaves out daylight saving, for example UTC+8
            // gives 28800000; on failure the fields keep their defaults of 0 and null.
            tzInfo.rawOffset = TimeZone.getDefault().getRawOffset();
            tzInfo.zoneId = TimeZone.getDefault().getID();
        } catch (Exception e) {
            ClSdkLog.logException("TimeZoneUtils", e, "getTimeZoneSetting");
        }
        return tzInfo;
    }

    /**
     * "Home Wifi 5G" gives "Home"; a leading space gives "" because split yields an empty first
     * element, and null or empty input gives "".
     */
    public static String getFirstWord(Context context, String valueString) {
        if (!TextUtils.isEmpty(valueString)) {
            String[] ssids = valueString.split(" ");
            if (ssids != null && ssids.length > 0) {
                return ssids[0];
            }
        }
        return "";
    }
}
