/*
 * Adds a smart gateway-type device in two bridge calls. addIot2Nvr stores the device type code,
 * the device id and its own callback. A later addIot uses those stored values to register the
 * device through IOTDeviceManager on a BackgroundTask. When the registration response arrives, it
 * goes back to the stored callback, and then a presenter is created and started with this object
 * as its listener, so its AddResult returns through onResult. The iotMode flag decides whether
 * onResult answers through addIot or addDevice, and release cancels any pending registration task.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;

import dalrenor.BridgeCallback;

import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.AddResult;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.PresenterFactory;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.privarex.task.BackgroundTask;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能设备（网关类）
 */
public class IotDeviceHandler extends BaseDevicePresenter implements BridgeCallbacks.PageLifecycleCallback {
    /**
     * Set by addIot2Nvr and read later by addIot, so addIot2Nvr must run first for the add request
     * to use the page's values.
     */
    private String deviceTypeCode;
    private String deviceId;

    /**
     * 添加的设备是不是智能设备，为了和子设备区分
     */
    private boolean iotMode = false;
    private BackgroundTask addTask;
    /**
     * Callback of the addIot2Nvr call; the registration response is reported through it,
     * separately from the inherited callback that onResult uses.
     */
    private BridgeCallback hybridCallback;

    public IotDeviceHandler(Context context, HybridController protocol) {
        super(context, protocol);
    }

    /*添加智能设备（网关）*/
    @Override
    public void addIot2Nvr(BridgeCallback callback) {
        // An unparseable body returns without storing anything, so a later addIot keeps any
        // earlier type code, id and callback.
        JSONObject data = BridgeJsonUtils.parseBody(callback);
        if (data == null) {
            return;
        }

        deviceTypeCode = data.optString("deviceTypeCode");
        deviceId = data.optString("deviceId");
        this.hybridCallback = callback;
    }

    @Override
    public void addIot(final BridgeCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Set before the presenter is created so that onResult answers through addIot
                // rather than addDevice.
                iotMode = true;
                // Replaces the inherited callback, so onResult replies to this addIot call.
                IotDeviceHandler.this.callback = callback;
                JSONObject data = BridgeJsonUtils.parseBody(callback);
                if (data == null) {
                    return;
                }
                // The presenter type comes from this call's own body, while the add request below
                // uses the type code and id stored by addIot2Nvr.
                final int deviceType = data.optInt("deviceTypeCode");
                addIotDevice(deviceTypeCode, deviceId, new Callback2() {
                    @Override
                    public void onReady() {
                        // Runs only after the registration response was passed to hybridCallback;
                        // the presenter later reports its AddResult to onResult.
                        apPresenter = PresenterFactory.create(deviceType, protocol.isReady(), 8);
                        apPresenter.setSrcId(deviceId);
                        apPresenter.start(null, IotDeviceHandler.this);
                        apPresenter.begin();
                    }
                });
            }
        }.start();
    }

    @Override
    public void addIotCancel(BridgeCallback callback) {

    }

    @Override
    public void onResult(AddResult result) {
        try {
            if (iotMode) {
                // The smart-device path sends only the result code, while the addDevice path also
                // forwards the add way, message, source id and type.
                callback.methods.addIot(String.valueOf(result.resultCode), "");
            } else {
                callback.methods.addDevice(result.addWay, String.valueOf(result.resultCode), null, result
                        .message, result.srcId, String.valueOf(result.deviceType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BridgeLog.log("sendResult:" + callback.clxHybridCallBack + ",");
    }


    /**
     * Continuation for addIotDevice: onReady is called only after the response has been passed to
     * hybridCallback without a JSONException.
     */
    interface Callback2 {
        void onReady();
    }

    public void addIotDevice(final String deviceTypeCode, final String deviceId, final Callback2 callback) {
        addTask = new BackgroundTask<Void, Void, IOTHttpResponse>() {
            @Override
            protected IOTHttpResponse doInBackground(Void... params) {
                BridgeLog.log("sensorType = " + deviceTypeCode);
                // The type code must parse as an integer; code 12 is added through addDoorLock
                // with arguments in id, type order, and every other code through addIOTDevice in
                // type, id order.
                if (12 == Integer.valueOf(deviceTypeCode)) {
                    return IOTDeviceManager.getInstance().addDoorLock(deviceId,
                            deviceTypeCode);
                } else {
                    return IOTDeviceManager.getInstance().addIOTDevice(deviceTypeCode,
                            deviceId);
                }
            }

            @Override
            protected void onPostExecute(IOTHttpResponse iotHttpResponse) {
                try {
                    // If sending throws JSONException, onReady is skipped, so no presenter starts,
                    // and only the response code and message are logged.
                    hybridCallback.methods.addIot2Nvr(iotHttpResponse.getCode(), null);
                    callback.onReady();
                } catch (JSONException e) {
                    e.printStackTrace();
                    BridgeLog.log("发送添加请求失败：" + "code :" +
                            iotHttpResponse.getCode() + ", msg:" +
                            iotHttpResponse.getMsg());
                }
            }
        }.execute();
    }

    @Override
    public void release() {
        // Cancelling with true allows the running background work to be interrupted; clearing the
        // field makes a second release skip the cancel.
        super.release();
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }

    }
}
