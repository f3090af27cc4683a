/*
 * Turns byte counts and ratios into short display strings, dividing by 1024 per unit and rounding
 * percentages.
 */
package com.arcsoft.common;

import java.util.Locale;

/**
 * Byte counts and shares in the short form the screens show them: "1.5 MB", "42%".
 */
public class SizeFormatter {

    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Example: 1536 bytes gives 1.5 KB. Counts from 1024 TB upward stay in TB, because the
        // loop stops at the last unit.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Below 1024 the exact whole count is shown, with no decimal. Locale.US keeps the decimal
        // point a dot.
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static String formatPercent(long part, long total) {
        // A zero or negative total gives 0% instead of dividing. Example: 1 of 3 gives 33%.
        return total <= 0 ? "0%" : Math.round(part * 100.0 / total) + "%";
    }
}
