/*
 * Handles web-page bridge messages during AP-mode device setup. "goRootWIFI" only records apStart.
 * "currentWIFI" asks for location permission, checks that location services are on, and then
 * reports the phone's current Wi-Fi through the inherited checkCurrentWifi. "getWIFIList" fetches
 * the device's Wi-Fi list on a background task and sends it back as a "getWIFIList" message. Every
 * reply goes out through the inherited sendToH5.
 */
package com.arcsoft.privarex.adddevice;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.closeli.h5.JsMessage;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.cljsbridge.BridgeCallback;
import com.arcsoft.privarex.utils.PermissionListener;
import com.arcsoft.privarex.utils.PermissionManager;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.ap.APManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTypeByAPPresenter extends BaseAddTypePresenter {

    /**
     * Holds the most recent list task; a new request replaces the reference without cancelling an
     * earlier task.
     */
    private AsyncTask<Void, Void, APWIFIListInfo> wifiTask;
    /**
     * Set from the "apStart" key of a goRootWIFI message, or "" when the key is absent.
     */
    private String apStart;

    public AddTypeByAPPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean handleAppMessage(final BridgeCallback callback, JSONObject response) {
        // optString yields "" for a missing key, so no branch matches and the message goes
        // straight to the base handler.
        String activity = response.optString("activity");

        if (activity.equalsIgnoreCase("goRootWIFI")) {
            apStart = response.optString("apStart", "");
            AppLog.info("AddTypeByAPPresenter", "MESSAGE_GO_TO_WIFI:" + apStart);
        } else if (activity.equalsIgnoreCase("currentWIFI")) {
            //请求接口获取当前wifi信息
            PermissionManager.getInstance().addListener(new PermissionListener() {
                @Override
                public void onPermissionResult(String permission, boolean grant, boolean prompt) {
                    // The listener removes itself after every result, including the early return
                    // on disabled location.
                    if (grant) {
                        boolean gpsEnable = SystemUtils.isLocationEnabled();
                        if (!gpsEnable) {
                            // The outer qualifier is needed because the method's BridgeCallback
                            // parameter is also named callback; this reaches the PresenterCallback
                            // field instead.
                            AddTypeByAPPresenter.this.callback.onRequestLocation();
                            PermissionManager.getInstance().removeListener(this);
                            return;
                        }

                        // A false result from initBroadcastIP is treated as an old Android and
                        // passed as allowHiddenSSID, so the SSID is sent blank.
                        boolean isOldAndroid = !APManager.getInstance().initBroadcastIP();
                        // The null bridge callback makes sendToH5 fall back to
                        // PresenterCallback.onSendToWeb. ignoreNetwork=true skips the
                        // Wi-Fi-connected check.
                        checkCurrentWifi(null, isOldAndroid, true);
                    }
                    PermissionManager.getInstance().removeListener(this);
                }
            }).requestPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            // Returns at once; the Wi-Fi answer is sent later, when the permission result arrives.
            return true;
        } else if (activity.equalsIgnoreCase("getWIFIList")) {
            //请求接口获取wifi列表
            requestWifiList(callback);
        }
        // The base handler only logs and returns false, so goRootWIFI and getWIFIList report false
        // even though they were acted on.
        return super.handleAppMessage(callback, response);
    }

    private void requestWifiList(final BridgeCallback callback) {
        // loadWifiList runs on a worker thread and onWifiListLoaded runs on the main thread, so
        // the bridge reply is sent from the main thread.
        wifiTask = new AsyncTask<Void, Void, APWIFIListInfo>() {

            @Override
            protected APWIFIListInfo doInBackground(Void... voids) {
                return loadWifiList(voids);
            }

            @Override
            protected void onPostExecute(APWIFIListInfo apwifiListInfo) {
                onWifiListLoaded(apwifiListInfo);
            }

            protected APWIFIListInfo loadWifiList(Void... voids) {
                //请求AP设备wifi列表
                JSONObject root = APManager.getInstance().getWiFiListJson();
                APWIFIListInfo wiFiInfos = null;
                if (root != null) {
                    String json = root.toString();
                    // JSON keys "mac" and "wifilist" map onto APWIFIListInfo's fields. A null root
                    // leaves the result null.
                    wiFiInfos = JsonUtils.fromJson(json, APWIFIListInfo.class);
                }
                return wiFiInfos;
            }

            protected void onWifiListLoaded(APWIFIListInfo wiFiInfos) {
                AppLog.debug("AddTypeByAPPresenter", "wiFiInfos is " + wiFiInfos);
                if (wiFiInfos != null) {
                    String ap = wiFiInfos.mac;
                    // Adds the prefix only once, e.g. "ABC" becomes "xxxxS_ABC" and "xxxxS_ABC"
                    // stays as it is. The value is only logged.
                    if (!TextUtils.isEmpty(ap) && !ap.startsWith("xxxxS_")) {
                        ap = "xxxxS_" + ap;
                    }
                    AppLog.info("AddTypeByAPPresenter", "AP srcId: " + ap);
                }
                // A reply is sent even when loading failed; a null result yields an empty list and
                // therefore code "-1".
                List<APManager.WiFiInfo> infos = new ArrayList<>();
                if (wiFiInfos != null && wiFiInfos.wifilist != null) {
                    Log.d("AddTypeByAPPresenter", "wifi list size is " + wiFiInfos.wifilist.size());
                    infos.addAll(wiFiInfos.wifilist);
                }
                sendWifiList(callback, infos);
            }
        };
        wifiTask.execute();
    }

    /**
     * Unlike sendToH5, a null bridge callback here drops the reply instead of falling back to
     * PresenterCallback. For example, two networks give code "0" and a wifiList array of two
     * objects.
     */
    private void sendWifiList(BridgeCallback callback, List<APManager.WiFiInfo> infos) {
        if (callback == null) {
            return;
        }

        try {
            JsMessage msg = JsMessage.create("getWIFIList");
            if (infos != null && !infos.isEmpty()) {
                msg.put("code", "0");
            } else {
                msg.put("code", "-1");
            }
            JSONArray array = new JSONArray();
            JSONObject object;
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    APManager.WiFiInfo wifiItem = infos.get(i);
                    object = new JSONObject();
                    // putOpt leaves out keys whose value is null, so a network with no SSID has no
                    // "ssid" key.
                    object.putOpt("bssid", wifiItem.bssid);
                    object.putOpt("ssid", wifiItem.ssid);
                    object.putOpt("mode", wifiItem.mode);
                    object.putOpt("signal", wifiItem.signal);
                    array.put(object);
                }
            }
            msg.put("wifiList", array);
            sendToH5(callback, msg.toJsonString());
        } catch (JSONException e) {
            // On a JSON error only a log line is written and nothing is sent to the page.
            AppLog.debug("AddTypeByAPPresenter", "JSONException");
        }
    }
}
