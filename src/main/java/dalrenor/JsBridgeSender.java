/*
 * Builds JSON event messages for the JavaScript side and pushes them out over one of two
 * transports. Each public event method gets an envelope from ModelJsonHelper.createModelData,
 * fills a nested data.data object or extra data fields with its own values, and hands it to the
 * private send(JSONObject). That method first gives the text to a pending one-shot hybridCallBack,
 * clearing it, and then passes the same text to send(String, HybridCallBack). That method uses the
 * BridgeWebView when one was given to the constructor and the React Native bridge otherwise. The
 * envelope has the form
 * {"action":"message","data":{"activity":name,"code":...,"msg":...,"type":...,"data":{...}}}.
 */
package dalrenor;

import android.text.TextUtils;
import android.util.Log;

import dalrenor.reactnative.ReactNativeJavascriptBridge;
import dalrenor.web.webviewjavascriptbridge.BridgeWebView;
import dalrenor.web.webviewjavascriptbridge.WebViewCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 推送统一方法
 */
public class JsBridgeSender {
    public HybridContext bridge;
    /**
     * Consumed once: the private send(JSONObject) hands the next built message to it and then sets
     * it back to null. A caller must set it again before each message it wants to observe.
     */
    public HybridCallBack hybridCallBack;

    /**
     * Only the one-argument constructor sets this; while it stays null, send routes every message
     * through ReactNativeJavascriptBridge instead.
     */
    private BridgeWebView mBridgeWebView;

    public JsBridgeSender(BridgeWebView webView) {
        this.mBridgeWebView = webView;
    }

    /**
     * Leaves mBridgeWebView null, so instances made this way always send through React Native.
     */
    public JsBridgeSender() {

    }

    /**
     * Null or empty messages are dropped without logging or calling back; otherwise the text is
     * logged only while HybridContext.isCLXHybridLog is true.
     */
    public void send(final String message, final HybridCallBack clxHybridCallBack) {
        if (TextUtils.isEmpty(message)) return;
        if (HybridContext.isCLXHybridLog) Log.i(HybridConstants.LOG_TAG, message);

        if (mBridgeWebView != null) {
            /**
             * 有WebView时通过WebView发送，否则通过ReactNative发送
             */
            mBridgeWebView.send(message, new WebViewCallBack() {
                @Override
                public void onCallBack(String data) {
                    if (clxHybridCallBack != null) {
                        clxHybridCallBack.onCallBack(data);
                    }
                }
            });
        } else {
            // On this path the caller's callback goes to the React Native bridge as is, without a
            // wrapper.
            ReactNativeJavascriptBridge.sendAllMessageFromNativeToJS(message, clxHybridCallBack);
        }
    }

    /**
     *
     * @brief 一键录入(二维码)返回
     */
    public void qrcodeScanResult(String code, ArrayList<Map<String, String>> deviceList) throws JSONException {
        // With code "1" and two device maps the result is
        // {"action":"message","data":{"activity":"qrcodeScanResult","code":"1","msg":"0","type":"0","data":{"devices":[...]}}},
        // since msg and type fall back to "0".
        JSONObject obj = ModelJsonHelper.createModelData(null, "qrcodeScanResult", code);
        JSONObject data = obj.getJSONObject("data");
        // An empty or null list leaves data.data out entirely, whereas getQrcodeStr, getWIFIList
        // and cameraScanWifiList always add data.data, as an empty object when there is nothing to
        // list.
        if (deviceList != null && deviceList.size() > 0) {
            // The anonymous JSONObject subclass fills itself in its instance initializer, nesting
            // the list under data.data.devices.
            data.put("data", new JSONObject() {
                {
                    put("devices", new JSONArray(deviceList));
                }
            });
        }
        send(obj);
    }

    /**
     *
     * @brief 外设连接热点，获取当前局域网络信息状态返回
     */
    public void currentWIFI(String code, String msg, String bssid, String ssid, String mode, String signal) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "currentWIFI", code, msg);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        // org.json removes a key whose value is null, so any null argument here is simply missing
        // from the sent object.
        data1.put("bssid", bssid);
        data1.put("ssid", ssid);
        data1.put("mode", mode);
        data1.put("signal", signal);
        data.put("data", data1);
        // The four network fields sit under data.data, beside the envelope's own code and msg.
        send(obj);
    }

    /**
     * @brief 获取二维码内容
     */
    public void getQrcodeStr(String code, String msg,  ArrayList<String> qrcodeStrings) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getQrcodeStr", code, msg);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        if (qrcodeStrings != null && qrcodeStrings.size() > 0) {
            data1.put("qrcodeStr", new JSONArray(qrcodeStrings));
        }
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 添加设备结果返回
     */
    public void addDevice(HybridConstants.AddDeviceType type, String code, String msg, String user, String mac, String qrcodeStrings) throws JSONException {
        String addDeviceStr;
        // Each of the four supported add types maps to its activity name; any other type returns
        // before anything is built or sent.
        switch (type) {
            case AddByScan:
                addDeviceStr = "addDeviceByScan";
                break;
            case AddByWire:
                addDeviceStr = "addDeviceByWire";
                break;
            case AddByRadio:
                addDeviceStr = "addDeviceByRadio";
                break;
            case AddByApLink:
                addDeviceStr = "addDeviceByApLink";
                break;
            default:
                return;
        }
        // The fifth argument fills the envelope's type field, so qrcodeStrings is sent as
        // data.type, which becomes "0" when it is empty.
        JSONObject obj = ModelJsonHelper.createModelData(null, addDeviceStr, code, msg, qrcodeStrings);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        // Empty or null user and mac become "", so both keys are always present, unlike the
        // null-dropping puts elsewhere.
        data1.put("user",TextUtils.isEmpty(user)? "" : user);
        data1.put("mac", TextUtils.isEmpty(mac)? "" : mac);
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 二维码扫码接口
     */
    public void qrcodeScan(String code, String msg, ArrayList<Map<String, String>> devices) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "qrcodeScan", code, msg);
        JSONObject data = obj.getJSONObject("data");
        if (devices != null && devices.size() > 0) {
            // Here the device list itself becomes data.data, an array rather than an object, and
            // is omitted when empty.
            data.put("data", new JSONArray(devices));
        }
        send(obj);
    }

    /**
     * @brief 获取NVR列表
     */
    public void getNvrList(String code, String msg , ArrayList<Map<String, String>> nvrs) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getNvrList", code, msg);
        JSONObject data = obj.getJSONObject("data");
        if (nvrs != null && nvrs.size() > 0) {
            data.put("data", new JSONObject() {
                {
                    // The list is nested one level deeper, under data.data.nvrList.
                    put("nvrList", new JSONArray(nvrs));
                }
            });
        }
        send(obj);
    }

    /**
     * @brief 添加摄像头到NVR
     */
    public void addIot2Nvr(String code, String msg) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "addIot2Nvr", code, msg);
        // Sends only the envelope, with code and msg and no data.data object.
        send(obj);
    }

    /**
     * @brief 直接添加设备
     */
    public void addIot(String code, String msg) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "addIot", code, msg);
        send(obj);
    }

    /**
     * @brief 获取WIFI列表
     */
    public void getWIFIList(String code, String msg , ArrayList<Map<String, String>> wifiList) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getWIFIList", code, msg);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        if (wifiList != null && wifiList.size() > 0) {
            data1.put("wifiList", new JSONArray(wifiList));
        }
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief AP方式添加设备
     */
    public void addDeviceByApLink(String code, String msg, String user, String ssid, String pwd) throws JSONException {
        // pwd goes through the fifth argument into data.type, while user and ssid are nested under
        // data.data.
        JSONObject obj = ModelJsonHelper.createModelData(null, "addDeviceByApLink", code, msg, pwd);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        data1.put("user", user);
        data1.put("ssid", ssid);
        data.put("data", data1);
        send(obj);
    }

    /**
     *设置设备名字返回
     */
    public void setDeviceName(String code, String msg) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "setDeviceName", code, msg);
        send(obj);
    }

    /**
     * 网络状态回调
     *
     networkType  网络类型

     wifiFrequency  wifi连接频率

     wifiQuality wifi质量

     connectServerStatus  连接服务器状态

     delay 延迟

     speed 下载速度

     stability 稳定性
     */
    public void checkNetworkStatus(String code, String networkType, String wifiFrequency, String wifiQuality,
                                String connectServerStatus, String delay, String speed,
                                String stability) throws JSONException {
        // Only code is given, so msg and type are sent as "0".
        JSONObject obj = ModelJsonHelper.createModelData(null, "checkNetworkStatus", code);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        data1.put("networkType", networkType);
        data1.put("wifiFrequency", wifiFrequency);
        data1.put("wifiQuality", wifiQuality);
        data1.put("connectServerStatus", connectServerStatus);
        data1.put("delay", delay);
        data1.put("speed", speed);
        data1.put("stability", stability);
        data.put("data", data1);
        send(obj);
    }

    /**
     * 添加设备状态通知
     */
    public void addDeviceStatus(String code, String msg, String user, String mac, String serial) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "addDeviceStatus", code, msg);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        data1.put("user", user);
        data1.put("mac", mac);
        data1.put("serial", serial);
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 获取wifi信息化
     */
    public void currentWIFI(String ssid) throws JSONException {
        // This overload passes no code or msg, so code, msg and type all default to "0" and only
        // ssid is carried.
        JSONObject obj = ModelJsonHelper.createModelData(null, "currentWIFI");
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        data1.put("ssid", ssid);
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 检测摄像头是否有子设备
     */
    public void checkChildDevice(String code, String childDeviceName) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "checkChildDevice", code);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        JSONObject data2 = new JSONObject();
        // The name ends up two levels down, at data.data.childDevice.name.
        data2.put("name", childDeviceName);
        data1.put("childDevice", data2);
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 页面参数
     */
    public void getPageParams(HashMap<String, Object> pageParamDbl) throws JSONException {
        // The one-argument overload puts "getPageParams" into activity and lets action default to
        // "message".
        JSONObject obj = ModelJsonHelper.createModelData("getPageParams");
        JSONObject data = obj.getJSONObject("data");
        // A null map gives an empty data.data object.
        data.put("data", (pageParamDbl != null) ? new JSONObject(pageParamDbl) : new JSONObject());
        send(obj);
    }

    /**
     * @brief 当前设置
     */
    public void getCurrentSetting(String code, String value) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getCurrentSetting", code);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        data1.put("xml", value);
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 获取SDCard的状态
     */
    public void sdCardStatus(String code, String freeSize, String totalSize, boolean isWriting) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "sdCardStatus", code);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        data1.put("freeSize", freeSize);
        data1.put("totalSize", totalSize);
        // isWriting is stored as a JSON boolean, while the two sizes stay strings as given.
        data1.put("isWriting", isWriting);
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 格式化SDCard
     */
    public void sdCardFormat(String code) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "sdCardFormat", code);
        send(obj);
    }

    /**
     * @brief 摄像头扫描到的wifi列表
     */
    public void cameraScanWifiList( ArrayList<Map<String, String>> wifis, String code) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "cameraScanWifiList", code);
        JSONObject data = obj.getJSONObject("data");
        ModelJsonHelper.objectArrayToJsonArray((ArrayList) wifis);
        JSONObject data1 = new JSONObject();
        if (wifis != null && wifis.size() > 0) {
            data1.put("wifiList", new JSONArray(wifis));
        }
        data.put("data", data1);
        send(obj);
    }

    /**
     * @brief 摄像头固件升级
     */
    public void updateFirmware(String code) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "updateFirmware", code);
        send(obj);
    }

    /**
     * 获取设备是否在线
     */
    public void getOnLine(boolean isOnline, String code) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getOnLine", code);
        JSONObject data = obj.getJSONObject("data");
        JSONObject data1 = new JSONObject();
        // Online state is sent as a JSON boolean under data.data.onLine.
        data1.put("onLine", isOnline);
        data.put("data", data1);
        send(obj);
    }

    /**
     * 页面数据失效后重新加载
     */
    public void reload(String code) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "reload", code);
        send(obj);
    }

     /**
     * 透传数据
     */
    public void passThrough(String data, String data1) throws JSONException {
        // The first argument becomes the envelope's code, and the second is carried as a plain
        // string in data.data.
        JSONObject obj = ModelJsonHelper.createModelData(null, "passThrough", data);
        obj.getJSONObject("data").put("data", data1);
        send(obj);
    }

    /** 设备时区回调 */
    public void getTimezoneOffset(final ArrayList<String> strings) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getTimezoneOffset");
        JSONObject obj1 = obj.getJSONObject("data");
        JSONObject obj2 = new JSONObject();
        if (strings != null && strings.size() > 0) {
            // Without strings, data.data is an empty object rather than holding an empty
            // offsetList.
            obj2.put("offsetList", new JSONArray(strings));
        }
        obj1.put("data", obj2);
        send(obj);
    }

    /** 获取IOT的当前WIFI信息 */
    public void getCurrentWifiInfo(String code, String msg, String ssid, String mode, String signal) throws JSONException {
        JSONObject obj = ModelJsonHelper.createModelData(null, "getCurrentWifiInfo", code, msg);
        JSONObject obj1 = obj.getJSONObject("data");
        JSONObject obj2 = new JSONObject();
        obj2.put("ssid", ssid);
        obj2.put("mode", mode);
        obj2.put("signal", signal);
        obj1.put("data", obj2);
        send(obj);
    }

    public void titleBarBackButtonClick(String backButtonType) throws JSONException {
        JSONObject jsonObject = ModelJsonHelper.createModelData(null, "titleBarBackButtonClick");
        // backButtonType sits directly in data, next to activity and code, not under a nested
        // data.data.
        jsonObject.getJSONObject("data").put("backButtonType", backButtonType);
        send(jsonObject);
    }

    public void titleBarRightButtonClick() throws JSONException {
        JSONObject jsonObject = ModelJsonHelper.createModelData(null, "titleBarRightButtonClick");
        send(jsonObject);
    }

    public void payResult(String code, String msg, String paymentType) throws JSONException {
        JSONObject jsonObject = ModelJsonHelper.createModelData(null, "payResult", code, msg);
        // paymentType is likewise placed directly in data beside code and msg.
        jsonObject.getJSONObject("data").put("paymentType", paymentType);
        send(jsonObject);
    }

    /**
     * 获取配置信息
     *
     * @throws JSONException
     */
    public void getNativeState(final Map stateMap) throws JSONException {
        JSONObject jsonObject = ModelJsonHelper.createModelData(null, "getNativeState");
        JSONObject obj1 = jsonObject.getJSONObject("data");
        // A null map yields an empty data.data object; otherwise the map's entries are copied into
        // a new JSONObject.
        obj1.put("data", (stateMap!=null)? new JSONObject(stateMap):new JSONObject());
        send(jsonObject);
    }

    /**
     * The pending hybridCallBack sees the text before the bridge does and is cleared, so later
     * messages reach only the bridge, which gets no reply callback here.
     */
    private void send(JSONObject obj) {
        if (hybridCallBack != null) {
            hybridCallBack.onCallBack(obj.toString());
            hybridCallBack = null;
        }
        send(obj.toString(), null);
    }
}
