/*
 * Checks whether devices may start a purchase trial. It builds a JSON body from the configured
 * token and the requested device ids, then sends it through the inherited encrypted typed request
 * to the main server URL. The parsed result goes to the caller's callback. The ApiConfig and
 * BaseConfiguration passed at creation are kept in inherited fields and read on every call.
 */
package com.v2.clhttpclient.api.purchase;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.trial.TrialApi;
import com.v2.clsdk.core.ClSdkLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买试用的接口
 */
public class PurchaseApiImpl extends BaseRequestWrapper implements TrialApi {

    /**
     * The constructor is private, so this factory is the only way to get an instance, and callers
     * see it only through the TrialApi interface.
     */
    public static TrialApi create(final ApiConfig requestHelper, BaseConfiguration configuration) {
        return new PurchaseApiImpl(requestHelper, configuration);
    }

    private PurchaseApiImpl(final ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends CheckTrialAllowResult> void checkTrialAllow(String[] deviceIds, ResultCallback<T> callback) {
        String path = "/lecam/component/purchase/trial/allow";
        JSONObject commonParams = getCommonParams(configuration);
        // Arrays.asList on a null array throws NullPointerException, so deviceIds must be
        // non-null. An empty array sends an empty deviceIds list.
        JSONArray deviceIdsArray = new JSONArray(Arrays.asList(deviceIds));
        try {
            commonParams.put("deviceIds", deviceIdsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the put failed, the error is only printed and the request still goes out without
        // deviceIds.
        requestEncryptedTyped(requestHelper.getServerUrl(), path, commonParams.toString(), callback);
    }

    /**
     * With a null configuration this returns an empty object, so the body then carries no token at
     * all.
     */
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        JSONObject commonParams = new JSONObject();
        if (configuration != null) {
            try {
                commonParams.put("token", configuration.getValue("token"));
                // A non-empty token from timeoutConfig replaces the one just read from
                // configuration. A null or empty one leaves the configuration token in place.
                if(timeoutConfig != null){
                    String value = (String) timeoutConfig.getValue("token");
                    if(!TextUtils.isEmpty(value)){
                        commonParams.put("token",value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ClSdkLog.logInfoWithError("Purchase","getCommonParams error",e);
            }
        }
        return commonParams;
    }

    @Override
    public boolean accept(String key, String value) {
        // Key/value configuration is handed to the base wrapper, and its answer is returned
        // unchanged.
        return trySetConfig(key, value);
    }
}
