/*
 * Abstract base with one method; a subclass set as BridgeWebView's default handler gets each page
 * message and answers it through the callback it is given.
 */
package com.privarex.cljsbridge;

/**
 * Receives every message the page posts through {@link BridgeWebView}, on the main thread. The
 * message is the page's JSON text as sent (see protocol.BridgeJson.parse); the callback answers
 * this one call.
 */
public abstract class BridgeMessageHandler {
    public abstract void handleMessage(String message, BridgeCallback callback);
}
