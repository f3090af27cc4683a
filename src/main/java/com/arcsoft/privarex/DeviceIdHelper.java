/*
 * Returns the device UUID as a string; DeviceUuidFactory works it out once per process and keeps
 * it.
 */
package com.arcsoft.privarex;

import android.content.Context;

public class DeviceIdHelper {

    private static String cachedDeviceId = null;
    public static String getDeviceId(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }
}
