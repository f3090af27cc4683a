/*
 * Hosts a settings web page in a BridgeWebView and connects it to native device operations.
 * onCreate posts the device parameters to the settings URL. The page then talks back through
 * BridgeMessageHandler, whose actions update the DeviceManager record, query or format the SD
 * card, post EventBus events or open more pages. Replies reach the page either through the
 * per-message BridgeCallback or as pushed messages from webView.sendMessage, including the format
 * result that arrives later through cameraListener. Resources load through a caching
 * WebViewClient, and failed loads fall back to a network-error page that carries the settings URL.
 * A two-minute Handler message set in onCreate marks the window in which a doorbell may be
 * configured.
 */
package com.arcsoft.closeli.dhsetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.closeli.h5.JsMessage;
import com.arcsoft.closeli.h5.cache.UrlCachePresenter;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.arcsoft.privarex.iot.IOTDomainManager;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.arcsoft.privarex.utils.TimeZoneUtils;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.privarex.task.BackgroundTask;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.camera.app.model.XmppSettingsResponse;
import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.P2PApi;
import com.v2.clsdk.CameraInfoAdapter;

import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * 门铃Setting页面
 */
public class DHSettingActivity extends DeviceBaseActivity {

    /**
     * Action name used both to recognise the page's parameter request in handleMessage and to
     * label the reply in sendPageParams, so the two stay in step.
     */
    private final String pageParamsAction = "getPageParams";
    /**
     * Taken from the ".src" intent extra; it is the key for every DeviceManager lookup and is what
     * onSessionResult compares against.
     */
    private String deviceId;
    private String channelId;
    private String parentMac;
    private BridgeWebView webView;
    private TextView titleView;
    private ImageView backButton;
    private ProgressBar progressBar;
    /**
     * Looked up once in onCreate and null when deviceId is empty or unknown; while it is null the
     * SD card and timeline actions do nothing.
     */
    private CameraDevice device;
    /**
     * Built even when device is null, so it is never null itself; the SD card calls guard on
     * device instead.
     */
    private CameraInfoAdapter sdCardManager;
    /**
     * Network-error page URL with the settings page encoded as its url parameter. onCreate sets it
     * before any page message can arrive, and loadCurrentUrl and isAtStartUrl both compare against
     * it.
     */
    private String currentUrl;

    /**
     * Carries no callback. A pending message with what == 1 only marks that the setting window is
     * still open, and isSettingSupported reads it through hasMessages(1).
     */
    private Handler timeoutHandler = new Handler();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dhsetting);

        deviceId = getIntent().getStringExtra(".src");
        channelId = getIntent().getStringExtra(".CHANNEL_ID");
        parentMac = getIntent().getStringExtra(".PARENT_MAC");
        if (!TextUtils.isEmpty(deviceId)) {
            // Without a non-empty id the lookup is skipped and device stays null.
            device = DeviceManager.getInstance().findDeviceBySrcId(null, deviceId);
        }
        sdCardManager = new CameraInfoAdapter(device);

        webView = (BridgeWebView) findViewById(R.id.bw_doorbell_setting);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed, so the on-screen arrow and the system back key behave the
                // same.
                if(webView != null && webView.canGoBack()) {
                    if (isAtStartUrl()) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        BridgeWebViewClient webViewClient = new BridgeWebViewClient(webView);
        // The same query string is the POST body of the first load and is handed to the cache, so
        // cached entries are keyed with the same parameters.
        String query = buildInitParams();
        // maxAge is 1000*60*60*24 = 86,400,000 ms, which is one day of cache lifetime.
        webViewClient.configureCache(true, StoragePaths.getDatabaseCacheDir(), 1000 * 60 * 60 * 24, query);
        webView.setWebViewClient(webViewClient);
        webView.setDefaultHandler(new BridgeMessageHandler());
        webView.setWebChromeClient(new WebChromeHandler());
        currentUrl = JSCLBridgeWebView.NETWORK_ERROR_URL + "&url=" + Uri.encode(IOTDomainManager.URL_DOOR_BELL_SETTING);
        // The page is opened with POST rather than GET, so the parameters travel in the body. This
        // is why onFormResubmission always resends.
        webView.postUrl(IOTDomainManager.URL_DOOR_BELL_SETTING, query.getBytes());

        // Clearing any earlier message first leaves at most one pending window. It then lasts
        // 2*60*1000 = 120,000 ms from creation unless onPause removes it sooner.
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
        // Paired with removeListener in onDestroy so the activity is not kept registered after it
        // is gone.
        CameraManager.getInstance().addListener(cameraListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first one right after onCreate, so the page can
        // refresh its data after returning from another screen.
        JsMessage resume = JsMessage.create("reload");
        resume.put("code", "0");
        webView.sendMessage(resume.toJsonString());
    }

    /**
     * Answers the page's getPageParams request through the callback it came with. The data object
     * holds only deviceId; channel and parent ids reach the page only through the initial POST
     * body.
     */
    private void sendPageParams(BridgeCallback callback) {
        JsMessage message = JsMessage.create(pageParamsAction);
        JSONObject payload = BridgeJson.toJsonPair(new Pair<String, String>("deviceId", deviceId));
        message.put("data", payload);
        callback.respond(message.toJsonString());
    }

    private class WebChromeHandler extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(title)) {
                return;
            }
            Log.d("DHSettingActivity", String.format("onReceivedTitle title = [%s]", title));
            if (NetworkUtil.isNetworkConnected() && !title.contains("https")) {
                titleView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the bar once loading is complete; onPageStarted makes it visible again for the
            // next load.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * 带缓存的WebViewClient
     */
    private class BridgeWebViewClient extends com.privarex.cljsbridge.BridgeWebViewClient {
        /**
         * Created by configureCache. Until that runs, interceptCachedResponse returns null and
         * every request goes to the network.
         */
        private UrlCachePresenter cache;
        private boolean cacheEnabled;

        BridgeWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        public void configureCache(boolean enableCache, String cachePath, long maxAge, String query) {
            this.cacheEnabled = enableCache;
            cache = new UrlCachePresenter(cachePath, maxAge);
            cache.setQuery(query);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (cacheEnabled) {
                return interceptCachedResponse(url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (cacheEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String originUrl = request.getUrl().toString();
                    return interceptCachedResponse(originUrl);
                }
                return interceptCachedResponse(request.toString());
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * A null return lets the WebView load the resource normally. An empty url, a missing cache
         * or any exception from the lookup therefore falls back to the network instead of failing
         * the request.
         */
        private WebResourceResponse interceptCachedResponse(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if (cache == null) {
                return null;
            }
            try {
                return cache.getCachedResponse(url);
            } catch (Exception unused) {
                // just to be safe
            }
            return null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("DHSettingActivity", String.format("onReceivedError failingUrl = [%s], errorCode = [%s]", failingUrl, errorCode));
            // When the page now shown is already cached, the error is ignored so the cached copy
            // stays on screen.
            if (cacheEnabled) {
                if (cache.isCached(view.getUrl())) {
                    return ;
                }
            }
            // Clearing to about:blank first drops the failed content before the error page loads.
            // The error page receives the original URL through currentUrl's url parameter.
            view.loadUrl("about:blank");
            loadCurrentUrl();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("DHSettingActivity", String.format("onPageStarted url = [%s]", url));
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("DHSettingActivity", String.format("onPageFinished url = [%s]", url));
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Always resends the POST without asking. Without this, reloading or going back to the
            // POSTed settings page would use the default, which does not resend.
            resend.sendToTarget();
        }
    }


    //处理摄像机的状态
    private P2PApi cameraListener = new P2PApi() {

        @Override
        public void onCameraOffline(String devId, String sessionId, Object err) {

        }

        @Override
        public void onCameraOnline(String devId, String sessionId, Object err) {

        }

        @Override
        public void onCameraUpdate(String devId, String sessionId) {

        }

        // Only this callback acts. Responses that are not XmppSettingsResponse, or have another
        // subrequest, are logged at most and dropped.
        @Override
        public void onCameraMessage(CameraEventListener.CameraEventType event, Object object, Map<String, String> header) {
            if (object instanceof XmppSettingsResponse) {
                XmppSettingsResponse response = (XmppSettingsResponse) object;
                BridgeLog.log(String.format("setting >> message=[%s], ResponseRequest=[%s], ResponseSubrequest=[%s]",
                        response.getResponseText(), response.getResponseRequest(),  response.getResponseSubRequest()));
                // Subrequest 87 matches the format request sent in requestSdCardFormat. Its
                // response value goes to the page unchanged as the "code" of an "sdCardFormat"
                // message.
                if (87 == response.getResponseSubRequest()) {
                    // 格式化sd卡结果
                    BridgeLog.log(String.format("格式化sd卡，result=[%s]", response.getResponse()));
                    JsMessage sdCardMessage = JsMessage.create("sdCardFormat");
                    sdCardMessage.put("code", response.getResponse());
                    webView.sendMessage(sdCardMessage.toJsonString());
                }
            }
        }
    };

    /**
     * Falls back to the bare error page only if currentUrl is null; otherwise the error page is
     * opened with the settings URL as its parameter.
     */
    private void loadCurrentUrl() {
        String url = currentUrl == null ? JSCLBridgeWebView.NETWORK_ERROR_URL : currentUrl;
        webView.loadUrl(url);
    }

    /**
     * Only "post" and "get" (any case) load anything; any other method leaves the WebView where it
     * was. For POST, body.getBytes() uses the platform default charset.
     */
    private void openPage(String url, String method, String body) {
        if (null == currentUrl && !url.equalsIgnoreCase("about:blank")) {
            currentUrl = JSCLBridgeWebView.NETWORK_ERROR_URL + "&url=" + Uri.encode(url);
        }
        if ("post".equalsIgnoreCase(method)) {
            webView.postUrl(url, body.getBytes());
        } else if ("get".equalsIgnoreCase(method)) {
            webView.loadUrl(url);
        }
    }

    /**
     * putOpt skips null values, so a missing deviceId or parentMac is left out of the object.
     * channelNo is added only when channelId is set and not "-1". For example, deviceId "abc",
     * channelId "-1" and no parent give an object holding only deviceId. A JSONException yields
     * null.
     */
    private String buildInitParams() {
        JSONObject initParams = new JSONObject();
        try {
            initParams.putOpt("deviceId", deviceId);
            if (null != channelId && !channelId.equals("-1")) {
                initParams.putOpt("channelNo", channelId);
            }
            initParams.putOpt("parentDeviceId", parentMac);

            return BridgeJson.toJsonString(initParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class BridgeMessageHandler extends com.privarex.cljsbridge.BridgeMessageHandler {
        @Override
        public void handleMessage(String message, BridgeCallback callback) {
            Logger.debug("DHSettingActivity", String.format("MessageHandler receive data = [%s]", message));
            // Messages that do not parse are dropped with no reply. The outer switch is on the
            // bridge action, and only "message" looks further into payload.activity.
            BridgeMessage bridgeMessage = BridgeJson.parse(message);
            if (bridgeMessage == null) {
                return;
            }
            String type = bridgeMessage.getAction();
            if ("message".equalsIgnoreCase(type)) {
                JSONObject payload = bridgeMessage.getPayload();
                if (payload == null) {
                    return;
                }
                String action = payload.optString("activity");
                if ("viewTimeline".equalsIgnoreCase(action)) {
                    //事件时间轴切换成全时或事件
                    int mode = payload.optInt("value");
                    if (null != device) {
                        device.setPlayRecordMode(mode);
                        DeviceManager.getInstance().updateDevice(device);
                    }
                } else if ("sdCardFormat".equalsIgnoreCase(action)) {
                    //sd卡格式化
                    requestSdCardFormat();
                } else if ("cloudFormat".equalsIgnoreCase(action)) {
                    //云录制清空格式化
                    requestCloudFormat();
                } else if ("sdCardStatus".equalsIgnoreCase(action)) {
                    //sd卡容量查询
                    sendSdCardStatus(action, callback);
                } else if ("closeAllPages".equalsIgnoreCase(action)) {
                    // The activity finishes first and then the event is posted so other screens
                    // can close too. finish only schedules the close, so the post still runs.
                    DHSettingActivity.this.finish();
                    //关闭所有页面
                    EventBus.getDefault().post(new DeviceEvent(11));
                } else if ("canSetting".equalsIgnoreCase(action)) {
                    // If the device was deleted from the list, the callback is never answered.
                    if (DeviceManager.getInstance().findDeviceBySrcId(null, deviceId) == null) {
                        //门铃在设备列表被删除
                    } else {
                        if (callback != null) {
                            JsMessage message1 = JsMessage.create("canSetting");
                            message1.put("code", isSettingSupported() ? "1" : "0");
                            callback.respond(message1.toJsonString());
                        }
                    }
                } else if ("toPurchase".equalsIgnoreCase(action)) {
                    Intent intent = AdvertJumpUtil.buildWebIntent(DHSettingActivity.this, deviceId, 7);
                    startActivity(intent);
                } else if ("title".equals(action)) {
                    String title = payload.optString("value");
                    // Fetched again rather than using the cached device field, so the current
                    // record is renamed, and nothing happens if it has been removed.
                    CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, deviceId);
                    if (null != cameraDevice) {
                        cameraDevice.setName(title);
                        DeviceManager.getInstance().updateDevice(cameraDevice);
                    }
                } else if ("deleteDevice".equals(action)) {
                    // The id to delete comes from the page, not from deviceId. It is removed from
                    // DeviceManager and the thumbnail cache, then announced with a local
                    // ".DeleteCamera" broadcast carrying it as ".src".
                    String delDeviceId = payload.optString("value");
                    DeviceManager.getInstance().removeDevice(delDeviceId);
                    ThumbnailManager.getInstance().removeBitmap(delDeviceId);
                    Intent intent = new Intent(".DeleteCamera");
                    intent.putExtra(".src", delDeviceId);
                    LocalBroadcastManager.getInstance(DHSettingActivity.this).sendBroadcast(intent);
                } else if ("timeZone".equalsIgnoreCase(action)) {
                    String zoneId = payload.optString("value");
                    // Both branches apply the clock style for the parsed zone and the system
                    // 24-hour setting. Only the cloud-enabled branch also passes a localized zone
                    // name.
                    if (AppConfig.isCloudEnabled) {
                        TimeFormatUtils.applyClockStyleAndName(TimeZone.getTimeZone(TimeZoneUtils.getZoneIdFromString(zoneId))
                                , TimeZoneUtils.getZoneName(getApplicationContext(), TimeZoneUtils.getZoneIdFromString(zoneId)), SystemUtils.is24HourFormat(getApplicationContext()));
                    } else {
                        TimeFormatUtils.applyClockStyle(TimeZone.getTimeZone(TimeZoneUtils.getZoneIdFromString(zoneId)), SystemUtils.is24HourFormat(getApplicationContext()));
                    }
                    CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(null, deviceId);
                    if (null != camera) {
                        // Stores the raw string from the page, not the parsed zone id.
                        camera.setTimeZone(zoneId);
                        DeviceManager.getInstance().updateDevice(camera);
                    }

                } else if (pageParamsAction.equalsIgnoreCase(action)) {
                    sendPageParams(callback);
                }
            } else if ("closePage".equalsIgnoreCase(type)) {
                finish();
            } else if ("pushPage".equalsIgnoreCase(type)) {
                openPage(bridgeMessage.getUrl(), bridgeMessage.getMethod(), bridgeMessage.getBody());
            } else if ("newPage".equalsIgnoreCase(type)) {
                // Clearing history before loading makes the new page the start of the back stack,
                // so going back does not return to pages before it.
                webView.clearHistory();
                openPage(bridgeMessage.getUrl(), bridgeMessage.getMethod(), bridgeMessage.getBody());
            } else if ("setPageTitle".equalsIgnoreCase(type)) {
                JSONObject payload = bridgeMessage.getPayload();
                if (payload != null) {
                    String title =payload.optString("title");
                    titleView.setText(title);
                }
            } else if ("openPage".equalsIgnoreCase(type)) {
                // nothing to do
            }
        }
    }

    /**
     * request SdCard Status
     */
    public void sendSdCardStatus(final String action, final BridgeCallback callback) {
        BridgeLog.log("sdCardStatus find camera:" + device);
        if (null == device) {
            return;
        }
        final SDCardInfo.SDCardUsage sdcardUsage = new SDCardInfo.SDCardUsage();
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The usage object is reset to zero and not-writing before each query, so fields
                // the query leaves untouched are reported as 0 or false.
                sdcardUsage.freesize = 0;
                sdcardUsage.totalsize = 0;
                sdcardUsage.iswriting = false;
                int result = sdCardManager.querySdCard(sdcardUsage);
                BridgeLog.log(String.format("sdCardStatus result=[%s], total=[%s], free=[%s]", result, sdcardUsage.totalsize, sdcardUsage.freesize));
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Sizes are sent as strings and isWriting as a boolean. The query's return value
                // is the "code", so the page sees both the status and the figures, which stay 0 if
                // the query did not fill them.
                JsMessage sdMessage = JsMessage.create(action);
                JSONObject sdObject = new JSONObject();
                try {
                    sdObject.put("freeSize", String.valueOf(sdcardUsage.freesize));
                    sdObject.put("totalSize", String.valueOf(sdcardUsage.totalsize));
                    sdObject.put("isWriting", sdcardUsage.iswriting);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sdMessage.put("data", sdObject);
                sdMessage.put("code", String.valueOf(result));
                webView.sendMessage(sdMessage.toJsonString());
            }
        }.execute();
    }

    /**
     * request SdCard Format
     */
    public void requestSdCardFormat() {
        // The camera is asked to format its card (1793/87); its reply (subrequest 87) reaches the
        // page through cameraListener.
        if (null == device) {
            return;
        }
        // The format request runs in doInBackground. Its return value is not used; the event is
        // posted whatever the outcome, and the real result comes later through cameraListener.
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return sdCardManager.openSession().formatSDCard(deviceId);
            }

            @Override
            protected void onPostExecute(Integer result) {
                EventBus.getDefault().post(new DeviceEvent(7));
            }
        }.execute();
    }

    /**
     * request Cloud Format
     */
    public void requestCloudFormat() {
        // Only posts the event; nothing is answered to the page here.
        EventBus.getDefault().post(new DeviceEvent(13));
    }

    /**
     * For a doorbell, setting is allowed only while it is online and the two-minute message from
     * onCreate is still pending. Once that expires or onPause removes it, this returns false until
     * the activity is created again. Other devices are always allowed.
     */
    private boolean isSettingSupported() {
        boolean hasMsg = (timeoutHandler != null && timeoutHandler.hasMessages(1));
        boolean isOnline = (device != null && device.isOnline());
        Logger.debug("DHSettingActivity", String.format("isSupportSetting,has msg:%s, is online:%s", hasMsg, isOnline));
        boolean isSetting = false;
        if (device.isDoorbell()) {
            isSetting = hasMsg && isOnline;
        } else {
            isSetting = true;
        }
        return isSetting;
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history, except when the WebView shows the error page built from
        // currentUrl; there, and when there is no history, the activity closes.
        if (webView != null && webView.canGoBack()) {
            if(isAtStartUrl()){
                finish();
            }else{
                webView.goBack();
            }
        } else {
            finish();
        }
    }

    /**
     * True when the WebView's URL equals currentUrl ignoring case. That is the network-error page,
     * so back from it leaves the activity rather than returning to the page that failed.
     */
    private boolean isAtStartUrl() {
        String url = currentUrl == null ? JSCLBridgeWebView.NETWORK_ERROR_URL : currentUrl;
        return url.equalsIgnoreCase(webView.getUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("DHSettingActivity", "onPause setting isFinishing:" + isFinishing());
        // Only when the app itself goes to the background, not when another screen covers this
        // one, is the event posted and the setting window closed early.
        if (!isFinishing()) {
            if (ApplicationManager.getInstance().isInBackground()) {
                EventBus.getDefault().post(new DeviceEvent(10));
                timeoutHandler.removeMessages(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeListener(cameraListener);
    }

    @Override
    public String getCurrentDeviceId() {
        return deviceId;
    }

    /**
     * Closes this screen when the session result is for its own device, compared
     * case-insensitively; results for other devices are only passed on to the base class.
     */
    @Override
    public void onSessionResult(String srcId, String errCode, boolean completed) {
        Logger.debug("DHSettingActivity", "removeDevice cameraInfo srcId is " + srcId);
        super.onSessionResult(srcId, errCode, completed);
        if(!TextUtils.isEmpty(srcId) && srcId.equalsIgnoreCase(deviceId)){
            finish();
        }
    }

    @Override
    public void onRequestCompleted(CameraEventListener.CameraEventType eventType, Object object, Map<String, String> header) {
    }


}
