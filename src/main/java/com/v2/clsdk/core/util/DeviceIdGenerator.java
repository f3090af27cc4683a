/*
 * Derives a UUID from the phone's ANDROID_ID, falling back to a random one when that setting is
 * null or empty.
 */
package com.v2.clsdk.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Makes the installation id that InstallationId stores when no saved id exists.
 */
public class DeviceIdGenerator {

    private final Context context;

    public DeviceIdGenerator(Context context) {
        this.context = context;
    }

    /**
     * A name-based UUID of the phone's ANDROID_ID, so the same phone gets the same id again; a
     * random UUID when there is no ANDROID_ID.
     */
    public UUID generate() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(androidId)) {
            // A new value on every call, so this id stays stable only if the caller saves it.
            return UUID.randomUUID();
        }
        // nameUUIDFromBytes gives a version 3, MD5-based UUID. The same ANDROID_ID therefore
        // always maps to the same UUID.
        return UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
    }
}
