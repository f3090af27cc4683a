/*
 * Turns a reply into a result code and, when the code is 0, the Wi-Fi list it carries.
 */
package com.camera.app.model;

import java.util.List;

public class WifiScanResult {
    private int resultCode;
    private List<WifiInfo2> wifiList;

    private WifiScanResult() {
    }

    public static WifiScanResult fromResponse(XmppResult response) {
        if (response == null) {
            return null;
        }
        WifiScanResult result = new WifiScanResult();
        result.resultCode = response.getResponse();
        if (response.getResponse() == 0) {
            // A reply with code 0 must be an XmppSettingsResponse or the cast throws
            // ClassCastException; other codes leave wifiList null.
            result.wifiList = ((XmppSettingsResponse) response).getWifiList();
        }
        return result;
    }
}
