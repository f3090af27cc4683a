/*
 * Supplies device details for requests: a device id that is cached for the process, a readable
 * model name, a millisecond timestamp and a JSON summary of Build fields. The id comes from
 * InstallationId's MAC-style string. getDeviceId strips its colons and lowercases it, and
 * getPrefixedDeviceId then adds the "ANDRC_" prefix.
 */
package com.v2.clsdk.core.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceInfo
 */
public class DeviceInfo {
    /**
     * Stays null until a non-empty address is obtained, so a failed lookup is retried on the next
     * call.
     */
    private static String cachedDeviceId;

    public DeviceInfo() {
    }

    public static synchronized String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        } else {
            String mac = InstallationId.getMacAddress(context);
            if (!TextUtils.isEmpty(mac)) {
                // Example: "01:23:45:67:89:ab" becomes "0123456789ab".
                cachedDeviceId = mac.replace(":", "");
                cachedDeviceId = cachedDeviceId.toLowerCase();
            }

            return cachedDeviceId;
        }
    }

    public static String getPrefixedDeviceId(Context context) {
        String deviceId = getDeviceId(context);
        // Returns null, not an empty string, when no id is available.
        return !TextUtils.isEmpty(deviceId) ? "ANDRC_" + deviceId : null;
    }

    public static String getTimestamp() {
        // Milliseconds since the epoch, as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Example: manufacturer "abc" with model "x1" gives
        // "Abc x1", while model "abc x1" gives "Abc X1".
        return model.startsWith(manufacturer) ? capitalizeWords(model) : capitalizeWords(manufacturer) + " " + model;
    }

    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        } else {
            char[] chars = s.toCharArray();
            boolean capitalizeNext = true;
            // Only the first letter of each whitespace-separated word is upper-cased, and every
            // other character is kept as it is. A non-letter does not use up the pending capital,
            // so "1abc def" becomes "1Abc Def".
            String phrase = "";

            for (char c : chars) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase = phrase + Character.toUpperCase(c);
                    capitalizeNext = false;
                } else {
                    if (Character.isWhitespace(c)) {
                        capitalizeNext = true;
                    }

                    phrase = phrase + c;
                }
            }

            return phrase;
        }
    }

    public static String getBuildInfoJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // putOpt skips null values, so a missing Build field is simply left out of the JSON.
            jsonObject.putOpt("Board", Build.BOARD);
            jsonObject.putOpt("Brand", Build.BRAND);
            jsonObject.putOpt("Product", Build.PRODUCT);
            jsonObject.putOpt("Hardware", Build.HARDWARE);
            jsonObject.putOpt("Manufacturer", Build.MANUFACTURER);
            jsonObject.putOpt("Release", Build.VERSION.RELEASE);
            jsonObject.putOpt("SDK", Build.VERSION.SDK_INT);
            jsonObject.putOpt("CPUABI", Build.CPU_ABI);
            jsonObject.put("CPUABI2", Build.CPU_ABI2);
        } catch (JSONException e) {
            // If a put fails, the fields added before the failure are still returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
