/*
 * Holds three global boolean switches, all false until a caller sets them.
 */
package com.v2.clsdk.core;

public class LogFlags {
    public static boolean enabledFirst;
    public static boolean enabledSecond;
    public static boolean enabledThird;

    public LogFlags() {
    }
}
