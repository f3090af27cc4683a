/*
 * Routes the web view's callbacks into its CLXWebView. A finished page re-arms the clear-cache
 * timer, every request is offered to the offline cache first, and a main-page error loads the
 * network error page unless the page is cached or that page is already showing.
 */
package com.arcsoft.closeli.hybirdbridge;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;

/**
 * Client of a {@link CLXWebView}: serves requests from its offline cache and shows the network
 * error page (which retries the failed url) when a page cannot be loaded and is not cached.
 */
public class CLXWebViewClient extends WebViewClient {
    protected final CLXWebView webView;

    public CLXWebViewClient(CLXWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageFinished();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = webView.getCachedResponse(url);
        // A null from the cache lets the base client decide, which leaves the request to the
        // network.
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request form exists only from Lollipop on, so this check guards the getUrl call on
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse response = webView.getCachedResponse(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    // Called for the main page only.
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A cached page can still be shown, and an error on the error page itself would otherwise
        // load that page again and again.
        if (webView.isCached(failingUrl) || webView.isOnNetworkErrorPage()) {
            return;
        }
        view.loadUrl(JSCLBridgeWebView.NETWORK_ERROR_URL + "&url=" + Uri.encode(failingUrl));
    }
}
