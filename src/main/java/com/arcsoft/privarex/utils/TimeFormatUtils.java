/*
 * Formats times into text. formatDateWithZone and formatFileName use a clock style shared across
 * the process; the other helpers use the phone's zone. applyClockStyleAndName overwrites all three
 * style fields together, and the two formatters read them on every call. The last style applied
 * anywhere in the process therefore applies to every later call.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts of the app. The clock style (the camera's time zone, its display name and
 * the 12/24-hour choice) is applied by the player and the settings page and used by
 * formatDateWithZone and formatFileName; before that the phone's zone and its system setting are
 * used.
 */
public class TimeFormatUtils {
    /**
     * Holds the phone's zone as it was when the class was loaded. A later change of the phone's
     * zone is picked up only when a style is applied with a null zone.
     */
    private static TimeZone clockZone = TimeZone.getDefault();
    /**
     * Null or empty means the formatted GMT offset is shown instead of a name.
     */
    private static String clockZoneName;
    /**
     * Null until a clock style is applied; then the system 12/24-hour setting is used.
     */
    private static Boolean clock24Hour;

    public static void applyClockStyle(TimeZone timeZone, boolean is24Hour) {
        applyClockStyleAndName(timeZone, null, is24Hour);
    }

    public static void applyClockStyleAndName(TimeZone timeZone, String zoneName, boolean is24Hour) {
        // A null zone falls back to the phone's current zone, so the formatters never get a null
        // zone.
        clockZone = timeZone != null ? timeZone : TimeZone.getDefault();
        clockZoneName = zoneName;
        clock24Hour = is24Hour;
    }

    /**
     * e.g. "2024-01-01 13:05:00 GMT+8:00" or "2024-01-01 01:05:00 PM (zone name)", in the applied
     * zone.
     */
    public static String formatDateWithZone(Context context, long time) {
        boolean is24Hour = clock24Hour != null ? clock24Hour : DateFormat.is24HourFormat(context);
        SimpleDateFormat format = new SimpleDateFormat(is24Hour ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd hh:mm:ss a",
                Locale.getDefault());
        format.setTimeZone(clockZone);
        // An empty name counts as no name, the same as null.
        String zone = TextUtils.isEmpty(clockZoneName) ? TimeZoneUtils.formatGmtOffset(clockZone) : clockZoneName;
        return format.format(new Date(time)) + " " + zone;
    }

    /**
     * Name of a saved clip (without extension) from its start time in the applied zone, in the
     * same "yyyy-MM-dd HHmmss" form as a record's default label; it holds no ':' or '/'.
     */
    public static String formatFileName(Context context, long time) {
        // Always uses the 24-hour HH and ignores clock24Hour, so a name never carries an AM/PM
        // marker.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
        format.setTimeZone(clockZone);
        return format.format(new Date(time));
    }

    /**
     * "yyyy/MM/dd HH:mm:ss" in the phone's zone, for logs.
     */
    public static String formatSlashDateTime(long time) {
        // Uses the phone's zone, not the applied clock zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * The last millisecond (23:59:59.999) of time's day in the phone's zone.
     */
    public static Long getEndOfDayMillis(long time) {
        // The fields are set rather than an offset added, so the result is 23:59:59.999 local time
        // even on a day when the clocks change.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight of time's day in timeZone.
     */
    public static long getStartOfDayMillisInZone(long time, TimeZone timeZone) {
        // Building the Calendar in timeZone makes the cut to midnight happen in that zone. For
        // example, an instant at 01:00 in UTC+8 gives that zone's midnight, which is 16:00 UTC on
        // the previous day.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
