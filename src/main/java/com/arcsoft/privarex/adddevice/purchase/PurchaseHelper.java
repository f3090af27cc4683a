/*
 * Connects a payment web page to native payment handling and keeps the local device service
 * records in step with what the page reports. shouldOverrideUrl intercepts page URLs. URLs
 * containing "weixin" go to PayManager, or to onAuthRequired when payment is unsupported, and set
 * payPending. Any other URL is offered to PayHelper, whose result code comes back as a payResult
 * message. The weixin outcome arrives later as a local broadcast caught by payReceiver, which
 * posts to the result URL only while payPending is set. handleJsCall applies purchase, unbind and
 * service-change events from the page to DeviceManager. The constructor registers the receiver, so
 * the owner must later call unregisterReceiver.
 */
package com.arcsoft.privarex.adddevice.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.arcsoft.privarex.doorbell.WakeupListener;
import com.privarex.analytics.Analytics;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeResult;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.pay.PayHelper;
import com.privarex.pay.wechat.PayManager;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PurchaseHelper
{
    /**
     * May be null; every use below checks for null first.
     */
    private PurchaseHelperCallback callback;
    /**
     * Cast to Activity for PayManager and PayHelper, so it must be an Activity or those casts
     * throw ClassCastException.
     */
    private Context context;
    /**
     * Set when a weixin URL is intercepted. payReceiver posts the success URL only while this is
     * true and clears it after every pay broadcast.
     */
    private boolean payPending = false;
    /**
     * Overwritten by setDeviceId and by each handleJsCall branch that reads "deviceId". The
     * changeService callback reads this field when it fires, not when the request was made.
     */
    private String deviceId;

    public PurchaseHelper(Context context, PurchaseHelperCallback callback)
    {
        this.context = context;
        this.callback = callback;

        registerReceiver();
    }

    /**
     * Counterpart of the registration in the constructor. Without it, LocalBroadcastManager keeps
     * holding payReceiver and, through it, this helper and its context.
     */
    public void unregisterReceiver()
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(payReceiver);
    }

    private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action checked in payReceiver.onReceive, or successful broadcasts are
        // ignored.
        intentFilter.addAction(".WEIXIN_PAY_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(payReceiver, intentFilter);
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * Returns true when the URL is taken over natively, so the WebView should not load it. A URL
     * containing "weixin" always returns true, even when payment is unsupported and only
     * onAuthRequired fires.
     */
    public boolean shouldOverrideUrl(WebView view, String url)
    {
        if (url.contains("weixin"))
        {
            if (!PayManager.getInstance((Activity)context).isPaySupported())
            {
                if (callback != null)
                {
                    callback.onAuthRequired();
                }
            }
            else
            {
                // The whole URL is split on "&" and the pieces are handed to PayManager; for
                // example "a=1&b=2" gives {"a=1", "b=2"}.
                String[] strings = url.split("&");
                PayManager.getInstance((Activity)context).pay(strings);
            }
            // Marks that a result broadcast is expected; payReceiver checks this before posting
            // and clears it afterwards.
            payPending = true;
            return true;
        }
        else
        {
            // PayHelper decides whether it handles the URL. When it does not, the method falls
            // through and returns false, so the WebView loads the URL.
            PayHelper payHelper = new PayHelper();
            Activity activity = (Activity)context;
            boolean isHandled =
                    payHelper.handleUrl(activity, url, new WakeupListener.Callback2()
                    {
                        @Override
                        public void onResult(int code)
                        {
                            // PayHelper's code becomes a payResult message whose code is always 0.
                            // Code 9000 gives status 1; any other code, for example 6001, gives
                            // status 2.
                            BridgeResult message = new BridgeResult();
                            message.setType("payResult");
                            message.setCode(0);
                            if (code != 9000)
                            {
                                message.setStatus(2);
                            }
                            else
                            {
                                message.setStatus(1);
                            }

                            if (callback != null)
                            {
                                callback.onResult(BridgeJson.wrap("message", message));
                            }
                        }
                    });
            if (isHandled)
            {
                return true;
            }
        }
        return false;
    }

    public void handleJsCall(JSONObject actionMap, BridgeCallback jsCallback)
    {
        // optString returns "" for a missing key, so a missing or unknown activity matches no
        // branch and nothing happens.
        String activity = actionMap.optString("activity");
        String action = actionMap.optString("action");

        if ("webStatistics".equalsIgnoreCase(activity))
        {
            // An empty action is not reported to Analytics.
            if (!TextUtils.isEmpty(action))
                Analytics.getInstance().onEvent(context, action);
        }
        else if ("purchaseSuccess".equalsIgnoreCase(activity))
        {
            deviceId = actionMap.optString("deviceId");
            if (!TextUtils.isEmpty(deviceId))
            {
                CameraDevice cameraDevice =
                        DeviceManager.getInstance().findDeviceBySrcId(null,
                                                                      deviceId);
                // optInt gives 0 when paymentType is absent.
                int paymentType = actionMap.optInt("paymentType");
                if (cameraDevice != null)
                {
                    // The device is updated only when its stored dvr status is 1 or lower, or when
                    // paymentType is 3. For example, stored status 2 with paymentType 0 leaves the
                    // device unchanged.
                    if (cameraDevice.getDvrStatus() <= 1
                            || paymentType == 3)//非订阅状态更新
                    {
                        cameraDevice.setServiceStatus(1);// 成功付费
                        // A missing dvrDay becomes 0, and missing strings become "".
                        cameraDevice.setServiceDays(actionMap.optInt("dvrDay"));
                        cameraDevice.setLastAlarmId(
                                actionMap.optString("recordingModel"));
                        cameraDevice.setServiceRelayNumbs(
                                actionMap.optString("relayNumber"));
                        // trial 1 resets the payment type to 0 and sets dvr status 1. Any other
                        // value, including a missing key read as 0, sets dvr status 2.
                        switch (actionMap.optInt("trial"))
                        {
                            case 1:
                                cameraDevice.setPaymentType(0);
                                cameraDevice.setDvrStatus(1);// 试用
                                break;
                            default:
                                cameraDevice.setDvrStatus(2);// 订阅
                                break;
                        }
                        // Changes are stored only here; if the device was not found, nothing is
                        // stored.
                        DeviceManager.getInstance().updateDevice(cameraDevice);
                    }
                }
            }
        }
        else if ("unbindSuccess".equalsIgnoreCase(activity))
        {
            deviceId = actionMap.optString("deviceId");
            if (!TextUtils.isEmpty(deviceId))
            {
                CameraDevice cameraDevice =
                        DeviceManager.getInstance().findDeviceBySrcId(null,
                                                                      deviceId);
                if (cameraDevice != null)
                {
                    // Unbinding always sets service status 3, days -1 and relay count "0",
                    // whatever the device held before.
                    cameraDevice.setServiceStatus(3);
                    cameraDevice.setServiceDays(-1);
                    cameraDevice.setServiceRelayNumbs("0");
                    DeviceManager.getInstance().updateDevice(cameraDevice);
                }
            }
        }
        else if ("changeService".equalsIgnoreCase(activity))
        {
            deviceId = actionMap.optString("deviceId");
            if (!TextUtils.isEmpty(deviceId))
            {
                // Asynchronous: the device is refreshed from server data rather than from the
                // page's fields.
                DeviceManager.getInstance().fetchCameraInfoById(deviceId,
                                                                new ResultCallback<GetDeviceListResult>()
                                                                {
                                                                    @Override
                                                                    public void onResult(GetDeviceListResult deviceInfo)
                                                                    {
                                                                        // Only a non-null result with fail flag 0 and a
                                                                        // device list is used; anything else leaves the
                                                                        // stored device as it is.
                                                                        if (deviceInfo != null
                                                                                && deviceInfo.getFailflag() == 0L
                                                                                && deviceInfo.getDevicelist() != null)
                                                                        {
                                                                            for (GetDeviceListResult.EsdDeviceInfo device :
                                                                                    deviceInfo.getDevicelist())
                                                                            {

                                                                                // Case-insensitive match. The first match replaces
                                                                                // the stored device with one built from the server
                                                                                // entry, then the loop stops.
                                                                                if (device.getDeviceid().equalsIgnoreCase(deviceId))
                                                                                {
                                                                                    CameraDevice cameraDevice =
                                                                                            new CameraDevice(device);
                                                                                    DeviceManager.getInstance().updateDevice(cameraDevice);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                });
            }
        }
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(".WEIXIN_PAY_ACTION"))
            {
                // A broadcast with no result extra reads as -1 and takes the failure branch.
                int errCode = intent.getIntExtra(".WENXIN_PAY_RESULT_CODE", -1);
                if (errCode == 0)
                {
                    // On success the post body is built with no pairs. The decoded result URL from
                    // PayManager is posted only while payPending is set.
                    String postData = BridgeJson.fromPairs();

                    String url = null;
                    try
                    {
                        // The result URL is URL-decoded as UTF-8. If decoding throws, the error is
                        // only printed and nothing is posted.
                        url = URLDecoder.decode(PayManager.getInstance((Activity)PurchaseHelper.this.context).getResultUrl(), "utf-8");
                        if (callback != null && payPending)
                        {
                            callback.postUrl(url, "post", postData);
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Any nonzero code, including the default -1, is reported with that code and
                    // status 2.
                    BridgeResult message = new BridgeResult();
                    message.setType("payResult");
                    message.setCode(errCode);
                    message.setStatus(2);
                    if (callback != null)
                    {
                        callback.onResult(BridgeJson.wrap("message", message));
                    }
                }
                // Cleared after every pay broadcast, so only the first broadcast after an
                // intercepted URL can post the result URL.
                payPending = false;
            }
        }
    };
}
