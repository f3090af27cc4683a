/*
 * Holds a device MAC and its Wi-Fi list, filled from the AP's JSON.
 */
package com.arcsoft.privarex.adddevice;

import com.v2.clsdk.ap.APManager;

import java.util.List;

public class APWIFIListInfo {
    public String mac;
    public List<APManager.WiFiInfo> wifilist;
}
