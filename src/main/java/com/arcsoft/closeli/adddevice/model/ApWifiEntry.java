/*
 * Adds only the typed password to APManager.WiFiInfo, so one object carries both network details
 * and credentials.
 */
package com.arcsoft.closeli.adddevice.model;

import com.v2.clsdk.ap.APManager;

/**
 * A Wi-Fi network the page chose for a new device ({"bssid","ssid","mode","signal","password"}):
 * the camera-side network entry plus the password the user typed.
 */
public class ApWifiEntry extends APManager.WiFiInfo {
    public String password;
}
