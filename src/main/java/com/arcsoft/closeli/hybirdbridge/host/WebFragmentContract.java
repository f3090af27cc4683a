/*
 * Declares the calls a host makes on an embedded web page. It is configured through setParams,
 * setPageSource and setClearCache before onCreateView, receives forwarded keys and activity
 * results, and can reload, reset and finally destroy the page.
 */
package com.arcsoft.closeli.hybirdbridge.host;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public interface WebFragmentContract {
    android.view.View onCreateView(ViewGroup parent);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setParams(Bundle bundle, String url, String postData, String title, String themeJson, boolean useCache, String source, String sourceExtra);


    void setPageSource(String source);

    void setClearCache(boolean flag);


    boolean onKeyDown(int keyCode, KeyEvent event);

    void reloadPage();

    void resetPage();
}
