/*
 * Keeps at most one pending file request from the page. onShowFileChooser stores the callback and
 * calls openFileChooser, and onFileChosen answers that callback once and then clears it.
 */
package com.arcsoft.closeli.h5.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the H5 pages. A file input on the page calls {@link #openFileChooser()}, which
 * a subclass overrides to show a chooser; the chosen files go back to the page through
 * {@link #onFileChosen(Uri[])} (null when nothing was chosen).
 */
public class BridgeChromeClient extends WebChromeClient {
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // An earlier request still waiting is answered with nothing, as the page allows only one.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        openFileChooser();
        // Returning true tells WebView the app will answer the callback. This default
        // openFileChooser never calls onFileChosen, so the request waits until a subclass answers
        // it or the next request replaces it with null.
        return true;
    }

    public void openFileChooser() {
    }

    public void onFileChosen(Uri[] uris) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            // Cleared after answering, so the same callback is never called twice. A later call
            // without a pending request does nothing.
            filePathCallback = null;
        }
    }
}
