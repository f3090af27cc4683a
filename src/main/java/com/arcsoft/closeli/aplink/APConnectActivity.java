/*
 * Runs the AP-mode linking flow behind a web page. The page sends bridge calls; the presenter gets
 * the first chance to handle each one, and any call it leaves is dispatched on its "activity"
 * string. The handlers share apDevice, which is filled from ApDeviceManager device info, either
 * during a search or when a password is set before any search. Verification then adds user,
 * password and key3 to it. Replies go back through replyResult on the activity's Handler with a
 * code and a security flag, and on completion the activity opens the AP device list or the live
 * player and finishes.
 */
package com.arcsoft.closeli.aplink;

import com.arcsoft.privarex.aplink.AppDeviceStore;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adddevice.AddTypeByAPPresenter;
import com.arcsoft.privarex.adddevice.BaseAddTypePresenter;
import com.arcsoft.privarex.adddevice.callback.PresenterCallback;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.h5.JsMessage;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.TimeZoneUtils;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.privarex.cljsbridge.BridgeCallback;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clsdk.apdevice.ApDeviceManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class APConnectActivity extends DHWebActivity {
    private  final String TAG = "APConnectActivity";
    private  final String ACTION_SEARCH_WIFI = "searchWifi";
    private  final String ACTION_SEARCH_WIFI_CANCEL = "searchWifiCancel";
    private  final String ACTION_SET_AP_ACCOUNT = "setAPAccountAndPassword";
    private  final String ACTION_AP_LINK_COMPLETED = "apLinkCompleted";
    private  final String ACTION_SET_DEVICE_NAME = "setDeviceName";
    private  final String ACTION_SET_AP_PASSWORD = "setAPToseePassword";
    private  final String ACTION_AP_LINK_SUCCESS = "apLinkSuccess";

    /**
     * Device being linked; null until a device-info query returns device info. A device whose MAC
     * is already in AppDeviceStore is reused.
     */
    private CameraApDeviceItem apDevice;
    /**
     * Set by the presenter and consumed once in onResume, so the location prompt shows on the next
     * resume only.
     */
    private boolean locationRequested;
    /**
     * Created with the activity, so the replies replyResult posts run on the thread that created
     * it.
     */
    private Handler handler = new Handler();
    /**
     * Checked by the queryDeviceInfo callback; searchWifiCancel sets it and each new search clears
     * it.
     */
    private boolean searchCancelled;
    private BaseAddTypePresenter presenter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Presenter messages for the page go through sendToWeb; a location request only raises a
        // flag that onResume handles.
        presenter = new AddTypeByAPPresenter(this);
        presenter.setCallback(new PresenterCallback() {
            @Override
            public void onSendToWeb(String message) {
                sendToWeb(message);
            }

            @Override
            public void onRequestLocation() {
                locationRequested = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first, so the dialog appears once per request. OK opens the location
        // settings with request code 10, which onActivityResult handles.
        if (locationRequested) {
            locationRequested = false;

            MessageUtils.builder(APConnectActivity.this)
                    .setMessage(getResources().getString(R.string.location_open_tip))
                    .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                        Intent it_location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(it_location, 10);
                    })
                    .setNegativeButton(R.string.common_btn_cancel, null)
                    .create()
                    .show();
        }
    }

    @Override
    public boolean openPage(String url, String size, String flag) {
        startActivity(WebIntentFactory.createWebIntentWithTheme(this, url, flag, size));
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The result code is ignored: returning from location settings always asks the presenter
        // for the current Wi-Fi, with a null callback.
        if (requestCode == 10) {
            try {
                JSONObject action = new JSONObject();
                action.putOpt("activity", "currentWIFI");
                if (null != this.presenter) {
                    this.presenter.handleAppMessage(null, action);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean handleBridgeCall(final JSONObject data, final BridgeCallback callback) {
        if (data != null) {
            // A call the presenter handles returns true at once. Every other call, handled here or
            // not, also goes to super.handleBridgeCall, and its result is returned.
            if (null != presenter && presenter.handleAppMessage(callback, data)) {
                return true;
            }
            final String action = data.optString("activity");
            if (ACTION_AP_LINK_SUCCESS.equals(action)) {
                // Saves apDevice as it is now, including the credentials and key3 stored by
                // earlier steps.
                AppDeviceStore.getInstance().saveDevice(apDevice);
            } else if (ACTION_SEARCH_WIFI.equals(action)) {
                queryDeviceInfo(callback, action);
            } else if (ACTION_SEARCH_WIFI_CANCEL.equals(action)) {
                searchCancelled = true;
            } else if (ACTION_SET_AP_ACCOUNT.equals(action)) {
                // A missing "data" object only logs the exception; the page gets no reply for this
                // action.
                try {
                    JSONObject param = data.getJSONObject("data");
                    String userName = param.optString("account");
                    String password = param.optString("password");
                    String ssid = param.optString("ssid");
                    Logger.info(TAG, "SET_ACCOUNT mAPScanResult ssid is " + (this.apDevice == null ? null : this.apDevice.getWifiName()));
                    // The page's ssid is used only when the device has no Wi-Fi name yet.
                    if(null != apDevice && TextUtils.isEmpty(apDevice.getWifiName())) {
                        apDevice.setWifiName(ssid);
                    }
                    Logger.info(TAG, "SET_ACCOUNT mAPScanResult ssid after is " +
                            (this.apDevice != null ? this.apDevice.getWifiName() : null));

                    // The reply comes later from the verifyUser callback; when apDevice is null
                    // nothing is sent back.
                    verifyUserAndReply(callback, action, userName, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }  else if (ACTION_AP_LINK_COMPLETED.equals(action)) {
                onApLinkCompleted();
            } else if (ACTION_SET_DEVICE_NAME.equals(action)) {
                try {
                    JSONObject param = data.getJSONObject("data");
                    String deviceName = param.optString("deviceName");
                    String deviceId = param.optString("deviceId");
                    setDeviceName(deviceId, deviceName);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Replies 0 even when "data" is missing or apDevice is null, because the reply
                    // runs in finally.
                    replyResult(callback, action, 0);
                }
            } else if (ACTION_SET_AP_PASSWORD.equals(action)) {
                try {
                    JSONObject param = data.getJSONObject("data");
                    String password = param.optString("password");
                    // With a known device the password is set directly. Otherwise device info is
                    // fetched first, and the device is verified with an empty user and password to
                    // get key3.
                    if (apDevice == null) {
                        Logger.info(TAG, "SET_PWD mAPScanResult is null");
                        ApDeviceManager.getInstance().getDeviceInfo(result -> {
                            if (result != null && result.getCode() == 0) {
                                Logger.info(TAG, "getDeviceInfo:" + result.toString());
                                if (result.getDeviceInfo() != null) {
                                    // Looked up by MAC, so a stored device keeps its saved fields,
                                    // which applyDeviceInfo then updates.
                                    apDevice = AppDeviceStore.getInstance().getDevice(result.getDeviceInfo().getMac());
                                    if (apDevice == null) {
                                        this.apDevice = new CameraApDeviceItem();
                                    }
                                    this.apDevice.applyDeviceInfo(result);
                                }
                                // getDeviceInfo may return no device info, so apDevice can still
                                // be null here.
                                if (this.apDevice == null) {
                                    setPasswordAndReply(callback, action, password, -1);
                                } else {
                                ApDeviceManager.getInstance().verifyUser("", "", this.apDevice.getApIv2(),
                                        this.apDevice.getApKey2(), this.apDevice.getRelayServerHost(),
                                        this.apDevice.getRelayServerPort(),
                                        keyResult -> {
                                            if (keyResult != null && keyResult.getCode() == 0) {

                                                // Clears ledValue and batteryStatus, which
                                                // verifyUserAndReply fills with user and password,
                                                // before key3 is kept. batteryStatus gets the new
                                                // password in setPasswordAndReply on success.
                                                this.apDevice.setLedValue("");
                                                this.apDevice.setBatteryStatus("");
                                                this.apDevice.setApKey3(keyResult.getKey3());
                                                setPasswordAndReply(callback, action, password, 0);
                                            } else {
                                                setPasswordAndReply(callback, action, password, -1);
                                            }
                                        });
                                }
                            } else {
                                setPasswordAndReply(callback, action, password, -1);
                            }
                        });
                    } else {
                        setPasswordAndReply(callback, action, password, 0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing "data" object replies -1 here, unlike the account action.
                    replyResult(callback, action, -1);
                }
            }

        }
        return   super.handleBridgeCall(data, callback);
    }

    /**
     * ret carries the outcome of the earlier steps, and any non-zero value replies -1 without
     * contacting the device. When ret is 0, apDevice must be non-null. The reply code is then the
     * device's response code, or -1 when there is no response.
     */
    private void setPasswordAndReply(final BridgeCallback callback, String action, String password, int ret) {if (ret == 0) {

        ApDeviceManager.getInstance().setPassword(password,
                this.apDevice.getApKey2(),
                this.apDevice.getApIv2(),
                this.apDevice.getRelayServerHost(),
                this.apDevice.getRelayServerPort(),
                response -> {
                    if (response != null) {
                        // The password kept with the device is the one the list verifies with.
                        if (response.getCode() == 0) {
                            apDevice.setBatteryStatus(password);
                        }
                        replyResult(callback, action, response.getCode());
                    } else {
                        replyResult(callback, action, -1);
                    }
                });
    } else {
        replyResult(callback, action, -1);
    }
    }

    /**
     * deviceId is not used; the name goes to the current apDevice, and nothing happens when there
     * is none.
     */
    private void setDeviceName(String deviceId, String deviceName) {
        if(apDevice == null) { return; }
        apDevice.setName(deviceName);
    }

    /**
     * With no device nothing is sent and no reply is given. On success it keeps user in ledValue,
     * password in batteryStatus and key3 from the result, then replies 0; on failure it shows a
     * toast and replies -1.
     */
    private void verifyUserAndReply(final BridgeCallback callback, final String action, String user, String password) {
        if(apDevice == null) { return; }
        ApDeviceManager.getInstance().verifyUser(user,
                password,
                apDevice.getApIv2(),
                apDevice.getApKey2(),
                apDevice.getRelayServerHost(),
                apDevice.getRelayServerPort(),
                result -> {
                if (result != null && result.getCode() == 0) {
                    apDevice.setLedValue(user);
                    apDevice.setBatteryStatus(password);
                    apDevice.setApKey3 (result.getKey3());
                    replyResult(callback, action, 0);
                } else {
                    SystemUtils.showShortToast(this, R.string.tool_ap_auth_fail);
                    replyResult(callback, action, -1);
                }
            });
    }

    private void onApLinkCompleted() {
        Logger.info(TAG, "toNext");
        SystemUtils.hideKeyboard(this, getWindow().getDecorView());

        // Only a device that supports Wi-Fi status and has flags 0 goes to the device list; every
        // other case, including a null device, goes to toLive.
        if(apDevice != null && apDevice.isSupportWifiStatus() && apDevice.getFlags() == 0){
            toDeviceList();
        } else {
            toLive();
        }
    }

    private void toDeviceList() {
        Logger.info(TAG, "toDeviceList");
        Intent intent = new Intent(this, APDeviceListActivity.class);
        // CLEAR_TOP reuses an existing list activity in the task and closes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void toLive() {
        Logger.info(TAG, "toLive");
        // With no device there is nothing to play, so the activity just closes.
        if (apDevice == null) {
            finish();
            return;
        }
        // The session router gets the relay address and AP keys under the device's src id before
        // the player starts.
        SessionRouter.getInstance().updateApModeParam(apDevice.getSrcId(),
                apDevice.getRelayServerHost(),
                apDevice.getRelayServerPort(),
                apDevice.getApIv2(),
                apDevice.getApKey2(),
                apDevice.getApKey3());

        Intent intent = new Intent(this, DHRefactorPlayerActivity.class);
        intent.putExtra(".src", apDevice.getSrcId());
        intent.putExtra(".AP_KEY3", apDevice.getApKey3());
        startActivity(intent);
        finish();
    }

    private void queryDeviceInfo(final BridgeCallback callback, final String action) {
        // Cleared at the start, so an earlier cancel does not drop this search's result.
        searchCancelled = false;
        ApDeviceManager.getInstance().getDeviceInfoByOffset(timezoneOffset(), result -> {
            // A cancel that arrives after the request was sent drops the result, and no reply is
            // given.
            if (searchCancelled) {
                return;
            }
            if (result != null && result.getCode() == 0) {
                Logger.info(TAG, "getDeviceInfo:" + result.toString());
                if (result.getDeviceInfo() != null) {
                    apDevice = AppDeviceStore.getInstance().getDevice(result.getDeviceInfo().getMac());
                    if(apDevice == null) {
                        this.apDevice = new CameraApDeviceItem();
                    }
                    this.apDevice.applyDeviceInfo(result);
                    WifiInfo wifiInfo = SystemUtils.getWifiInfo(this);
                    if (null != wifiInfo && TextUtils.isEmpty(apDevice.getWifiName())) {
                        // Android reports the SSID in double quotes; for example, "\"Home\""
                        // becomes Home.
                        apDevice.setWifiName(wifiInfo.getSSID().replace("\"", ""));
                    }
                }
                // If the result has no device info and no earlier device was set, apDevice is null
                // here and the flags are sent as 0.
                replyResult(callback, action, 0, apDevice == null ? 0 : apDevice.getFlags());
            } else {
                // A failure or a missing result replies -1 with security 0.
                replyResult(callback, action, -1, 0);
            }
        });
    }

    /**
     * Returns the matching zone's offset from UTC in seconds, as text, including daylight saving
     * at the current time; for example, UTC+8 gives 28800000 ms and "28800". With no matching zone
     * it returns an empty string.
     */
    private String timezoneOffset() {
        TimeZone timezone = TimeZoneUtils.getMatchingTimeZone(IPCamApplication.getAppContext());
        if (null == timezone) {
            return "";
        }
        int offset = timezone.getOffset(Calendar.getInstance().getTimeInMillis());

        return String.valueOf(offset / 1000);
    }

    private void replyResult(final BridgeCallback callback, final String action, final int ret) {
        replyResult(callback, action, ret, 0);
    }

    /**
     * A null callback gets no reply. The message is built and delivered on the handler's thread,
     * with ret and flag as strings, for example code "0" and security "1".
     */
    private void replyResult(final BridgeCallback callback, final String action, final int ret, int flag) {
        if(callback == null) {
            return;
        }
        handler.post(() -> {
            JsMessage msg = JsMessage.create(action);
            msg.put("code", String.valueOf(ret));
            msg.put("security", String.valueOf(flag));
            callback.onResult(msg.toJsonString());
        });
    }
}
