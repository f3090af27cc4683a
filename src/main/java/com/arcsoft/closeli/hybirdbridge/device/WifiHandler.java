/*
 * Handles the Wi-Fi and device bridge calls of the add-device pages: reporting the current Wi-Fi
 * network, listing gateways, renaming a device, setting a fisheye install position, and running or
 * stopping a network check. Server and SDK work runs asynchronously through SettingSaver
 * callbacks, a BackgroundTask or CheckWifiStatusTask, and each reply goes back through the
 * BridgeCallback of the call that started it. Device ids from the page get the "xxxxS_" prefix
 * before the DeviceManager lookup, and a successful server update is copied onto the cached
 * CameraDevice. stopAll releases every listener registered through addListener.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import dalrenor.BridgeCallback;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adddevice.CheckWifiStatusTask;
import com.arcsoft.privarex.doorbell.SettingSaver;
import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks;
import com.arcsoft.privarex.hybirdbridge.dispatch.Releasable;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.network.NetworkUtil;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.arcsoft.privarex.utils.PermissionListener;
import com.arcsoft.privarex.utils.PermissionManager;
import com.arcsoft.privarex.utils.PermissionUtils;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGateWayListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiHandler extends BaseDevicePresenter implements BridgeCallbacks.FullLifecycleCallback {
    /**
     * Latest gateway-list task started by getNvrList; each call replaces it.
     */
    private BackgroundTask gatewayTask;
    /**
     * Network checker from the latest checkNetworkStatus call, kept so that stopCheckNetworkStatus
     * can cancel it.
     */
    private CheckWifiStatusTask deviceAdder;
    /**
     * Objects released by stopAll; they are added through addListener and never removed in this
     * class.
     */
    private List<Releasable> listeners = new ArrayList<>();
    public WifiHandler(Context context, HybridController protocol) {
        super(context, protocol);
    }

    @Override
    public void addDeviceStart(BridgeCallback callback) {

    }

    @Override
    public void bibiButtonClick(BridgeCallback callback) {

    }

    @Override
    public void addDeviceWays(BridgeCallback callback) {

    }

    @Override
    public void goDeviceUnbind(BridgeCallback callback) {

    }

    /**
     * 再连接wifi过程中动态返回wifi信息
     */
    @Override
    public void currentWIFI(final BridgeCallback callback) {
        // The reply comes only after the location permissions are granted; on denial the listener
        // removes itself and the page gets no reply.
        checkPermissionsAndWifi(callback);
    }

    @Override
    public void openPageToApLink(final BridgeCallback callback) {
        if (protocol != null) {
            // Releases the protocol and sends no reply through this callback.
            protocol.release();
        }
    }

    /**
     * 获取ＮＶＲ列表
     */
    @Override
    public void getNvrList(final BridgeCallback callback) {
        loadGateways(callback);
    }

    /**
     * 设置鱼眼安装位置
     */
    @Override
    public void fishEyeSetting(BridgeCallback callback) {
        JSONObject data = BridgeJsonUtils.parseBody(callback);
        if (data == null) {
            return;
        }

        // installType 1 is stored as position 2; any other value, including a missing one read as
        // 0, is stored as position 1.
        final int installType = data.optInt("installType");
        final int position = installType == 1 ? 2 : 1;

        String deviceId = data.optString("deviceId");//srcId
        // optString returns an empty string for a missing key, so an empty id becomes just the
        // prefix; an id that already contains the prefix anywhere is left as is.
        if (deviceId != null && !deviceId.contains("xxxxS_")) {
            deviceId = "xxxxS_" + deviceId;
        }
        // No reply goes to the page; the outcome only updates the cached device.
        setFisheyePosition(position, deviceId);
    }

    /**
     * 修改设备名称
     */
    @Override
    public void setDeviceName(BridgeCallback callback) {
        JSONObject data = BridgeJsonUtils.parseBody(callback);
        if (data == null) {
            return;
        }
        // The name and id are read from a nested data object, unlike fishEyeSetting, which reads
        // its fields from the body itself.
        data = data.optJSONObject("data");
        String name = data.optString("deviceName");
        String srcId = data.optString("deviceId");
        if (!srcId.contains("xxxxS_")) {
            srcId = "xxxxS_" + srcId;
        }
        renameDeviceOnServer(callback, srcId, name);
    }

    /**
     * 网络检测接口
     */
    @Override
    public void checkNetworkStatus(final BridgeCallback callback) {
        // A new checker is created on each call, so stopCheckNetworkStatus can cancel only the
        // latest one.
        deviceAdder = new CheckWifiStatusTask(context);
        deviceAdder.checkStatus(new CheckWifiStatusTask.StatusCallback() {
            @Override
            public void onResult(String msg) {
                try {
                    // msg is a JSON string whose fields are forwarded as strings; missing fields
                    // become empty strings, and a malformed msg is only logged.
                    JSONObject jsonObject = new JSONObject(msg);
                    callback.methods.checkNetworkStatus("0", jsonObject.optString("networkType"),
                            jsonObject.optString("wifiFrequency"), jsonObject.optString("wifiQuality"),
                            jsonObject.optString("connectServerStatus"),
                            jsonObject.optString("delay"), jsonObject.optString("speed"),
                            jsonObject.optString("stability"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 停止网络监测
     */
    @Override
    public void stopCheckNetworkStatus(BridgeCallback callback) {
        if (deviceAdder != null) {
            deviceAdder.cancelCheck();
        }
    }

    private void renameDeviceOnServer(final BridgeCallback callback, final String srcId,
                                      final String name) {
        SettingSaver.saveSetting(srcId, -1,
                1, name, new ResultCallback<EsdRequestResult>() {
                    @Override
                    public void onResult(EsdRequestResult result) {
                        // Code stays -1 unless a result came back with fail flag 0; only then is
                        // the cached device renamed, so the cache changes only with the server.
                        int code = -1;
                        if (result != null && result.getFailflag() == 0) {
                            code = 0;
                            CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
                            if (device != null) {
                                device.setName(name);
                            }
                        }

                        try {
                            callback.methods.setDeviceName(String.valueOf(code), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setFisheyePosition(final int position, String srcId) {
        final CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
        // With no cached device for the id, the call returns and nothing is saved.
        if (device == null) {
            return;
        }
        // The save uses the cached device's own source id, and the cached install position changes
        // only when the fail flag is 0.
        SettingSaver.saveSetting(device.getSrcId(), -1,
                167, position,
                new ResultCallback<EsdRequestResult>() {
                    @Override
                    public void onResult(EsdRequestResult result) {
                        if (result == null || result.getFailflag() != 0) {
                            return;
                        }
                        device.setFisheyeInstallPos(String.valueOf(position));
                    }
                });
    }

    private void loadGateways(final BridgeCallback callback) {
        gatewayTask = new BackgroundTask<Void, Void, IOTGateWayListResult>() {
            @Override
            protected IOTGateWayListResult doInBackground(Void... params) {
                return IOTDeviceManager.getInstance().getGateWayList();
            }

            @Override
            protected void onPostExecute(IOTGateWayListResult result) {
                ArrayList<Map<String, String>> gateWayList = new ArrayList<>();

                // For any code other than "0", an empty list is still sent with success code 0.
                if ("0".equals(result.getCode())) {
                    for (IOTGateWayInfo info : result.getGateWayList()) {
                        Map<String, String> map = new HashMap<>();
                        // deviceId keeps the raw gateway MAC while the lookup uses the prefixed
                        // id; an empty MAC is looked up without the prefix.
                        map.put("deviceId", info.getGwMac());
                        String srcId = info.getGwMac();
                        if (!TextUtils.isEmpty(srcId) &&
                                !(info.getGwMac()).startsWith("xxxxS_")) {
                            srcId = "xxxxS_" + info.getGwMac();
                        }
                        CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId
                                (null, srcId);
                        // The cached device's name takes precedence over the name in the gateway
                        // list.
                        map.put("deviceName", device == null ? info.getGwName() : device
                                .getName());
                        gateWayList.add(map);
                    }
                }
                try {
                    callback.methods.getNvrList("0", null, gateWayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.getMessage();
                }
            }
        }.execute();
    }

    /**
     * Registers a listener and then requests coarse and fine location; sendWifiInfo runs with
     * ignorePassword false only when a result reports granted.
     */
    public void checkPermissionsAndWifi(final BridgeCallback callback) {
        PermissionManager.getInstance()
                .addListener(new PermissionListener() {
                    @Override
                    public void onPermissionResult(String permission, boolean granted,
                                                   boolean isStartSetting) {
                        if (granted) {
                            sendWifiInfo(callback, false);
                        }
                        // The listener removes itself after its first result, granted or not, so
                        // later permission results do not reach this callback.
                        PermissionManager.getInstance().removeListener(this);
                    }
                })
                .check(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void sendWifiInfo(final BridgeCallback callback, boolean ignorePassword) {
        // Without Wi-Fi or without location permission, the page gets code 0 with an empty MAC and
        // SSID, type 0 (sent as null) and level 0.
        if (!NetworkUtil.isWifiConnected(context)) {
            sendWifiState(callback, 0, "", "",
                    0, 0);
            return;
        }
        try {
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (!PermissionUtils.hasPermissions(context, permissions)) {
                sendWifiState(callback, 0, "", "",
                        0, 0);
                return;
            }

            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService
                    (Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // getSSID wraps the name in double quotes when it decodes as UTF-8, so the quotes are
            // stripped before matching scan results.
            ssid = ssid.replace("\"", "");

            // 安全类型：4 WPA/WPA2 混合，2 WPA2，1 WPA，3 WEP，0 无加密
            int secrueType = -1;
            // The last matching scan result decides the type; if none matches, or all matching
            // entries lack capabilities, the type stays -1 and is sent as null.
            List<ScanResult> wifiList = wifiMgr.getScanResults();
            for (ScanResult scanResult : wifiList) {
                if (!TextUtils.isEmpty(scanResult.SSID) && (scanResult.SSID.equals(ssid))) {
                    String capabilities = scanResult.capabilities;
                    if (TextUtils.isEmpty(capabilities)) {
                        continue;
                    }
                    capabilities = capabilities.toLowerCase(Locale.ROOT);
                    // Both wpa2- and wpa- must appear for type 4: for example,
                    // [WPA-PSK-CCMP][WPA2-PSK-CCMP] gives 4, while [WPA2-PSK-CCMP] alone matches
                    // only wpa2 and gives 2; lowercasing makes these checks case-insensitive.
                    if (capabilities.contains("wpa2-") && capabilities.contains("wpa-")) {
                        secrueType = 4;
                    } else if (capabilities.contains("wpa2")) {
                        secrueType = 2;
                    } else if (capabilities.contains("wpa")) {
                        secrueType = 1;
                    } else if (capabilities.contains("wep")) {
                        secrueType = 3;
                    } else {
                        secrueType = 0;
                    }
                }
            }
            int rssi = wifiInfo.getRssi();
            // calculateSignalLevel maps the RSSI to one of five levels, 0 to 4; for example, -50
            // dBm gives 4.
            int rssiLevel = WifiManager.calculateSignalLevel(rssi, 5);
            // ignorePassword blanks the SSID sent to the page, and the BSSID is sent as the mac
            // value.
            sendWifiState(callback, 0, wifiInfo.getBSSID(), ignorePassword ? "" : ssid,
                    secrueType, rssiLevel);
        } catch (Exception e) {
            Logger.debug("Exception ", e.toString());
        }
    }

    private void sendWifiState(BridgeCallback callback, int code, String mac,
                               String ssid, int type, int signalLevel) {
        try {
            // With no callback, only the SSID goes to the player's currentWIFI; otherwise the full
            // state is sent, and a type of 0 or less becomes null.
            if (callback == null) {
                protocol.getPlayer().methods.currentWIFI(ssid);
            } else {
                callback.methods.currentWIFI(String.valueOf(code), null, mac, ssid,
                        type > 0 ? String.valueOf(type) : null, String.valueOf(signalLevel));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addListener(Releasable listener){
        listeners.add(listener);
    }

    @Override
    public void stopAll() {
        // Listeners are released but stay in the list, so a second stopAll releases them again.
        for (Releasable listener:listeners){
            listener.release();
        }
    }
}
