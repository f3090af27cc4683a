/*
 * Hosts a bridge-enabled web view inside a given container, creating it lazily on the first
 * refresh and posting to the device page URL. Later refreshes either repost that URL or, once the
 * page has moved on, send it a needUpdateService message; resume sends the same message only after
 * the view exists. Page loading drives the shared progress bar: shown on start, updated with
 * progress, hidden when finished.
 */
package com.arcsoft.closeli.dhmain2.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.arcsoft.closeli.h5.JsMessage;
import com.arcsoft.closeli.h5.webview.BridgeChromeClient;
import com.arcsoft.closeli.h5.webview.BridgeMessageHandler;
import com.arcsoft.closeli.h5.webview.BridgeWebViewClient;
import com.arcsoft.closeli.h5.webview.CornersWebview;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.privarex.utils.UrlConfig;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.protocol.BridgeJson;

import org.json.JSONObject;

public class WebViewController {
    private Activity activity;
    private LinearLayout container;
    private ProgressBar progressBar;
    private JSCLBridgeWebView webView;
    /**
     * Set at the start of initWebView and never cleared, so the view is built at most once per
     * controller.
     */
    private boolean loaded;
    public WebViewController(Activity activity,LinearLayout container,ProgressBar progressBar) {
        this.activity = activity;
        this.container = container;
        this.progressBar = progressBar;
    }

    private void initWebView(){
        loaded = true;
        webView = new CornersWebview(activity, null);
        container.addView(webView);
        // The view was just added to a LinearLayout, so its params are LinearLayout params; -1 for
        // both sizes is MATCH_PARENT, filling the container.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.height = -1;
        layoutParams.width = -1;
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebClientActivity(activity);

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new BridgeChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        // Loads the page by POST with a body built from an empty pair list rather than by a plain
        // GET.
        webView.postUrl(UrlConfig.myDeviceUrl, BridgeJson.toJson(new Pair[0]).getBytes());
        webView.setDefaultHandler(new BridgeMessageHandler(webView) {
            @Override
            public boolean setPageTitle(String title) {
                return false;
            }

            @Override
            public boolean handleCustomMessage(JSONObject jsonObject, BridgeCallback bridgeCallback) {
                return false;
            }
        });
    }

    public void resume(){
        if(loaded)
            notifyNeedUpdate();
    }

    public void notifyNeedUpdate(){
        // Guards against being called before refresh has created the view.
        if(webView!=null) {
            JsMessage message = JsMessage.create("needUpdateService");
            message.put("code","0");
            webView.sendMessage(message.toJsonString());
        }
    }

    public void refresh(){
        if(loaded) {
            // When the web view reports its initial URL the page is posted again; otherwise the
            // loaded page is asked to update itself by message.
            if(webView.isAtInitialUrl()){
                webView.postUrl(UrlConfig.myDeviceUrl, BridgeJson.toJson(new Pair[0]).getBytes());
            } else {
                notifyNeedUpdate();
            }
        } else {
            initWebView();
        }
    }
}
