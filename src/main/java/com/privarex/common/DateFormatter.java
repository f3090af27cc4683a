/*
 * Caches one formatter per pattern in a static map, so each pattern's SimpleDateFormat is built
 * once, with the default locale at that moment. Both public methods lock the class, and that lock
 * also guards the map.
 */
package com.privarex.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * One shared SimpleDateFormat per pattern. setTimeZone changes the zone of that pattern's
 * formatter for every later format call with the same pattern; without it the phone's zone is
 * used.
 */
public class DateFormatter {
    private static final Map<String, SimpleDateFormat> formats = new HashMap<String, SimpleDateFormat>();

    /**
     * Not synchronized itself: only the two class-locked methods call it, which keeps the HashMap
     * and the shared, non-thread-safe SimpleDateFormat to one thread at a time.
     */
    private static SimpleDateFormat get(String pattern) {
        SimpleDateFormat format = formats.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            formats.put(pattern, format);
        }
        return format;
    }

    /**
     * @param timeZone a zone id or a "GMT+08:00" style offset; an unknown one gives GMT
     */
    public static synchronized void setTimeZone(String timeZone, String pattern) {
        get(pattern).setTimeZone(TimeZone.getTimeZone(timeZone));
    }

    public static synchronized String format(Date date, String pattern) {
        return get(pattern).format(date);
    }
}
