/*
 * Adds a device over its access-point link in two bridge calls. getWIFIList queries the device's
 * AP for nearby networks on a background task. It records the AP's mac, with the "xxxxS_" prefix,
 * as apSrcId and returns the list to the web side. addDeviceByApLink then pushes the chosen Wi-Fi
 * credentials to the device in the background and starts a PresenterFactory presenter to wait for
 * it. That presenter takes apSrcId as its source id when it is set, so fetching the list first is
 * what ties the two steps together. Both the push failure and the waiting presenter report through
 * onResult to the stored callback.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.arcsoft.privarex.adddevice.APWIFIListInfo;
import com.arcsoft.closeli.adddevice.model.ApWifiEntry;
import com.arcsoft.privarex.adddevice.stats.CheckIdManager;
import com.arcsoft.privarex.adddevice.stats.CountryCodeHelper;
import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks.ScanCallback;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.AddResult;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.PresenterFactory;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.ap.APManager;
import com.v2.clsdk.apdevice.ResultCallback;
import com.v2.clsdk.core.util.LocaleUtils;
import dalrenor.BridgeCallback;
import dalrenor.HybridConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApLinkPresenter extends BaseDevicePresenter implements ScanCallback {

    private AsyncTask<Void, Void, APWIFIListInfo> wifiListTask;
    private AsyncTask<Void, Void, Integer> addTask;
    /**
     * Credentials parsed from the "wifi" field of the add request; read by the background push
     * task.
     */
    private ApWifiEntry apWifiInfo;
    /**
     * Source id learned from the AP's Wi-Fi list reply; stays null until getWIFIList has completed
     * with a reply.
     */
    private String apSrcId;

    public ApLinkPresenter(Context context, HybridController player) {
        super(context, player);
    }

    @Override
    public void getWIFIList(BridgeCallback callback) {
        loadWifiList(callback);
    }

    @Override
    public void addDeviceByApLink(BridgeCallback callback) {
        JSONObject inputJsonObject = BridgeJsonUtils.parseBody(callback);
        if (inputJsonObject == null) {
            return;
        }
        // Stored so that the base onResult can answer this request when the waiting presenter or
        // the push task reports.
        this.callback = callback;
        inputJsonObject.optInt("addWayCode");
        int deviceType = inputJsonObject.optInt("deviceTypeCode");
        // The credential push only starts the task and returns, so the waiting presenter below is
        // created at once. If "wifi" is absent or not valid JSON, no push happens, but the
        // presenter still starts.
        addDeviceToWifi(inputJsonObject);
        apPresenter = PresenterFactory.create(deviceType, protocol.isReady(), 5);
        // The session id is set first and apSrcId then overrides it when non-empty; with a ready
        // session "S1" and apSrcId "xxxxS_AB12", the presenter ends up with "xxxxS_AB12".
        if (protocol.isReady()) {
            apPresenter.setSrcId(protocol.getSessionId());
        }
        if (!TextUtils.isEmpty(apSrcId)) {
            apPresenter.setSrcId(apSrcId);
        }
        // Passing this as the result callback routes the presenter's outcome into
        // BaseDevicePresenter.onResult.
        apPresenter.start(HybridConstants.AddDeviceType.AddByApLink, this);
        apPresenter.begin();
    }

    private void addDeviceToWifi(JSONObject inputJsonObject) {
        // parseWifi returns null for an empty or malformed "wifi" value, which skips the push
        // entirely.
        apWifiInfo = parseWifi(inputJsonObject.optString("wifi"));
        if (apWifiInfo == null) {
            return;
        }
        addTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return doAddToWifi(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                showAddResult(integer);
            }

            protected Integer doAddToWifi(Void... params) {
                // The user name is the country-code suffix joined directly to the cloud account
                // name, and the check id is the prefixed locale joined to the second check id.
                String userName = CountryCodeHelper.getCountryCodeSuffix() + CloudManager.getInstance().getAccount();
                String shortToken = CloudManager.getInstance().getShortToken();
                String checkId = LocaleUtils.getLocaleWithPrefix(true) + CheckIdManager.getInstance().getCheckId2();
                BridgeLog.log("addDeviceToWiFi userName is " + userName);
                BridgeLog.log("addDeviceToWiFi locale is " + checkId);
                // Only the integer returned by addToWifi is used; the passed ResultCallback
                // ignores its result.
                return APManager.getInstance().addToWifi(apWifiInfo, apWifiInfo.password, userName, shortToken, checkId, "a5", 0, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                    }
                });
            }

            protected void showAddResult(Integer result) {
                BridgeLog.log("addDeviceToWiFi result is " + result);
                // A zero return stays silent and success is left to the waiting presenter. Any
                // other code, for example 3, is reported at once as an AddByApLink result with
                // code 3 and an empty srcId and message.
                if (result != 0) {
                    AddResult addResult = new AddResult();
                    addResult.addWay = HybridConstants.AddDeviceType.AddByApLink;
                    addResult.resultCode = result;
                    addResult.srcId = "";
                    addResult.message = "";
                    onResult(addResult);
                }
            }
        };
        addTask.execute();
    }

    private void loadWifiList(final BridgeCallback callback) {
        // Runs on the calling thread before the list task is created, so the broadcast address is
        // set up before the background query runs.
        APManager.getInstance().initBroadcastIP();
        wifiListTask = new AsyncTask<Void, Void, APWIFIListInfo>() {
            @Override
            protected APWIFIListInfo doInBackground(Void... params) {
                return fetchWifiList(params);
            }

            @Override
            protected void onPostExecute(APWIFIListInfo result) {
                handleWifiList(result);
            }

            protected APWIFIListInfo fetchWifiList(Void... params) {
                JSONObject wiFiListJSON = APManager.getInstance().getWiFiListJson();
                APWIFIListInfo wiFiListinfo = null;
                // A null reply from the AP gives a null info, which later produces the "-1"
                // answer.
                if (wiFiListJSON != null) {
                    wiFiListinfo = JsonUtils.fromJson(wiFiListJSON.toString(), APWIFIListInfo.class);
                }
                return wiFiListinfo;
            }

            protected void handleWifiList(APWIFIListInfo wiFiInfos) {
                BridgeLog.log("wiFiInfos is " + wiFiInfos);
                if (wiFiInfos != null) {
                    String mac = wiFiInfos.mac;
                    // The mac is prefixed only when non-empty and not already prefixed: "AB12"
                    // becomes "xxxxS_AB12", and "xxxxS_AB12" is kept. apSrcId is still overwritten
                    // when the mac is empty or null.
                    if (!TextUtils.isEmpty(mac) && !mac.startsWith("xxxxS_")) {
                        mac = "xxxxS_" + mac;
                    }
                    apSrcId = mac;
                    BridgeLog.log("AP srcId: " + mac);
                }

                // A null info or a null wifilist leaves this list empty, which sendWifiList
                // reports as failure.
                List<APManager.WiFiInfo> result = new ArrayList<APManager.WiFiInfo>();
                if (wiFiInfos != null && wiFiInfos.wifilist != null) {
                    BridgeLog.log("wifi list size is " + wiFiInfos.wifilist.size());
                    result.addAll(wiFiInfos.wifilist);
                }
                sendWifiList(callback, result);
            }
        };
        wifiListTask.execute();
    }

    /**
     * Replies with status "-1" and no list when nothing was found. Otherwise it replies with
     * status "0" and one string map per network holding its bssid, ssid, mode and signal.
     */
    private void sendWifiList(BridgeCallback callback, List<APManager.WiFiInfo> result) {
        if (callback == null) {
            return;
        }
        if (result == null || result.isEmpty()) {
            try {
                callback.methods.getWIFIList("-1", null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<Map<String, String>> wifiInfoList = new ArrayList<Map<String, String>>();
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    APManager.WiFiInfo wiFiInfo = result.get(i);
                    Map<String, String> singleWifiInfo = new HashMap<String, String>();
                    singleWifiInfo.put("bssid", wiFiInfo.bssid);
                    singleWifiInfo.put("ssid", wiFiInfo.ssid);
                    // The numeric mode is turned into text so that every map value is a String.
                    singleWifiInfo.put("mode", String.valueOf(wiFiInfo.mode));
                    singleWifiInfo.put("signal", wiFiInfo.signal);
                    wifiInfoList.add(singleWifiInfo);
                }
            }
            try {
                callback.methods.getWIFIList("0", null, wifiInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        NotificationUtils.cancel(10017);
        APManager.clear();
        // Cancelling a running AsyncTask means its onPostExecute is not called, so no Wi-Fi list
        // or add-result callback fires after release.
        if (wifiListTask != null) {
            wifiListTask.cancel(true);
            wifiListTask = null;
        }
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
    }
}
