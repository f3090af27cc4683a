/*
 * Serves the QR-code provisioning bridge calls. getQrcodeStr turns the page's Wi-Fi JSON into a
 * WifiAddRequest and returns its text, URI-encoded, as one or two QR strings. addDeviceByScan
 * creates and starts an add presenter for the scan way with this object as its listener.
 * addDeviceCancelConfirm stops that presenter when one exists.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import dalrenor.BridgeCallback;
import dalrenor.HybridConstants;

import com.arcsoft.closeli.adddevice.model.ApWifiEntry;
import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.PresenterFactory;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.devicesdk.provision.wifi.WifiAddRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加二维码设备
 */
public class QrCodeHandler extends BaseDevicePresenter implements BridgeCallbacks.StateCallback {
    public QrCodeHandler(Context context, HybridController protocol) {
        super(context, protocol);
    }


    @Override
    public void getQrcodeStr(BridgeCallback callback) {
        JSONObject data = BridgeJsonUtils.parseBody(callback);
        if (data == null) {
            return;
        }

        // A missing wifi entry or one that fails to parse ends the call with no reply to the page.
        String wifiJson = data.optString("wifi");
        final ApWifiEntry config = parseWifi(wifiJson);
        if (config == null) {
            return;
        }
        sendQrcodeContent(callback, config.ssid, config.password, config.mode);
    }


    @Override
    public void addDeviceCancelConfirm(BridgeCallback callback) {
        if (apPresenter != null) {
            apPresenter.stop();
        }
    }

    @Override
    public void addDeviceByScan(BridgeCallback callback) {
        // Stored in the inherited callback field, replacing the callback of any earlier add call.
        this.callback = callback;
        JSONObject data = BridgeJsonUtils.parseBody(callback);
        if (data == null) {
            return;
        }

        final int addWayCode = data.optInt("addWayCode");
        final int deviceType = data.optInt("deviceTypeCode");
        apPresenter = PresenterFactory.create(deviceType, protocol.isReady(), 2);
        // The session id becomes the source id only when the protocol is ready; otherwise no
        // source id is set here.
        if (protocol.isReady()) {
            apPresenter.setSrcId(protocol.getSessionId());
        }
        apPresenter.setRetry(false);
        callback.clxHybridCallBack = null;
        apPresenter.start(HybridConstants.AddDeviceType.AddByScan, this);
        apPresenter.begin();
    }

    private void sendQrcodeContent(BridgeCallback callback, String ssid, String pwd, int secrityCode) {
        WifiAddRequest wifiInfo = buildAddRequest(ssid, pwd, secrityCode);
        String qrcodeContent = wifiInfo.toString();
        String[] subCodes = null;
        // 内容过长时拆成两段二维码
        if (qrcodeContent.length() > 76) {
            subCodes = new String[2];
            subCodes[0] = wifiInfo.head();
            subCodes[1] = wifiInfo.tail();
            // Base64.DEFAULT adds a line break to each encoded string, and getBytes uses the
            // platform default charset.
            String encodeMsg1 = Base64.encodeToString(
                    subCodes[0].getBytes(), Base64.DEFAULT);
            String encodeMsg2 = Base64.encodeToString(
                    subCodes[1].getBytes(), Base64.DEFAULT);
            qrcodeContent = encodeMsg1 + encodeMsg2;
        } else {
            // At 76 characters or fewer, the plain request text goes out as a single string.
            subCodes = new String[1];
            subCodes[0] = qrcodeContent;
            if (TextUtils.isEmpty(qrcodeContent)) {
            }
        }
        sendQrcodeStrings(callback, subCodes);
    }

    private void sendQrcodeStrings(BridgeCallback callback, String[] qrcodeArray) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String content : qrcodeArray) {
            // Each string is URI-encoded, so Base64 line breaks and characters such as + and /
            // reach the page escaped.
            arrayList.add(Uri.encode(content));
        }

        try {
            // Success code 0 is sent together with the list of one or two strings.
            callback.methods.getQrcodeStr("0", null, arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
