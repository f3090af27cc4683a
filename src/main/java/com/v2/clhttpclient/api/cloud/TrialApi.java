/*
 * Registers app information for an account with the device host and returns a check id. getCheckId
 * puts the account and product key at the top level and nests bundleId and timeZone as a
 * serialized JSON string under content. It logs the request and sends it through
 * requestEncryptedTyped.
 */
package com.v2.clhttpclient.api.cloud;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.CheckIdApi;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialApi extends BaseRequestWrapper implements CheckIdApi {

    public TrialApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends GetCheckIdResultInfo> void getCheckId(String email, String bundleId, String timeZone, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try{
            params.put("account", email);
            params.put("productKey",configuration.getValue("product_key"));
            param.put("bundleId",bundleId);
            param.put("timeZone",timeZone);

            // content holds JSON as a string, not as a nested object, e.g.
            // {"bundleId":"b","timeZone":"t"} in escaped form.
            params.put("content", param.toString());

            // The whole body, including the account, is written to the info log.
            ClSdkLog.logInfo("Binder",String.format("checkTrialAllow: request is %s",params.toString()));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // On a JSON error the body is still sent with whatever fields were added before it.
        requestEncryptedTyped(requestHelper.getDeviceHost(), "/lecam/service/device/setAppInfo", params.toString(), callback);
    }

    @Override
    public boolean accept(String key, String base) {
        return trySetConfig(key, base);
    }
}
