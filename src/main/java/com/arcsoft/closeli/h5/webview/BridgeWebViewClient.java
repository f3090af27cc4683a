/*
 * Forwards the base bridge client's page-start, page-finish and main-page error callbacks to the
 * JSCLBridgeWebView it was built with, so that view can track its own load state. On an error, the
 * view is marked failed before the error page loads, so the flag survives that page's own start.
 */
package com.arcsoft.closeli.h5.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Client for a {@link JSCLBridgeWebView}: keeps its page state (loaded, failed, first page) and
 * shows the network error page (which retries the failed url) when a page cannot be loaded.
 */
public class BridgeWebViewClient extends com.privarex.cljsbridge.BridgeWebViewClient {

    public BridgeWebViewClient(JSCLBridgeWebView webView) {
        super(webView);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ((JSCLBridgeWebView) webView).onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((JSCLBridgeWebView) webView).onPageFinished(url);
    }

    // Called for the main page only, which is the one whose failure matters here.
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        ((JSCLBridgeWebView) webView).onLoadFailed();
        // The failing url is encoded so its own query characters cannot split the error page's
        // query.
        view.loadUrl(JSCLBridgeWebView.NETWORK_ERROR_URL + "&url=" + Uri.encode(failingUrl));
    }
}
