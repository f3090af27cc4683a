/*
 * Receives the HttpResult of CLHttpClient.requestAsync, called on the main thread.
 */
package com.http.client;

public interface ResultCallback {
    void onResult(HttpResult result);
}
