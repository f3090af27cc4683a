/*
 * One answer per call: the string that reaches onResult goes back to the page, and both default
 * methods only forward to it, so an implementer overrides onResult alone.
 */
package com.privarex.cljsbridge;

/**
 * Answer channel for one call the page made through {@link BridgeWebView}: the string handed to
 * onResult goes back to the page (see BridgeWebView for how). respond and sendToJs are the same
 * call under the names other callers use.
 */
public interface BridgeCallback {
    void onResult(String result);

    default void respond(String result) {
        onResult(result);
    }

    default void sendToJs(String result) {
        onResult(result);
    }
}
