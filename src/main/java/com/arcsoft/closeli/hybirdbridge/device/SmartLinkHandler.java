/*
 * Runs wireless provisioning. addDeviceByRadio reads the page's Wi-Fi entry into a WifiAddRequest,
 * starts a thread that broadcasts it through SmartLinkManager, and creates and starts an add
 * presenter for the radio way with this object as its listener. When the presenter reports a
 * result, or when release is called, the SmartLink broadcast is stopped and the thread is
 * interrupted. Broadcasting therefore lasts only while an add is pending.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;
import android.text.TextUtils;

import dalrenor.BridgeCallback;
import dalrenor.HybridConstants;

import com.arcsoft.closeli.adddevice.model.ApWifiEntry;
import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.AddResult;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.PresenterFactory;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.v2.clsdk.smartlink.SmartLinkManager;
import com.devicesdk.provision.wifi.WifiAddRequest;

import org.json.JSONObject;

/**
 * 无线添加
 */
public class SmartLinkHandler extends BaseDevicePresenter implements BridgeCallbacks.DestroyCallback {
    /**
     * Built by readWifiConfig and read by the broadcast thread; it keeps an earlier call's value
     * if the new Wi-Fi entry fails to parse.
     */
    private WifiAddRequest smartLinkConfig;
    private Thread smartLinkThread;

    public SmartLinkHandler(Context context, HybridController protocol) {
        super(context, protocol);
    }

    /**
     * 开始无线配置
     */
    @Override
    public void addDeviceByRadio(BridgeCallback callback) {
        this.callback = callback;
        JSONObject data = BridgeJsonUtils.parseBody(callback);
        if (data == null) {
            return;
        }

        final int addWayCode = data.optInt("addWayCode");
        final int deviceType = data.optInt("deviceTypeCode");
        // The config must be read before the thread starts, because the thread reads
        // smartLinkConfig when it runs and quits if it is null.
        readWifiConfig(data);
        sendSmartLinkThread();
        apPresenter = PresenterFactory.create(deviceType,protocol.isReady(),
                1);
        // The session id becomes the source id only when the protocol is ready.
        if (protocol.isReady()) {
            apPresenter.setSrcId(protocol.getSessionId());
        }
        apPresenter.start(HybridConstants.AddDeviceType.AddByRadio, this);
        apPresenter.begin();
    }

    protected void readWifiConfig(JSONObject data) {
        String config = data.optString("wifi");
        ApWifiEntry wifiConfig = parseWifi(config);
        if (wifiConfig != null) {
            smartLinkConfig = buildAddRequest(wifiConfig.ssid, wifiConfig.password, wifiConfig.mode);
        }
    }

    @Override
    public void release() {
        super.release();
        // getInstance is null-checked before stopping, and the same stop-and-interrupt sequence
        // also runs in onResult.
        SmartLinkManager slink = SmartLinkManager.getInstance();
        if (slink != null) {
            slink.stop();
        }

        if (smartLinkThread != null) {
            smartLinkThread.interrupt();
            smartLinkThread = null;
        }
    }

    @Override
    public void onResult(AddResult result) {
        // The base class handles the result first; afterwards the broadcast is stopped and the
        // thread is cleared, exactly as release does.
        super.onResult(result);
        SmartLinkManager slink = SmartLinkManager.getInstance();
        if (slink != null) {
            slink.stop();
        }

        if (smartLinkThread != null) {
            smartLinkThread.interrupt();
            smartLinkThread = null;
        }
    }

    private void sendSmartLinkThread() {
        smartLinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no parsed config, or with empty request text, the thread ends without
                // broadcasting.
                if (smartLinkConfig == null) {
                    return;
                }
                final String print_message = smartLinkConfig.toString();
                if (TextUtils.isEmpty(print_message)) {
                    return;
                }
                BridgeLog.log("print_message length is " + print_message.length());
                SmartLinkManager mSlink = SmartLinkManager.getInstance();
                // Passes the full request text plus its SSID and password separately, with the
                // Visible visibility code.
                mSlink.start(print_message,
                        smartLinkConfig.getSsid(), smartLinkConfig.getPassword(),
                        WifiAddRequest.Visibility.Visible.getCode(), 1,
                        1);
                BridgeLog.log("start  mSlink!");
            }
        });
        smartLinkThread.start();
    }
}
