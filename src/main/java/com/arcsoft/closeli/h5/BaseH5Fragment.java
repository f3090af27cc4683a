/*
 * Builds and drives an H5 page inside a fragment. onCreateView inflates the layout, sizes the
 * status bar spacer, sets up the title bar controller and any custom view, then calls initWebView
 * unless loading is deferred. initWebView installs the web view client, chrome client and bridge
 * handler, creates the purchase helper when asked, and loads the url. The title bar, bridge
 * handler and purchase helper all reach the page through webView, and the bridge defers custom
 * messages and page opening to a hosting DHWebActivity. onDestroyView destroys the web view and
 * clears initialized, so a recreated view loads again.
 */
package com.arcsoft.closeli.h5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.arcsoft.closeli.h5.webview.BridgeChromeClient;
import com.arcsoft.closeli.h5.webview.BridgeMessageHandler;
import com.arcsoft.closeli.h5.webview.BridgeWebViewClient;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adddevice.purchase.PurchaseHelper;
import com.arcsoft.privarex.adddevice.purchase.PurchaseHelperCallback;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.cljsbridge.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * Base of the app's fragments. A fragment whose {@link #isWebHost()} is true shows an H5 page with
 * a title bar, from its arguments (the same keys as DHWebActivity's extras):
 * "..url", "..WebViewPostData" (posted unless "..WebViewLoadType" is "get" or there is no body),
 * "..title", "..WebViewThemeData" (title bar theme JSON), "..TopBarPadding" (room for the status
 * bar above the title bar), "..WebViewNeedPurchase" (pay links and purchase messages go to
 * PurchaseHelper) and ".src" (the device of a purchase).
 * The web view is set up and loaded by {@link #initWebView()}: from onCreateView, or, when
 * {@link #shouldSkipInit()}, once the subclass calls it (or when the view is created while the
 * fragment is visible).
 */
public class BaseH5Fragment extends Fragment {
    private static final String TAG = "BaseH5Fragment";

    /**
     * Null until onCreateView of a web host, and null again after onDestroyView. loadWebUrl,
     * loadPage, sendMessage and notifyNeedUpdateService all check it first.
     */
    protected JSCLBridgeWebView webView;
    /**
     * Set by initWebView once the web view is set up and the page requested.
     */
    protected boolean initialized;

    /**
     * Set in onCreateView and cleared in onDestroyView. setCustomView uses it to tell whether the
     * view tree exists yet.
     */
    private View rootView;
    private ProgressBar progressBar;
    private TitleBarController titleBarController;
    /**
     * Created once per fragment. It survives view recreation and is released in onDestroy, not in
     * onDestroyView.
     */
    private PurchaseHelper purchaseHelper;
    /**
     * Kept across view recreation: onCreateView shows it again in each new tree, and onDestroyView
     * only detaches it.
     */
    private View customView;

    /**
     * Whether this fragment shows an H5 page; other fragments get no view from this class.
     */
    public boolean isWebHost() {
        return false;
    }

    /**
     * Whether onCreateView leaves initWebView to the subclass (for pages loaded when first
     * shown).
     */
    public boolean shouldSkipInit() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that is not a web host gets the default Fragment view and none of the fields
        // below are set, so its later calls to initWebView or loadWebUrl return at once.
        if (!isWebHost()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        Bundle args = getWebArguments();
        rootView = inflater.inflate(R.layout.jsbridge_activity_h5, container, false);
        webView = (JSCLBridgeWebView) rootView.findViewById(R.id.js_webview_bwv_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        View statusBar = rootView.findViewById(R.id.layTitleAnchor);
        // The anchor's height is set to the status bar height so the title bar sits below it.
        // Without the flag, the inflated height stays.
        if (args.getBoolean("..TopBarPadding")) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = DisplayUtils.getStatusBarHeight(getActivity());
            statusBar.setLayoutParams(params);
        }

        titleBarController = new TitleBarController(getActivity());
        titleBarController.bindViews(webView, rootView.findViewById(R.id.rl_top_bar), statusBar);
        titleBarController.setListener(new TitleBarListener() {
            @Override
            public void sendMessage(String message) {
                webView.sendMessage(message);
            }

            @Override
            public void close() {
                // Close steps back through the web history first, and finishes the host activity
                // only when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        titleBarController.setTitle(args.getString("..title"));
        String theme = args.getString("..WebViewThemeData");
        // Theme JSON that fails to parse is logged and skipped. The title bar keeps its default
        // look and the view is still built.
        if (!TextUtils.isEmpty(theme)) {
            try {
                titleBarController.applyTheme(new JSONObject(theme), true);
            } catch (JSONException e) {
                Logger.error(TAG, "bad theme: " + theme);
            }
        }
        // A custom view set before the view existed is added now, after the web view and progress
        // bar it replaces have been found.
        if (customView != null) {
            showCustomView(customView);
        }
        // A page deferred by shouldSkipInit still loads now if the fragment was made visible
        // before its view existed.
        if (!shouldSkipInit() || getUserVisibleHint()) {
            initWebView();
        }
        return rootView;
    }

    /**
     * Sets up the web view (clients, bridge, purchase) and loads the page of the arguments. Does
     * nothing before the view exists.
     */
    public void initWebView() {
        // This also covers a deferred call from a subclass that arrives before onCreateView or
        // after onDestroyView.
        if (webView == null) {
            return;
        }
        // Set before loading, so the loadWebUrl call at the end passes its initialized check.
        initialized = true;
        Bundle args = getWebArguments();
        webView.setWebClientActivity(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // The null check keeps one helper across repeated calls, for example when the view is
        // recreated. That single helper is released in onDestroy.
        if (args.getBoolean("..WebViewNeedPurchase") && purchaseHelper == null) {
            purchaseHelper = new PurchaseHelper(getActivity(), new PurchaseHelperCallback() {
                @Override
                public void onResult(String result) {
                    sendMessage(result);
                }

                @Override
                public void postUrl(String url, String method, String postData) {
                    // A URL the helper wants loaded goes through loadPage, where method "post"
                    // posts the body and any other method loads with GET.
                    loadPage(url, method, postData);
                }

                @Override
                public void onAuthRequired() {
                    SystemUtils.showShortToast(getActivity(), R.string.wechat_pay_not_supported);
                }
            });
            purchaseHelper.setDeviceId(args.getString(".src"));
        }

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The purchase helper sees each navigation first. Only URLs it does not take go to
                // the bridge client's own handling.
                if (purchaseHelper != null && purchaseHelper.shouldOverrideUrl(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown at each page start and hidden on finish. onProgressChanged sets
                // its value in between.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new BridgeChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setDefaultHandler(new BridgeMessageHandler(webView) {
            @Override
            public boolean setPageTitle(String title) {
                titleBarController.setTitle(title);
                return true;
            }

            @Override
            public boolean handleCustomMessage(JSONObject data, BridgeCallback callback) {
                // Purchase messages reach the helper without ending the handling. The return value
                // depends only on the host: true when it is a DHWebActivity whose handleBridgeCall
                // accepts the data, otherwise false, so the default handling also runs.
                if (purchaseHelper != null) {
                    purchaseHelper.handleJsCall(data, callback);
                }
                Activity host = getActivity();
                return host instanceof DHWebActivity && ((DHWebActivity) host).handleBridgeCall(data, callback);
            }

            @Override
            protected void loadPage(String url, String method, String postData, JSONObject theme) {
                // After the base class loads the page, a theme sent with it is applied to the
                // title bar. The second argument here is false, unlike the arguments' theme
                // applied in onCreateView.
                super.loadPage(url, method, postData, theme);
                if (theme != null) {
                    titleBarController.applyTheme(theme, false);
                }
            }

            @Override
            protected boolean openPage(String url, String postData, String theme) {
                // Inside a DHWebActivity the host opens the page, and its subclasses can change
                // how. In any other activity, the base handler starts a DHWebActivity itself.
                Activity host = getActivity();
                if (host instanceof DHWebActivity) {
                    return ((DHWebActivity) host).openPage(url, postData, theme);
                }
                return super.openPage(url, postData, theme);
            }
        });
        loadWebUrl();
    }

    /**
     * Loads "..url" of the arguments: a GET when "..WebViewLoadType" is "get" or there is no
     * "..WebViewPostData", else a POST of it. Does nothing before the web view is set up or
     * without a url.
     */
    public void loadWebUrl() {
        if (webView == null || !initialized) {
            return;
        }
        Bundle args = getWebArguments();
        String url = args.getString("..url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String postData = args.getString("..WebViewPostData");
        // Example: a url with post data "a=1" and no load type is posted. The same url with load
        // type "GET" is loaded instead, because the comparison ignores case.
        if ("get".equalsIgnoreCase(args.getString("..WebViewLoadType")) || TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            webView.postUrl(url, postData.getBytes());
        }
    }

    /**
     * Only the purchase helper uses this. Unlike loadWebUrl it does not wait for the initialized
     * flag, and it treats every method other than "post" as GET.
     */
    private void loadPage(String url, String method, String postData) {
        if (webView == null) {
            return;
        } else if ("post".equalsIgnoreCase(method)) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Tells the page to refresh its service data ("needUpdateService").
     */
    public void notifyNeedUpdateService() {
        if (webView != null) {
            JsMessage message = JsMessage.create("needUpdateService");
            // Sent as JSON text with a "code" of "0". Nothing is sent while there is no web view.
            message.put("code", "0");
            webView.sendMessage(message.toJsonString());
        }
    }

    /**
     * Back key of the hosting screen: a web page handles it through its title bar (the page
     * itself, its history, or closing the screen).
     *
     * @return true when handled
     */
    protected boolean onBackKey(int keyCode, KeyEvent event) {
        // Returns false for any other key, and before a web host's onCreateView has made the
        // controller, so the activity falls back to its own back handling.
        if (titleBarController == null || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        titleBarController.onBackPressed();
        return true;
    }

    /**
     * Package-private so DHWebActivity can forward messages to the page. Messages sent while there
     * is no web view are dropped.
     */
    void sendMessage(String message) {
        if (webView != null) {
            webView.sendMessage(message);
        }
    }

    /**
     * Shows the view in place of the web page, now or once the page's view exists.
     */
    void setCustomView(View view) {
        // Stored even when shown at once, so a recreated view tree shows it again.
        customView = view;
        if (rootView != null) {
            showCustomView(view);
        }
    }

    private void showCustomView(View view) {
        // The custom view takes the web view's slot and layout params in the same parent, so it
        // lays out where the page was. This runs only after onCreateView has found the web view
        // and progress bar.
        ViewGroup parent = (ViewGroup) webView.getParent();
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        parent.addView(view, parent.indexOfChild(webView), webView.getLayoutParams());
    }

    private Bundle getWebArguments() {
        // Missing arguments act as an empty Bundle, so every lookup returns its default (null or
        // false).
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is detached before it is destroyed. The field is then nulled so later calls
        // from the bridge or the host do nothing.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        // Cleared so loadWebUrl waits until initWebView runs again on the new view.
        initialized = false;
        // Detached so the same view can be added to the next view tree without already having a
        // parent.
        if (customView != null && customView.getParent() != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper lives as long as the fragment, so its receiver is unregistered here and not
        // when the view goes.
        if (purchaseHelper != null) {
            purchaseHelper.unregisterReceiver();
            purchaseHelper = null;
        }
    }
}
