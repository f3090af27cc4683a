/*
 * Builds one device UUID per process and keeps it in a static field that every instance shares.
 * The first constructor call fills it from the first source that works: an ID already saved in the
 * private "device_id.xml" preferences, then a name-based UUID from ANDROID_ID, then one from the
 * telephony device ID, and last a random UUID. Any newly made value is saved back, so later
 * launches read it from preferences. Later constructions skip all of this, and getDeviceUuid
 * returns the shared value.
 */
package com.arcsoft.privarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUuidFactory {

    private static volatile UUID uuid = null;

    public DeviceUuidFactory(Context context) {

        // Double-checked locking: the outer check avoids the lock once the value is set, and the
        // inner check stops two racing threads from both generating one. The volatile field makes
        // the write visible to other threads.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {

                if (uuid == null) {
                    final String PREFS_DEVICE_ID = "device_id";

                    final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);

                    try {
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);
                        if (id != null) {
                            Logger.info("DeviceUuidFactory", String.format("read from sp: %s", id));
                            uuid = UUID.fromString(id);
                        } else {
                            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // A null ANDROID_ID also passes this check, then throws at getBytes,
                            // and the catch block turns that into a random UUID.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                Logger.info("DeviceUuidFactory", String.format("use androidId: %s", androidId));
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                if (deviceId != null) {
                                    Logger.info("DeviceUuidFactory", String.format("use deviceId: %s", deviceId));
                                    uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                                } else {
                                    Logger.info("DeviceUuidFactory", "use random uuid");
                                    uuid = UUID.randomUUID();
                                }
                            }

                            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                        }
                    } catch (Exception e) {
                        // Any exception lands here, including a malformed stored string in
                        // UUID.fromString. The random UUID is stored too, so the next launch reads
                        // it back.
                        Logger.info("DeviceUuidFactory", String.format("get exception: %s, use random uuid", e.getMessage()));
                        uuid = UUID.randomUUID();
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

}
