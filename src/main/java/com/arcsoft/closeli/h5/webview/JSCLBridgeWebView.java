/*
 * Holds the load state of a bridge web view, which changes only through the package-private
 * callbacks that BridgeWebViewClient forwards. A start clears pageLoaded, an error sets
 * loadFailed, and a finish sets pageLoaded unless the load failed. It also records the first real
 * page that finished and resolves the activity that page commands act on.
 */
package com.arcsoft.closeli.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.privarex.cljsbridge.BridgeWebView;

/**
 * Bridge web view of the app's H5 pages. With a {@link BridgeWebViewClient} set, it knows whether
 * the page loaded, whether the last load failed and whether it still shows the first page.
 */
public class JSCLBridgeWebView extends BridgeWebView {
    /**
     * Local page shown for a load error; callers append "&url=" + the encoded page to retry.
     */
    public static final String NETWORK_ERROR_URL = "file:///android_asset/h5/network_error.html?from=app";

    private Activity webClientActivity;
    private String initialUrl;
    private boolean pageLoaded;
    private boolean loadFailed;

    public JSCLBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity the page's commands act on (close, open another page, screen settings), when
     * the view was not created with it as its context.
     */
    public void setWebClientActivity(Activity activity) {
        this.webClientActivity = activity;
    }

    Activity getWebClientActivity() {
        if (webClientActivity != null) {
            return webClientActivity;
        }
        // Falls back to the view's own context, and returns null when that context is not an
        // activity, e.g. an application context.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    /**
     * True while the view shows the first page it finished loading ("about:blank" does not
     * count), or before any page finished.
     */
    public boolean isAtInitialUrl() {
        return initialUrl == null || initialUrl.equals(getUrl());
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * True when the last page load failed, so the page should be loaded again.
     */
    public boolean needsReload() {
        return loadFailed;
    }

    // The network error page keeps the failure, so the page is still loaded again.
    void onPageStarted(String url) {
        pageLoaded = false;
        // Any other url clears the flag, e.g. a retry from the error page starts the failed url
        // and so resets it.
        loadFailed = loadFailed && url != null && url.startsWith(NETWORK_ERROR_URL);
    }

    void onPageFinished(String url) {
        // A failed load finishes on the error page with pageLoaded still false.
        pageLoaded = !loadFailed;
        if (initialUrl == null && url != null && !url.startsWith("about:blank")) {
            // Set once: later pages never replace it.
            initialUrl = url;
        }
    }

    void onLoadFailed() {
        loadFailed = true;
    }
}
