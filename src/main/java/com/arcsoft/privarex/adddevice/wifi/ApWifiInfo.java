/*
 * Adds a public password field to the AP manager's Wi-Fi info type.
 */
package com.arcsoft.privarex.adddevice.wifi;

import com.v2.clsdk.ap.APManager;

public class ApWifiInfo extends APManager.WiFiInfo
{
    public String password;
}
