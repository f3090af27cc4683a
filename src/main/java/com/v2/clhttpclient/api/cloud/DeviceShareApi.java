/*
 * Builds JSON request bodies for three cloud device operations: the device list, share cancel and
 * share-id-to-token exchange. Each body is sent through request helpers inherited from
 * BaseRequestWrapper, using URLs from the ApiConfig and "token"/"product_key" values from the
 * BaseConfiguration. The list and cancel bodies start from getCommonParams. The device-list reply
 * is reshaped before the caller sees it: matching extra settings are attached to devices, other
 * products' devices are dropped, and the JSON becomes the model type named by the caller's
 * callback.
 */
package com.v2.clhttpclient.api.cloud;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.DeviceApi;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.ClSdkLog;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理接口实现类：设备列表、取消分享、分享 ID 换取令牌
 */
public class DeviceShareApi extends BaseRequestWrapper implements DeviceApi {

    /**
     * Combined with the auth URL, not the service URL used by the other two requests.
     */
    private final String shareIdTokenPath = "/oauth/sharIdToToken";

    /**
     * Both values go into inherited fields read by every request method; getDeviceList and
     * convertShareIdToToken call configuration.getValue directly, so configuration must be
     * non-null for them.
     */
    public DeviceShareApi(ApiConfig requestHelper, BaseConfiguration config) {
        this.requestHelper = requestHelper;
        this.configuration = config;
    }

    @Override
    public <T extends GetDeviceListResult> void getDeviceList(List<String> paths, List<String> values, String did,
                                                              List<String> cids, final ResultCallback<T> callback) {
        // The cloud token is logged only as "***" when present, or as an empty string when absent,
        // so its value never reaches the log.
        ClSdkLog.logInfo("Option", String.format("cloudToken:%s, config:%s, accountInfo=[%s]",
                (TextUtils.isEmpty(CloudManager.getInstance().getToken()) ? "" : "***"),
                (null == configuration ? null : configuration.toString()),
                CloudManager.getInstance().getAccountInfo()));

        JSONObject jsonParams = getCommonParams(configuration);

        // A null list falls back to its default list. Note that values becomes settingPaths and
        // paths becomes supportPaths; non-null lists, even empty ones, are sent as given.
        JSONArray valsParams = new JSONArray(null == values ? defaultSettingPaths() : values);
        JSONArray pathsParams = new JSONArray(null == paths ? defaultSupportPaths() : paths);

        try {
            jsonParams.put("useremail", CloudManager.getInstance().getAccount());
            jsonParams.put("oemcode", configuration.getValue("product_key"));
            // "did" is always sent empty; the did argument goes under "deviceid" instead, and only
            // when it is non-empty.
            jsonParams.put("did", "");
            if (!TextUtils.isEmpty(did)) {
                jsonParams.put("deviceid", did);
            }
            jsonParams.put("settingPaths", valsParams);
            jsonParams.put("supportPaths", pathsParams);
            // Added only for a non-null cids; an empty list still sends an empty array.
            if (null != cids) {
                jsonParams.put("settingCodes", new JSONArray(cids));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Intermediate listener: the raw Object result is turned back into JSON text with
        // JsonUtils and edited as a JSONObject, then converted to the caller's model before the
        // caller's callback runs.
        ResultCallback<Object> listener = new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                String json = JsonUtils.toJson(result);
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(json);
                    JSONArray deviceList = jsonObject.optJSONArray("devicelist");
                    String settingExtends = jsonObject.optString("settingExtends");
                    if (deviceList != null && deviceList.length() > 0) {
                        // 按 id（"xxx@deviceid"）把 settingExtends 合并到设备上，并只保留当前产品的设备
                        JSONArray filterJsonObjectArr = new JSONArray();
                        for (int index = 0; index < deviceList.length(); index++) {
                            JSONObject jsonDev = (JSONObject) deviceList.get(index);
                            if (!TextUtils.isEmpty(settingExtends)) {
                                // settingExtends is a JSON array held as a string and is reparsed
                                // for each device. An entry with a non-empty attributeList is
                                // stored whole, as a string, on the device whose deviceid equals
                                // the second "@" part of the entry's id. Example: id "x@cam01"
                                // attaches to deviceid "cam01"; if several entries match, the last
                                // one wins.
                                JSONArray jsonArray1 = new JSONArray(settingExtends);
                                if (jsonArray1.length() > 0) {
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject item = (JSONObject) jsonArray1.get(i);
                                        if (item != null && !TextUtils.isEmpty(item.optString("attributeList"))) {
                                            String[] idArr = item.optString("id").split("@");
                                            if (TextUtils.equals(jsonDev.optString("deviceid"), idArr[1])) {
                                                jsonDev.put("settingExtends", item.toString());
                                            }
                                        }
                                    }
                                }
                            }
                            // Keeps only devices whose productkey equals the configured
                            // product_key, ignoring case.
                            if (jsonDev.optString("productkey").equalsIgnoreCase((String) configuration.getValue("product_key"))) {
                                filterJsonObjectArr.put(jsonDev);
                            }
                        }
                        // The filtered array replaces the original, so devicelist can end up empty
                        // even when the server returned devices.
                        jsonObject.put("devicelist", filterJsonObjectArr);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The model class is the first type argument of the first generic interface on the
                // callback's runtime class. The callback must therefore directly implement
                // ResultCallback with a concrete type, e.g. new
                // ResultCallback<GetDeviceListResult>() {...}; otherwise this step throws.
                ParameterizedType superClass = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                Class<T> modelClass = (Class<T>) superClass.getActualTypeArguments()[0];
                T model = null;
                if (null != jsonObject) {
                    ClSdkLog.logDebug("Option", "getDeviceList json object is " + jsonObject.toString());
                    model = JsonUtils.fromJson(jsonObject.toString(), modelClass);
                } else {
                    ClSdkLog.logDebug("Option", "getDeviceList json object is null");
                }

                if (null != callback) {
                    callback.onResult(model);
                }
            }
        };

        // The intermediate listener, not the caller's callback, is passed here, so every reply
        // goes through the reshaping above.
        requestEncryptedTyped(requestHelper.getServiceUrl(), "/lecam/service/device/deviceListApp", jsonParams.toString(), listener);
    }

    /**
     * A null shareId is sent as an empty string and canceltype is passed unchanged; the reply goes
     * straight to the caller's callback.
     */
    @Override
    public <T extends EsdRequestResult> void cancelShare(String did, String shareId, int canceltype, ResultCallback<T> callback) {
        JSONObject jsonParams = getCommonParams(this.configuration);
        try {
            jsonParams.put("deviceid", did);
            jsonParams.put("shareid", (shareId == null ? "" : shareId));
            jsonParams.put("canceltype", canceltype);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestEncryptedTyped(requestHelper.getServiceUrl(), "/lecam/service/device/deviceShareCancel",
                jsonParams.toString(), callback);
    }

    @Override
    public <T extends ShareIdToTokenResult> void convertShareIdToToken(String shareId, ResultCallback<T> callback) {
        // Built from scratch rather than from getCommonParams, so the deviceConfig token override
        // does not apply; the configuration token is sent as access_token.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("client_id", this.configuration.getValue("product_key"));
            jsonParams.put("share_id", shareId);
            jsonParams.put("access_token", this.configuration.getValue("token"));
            // sig is computed over the body holding only client_id, share_id and access_token, so
            // it must be added last; fields put after it would not be covered.
            jsonParams.put("sig", encryptValue(jsonParams.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Option", "getSharedCameraToken error", e);
        }

        // Uses requestTypedAsync and the auth URL, unlike the other two requests.
        requestTypedAsync(requestHelper.getAuthUrl(), shareIdTokenPath, jsonParams.toString(), callback);
    }

    /**
     * The "token" field is the configuration's token, replaced by the inherited deviceConfig's
     * token when that config exists and its token is non-empty. A null argument yields an empty
     * object, but the token itself is read from this.configuration.
     */
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        JSONObject jsonObject = new JSONObject();
        if (null != configuration) {
            try {
                jsonObject.put("token", this.configuration.getValue("token"));
                if (null != deviceConfig) {
                    String deviceToken = (String) deviceConfig.getValue("token");
                    if (!TextUtils.isEmpty(deviceToken)) {
                        jsonObject.put("token", deviceToken);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ClSdkLog.logInfo("Option", "getCommonParams error");
            }
        }

        return jsonObject;
    }

    /**
     * Returns trySetConfig's answer for the same method and path.
     */
    @Override
    public boolean accept(String method, String path) {
        return trySetConfig(method, path);
    }


    /**
     * Returns a new mutable list on each call, so callers can change it without affecting later
     * calls; getDeviceList sends it, in this order, as settingPaths when values is null.
     */
    public static List<String> defaultSettingPaths() {
        List<String> result = new ArrayList<>();

        result.add("profile/general/description");
        result.add("profile/general/deviceType");
        result.add("profile/general/fisheyeInstallPos");
        result.add("profile/general/viewTimeline");
        result.add("profile/general/sdCardRecordDuration");
        result.add("profile/general/model");
        result.add("profile/general/imageType");
        result.add("profile/general/opticalZoom");
        result.add("profile/general/mechicalShutter");
        result.add("profile/general/light");
        result.add("profile/general/acoustoOptic");
        result.add("profile/general/lightFeature");
        result.add("profile/general/acoustoOpticFeature");
        result.add("profile/general/p2pthumb");
        result.add("profile/general/timeOSD");
        result.add("profile/general/lightIntensity");
        result.add("profile/general/resolution");
        result.add("profile/general/autoCruise");
        result.add("profile/general/deviceAngle");
        result.add("profile/general/motionTrack");
        result.add("profile/general/cameraFocus");
        result.add("profile/general/zoomRatio");
        result.add("profile/general/acoustoOpticAlarmDur");
        result.add("profile/general/acoustoOpticAlarmFeature");
        result.add("profile/general/videoAdjust");
        result.add("profile/general/videoAdjustData");
        result.add("profile/general/cruiseMode");
        result.add("profile/general/directStorage");
        result.add("profile/general/localPlaybackMode");
        result.add("profile/general/cruiseInterval");
        result.add("profile/general/cruiseInterval");
        result.add("profile/general/motionDetection");
        result.add("profile/general/soundDetection");

        return result;
    }

    /**
     * Same pattern; getDeviceList sends this list as supportPaths when paths is null.
     */
    public static List<String> defaultSupportPaths() {
        List<String> result = new ArrayList<>();

        result.add("profile/general/sdCard");
        result.add("profile/general/webSocket");
        result.add("profile/general/fullDuplexTalk");
        result.add("profile/general/liveCtrl");
        result.add("profile/general/viewTimeline");
        result.add("profile/general/sdCardRecordDuration");
        result.add("profile/general/wifiNetWork");
        result.add("profile/general/opticalZoom");
        result.add("profile/general/personStatus");
        result.add("profile/general/personRegion");
        result.add("profile/general/personSchedules");
        result.add("profile/general/p2pthumb");
        result.add("profile/general/light");
        result.add("profile/general/acoustoOptic");
        result.add("profile/general/p2pthumb");
        result.add("profile/general/localRecording");
        result.add("profile/general/newp2p");
        result.add("profile/general/autoTracking");
        result.add("profile/general/timeOSD");
        result.add("profile/general/lightIntensity");
        result.add("profile/general/motionDetection");
        result.add("profile/general/soundDetection");
        result.add("profile/general/faceDetection");
        result.add("profile/general/peopleDetection");
        result.add("profile/general/ptzPano");
        result.add("profile/general/autoCruise");
        result.add("profile/general/andlink");
        result.add("profile/general/cameraFocus");
        result.add("profile/general/sdcardFeature");
        result.add("profile/general/motionTrack");
        result.add("profile/general/binoCam");
        result.add("profile/general/localPlaybackMode");
        result.add("profile/general/acoustoOpticAlarmDur");
        result.add("profile/general/acoustoOpticAlarmFeature");
        result.add("profile/general/videoAdjust");
        result.add("profile/general/cruiseMode");
        result.add("profile/general/directStorage");
        result.add("profile/general/cruiseInterval");
        result.add("profile/general/g4NetWork");
        result.add("profile/general/PIRDetection");
        result.add("profile/general/batteryMode");
        result.add("profile/general/noPtzPreset");

        return result;
    }

}
