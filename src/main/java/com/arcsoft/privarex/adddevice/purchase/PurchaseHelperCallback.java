/*
 * Receives PurchaseHelper output: bridge result JSON, a URL to post with data, or an auth request.
 */
package com.arcsoft.privarex.adddevice.purchase;

public interface PurchaseHelperCallback
{
    void onResult(String result);

    void postUrl(String url, String method, String postData);

    void onAuthRequired();
}
