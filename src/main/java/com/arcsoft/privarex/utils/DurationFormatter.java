/*
 * Formats a duration in seconds as two-digit total minutes and seconds. It returns the localized
 * unknown text for negative input. One static buffer and formatter are reused on every call, so
 * calls must not overlap across threads.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;

import java.util.Formatter;
import java.util.Locale;

import tosee.tocoding.com.en.R;

public class DurationFormatter {
	
    private static final String TAG = "aa";
    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];
	
    public static String formatDuration(Context context, long time) {
    	long duration = time;
        if (duration < 0) {
            return context.getResources().getString(R.string.common_prompt_unknown);
        }
        // Emptied first because the Formatter appends to this builder.
        builder.setLength(0);
        formatArgs[0] = duration / 3600;
        formatArgs[1] = duration / 60;
        formatArgs[2] = (duration / 60) % 60;
        formatArgs[3] = duration;
        formatArgs[4] = duration % 60;

        // Only arguments 2 and 5 are printed, and minutes are not wrapped into hours. For example,
        // 3725 gives total minutes 62 and remainder 5, so the result is "62:05".
        return formatter.format("%2$02d:%5$02d", formatArgs).toString();
    }
}
