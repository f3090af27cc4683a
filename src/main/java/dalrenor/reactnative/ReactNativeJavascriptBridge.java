/*
 * Native module that passes messages both ways between native code and React Native JavaScript. A
 * native broadcast goes to every registered bridge. Each bridge stores the reply callback in a
 * shared map under a fresh id and emits the message with that id. JavaScript answers through
 * receiveJavascriptCallback, which looks up the id, runs the callback once and drops it. Messages
 * that start in JavaScript go to the HybridContext the module holds weakly, and that context
 * settles the promise.
 */
package dalrenor.reactnative;

import dalrenor.HybridCallBack;
import dalrenor.HybridContext;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReactNativeJavascriptBridge extends ReactContextBaseJavaModule {

    /**
     * Every constructed bridge registers here so a native broadcast reaches each live React
     * context; entries leave when the catalyst instance is destroyed or through finalize.
     */
    private static List<ReactNativeJavascriptBridge> modules = new ArrayList<ReactNativeJavascriptBridge>();
    private ReactApplicationContext mReactContext;

    /**
     * Weak so the module does not keep the HybridContext alive; receiveMessageFromJSToNative
     * rejects once it has been collected.
     */
    WeakReference<HybridContext> weakRefBridge;
    private static long uniqueId = 0;
    /**
     * Callbacks awaiting a JavaScript reply, keyed by the id sent with each message and shared by
     * all bridges.
     */
    private static HashMap<String, HybridCallBack> responseCallbacks = new HashMap<String, HybridCallBack>();

    public ReactNativeJavascriptBridge(ReactApplicationContext reactContext, HybridContext bridge) {
        super(reactContext);
        mReactContext = reactContext;
        weakRefBridge = new WeakReference<>(bridge);
        modules.add(this);
    }

    /**
     * The same callback is stored under a separate id for each live bridge, so with two registered
     * bridges it can run twice, once per reply.
     */
    public static void sendAllMessageFromNativeToJS(final String message, final HybridCallBack callBack) {
        for (ReactNativeJavascriptBridge module : modules) {
            module.sendMessageFromNativeToJS(message, callBack);
        }
    }

    private void sendMessageFromNativeToJS(final String message, final HybridCallBack callBack) {
        // Contexts with no running JavaScript instance are skipped, and nothing is stored or
        // emitted for them.
        if (mReactContext != null && mReactContext.hasActiveCatalystInstance()) {
            try {
                // Ids are counted across all instances, so each module issues a distinct id in the
                // shared callback map.
                long id = uniqueId + 1;
                uniqueId = id;
                String callbackId = "callbackId_".concat(String.valueOf(id));
                responseCallbacks.put(callbackId,callBack);
                // The message must be JSON object text; otherwise the exception is caught and
                // printed and no event is emitted. With the counter at 4, the event carries
                // {message: {...}, callbackId: callbackId_5}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", new JSONObject(message));
                jsonObject.put("callbackId", callbackId);
                mReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EventConstants.eventName, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void receiveJavascriptCallback(final ReadableMap readableMap,final Promise promise) {
        //JS callback
        if (null == readableMap) {
            promise.resolve("");
            return;
        }
        String callbackId = null;
        if (readableMap.hasKey("callbackId")) {
            callbackId = readableMap.getString("callbackId");
        }
        String returnValue = "";
        if (readableMap.hasKey("returnValue")) {
            returnValue = readableMap.getString("returnValue");
        }
        // Unknown or missing ids are ignored, and the promise is resolved with an empty string
        // whether or not a callback ran.
        if (responseCallbacks.containsKey(callbackId)) {
            responseCallbacks.get(callbackId).onCallBack(returnValue);
            responseCallbacks.remove(callbackId);
        }
        promise.resolve("");
    }

    @ReactMethod
    public void receiveMessageFromJSToNative(final String message, final Promise promise) {
        // Rejects with code -1 when the HybridContext has been collected, so the JavaScript caller
        // gets an error instead of silence.
        if (null == this.weakRefBridge.get()) {
            promise.reject("-1","The bride in ReactNativeJavascriptBridge which is null");
            return;
        }
        weakRefBridge.get().handleForRNToNative(message,promise);
    }

    @Override
    public String getName() {
        return "ReactNativeJavascriptBridge";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        modules.remove(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Removal normally happens when the catalyst instance is destroyed; this is a fallback.
        modules.remove(this);
    }
}
