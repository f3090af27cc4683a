/*
 * Carries JSON text both ways between page and app. JsInterface receives posts on the bridge
 * thread, and dispatch moves each one to the main thread and hands it to the default handler with
 * a callback bound to the page's callbackId. callReceive turns each answer or pushed message into
 * a script run in the page. All handler calls and script runs go through mainHandler, so they all
 * happen on the main thread.
 */
package com.privarex.cljsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * WebView carrying the "cljsbridge" JS bridge.
 * <p>
 * Page to native: the page calls {@code window.CLJSBridge.postMessage(json)} or
 * {@code window.CLJSBridge.postMessage(json, callbackId)}; json is the bridge message
 * ({"action":..,"type":..,"url":..,"data":{..},"theme":{..}}, see protocol.BridgeJson.parse). It
 * reaches the default handler on the main thread.
 * <p>
 * Native to page: {@link #sendMessage(String)} and every callback answer call the page's
 * {@code window.CLJSBridgeReceive(message, callbackId)}; callbackId is the one the page gave, or
 * absent for messages the app sends on its own and for calls posted without one.
 */
public class BridgeWebView extends WebView {
    /**
     * Both names must match what the page script uses on window.
     */
    private static final String JS_INTERFACE_NAME = "CLJSBridge";
    private static final String JS_RECEIVE_FUNCTION = "CLJSBridgeReceive";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only on the main thread, when a dispatched message runs; while it is null, page
     * messages are dropped and never answered.
     */
    private BridgeMessageHandler defaultHandler;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be on for the page to reach the interface, which appears to the page as
        // window.CLJSBridge.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    public void setDefaultHandler(BridgeMessageHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Sends a message to the page; callable from any thread.
     */
    public void sendMessage(String message) {
        callReceive(message, null);
    }

    private void callReceive(String message, String callbackId) {
        // JSONObject.quote turns each string into a JS string literal, so message {"a":1} with
        // callbackId 7 becomes CLJSBridgeReceive("{\"a\":1}","7"). A null or empty id adds no
        // second argument. The typeof guard makes the call a no-op when the page has not defined
        // the receiver.
        final String script = "typeof window." + JS_RECEIVE_FUNCTION + " === 'function' && window."
                + JS_RECEIVE_FUNCTION + "(" + JSONObject.quote(message)
                + (TextUtils.isEmpty(callbackId) ? "" : "," + JSONObject.quote(callbackId)) + ")";
        // evaluateJavascript must run on the UI thread, so the script is posted there; its result
        // is ignored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void dispatch(final String message, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (defaultHandler == null) {
                    return;
                }
                // A fresh callback per message keeps that message's callbackId; each onResult call
                // sends one answer, so calling it twice answers twice.
                defaultHandler.handleMessage(message, new BridgeCallback() {
                    @Override
                    public void onResult(String result) {
                        callReceive(result, callbackId);
                    }
                });
            }
        });
    }

    /**
     * Called by the page on the WebView's JavaBridge thread, so each call is moved to the main
     * thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void postMessage(String message) {
            dispatch(message, null);
        }

        @JavascriptInterface
        public void postMessage(String message, String callbackId) {
            dispatch(message, callbackId);
        }
    }
}
