/*
 * Tells whether the device model is "MI 6", ignoring case.
 */
package com.arcsoft.privarex.utils;

import android.os.Build;

public class DeviceModelUtils
{
    public static boolean enabled = true;

    public static boolean isMi6Device()
    {
        return "MI 6".equalsIgnoreCase(Build.MODEL);
    }
}
