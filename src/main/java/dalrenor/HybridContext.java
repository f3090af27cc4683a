/*
 * Receives JSON messages from an H5 WebView or from React Native and routes them to a
 * HybridListener. Both entry points reject a missing listener or empty text and wrap the reply
 * channel in a HybridCallBack. They offer the message to receiveData first, and otherwise let
 * distributeTaskBy parse it and reflectively call the listener method it names. Any exception on
 * that path becomes a ReceiveSuccessButNativeHappenError reply.
 */
package dalrenor;

import android.text.TextUtils;
import android.util.Log;

import dalrenor.web.webviewjavascriptbridge.BridgeWebView;
import dalrenor.web.webviewjavascriptbridge.MessageHandler;
import dalrenor.web.webviewjavascriptbridge.WebViewCallBack;

import com.facebook.react.bridge.Promise;

import org.json.JSONObject;

/**
 * 维护原生与H5之间的通信行为<br>
 * 通过HybridContext的方法，实现native与h5行为的交互
 */

public class HybridContext {
    static boolean isCLXHybridLog = false;

    /**
     * 设置CLXHybridModule是否打印日志
     * @param isPrint 设置为true时，console中会以Log.i打印出CLXHybridModule的传输文本内容
     */
    public static void setCLXHybridLog(boolean isPrint) {
        isCLXHybridLog = isPrint;
    }
    /**
     * Constructors build it without a callback; per-message senders carrying the reply callback
     * are created in distributeTaskBy.
     */
    public JsBridgeSender methods; //通过该methods, 可以实现native调用H5界面内js
    private HybridListener mListener;//hybridListener与HybridContext之间需要交互
    private BridgeWebView mBridgeWebView;//当存在WebView时，需要通过WebView来交互

    public HybridListener getListener() {
        return mListener;
    }

    public HybridContext( HybridListener aHybridListener) {
        mListener = aHybridListener;
        methods = new JsBridgeSender();
        methods.bridge = this;
    }

    public HybridContext(BridgeWebView webView, HybridListener aHybridListener) {
        mListener = aHybridListener;
        mBridgeWebView = webView;
        methods = new JsBridgeSender(mBridgeWebView);
        methods.bridge = this;
        mBridgeWebView.setDefaultHandler(new MessageHandler() {
            @Override
            public void handler(String data, final WebViewCallBack function) {
                // Checked in this order: missing listener, then empty text; each answers with
                // createErrorInfo text only when the page supplied a callback function.
                if (mListener == null) {
                    if (function != null) {
                        function.onCallBack(HybridConstants.createErrorInfo(ErrorCode.ReceiveSuccessButNativeNotListen));
                    }
                } else if (TextUtils.isEmpty(data)) {
                    if (function != null) {
                        function.onCallBack(HybridConstants.createErrorInfo(ErrorCode.ReceiveSuccessButNativeNotAllowEmptyValue));
                    }
                } else {
                    // All replies, whether from receiveData or from a dispatched method, pass
                    // through this wrapper, which logs when the static flag is on and forwards to
                    // the page's function if present.
                    HybridCallBack callBack = new HybridCallBack() {
                        @Override
                        public void onCallBack(String data) {
                            if (isCLXHybridLog == true) {
                                Log.i(HybridConstants.LOG_TAG, data);
                            }
                            if (function != null) {
                                function.onCallBack(data);
                            }
                        }
                    };
                    try {
                        // true means the listener took the message and owns the reply, so
                        // reflective dispatch is skipped.
                        if (mListener.receiveData(data, callBack) == true) {
                            return;
                        }
                        HybridContext.this.distributeTaskBy(data, callBack);
                    } catch(Exception exception) {
                        if (function != null) {
                            function.onCallBack(HybridConstants.createErrorInfo(ErrorCode.ReceiveSuccessButNativeHappenError) + "Exception:" +  exception.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors the WebView handler, but replies resolve the Promise and failures reject it. The
     * first two cases use the enum name as the code; the exception case uses its hash code as text
     * and attaches the exception.
     */
    public void handleForRNToNative(String data, Promise promise) {
        if (mListener == null) {
            promise.reject(ErrorCode.ReceiveSuccessButNativeNotListen.name(),
                    HybridConstants.createErrorInfo(ErrorCode.ReceiveSuccessButNativeNotListen));
        } else if (TextUtils.isEmpty(data)) {
            promise.reject(ErrorCode.ReceiveSuccessButNativeNotAllowEmptyValue.name(),
                    HybridConstants.createErrorInfo(ErrorCode.ReceiveSuccessButNativeNotAllowEmptyValue));
        } else {
            HybridCallBack callBack = new HybridCallBack() {
                @Override
                public void onCallBack(String data) {
                    if (isCLXHybridLog == true) {
                        Log.i(HybridConstants.LOG_TAG, data);
                    }
                    promise.resolve(data);
                }
            };
            try {
                if (mListener.receiveData(data, callBack) == true) {
                    return;
                }
                distributeTaskBy(data, callBack);
            } catch (Exception exception) {
                promise.reject(String.valueOf(ErrorCode.ReceiveSuccessButNativeHappenError.hashCode()),
                        HybridConstants.createErrorInfo(ErrorCode.ReceiveSuccessButNativeHappenError), exception);
            }
        }
    }

    private void distributeTaskBy(String data, HybridCallBack clxHybridCallBack) throws Exception {
        if (isCLXHybridLog == true) {
            Log.i(HybridConstants.LOG_TAG, data);
        }
        // Non-JSON text throws here, and a missing action gives an empty name that matches no
        // method; both reach the caller as a ReceiveSuccessButNativeHappenError.
        JSONObject jsonObject = new JSONObject(data);
        String actionName = jsonObject.optString("action");
        BridgeCallback bridgeCallback = new BridgeCallback();
        bridgeCallback.data = data;
        bridgeCallback.clxHybridCallBack = clxHybridCallBack;
        bridgeCallback.subData = jsonObject.optString("data");

        JsBridgeSender methods;
        if (mBridgeWebView != null) {
            methods = new JsBridgeSender(mBridgeWebView);
        } else {
            methods = new JsBridgeSender();
        }
        methods.hybridCallBack = clxHybridCallBack;
        methods.bridge = this;
        bridgeCallback.methods = methods;
        // For {"action":"message","data":{"activity":"setPageTitle"}} the method is setPageTitle;
        // any other action is the method name itself. If data is not an object there,
        // optJSONObject yields null and the next call throws.
        if (actionName.equals("message")) {
            JSONObject subJsonObject = jsonObject.optJSONObject("data");
            bridgeCallback.methodName = subJsonObject.optString("activity");
        } else {
            bridgeCallback.methodName = actionName;
        }
        java.lang.reflect.Method method;
        // getDeclaredMethod sees only the listener class's own methods. When it fails, getMethod
        // also searches inherited public ones, and if both miss, NoSuchMethodException reaches the
        // caller.
        try {
            // A host's override may be declared in a non-public (anonymous) class of another package.
            method = mListener.getClass().getDeclaredMethod(bridgeCallback.methodName, BridgeCallback.class);
            method.setAccessible(true);
        } catch (Exception e) {
            method = mListener.getClass().getMethod(bridgeCallback.methodName, BridgeCallback.class);
            Log.e(HybridConstants.LOG_TAG, "消息转发: \n" + data, e);
        }
        // Exceptions inside the listener method arrive wrapped in InvocationTargetException and
        // are reported like any other failure.
        method.invoke(mListener, bridgeCallback);
    }
}
