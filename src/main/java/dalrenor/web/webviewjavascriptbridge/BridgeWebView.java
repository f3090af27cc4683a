package dalrenor.web.webviewjavascriptbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView carrying the hybrid pages' JS bridge.
 * <p>
 * Page to app: the page calls {@code window.WebViewJavascriptBridge.send(data, callbackId)}
 * (callbackId may be omitted); data is the message text ({"action":..,"data":{..}}). It reaches
 * the default handler on the main thread, and the handler's answer goes back as
 * {@code window.WebViewJavascriptBridgeReceive({"responseId":callbackId,"responseData":answer})}.
 * <p>
 * App to page: {@link #send} calls
 * {@code window.WebViewJavascriptBridgeReceive({"data":message,"callbackId":id})}; the page answers
 * with {@code window.WebViewJavascriptBridge.response(id, answer)}, which reaches the callback.
 */
public class BridgeWebView extends WebView {
    private static final String JS_INTERFACE_NAME = "WebViewJavascriptBridge";
    private static final String JS_RECEIVE_FUNCTION = "WebViewJavascriptBridgeReceive";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WebViewCallBack> responseCallbacks = new ConcurrentHashMap<>();
    private long uniqueId = 0;
    private MessageHandler defaultHandler;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    public void setDefaultHandler(MessageHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Sends a message to the page; callable from any thread. The callback, when given, gets the
     * page's answer.
     */
    public void send(String data, WebViewCallBack responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "native_cb_" + nextId();
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        callReceive(message);
    }

    private synchronized long nextId() {
        return ++uniqueId;
    }

    private void callReceive(JSONObject message) {
        final String script = "typeof window." + JS_RECEIVE_FUNCTION + " === 'function' && window."
                + JS_RECEIVE_FUNCTION + "(" + message.toString() + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void dispatch(final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (defaultHandler == null) {
                    return;
                }
                defaultHandler.handler(data, new WebViewCallBack() {
                    @Override
                    public void onCallBack(String answer) {
                        if (TextUtils.isEmpty(callbackId)) {
                            return;
                        }
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", answer);
                        } catch (JSONException e) {
                            return;
                        }
                        callReceive(response);
                    }
                });
            }
        });
    }

    private void onResponse(String callbackId, final String data) {
        final WebViewCallBack callback = callbackId == null ? null : responseCallbacks.remove(callbackId);
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBack(data);
            }
        });
    }

    /**
     * Called by the page on the WebView's JavaBridge thread, so each call is moved to the main
     * thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void send(String data) {
            dispatch(data, null);
        }

        @JavascriptInterface
        public void send(String data, String callbackId) {
            dispatch(data, callbackId);
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            onResponse(callbackId, data);
        }
    }
}
