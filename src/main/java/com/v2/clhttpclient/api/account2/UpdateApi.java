/*
 * Asks the update host whether the app is compatible with a set of camera types.
 * checkEsdCompatibility puts the product key, platform, app version, camera list, flags and bundle
 * id in an inner JSON object. It serializes that object to a string and nests it under jsonObject
 * in the outer body, which requestTypedAsync posts to /auto-update/checkCompatibility.
 * buildCameraIds turns the camera type array into the JSON array the inner object carries.
 */
package com.v2.clhttpclient.api.account2;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.product.CompatibilityApi;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApi extends BaseRequestWrapper implements CompatibilityApi {

    public UpdateApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends EsdCheckCompatibilityRet> void checkEsdCompatibility(String os, String clientAppVersion, String[] cameraTypeArray, boolean includeDisabled, String signFrom, String model, ResultCallback<T> callback) {

        JSONObject param = new JSONObject();
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productKey", configuration.getValue("product_key"));
            jsonObject.put("os", os);
            jsonObject.put("clientAppVersion", clientAppVersion);
            // A null key makes buildCameraIds emit a flat array of the strings, e.g. {"A","B"}
            // becomes ["A","B"].
            jsonObject.put("cameraId", buildCameraIds(null, cameraTypeArray));
            // Sent as the text "true" or "false", not as a JSON boolean.
            jsonObject.put("includeDisabled", String.valueOf(includeDisabled));
            jsonObject.put("signFrom", signFrom);
            // The model argument travels as bundleId.
            jsonObject.put("bundleId", model);
            // The inner object travels as an escaped string value, not as a nested JSON object.
            param.put("jsonObject", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Update", "checkCompatibility error", e);
        }
        requestTypedAsync(requestHelper.getUpdateHost(), "/auto-update/checkCompatibility", param.toString(), callback);
    }

    /**
     * With a non-empty key, each element is wrapped in an object instead, e.g. key "id" and {"A"}
     * give [{"id":"A"}]. A null array yields an empty array, and so does an empty one.
     */
    private JSONArray buildCameraIds(String key, String[] cameraTypeArray) {
        JSONArray result = new JSONArray();
        if(cameraTypeArray != null){
            for (int i = 0; i < cameraTypeArray.length ; i++) {
                if(TextUtils.isEmpty(key)){
                    result.put(cameraTypeArray[i]);
                }else{
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(key, cameraTypeArray[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result.put(jsonObject);
                }
            }
        }
        return result;
    }

    @Override
    public boolean accept(String key, String base) {
        return trySetConfig(key, base);
    }
}
