/*
 * Sends device setting reads and single-path writes to the service URL through inherited request
 * helpers, starting each body from getCommonParams for the token. Instances come only from
 * newInstance because the constructor is private. Each request is logged from a copy of its body
 * with "token" removed.
 */
package com.v2.clhttpclient.api.cloud;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.SettingApi;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCurrentSettingResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends BaseRequestWrapper implements SettingApi {

    public static SettingApi newInstance(ApiConfig requestHelper, BaseConfiguration configuration) {
        return new SettingsApi(requestHelper, configuration);
    }

    private SettingsApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        super();
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends GetCurrentSettingResult> void getCurrentSetting(String deviceId, String did, int channelNo, ResultCallback<T> callback) {
        // Null ids are sent as empty strings and type is always the string "0"; channelNo is
        // included only when zero or more, so a negative value omits it.
        JSONObject jsonParams = getCommonParams(this.configuration);
        try {
            jsonParams.put("deviceid", deviceId == null ? "" : deviceId);
            jsonParams.put("did", did == null ? "" : did);
            jsonParams.put("type", "0");
            if (channelNo >= 0) {
                jsonParams.put("channelNo", channelNo);
            }
            // The copy keeps the token removal away from the body actually sent.
            JSONObject logParams = new JSONObject(jsonParams.toString());
            logParams.remove("token");
            ClSdkLog.logDebug("SettingsApi", String.format("getCurrentSetting: request is %s", logParams.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestEncryptedTyped(requestHelper.getServiceUrl(), "/lecam/service/profile/app/getCurrentSetting",
                jsonParams.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void updateSetting(String deviceId, String phoneId, int channelNo, String path,
                                                  String value, ResultCallback<T> callback) {
        JSONObject jsonParams = getCommonParams(this.configuration);
        try {
            // One path/value pair is wrapped as a one-element paths array, e.g.
            // [{"path":p,"element":v}], sent with savetype 0 and the current time in milliseconds
            // as a string.
            JSONArray jsonArray = new JSONArray();
            JSONObject profile = new JSONObject();
            profile.put("path", path);
            profile.put("element", value);
            jsonArray.put(profile);
            jsonParams.put("deviceid", deviceId);
            jsonParams.put("phoneid", phoneId);
            jsonParams.put("savetype", 0);
            jsonParams.put("paths", jsonArray);
            jsonParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
            if (channelNo >= 0) {
                jsonParams.put("channelNo", channelNo);
            }

            JSONObject logParams = new JSONObject(jsonParams.toString());
            logParams.remove("token");
            ClSdkLog.logDebug("SettingsApi", String.format("saveSettingByPath: request is %s", logParams.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestEncryptedTyped(requestHelper.getServiceUrl(), "/lecam/service/profile/saveSettingByPaths",
                jsonParams.toString(), callback);
    }

    /**
     * The "token" field is the configuration's token, replaced by a non-empty token from the
     * inherited storageConfig. A null argument yields an empty object, but the token is read from
     * this.configuration.
     */
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        JSONObject jsonObject = new JSONObject();
        if (null != configuration) {
            try {
                jsonObject.put("token", this.configuration.getValue("token"));
                if (null != this.storageConfig) {
                    String userToken = (String) storageConfig.getValue("token");
                    if (!TextUtils.isEmpty(userToken)) {
                        jsonObject.put("token", userToken);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ClSdkLog.logInfo("SettingsApi", "getCommonParams error");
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
}
