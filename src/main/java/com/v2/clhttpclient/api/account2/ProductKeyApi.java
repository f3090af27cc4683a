/*
 * Requests product information for a model id in two forms. getProductKeyInfo sends the configured
 * product key, product secret and model id to the device host through requestEncryptedTyped.
 * getBundleIdInfo sends a body signed with encryptPayload, with the model id as bundle_id, to the
 * account host through requestTypedAsync. Both read credentials from the configuration given to
 * the constructor.
 */
package com.v2.clhttpclient.api.account2;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.product.ProductInfoApi;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductKeyApi extends BaseRequestWrapper implements ProductInfoApi {

    public ProductKeyApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfo(String modelId, ResultCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            // Unlike the signed account requests, this body carries no sig and is passed to
            // requestEncryptedTyped unsigned.
            param.put("productkey",configuration.getValue("product_key"));
            param.put("secret",configuration.getValue("product_secret"));
            param.put("modelid",modelId);
            ClSdkLog.logDebugGated("Info","getProductKeyInfo: modelid is: " + modelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error the partly filled object is still sent.
        requestEncryptedTyped(requestHelper.getDeviceHost(), "/lecam/service/support/getProductkeyInfo", param.toString(), callback);
    }

    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String modelId, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", configuration.getValue("product_key"));
            // The modelId argument is sent under the key bundle_id.
            params.put("bundle_id", modelId);
            // Signed over client_id and bundle_id only, so sig must stay the last field added.
            String sig = encryptPayload(params.toString());
            params.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getAccountHost(), "/productKey/getBundleIdInfo", params.toString(), callback);
    }

    @Override
    public boolean accept(String key, String base) {
        // Reflects only this instance's trySetConfig result.
        return trySetConfig(key, base);
    }
}
