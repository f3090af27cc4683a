/*
 * Base client that only holds the BridgeWebView it was given, final and protected, for subclasses;
 * every WebViewClient behaviour is inherited unchanged.
 */
package com.privarex.cljsbridge;

import android.webkit.WebViewClient;

/**
 * WebViewClient for a {@link BridgeWebView}. The bridge itself does not need a client (it works
 * through the JavaScript interface), so this only keeps the web view for subclasses.
 */
public class BridgeWebViewClient extends WebViewClient {
    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
