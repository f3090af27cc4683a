package com.arcsoft.privarex.utils;

/**
 * Push settings held for the whole process.
 */
public class PushSettings {
    /**
     * Whether push messages come through the Getui channel; the stored choice is "GETUI_PUSH" of
     * the "GeneralInfo" preferences.
     */
    public static boolean isGetuiPush;
}
