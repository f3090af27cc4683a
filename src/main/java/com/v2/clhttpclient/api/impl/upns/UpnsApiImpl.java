/*
 * Sends push-notification (UPNS) registration and subscription requests to the UPNS base URL. Each
 * request method starts from buildCommonParams for product key, unified id, flow info and token.
 * It adds call-specific fields and a sig value computed over the JSON built so far. The body is
 * then passed to the inherited requestTypedAsync together with the caller's callback. Instances
 * come only from the static create, which stores the request helper and configuration in inherited
 * fields.
 */
package com.v2.clhttpclient.api.impl.upns;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.upns.UpnsApi;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 用于UPNS相关API请求的具体实现层
 * <p/>
 */
public class UpnsApiImpl extends BaseRequestWrapper implements UpnsApi {

    private String tag = "UpnsRequestAPI";
    /**
     * Each path is appended to the UPNS base URL; only the register and subscribe-all paths are
     * used by the request methods here.
     */
    private String registerPath = "/service/device/register";
    private String subscribeAllPath = "/service/device/subscribeAll";
    private String subscribePath = "/service/device/subscribe";
    private String subscriptionListPath = "/service/subscription/list";
    private String switchAlarmPath = "/service/device/switchAlarm";
    private String messageCountPath = "/service/message/count";
    private String mailAddPath = "/service/mail/add";
    private String mailDeletePath = "/service/mail/delete";

    /**
     * Private so that create is the only way to obtain an instance.
     */
    private UpnsApiImpl(ApiConfig requestHelper,
                        BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    public static UpnsApi create(ApiConfig requestHelper,
                                 BaseConfiguration configuration) {
        return new UpnsApiImpl(requestHelper, configuration);
    }


    @Override
    public <T extends UpnsRegisterResult> void registerUpns(String deviceToken, int osType,
                                                            String osVersion, String deviceUnique,
                                                            String bundleId, boolean useBundle,
                                                            String deviceName, int subscribeType,
                                                            String remark, String locale,
                                                            String zoneId, String appVersion,
                                                            String deviceModel, String other,
                                                            ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("device_token", deviceToken);
            // The device type is always sent as the fixed value 2, whatever the arguments.
            jsonObject.put("device_type", 2);
            jsonObject.put("os_type", osType);
            jsonObject.put("os_version", osVersion);
            jsonObject.put("device_unique", deviceUnique);
            jsonObject.put("bundle_id", bundleId);
            jsonObject.put("use_bundle", useBundle);
            jsonObject.put("device_name", deviceName);
            jsonObject.put("subscribe_type", subscribeType);
            jsonObject.put("remark", remark);
            jsonObject.put("locale", locale);
            jsonObject.put("zone_id", zoneId);
            jsonObject.put("zone_type", "zone_id");
            jsonObject.put("app_version", appVersion);
            jsonObject.put("device_model", deviceModel);
            jsonObject.put("other", other);
            // The signature covers every field put above, including the token, so it must be added
            // last.
            jsonObject.put("sig", encryptValue(jsonObject.toString()));
            // the session token is kept out of the log
            JSONObject loggedParams = new JSONObject(jsonObject.toString());
            loggedParams.remove("token");
            ClSdkLog.logDebug(tag, "registerNotice params is " + loggedParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The error is only logged; the request below is still sent with the fields added
            // before the failure.
            ClSdkLog.logInfoWithError(tag, "registerNotice error", e);
        }
        requestTypedAsync(requestHelper.getUpnsUrl(), registerPath, jsonObject.toString(), callback);
    }


    @Override
    public <T extends UpnsRequestResult> void requestUpns(String deviceUnique, int subscribeType,
                                                          String bundleId, boolean useBundle,
                                                          ResultCallback<T> callback) {
        // Despite sharing subscribe_type with registration, this call targets the subscribe-all
        // path.
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("device_unique", deviceUnique);
            jsonObject.put("subscribe_type", subscribeType);
            jsonObject.put("bundle_id", bundleId);
            jsonObject.put("use_bundle", useBundle);
            jsonObject.put("sig", encryptValue(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError(tag, "subscribeAll error", e);
        }
        requestTypedAsync(requestHelper.getUpnsUrl(), subscribeAllPath, jsonObject.toString(), callback);
    }

    public JSONObject buildCommonParams(BaseConfiguration configuration) {
        JSONObject params = new JSONObject();
        // A null configuration yields an empty object, so the caller signs and sends a body
        // without product key or token.
        if (configuration == null) return params;
        try {
            params.put("product_key", configuration.getValue("product_key"));
            params.put("unified_id", configuration.getValue("unified_id"));
            params.put("flow_info", configuration.getValue("flow_info"));
            params.put("token", configuration.getValue("token"));
            // a token from the network configuration takes precedence
            if (networkConfig != null) {
                String token = (String) networkConfig.getValue("token");
                if (!TextUtils.isEmpty(token)) {
                    params.put("token", token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError(tag, "getCommonParams error", e);
        }
        return params;
    }

    @Override
    public boolean accept(String key, String value) {
        // Returns whatever trySetConfig reports for the pair, with no key filtering here.
        return trySetConfig(key, value);
    }
}
