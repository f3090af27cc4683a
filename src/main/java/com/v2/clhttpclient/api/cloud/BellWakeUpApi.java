/*
 * Sends a wake-up request for one doorbell device to the device host. bellWakeUp puts the device
 * id, the product key and a wakeup flag of "1" into an inner Gson object. It nests that object's
 * string form under jsonObject beside accessKey, adds a signature computed by decryptValue over
 * that content, and posts the result through requestTypedAsync.
 */
package com.v2.clhttpclient.api.cloud;

import com.google.gson.JsonObject;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.WakeUpApi;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

public class BellWakeUpApi extends BaseRequestWrapper implements WakeUpApi {

    public BellWakeUpApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public boolean accept(String key, String base) {
        return trySetConfig(key, base);
    }

    @Override
    public <T extends BellWakeUpResult> void bellWakeUp(String deviceId, ResultCallback<T> callback) {
        JsonObject content = new JsonObject();
        JsonObject params = new JsonObject();
        params.addProperty("deviceid", deviceId);
        // String.valueOf turns a null product key into the text "null" rather than omitting the
        // property.
        params.addProperty("productkey", String.valueOf(configuration.getValue("product_key")));
        params.addProperty("wakeup", "1");

        content.addProperty("accessKey", String.valueOf(configuration.getValue("product_key")));
        content.addProperty("jsonObject", params.toString());
        // The signature covers accessKey and jsonObject as serialized at this point, so it must be
        // added after both and before sending.
        content.addProperty("signature", decryptValue(content.toString()));
        requestTypedAsync(requestHelper.getDeviceHost(), "/lookup/sigV2/bellWakeUp", content.toString(), callback);
    }
}
