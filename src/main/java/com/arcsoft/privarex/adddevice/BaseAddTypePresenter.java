/*
 * Base presenter for the add-device flows. handleAppMessage by default logs and reports a message
 * as unhandled. sendToH5 routes outgoing JSON to a bridge callback when one is given, otherwise to
 * the PresenterCallback set through setCallback. checkCurrentWifi reads the connected network's
 * BSSID, SSID, security mode and 0–4 signal level and sends them as a "currentWIFI" message.
 * Subclasses override handleAppMessage and reuse the other two methods.
 */
package com.arcsoft.privarex.adddevice;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.adddevice.callback.PresenterCallback;
import com.arcsoft.closeli.h5.JsMessage;
import com.arcsoft.privarex.network.NetworkUtil;
import com.privarex.cljsbridge.BridgeCallback;
import com.arcsoft.privarex.utils.PermissionUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BaseAddTypePresenter {

    protected Context context;
    /**
     * Fallback receiver for outgoing messages when no bridge callback is given; null until
     * setCallback is called.
     */
    protected PresenterCallback callback;

    public BaseAddTypePresenter(Context context) {
        this.context = context;
    }

    /**
     * A false result means the message was not handled here.
     */
    public boolean handleAppMessage(BridgeCallback callback, JSONObject response) {
        if (response != null) {
            AppLog.info("BaseAddTypePresenter", "getDataFromApp:" + response.toString());
        }
        return false;
    }

    public void setCallback(PresenterCallback callback) {
        this.callback = callback;
    }

    //metadata是格式化过的字符串
    public void sendToH5(BridgeCallback bridgeCallback, String metadata) {
        // The bridge callback wins over the PresenterCallback; when both are null the message is
        // only logged.
        if (bridgeCallback != null) {
            bridgeCallback.sendToJs(metadata);
        } else if (callback != null) {
            callback.onSendToWeb(metadata);
        }
        AppLog.info("BaseAddTypePresenter", "send2H5:" + bridgeCallback + ", " + metadata);
    }

    /**
     * allowHiddenSSID=true sends an empty SSID; ignoreNetwork=true skips the connected check.
     * Missing permission or no Wi-Fi still sends a reply with code 0 and empty fields.
     */
    public void checkCurrentWifi(BridgeCallback callback, boolean allowHiddenSSID, boolean ignoreNetwork) {
        if (!NetworkUtil.isWifiConnected(context) && !ignoreNetwork) {
            // The code is 0 here as well; bssid and ssid are "", mode 0 is left out and signal is
            // 0.
            sendWifiInfo(callback, 0, "", "", 0, 0);
            return;
        }
        try {
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (!PermissionUtils.checkPermissions(context, permissions)) {
                sendWifiInfo(callback, 0, "", "", 0, 0);
                return;
            }
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // Android returns the SSID wrapped in quotes, while ScanResult.SSID has none, so the
            // quotes are removed before comparing.
            String ssid = wifiInfo.getSSID().replace("\"", "");

            // 扫描wifi列表
            List<ScanResult> mWifiList = wifiMgr.getScanResults();
            // 得到每个WiFi网络的信息
            int mode = -1;
            // If several scan results share the SSID, the last match decides the mode. mode stays
            // -1 when none matches or the capabilities are empty.
            for (ScanResult result : mWifiList) {
                if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(ssid)) {
                    String capabilities = result.capabilities;
                    AppLog.info("BaseAddTypePresenter", "capabilities=" + capabilities);
                    if (!TextUtils.isEmpty(capabilities)) {
                        // Order matters: "wpa2" also contains "wpa", so the mixed and WPA2 cases
                        // must be tested before plain WPA. The text is lowercased before
                        // matching.
                        capabilities = capabilities.toLowerCase(Locale.ROOT);
                        // For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" has both prefixes and gives
                        // 4, while "[WPA2-PSK-CCMP]" alone gives 2.
                        if (capabilities.contains("wpa2-") && capabilities.contains("wpa-")) {
                            mode = 4;
                        } else if (capabilities.contains("wpa2")) {
                            mode = 2;
                        } else if (capabilities.contains("wpa")) {
                            mode = 1;
                        } else if (capabilities.contains("wep")) {
                            mode = 3;
                        } else {
                            mode = 0;
                        }
                    }

                }
            }

            // With 5 levels the result lies in 0..4.
            int signal = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            sendWifiInfo(callback, 0, wifiInfo.getBSSID(), allowHiddenSSID ? "" : ssid, mode, signal);
        } catch (Exception e) {
            AppLog.debug("BaseAddTypePresenter", e.toString());
        }
    }

    private void sendWifiInfo(BridgeCallback callback, int code, String bssid, String ssid, int mode, int signal) {
        try {
            JSONObject object = new JSONObject();
            object.put("bssid", bssid);
            object.put("ssid", ssid);
            // Only positive modes are sent, so both an open network (0) and an unknown mode (-1)
            // leave out the "mode" key.
            if (mode > 0) {
                object.put("mode", mode);
            }
            object.put("signal", signal);
            JsMessage msg = JsMessage.create("currentWIFI");
            msg.put("data", object);
            // The code is stored as a string on the message's data, next to the nested "data"
            // object.
            msg.getData().putOpt("code", String.valueOf(code));
            sendToH5(callback, msg.toJsonString());
        } catch (Exception e) {
        }
    }
}
