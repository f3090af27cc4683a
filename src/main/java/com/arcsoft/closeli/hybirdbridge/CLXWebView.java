/*
 * Wraps a bridge web view with three switches that CLXWebViewClient consults. The first is an
 * offline cache that answers resource requests. The second is a touch area that keeps parent views
 * from intercepting gestures started inside it. The third is a one-shot clear-cache reload. While
 * that switch is on, every finished page re-arms the reload timer, and cancelClearCacheReload
 * turns the switch off and drops the pending task.
 */
package com.arcsoft.closeli.hybirdbridge;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebResourceResponse;

import com.arcsoft.closeli.h5.cache.UrlCachePresenter;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.privarex.StoragePaths;

import dalrenor.web.webviewjavascriptbridge.BridgeWebView;

/**
 * Web view of the hybrid device pages (device settings, add device). With a
 * {@link CLXWebViewClient} set it can serve the page from the offline cache, show the network
 * error page when a load fails, and, when asked to, clear the cache and reload a page that did not
 * report loadPageSuccess in time.
 */
public class CLXWebView extends BridgeWebView {
    /**
     * How long a finished page has to report loadPageSuccess before the cache is cleared and the
     * page reloaded, when clear-cache reload is on.
     */
    private static final long CLEAR_CACHE_RELOAD_DELAY = 5000;

    /**
     * Null until setTouchRect is called, and null means no area claims touches.
     */
    private Rect touchRect;
    private UrlCachePresenter cache;
    private boolean cacheEnabled;
    /**
     * The reload task clears this itself, so the reload runs at most once per time the switch is
     * turned on.
     */
    private boolean clearCacheReload;

    private final Runnable clearCacheReloadTask = new Runnable() {
        @Override
        public void run() {
            // The switch can be turned off through setClearCacheReload after the task was posted
            // without the task being removed, so it is checked again here.
            if (!clearCacheReload) {
                return;
            }
            clearCacheReload = false;
            // The offline cache is turned off so the reloaded page comes from the network. Both
            // the app's cache store and the web view's own cache, disk files included, are cleared
            // first.
            cacheEnabled = false;
            UrlCachePresenter.clearCache();
            clearCache(true);
            reload();
        }
    };

    public CLXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The area (in pixels of this view) whose touches belong to the page, so the views around
     * it do not take the gesture over (the page's "swipeArea").
     */
    public void setTouchRect(int left, int top, int right, int bottom) {
        touchRect = new Rect(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is checked: once the parent is told not to intercept, that holds for
        // the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchRect != null
                && touchRect.contains((int) event.getX(), (int) event.getY())) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs a script in the page, e.g. the title bar's call into the page.
     */
    public void callJsFunction(String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        // evaluateJavascript takes bare script, so a url-style prefix is stripped, e.g.
        // "javascript:foo()" runs as "foo()".
        if (script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        evaluateJavascript(script, null);
    }

    /**
     * Serves the page's files from the offline cache (kept maxAge ms) when useCache is true;
     * query is added to each file download, like the page's own post data.
     */
    public void enableOfflineCache(boolean useCache, long maxAge, String query) {
        // Turning the cache off keeps the old presenter, but the cacheEnabled checks stop it from
        // being used.
        cacheEnabled = useCache;
        if (useCache) {
            cache = new UrlCachePresenter(StoragePaths.getDatabaseCacheDir(), maxAge);
            cache.setQuery(query);
        }
    }

    /**
     * When on, a page that finished loading but did not report loadPageSuccess
     * ({@link #cancelClearCacheReload}) in time is reloaded without the cache.
     */
    public void setClearCacheReload(boolean clearCacheReload) {
        this.clearCacheReload = clearCacheReload;
    }

    public void cancelClearCacheReload() {
        clearCacheReload = false;
        removeCallbacks(clearCacheReloadTask);
    }

    public boolean isOnNetworkErrorPage() {
        String url = getUrl();
        return url != null && url.startsWith(JSCLBridgeWebView.NETWORK_ERROR_URL);
    }

    WebResourceResponse getCachedResponse(String url) {
        if (!cacheEnabled || cache == null || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Any cache failure falls back to the normal network load instead of breaking the
            // request.
            return cache.getCachedResponse(url);
        } catch (Exception e) {
            return null;
        }
    }

    boolean isCached(String url) {
        return cacheEnabled && cache != null && !TextUtils.isEmpty(url) && cache.isCached(url);
    }

    void onPageFinished() {
        if (clearCacheReload) {
            // Removing first restarts the countdown from the latest finish, e.g. a page that
            // finishes twice leaves one task, due 5 seconds after the second finish.
            removeCallbacks(clearCacheReloadTask);
            postDelayed(clearCacheReloadTask, CLEAR_CACHE_RELOAD_DELAY);
        }
    }
}
