/*
 * Tests whether user text has any non-whitespace content.
 */
package com.arcsoft.util;

/**
 * String checks for user input.
 */
public class StringUtils {

    /**
     * True for null, empty or whitespace-only text, so "  " counts as blank.
     */
    public static boolean isBlank(String text) {
        // trim strips only characters up to U+0020, so other Unicode spaces count as content.
        return text == null || text.trim().isEmpty();
    }
}
