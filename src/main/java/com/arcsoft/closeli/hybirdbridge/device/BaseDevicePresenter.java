/*
 * Shared base for the device-adding presenters. It holds the context, the hybrid controller, the
 * bridge callback and the BasePresenter that waits for the device. It builds Wi-Fi provisioning
 * requests, parses Wi-Fi JSON into ApWifiEntry, and turns each AddResult into a local broadcast, a
 * setup report and a reply to the web side. Subclasses must set callback before a result arrives,
 * or the reply step is skipped. release does nothing here and is meant to be overridden.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.adddevice.model.ApWifiEntry;
import com.arcsoft.privarex.adddevice.stats.CheckIdManager;
import com.arcsoft.privarex.adddevice.stats.CountryCodeHelper;
import com.arcsoft.privarex.adddevice.stats.SetupEventReporter;
import com.arcsoft.privarex.hybirdbridge.dispatch.Releasable;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.AddResult;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.BasePresenter;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.ResultCallback;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.devicesdk.provision.wifi.WifiAddRequest;
import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.core.util.LocaleUtils;
import dalrenor.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDevicePresenter implements ResultCallback, Releasable {

    protected Context context;
    protected HybridController protocol;
    protected BridgeCallback callback;
    protected String srcId;
    /**
     * The presenter that waits for the added device; subclasses create and start it and pass this
     * as its result callback.
     */
    protected BasePresenter apPresenter;
    /**
     * When true, onResult answers through addDeviceStatus, which carries no add way and no device
     * type, instead of addDevice.
     */
    boolean statusOnly = false;

    public BaseDevicePresenter(Context context, HybridController player) {
        this.context = context;
        this.protocol = player;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    /**
     * zeroprefix is matched against the Visibility codes; when no code matches, the request keeps
     * the Visible value given to its constructor.
     */
    protected WifiAddRequest buildAddRequest(String ssid, String password, int zeroprefix) {
        String id = CountryCodeHelper.getCountryCodeSuffix() + CloudManager.getInstance().getAccount();
        String shortToken = CloudManager.getInstance().getShortToken();
        WifiAddRequest request = new WifiAddRequest("",
                "",
                "",
                WifiAddRequest.Visibility.Visible);
        // type
        request.setType("a5");
        // id
        request.setUsername(id);
        for (WifiAddRequest.Visibility visibility : WifiAddRequest.Visibility.values()) {
            if (visibility.getCode() == zeroprefix) {
                request.setVisibility(visibility);
                break;
            }
        }

        // A credential is set only when the controller has no ready session: the short token if it
        // is non-empty, otherwise the account password.
        if (!protocol.isReady()) {
            // token
            if (!TextUtils.isEmpty(shortToken)) {
                request.setCredential(shortToken);
            } else {
                request.setCredential(CloudManager.getInstance().getPassword());
            }
        }

        // ssid
        request.setSsid(ssid);
        // password
        request.setPassword(password);

        // locale
        String checkId;
        boolean clientSwitch = !"com.example.camera.client".equalsIgnoreCase("com.example.viewer.en");
        if (clientSwitch) {
            request.setZeroPrefix(true);
            // The locale sent is the prefixed locale followed by the second check id, and
            // zero-prefix is switched on for it.
            checkId = LocaleUtils.getLocaleWithPrefix(true) + CheckIdManager.getInstance().getCheckId2();
        } else {
            request.setZeroPrefix(false);
            checkId = LocaleUtils.getLocaleWithPrefix(false);
        }
        request.setLocale(checkId);
        BridgeLog.log("checkId:" + checkId);
        String logToUpload;
        // For the setup report, a request whose text is longer than 76 characters is reduced to
        // head() plus tail(); a 100-character one is shortened, while a 60-character one is sent
        // whole.
        if (request.toString().length() > 76) {
            logToUpload = request.head() + request.tail();
        } else {
            logToUpload = request.toString();
        }
        SetupEventReporter.getInstance().reportQrCreated(logToUpload);
        return request;
    }

    /**
     * Returns null for null, empty or malformed JSON. Missing fields come back empty and mode
     * falls back to -1, so {"ssid":"home"} gives ssid "home", an empty bssid and password, and
     * mode -1.
     */
    protected ApWifiEntry parseWifi(String infoJson) {
        if (TextUtils.isEmpty(infoJson)) {
            return null;
        }
        ApWifiEntry apWifiEntry;
        try {
            JSONObject wifiInfo = new JSONObject(infoJson);
            apWifiEntry = new ApWifiEntry();

            apWifiEntry.bssid = wifiInfo.optString("bssid");
            apWifiEntry.ssid = wifiInfo.optString("ssid");
            apWifiEntry.mode = wifiInfo.optInt("mode", -1);
            apWifiEntry.signal = wifiInfo.optString("signal");
            apWifiEntry.password = wifiInfo.optString("password");
        } catch (JSONException e) {
            return null;
        }
        return apWifiEntry;
    }

    @Override
    public void onResult(AddResult result) {
        // This local srcId shadows the field, so the id sent on comes from the result and not from
        // setSrcId.
        String srcId = result.srcId;
        if (srcId != null) {
            Intent intent = new Intent(".GetDelaySRCID");
            // The id is broadcast with the "xxxxS_" prefix added only if it does not already
            // contain it: "AB12" is sent as "xxxxS_AB12".
            intent.putExtra(".src", !srcId.contains("xxxxS_") ? "xxxxS_" + srcId : srcId);
            LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(intent);
        }
        if (result != null) {
            SetupEventReporter.getInstance().reportAddFinish(result.resultCode,
                    TextUtils.isEmpty(srcId) ? "" : srcId);
        }

        // With no callback or no callback methods, nothing is sent to the web side, though the
        // broadcast and the report above still happen.
        if (callback != null && callback.methods != null) {
            try {
                if (statusOnly) {
                    callback.methods.addDeviceStatus(String.valueOf(result.resultCode),
                            "",
                            result.message,
                            srcId,
                            "");
                } else {
                    callback.methods.addDevice(result.addWay,
                            String.valueOf(result.resultCode),
                            "",
                            result.message,
                            srcId,
                            String.valueOf(result.deviceType));
                    BridgeLog.log("sendResult:" + result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    protocol.getPlayer().methods.addDevice(result.addWay, String.valueOf(result.resultCode),
                            "", result.message, srcId,
                            String.valueOf(result.deviceType));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void release() {
    }
}
