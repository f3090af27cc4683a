/*
 * Hosts a hybrid web page inside an activity: it inflates a layout holding a CLXWebView, a
 * progress bar and a title bar, attaches page and chrome clients, and connects the page's script
 * bridge to native handlers. The host first supplies launch data through setParams and
 * setClearCache, then calls onCreateView, which loads the URL and applies the title and theme.
 * Script calls reach protocolCallback and the anonymous HyBirdBridgeIml subclass. These move the
 * view through its history, open other activities, restyle the title bar or change window
 * brightness. The host forwards back keys and activity results, and onDestroy tears down the view
 * and the bridge.
 */
package com.arcsoft.closeli.hybirdbridge.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import dalrenor.BridgeCallback;
import dalrenor.HybridContext;
import dalrenor.JsBridgeSender;

import com.arcsoft.privarex.adddevice.callback.TitleBarCallback;
import com.arcsoft.privarex.adddevice.stats.FileChooserHelper;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.h5.webview.BridgeChromeClient;
import com.arcsoft.closeli.hybirdbridge.CLXWebView;
import com.arcsoft.closeli.hybirdbridge.CLXWebViewClient;
import com.arcsoft.closeli.hybirdbridge.presenter.TitleBarController;
import com.arcsoft.closeli.hybirdbridge.device.WiredDeviceBindModule;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.arcsoft.privarex.hybirdbridge.protocol.HyBirdBridgeIml;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class WebFragment extends BridgeModuleBase {
    /**
     * Must be an Activity, because several handlers cast it to Activity to finish it, start a
     * screen for a result, or change window attributes.
     */
    private Context context;
    private FragmentManager fragmentManager;
    protected CLXWebView webView;
    private ProgressBar progressBar;
    private TitleBarController titleBar;
    private android.view.View rootView;
    /**
     * Null until setParams runs; onCreateView and resetPage read it, so setParams has to come
     * first for any page to load.
     */
    private PageParams pageParams;
    private FileChooserHelper fileChooser;
    private ChromeClient chromeClient;
    /**
     * Created in onCreateView and set to null in onDestroy, so getPlayer and reloadPage see null
     * outside that span.
     */
    private HybridContext jsBridge;
    /**
     * Returned by getSessionId and used as the device id fallback when the extras carry no ".src"
     * entry.
     */
    private String pageSource;
    /**
     * Read only in onCreateView, so changing it after the view exists does not affect the current
     * page.
     */
    private boolean clearCache;
    private HyBirdBridgeIml bridge;
    /**
     * -1 means nothing saved, so a "normal" request in setStyle restores brightness only after a
     * "high" request has stored a value.
     */
    private int savedBrightness = -1;
    //提供给设备Bridge即时方法。
    HybridController protocolCallback = new HybridController() {
        @Override
        public void setCallback(JsBridgeSender sender) {
            if (sender != null && pageParams != null) {
                // Clones the shared default map (a shallow copy) so that adding deviceId leaves
                // the defaults untouched for later calls; deviceId is null when no extras were
                // given.
                HashMap data = (HashMap<String, String>) BridgeJson.getDefaultParams().clone();
                data.put("deviceId", pageParams.extras == null ? null : pageParams.extras.getString(".src"));
                try {
                    sender.getPageParams(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                BridgeLog.log("getPageParams methods:" + sender + ",data:" + pageParams);
            }
        }

        @Override
        public String getSessionId() {
            return pageSource;
        }

        @Override
        public HybridContext getPlayer() {
            return jsBridge;
        }

        // Ignores its argument and finishes the hosting activity; setLabel and the title bar back
        // handler use it as the exit path.
        @Override
        public void setSessionId(String str_json) {
            ((Activity) context).finish();
        }

        /** The device page's openPageToApLink: opens the AP link page. */
        @Override
        public void release() {
            // Starts the AP link add page on top of this one; the current activity stays open.
            context.startActivity(WebIntentFactory.createApLinkAddIntent(context));
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void setMode(String str_json) {

        }

        @Override
        public void setTitle(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            // Loads the message URL by POST with the post data bytes, or by GET; any other method
            // value leaves the page as it is, but a theme is still applied to the title bar.
            if ("post".equalsIgnoreCase(bm.getMethod())) {
                webView.postUrl(bm.getUrl(), bm.getPostData().getBytes());
            } else if ("get".equalsIgnoreCase(bm.getMethod())) {
                webView.loadUrl(bm.getUrl());
            }
            if (bm.getTheme() != null) {
                titleBar.applyTheme(bm.getTheme(), false);
            }
        }

        @Override
        public void setSubtitle(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            JSONObject jjj = bm.getParams();
            if (jjj != null && webView != null) {
                // Converts the page's dp values to pixels, e.g. left 10 at density 2.0 gives 20; a
                // missing key counts as 0 because optInt defaults to 0.
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int left = (int) (jjj.optInt("left") * dm.density);
                int top = (int) (jjj.optInt("top") * dm.density);
                int right = (int) (jjj.optInt("right") * dm.density);
                int bottom = (int) (jjj.optInt("bottom") * dm.density);
                webView.setTouchRect(left, top, right, bottom);
            }
        }

        @Override
        public void setCover(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            // Same load-then-theme behavior as setTitle.
            if ("post".equalsIgnoreCase(bm.getMethod())) {
                webView.postUrl(bm.getUrl(), bm.getPostData().getBytes());
            } else if ("get".equalsIgnoreCase(bm.getMethod())) {
                webView.loadUrl(bm.getUrl());
            }
            if (bm.getTheme() != null) {
                titleBar.applyTheme(bm.getTheme(), false);
            }
        }

        @Override
        public void setLabel(String str_json) {
            // Steps back in the web history when possible; otherwise it finishes the activity
            // through setSessionId.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setSessionId(null);
            }
        }

        @Override
        public void setHint(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            JSONObject jjj = bm.getParams();
            if (jjj != null) {
                titleBar.setTitle(jjj.optString("title"));
            }
        }

        @Override
        public void setIcon(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            String url = bm.getUrl();
            String extra = null;
            // The add-mode list opens as a native screen instead of another web page; the device
            // id comes from extras ".src" and falls back to pageSource.
            if (url.contains("rn/deviceAddV3/addModeList")) {
                String dId = null;
                if (pageParams.extras != null) {
                    dId = pageParams.extras.getString(".src");
                }
                if (dId == null) {
                    dId = pageSource;
                }
                Intent intent = WebIntentFactory.createAddModeListIntent(context, dId);
                context.startActivity(intent);
                return;
            } else {
                // Any other URL opens a new DHWebActivity with the URL, the post data and the
                // theme as a string, which is null when the message has no theme.
                if (bm.getTheme() != null) {
                    extra = bm.getTheme().toString();
                }
                Intent intent = new Intent(context, DHWebActivity.class);//继续打开另外的H5
                intent.putExtra("..url", url);
                intent.putExtra("..WebViewPostData", bm.getPostData());
                intent.putExtra("..WebViewThemeData", extra);
                context.startActivity(intent);
            }
        }

        @Override
        public void setColor(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            // Runtime theme changes here always pass false as the second argument, while
            // onCreateView passes true for the launch theme.
            titleBar.applyTheme(bm.getParams(), false);
        }

        @Override
        public void setStyle(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            JSONObject jjj = bm.getParams();
            if (jjj == null) {
                return;
            }
            String luminanceLevel = jjj.optString("luminanceLevel");
            boolean alwaysOn = jjj.optBoolean("alwaysOn");
            // "high" saves the current system brightness (100 if it cannot be read) and sets the
            // window to 255; "normal" restores the saved value; any other level leaves brightness
            // unchanged.
            if ("high".equalsIgnoreCase(luminanceLevel)) {
                savedBrightness = getScreenBrightness();
                setScreenBrightness(255);
            } else if ("normal".equalsIgnoreCase(luminanceLevel)) {
                if (savedBrightness >= 0) {
                    setScreenBrightness(savedBrightness);
                }
            }
            // Runs on every call, so a missing alwaysOn key reads as false and clears the keep-on
            // flag.
            setKeepScreenOn(alwaysOn);
        }

        @Override
        public void setTheme(String str_json) {
            // Sends the ".closeAllWeb" action through the app-local broadcast manager to any
            // receivers registered for it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(".closeAllWeb"));
        }

        @Override
        public void setLayout(String str_json) {
            BridgeMessage bm = BridgeJson.parse(str_json);
            if (bm == null) {
                return;
            }
            JSONObject jjj = bm.getParams();
            if (jjj == null) {
                return;
            }
            // Builds the target intent from value and trial; trial is 0 when the key is absent.
            String url = jjj.optString("value");
            int trial = jjj.optInt("trial");
            Intent intent = AdvertJumpUtil.buildWebIntent(context, url, trial);
            context.startActivity(intent);
        }

        @Override
        public void reset() {
            if (webView != null) {
                // Counterpart of the setClearCacheReload call made in onCreateView.
                webView.cancelClearCacheReload();
            }
        }

        @Override
        public void setUrl(String str_json) {

        }

        @Override
        public void onProgress(WiredDeviceBindModule.BindCallback callback, float progress) {

        }

    };

    /**
     * Only stores the context and the manager; no view exists until onCreateView.
     */
    public WebFragment(Context activity, FragmentManager manager) {
        this.context = activity;
        this.fragmentManager = manager;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // Settings are applied before the clients are attached and before anything loads. The page
        // itself loads last, once the title bar, bridge and back listener are in place.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_hybird, parent, false);
        webView = (CLXWebView) rootView.findViewById(R.id.js_webview_bwv_content);
        initWebSettings();

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        webView.setWebViewClient(new PageClient(progressBar, webView));
        chromeClient = new ChromeClient();// WebChromeClient
        webView.setWebChromeClient(chromeClient);

        titleBar = new TitleBarController(context, protocolCallback);
        titleBar.bindViews(webView, rootView.findViewById(R.id.rl_top_bar), rootView.findViewById(R.id.layTitleAnchor));

        // 配置桥
        bridge = new HyBirdBridgeIml(context,
                pageParams == null ? null : pageParams.extras,
                protocolCallback,
                null) {

            // Theme calls from the script bridge restyle the title bar; a body that does not parse
            // is ignored.
            @Override
            public void setTheme(BridgeCallback callback) {
                JSONObject jjj = BridgeJsonUtils.parseBody(callback);
                if (jjj != null) {
                    titleBar.applyTheme(jjj, false);
                }
            }

            // Keeps the base behavior first, then mirrors the title onto the native title bar.
            @Override
            public void setPageTitle(BridgeCallback bridgeCallback) {
                // base
                super.setPageTitle(bridgeCallback);
                // self
                JSONObject jjj = BridgeJsonUtils.parseBody(bridgeCallback);
                if (jjj != null) {
                    titleBar.setTitle(jjj.optString("title"));
                }
            }

            // Opens the system Wi-Fi settings with request code 10; onActivityResult answers that
            // code by calling currentWIFI on the bridge.
            @Override
            public void goRootWIFI(BridgeCallback bridgeCallback) {
                ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10);
            }
        };

        // Joins the view and the bridge; getPlayer hands this object out, and reloadPage calls
        // through its methods.
        jsBridge = new HybridContext(webView, bridge);

        titleBar.setBackListener(new TitleBarCallback() {
            @Override
            public void onJsCall(String s) {
                webView.callJsFunction(s);
                BridgeLog.log(s);
            }

            // Same rule as setLabel: go back in history first, otherwise finish the activity.
            @Override
            public void onBack() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    protocolCallback.setSessionId(null);
                }
            }
        });

        if (pageParams != null) {
            // The offline cache lifetime is 1000*60*60*24 ms, which is 86,400,000 ms or one day;
            // the post data is passed along as well.
            webView.enableOfflineCache(pageParams.useCache, 1000 * 60 * 60 * 24, pageParams.postData);

            if (!TextUtils.isEmpty(pageParams.url) && pageParams.url.startsWith("file://")) {
                webView.loadUrl(pageParams.url);
            } else {
                webView.postUrl(pageParams.url, TextUtils.isEmpty(pageParams.postData) ? null : pageParams.postData.getBytes());
            }
            // Applies the flag stored by setClearCache, so that call must also come before
            // onCreateView.
            webView.setClearCacheReload(clearCache);

            titleBar.setTitle(pageParams.title);
            if (!TextUtils.isEmpty(pageParams.themeJson)) {
                try {
                    // true marks the launch theme; a malformed theme string is only logged, and
                    // the title bar keeps its current look.
                    titleBar.applyTheme(new JSONObject(pageParams.themeJson), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key once the view has been built and leaves the title bar to handle
        // it; every other key returns false so the host can handle it.
        if (titleBar != null && keyCode == KeyEvent.KEYCODE_BACK) {
            titleBar.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 16 goes to the file chooser only if openFileChooser has created one; the parsed
        // result is handed to the chrome client.
        if (requestCode == 16 && fileChooser != null) {
            if (chromeClient != null) chromeClient.onFileChosen(fileChooser.handleResult(requestCode, resultCode, data));
        } else if (requestCode == 10) {
            BridgeCallback bridgeCallback = new BridgeCallback();
            bridgeCallback.methodName = "currentWIFI";
            bridge.currentWIFI(null);
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Detaches the view from its parent before destroying it, then stops loading, turns
            // off scripts and clears history and content.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        if (bridge != null) {
            bridge.onDestroy();
        }
        // After this, getPlayer returns null and reloadPage does nothing.
        jsBridge = null;
    }


    @Override
    public void reloadPage() {
        // Does nothing before onCreateView, after onDestroy, or while the bridge has no methods
        // object.
        if (jsBridge != null && jsBridge.methods != null) {
            try {
                jsBridge.methods.reload("0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setParams(Bundle bundle, String url, String postData, String title, String themeJson, boolean useCache, String source, String sourceExtra) {
        pageParams = new PageParams(bundle, url, postData, title, themeJson, useCache, source, sourceExtra);
    }

    @Override
    public void setPageSource(String source) {
        this.pageSource = source;
    }

    @Override
    public void setClearCache(boolean flag) {
        this.clearCache = flag;
    }

    @Override
    public void resetPage() {
        // Requires both setParams and onCreateView first. It blanks the page, reloads the launch
        // URL with the same GET/POST rule as onCreateView, and clears history 300 ms later on the
        // view's queue so that back navigation skips the blank and earlier pages.
        webView.loadUrl("about:blank");
        if (!TextUtils.isEmpty(pageParams.url) && pageParams.url.startsWith("file://")) {
            webView.loadUrl(pageParams.url);
        } else {
            webView.postUrl(pageParams.url, TextUtils.isEmpty(pageParams.postData) ? null : pageParams.postData.getBytes());
        }
        webView.postDelayed(() -> webView.clearHistory(), 300);
    }


    private void initWebSettings() {
        WebSettings ws = webView.getSettings();

        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // Below API 19 the database path is set by hand. From API 19 on, cached content is used
        // whenever present, even if stale, before the network is tried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ws.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Holds the launch parameters from setParams; extras also feeds the bridge and the device id
     * lookups.
     */
    class PageParams {
        public Bundle extras;
        public String url;
        public String postData;
        public String title;
        public String themeJson;
        public boolean useCache;
        public String sourceTag;
        public String sourceExtra;

        public PageParams(Bundle extras, String url, String postData, String title, String themeJson, boolean useCache, String source, String sourceExtra) {
            this.extras = extras;
            this.url = url;
            this.postData = postData;
            this.title = title;
            this.themeJson = themeJson;
            this.useCache = useCache;
            this.sourceTag = source;
            this.sourceExtra = sourceExtra;
        }

    }

    /**
     * Shows the progress bar when a page starts and hides it when the page finishes, after the
     * base client has handled each event.
     */
    class PageClient extends CLXWebViewClient {
        View progressView;

        PageClient(View progressView, CLXWebView webView) {
            super(webView);
            this.progressView = progressView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressView.setVisibility(android.view.View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressView.setVisibility(android.view.View.GONE);
        }
    }

    class ChromeClient extends BridgeChromeClient {
        @Override
        public void openFileChooser() {
            super.openFileChooser();
            // Created on first use and kept, so that onActivityResult can route request 16 to it.
            if (fileChooser == null) {
                fileChooser = new FileChooserHelper((Activity) WebFragment.this.context);
            }
            fileChooser.requestPermissionAndChoose();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Mirrors load progress, 0 to 100, on the bar that PageClient shows and hides.
            progressBar.setProgress(newProgress);
        }
    }

    public int getScreenBrightness() {
        // Returns the system brightness setting, or 100 when the context is null or the setting is
        // missing.
        int value = 100;
        try {
            if (context != null) {
                value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setScreenBrightness(int value) {
        Window localWindow = ((Activity) context).getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // -1 hands brightness back to the system default (a negative screenBrightness). Other
        // values map 0–255 onto 0–1, and anything 0 or below is raised to 1 (about 0.0039); e.g.
        // 255 gives 1.0 and 128 gives about 0.502.
        if (value == -1) {
            localLayoutParams.screenBrightness = -1.0F;
        } else {
            if (value <= 0) {
                value = 1;
            }
            float f = value / 255.0F;
            localLayoutParams.screenBrightness = f;
        }
        localWindow.setAttributes(localLayoutParams);
    }

    public void setKeepScreenOn(boolean on) {
        // Adds or clears window flag 128 on the hosting activity's window.
        if (on) {
            ((Activity) context).getWindow().addFlags(128);
        } else {
            ((Activity) context).getWindow().clearFlags(128);
        }
    }
}
