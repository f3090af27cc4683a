/*
 * Base for API wrappers that send gateway requests through GatewayClient, reading user agent and
 * flow info from the configuration field on every call, so configuration must be set before any
 * request. Plain requests flatten a JSON body into key/value params and carry the token field;
 * encrypted requests send an encrypted body without it; sendSync sends the body unchanged. Typed
 * variants parse the response into a class only when the SDK code is 0 and the message is
 * non-empty, wrapping a top-level array under an "array" key first, and otherwise yield null.
 */
package com.v2.clhttpclient.api;

import android.text.TextUtils;

import com.dorveren.api.GatewayClient;
import com.http.client.HttpRequest;
import com.http.client.HttpResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestWrapper {

    public int timeoutSeconds = 60;

    public String endpoint = "";

    /**
     * Supplies user_agent, flow_info and product_secret; init does not set it, so subclasses
     * assign it themselves.
     */
    public BaseConfiguration configuration;

    public BaseConfiguration deviceConfig;
    public BaseConfiguration userConfig;
    public BaseConfiguration networkConfig;
    public BaseConfiguration timeoutConfig;
    public BaseConfiguration storageConfig;
    public BaseConfiguration debugConfig;

    /**
     * Sent only by requestRaw and requestAsync; requestEncrypted and requestPlain build their
     * requests without it.
     */
    public String token;

    public ApiConfig requestHelper;

    public void init(String endpoint, ApiConfig requestHelper) {
        this.endpoint = endpoint;
        this.requestHelper = requestHelper;
    }

    public boolean trySetConfig(String flow, String device){
        // The value is stored under the key named by flow; with no configuration nothing is stored
        // and false comes back.
        if (configuration != null){

            configuration.setString(flow, device);
            return true;
        }
        return false;
    }

    public String encryptValue(String value)
    {
        // Uses the product secret from the credentials provider as the key; encryptPayload makes
        // exactly the same call.
        return CryptoManager.getInstance().encrypt((String) configuration.getValue("product_secret"), value);
    }

    public String decryptValue(String text)
    {
        return CryptoManager.getInstance().decrypt((String) configuration.getValue("product_secret"), text);
    }

    public String encryptPayload(String payload)
    {
        return CryptoManager.getInstance().encrypt((String) configuration.getValue("product_secret"), payload);
    }

    private <T> void sendAsync(String request, String payload, String body, final Class<T> clazz, final ResultCallback<T> callback)
    {
        // body must be non-null because toString is called on it. Unlike requestParsed, the
        // response is parsed as-is with no array wrapping, and the callback is skipped entirely
        // when the HTTP result is null.
        requestAsync(request, payload, body.toString(), new com.http.client.ResultCallback(){
            @Override
            public void onResult(HttpResult result)
            {
                if (callback != null && result != null)
                {
                    // A non-zero SDK code or an empty message hands null to the callback.
                    T object = result.getSdkCode() == 0 && !TextUtils.isEmpty(result.getMessage()) ? JsonUtils.fromJson(result.getMessage(), clazz) : null;
                    callback.onResult(object);
                }
            }
        });
    }

    private <T> T requestParsed(String request, String payload, String body, Class<T> clazz)
    {
        HttpResult httpResult = requestRaw(request, payload, body.toString());
        T result = null;
        if (httpResult != null && httpResult.getSdkCode() == 0 && !TextUtils.isEmpty(httpResult.getMessage()))
        {
            // For a message "[1,2]" the parse input becomes {"array":[1,2]}; an object response
            // makes toJsonObject return null, so it is parsed directly.
            JSONObject object = toJsonObject(httpResult.getMessage());
            if (object != null){
                result = JsonUtils.fromJson(object.toString(), clazz);
            }
            else {
                result = JsonUtils.fromJson(httpResult.getMessage(), clazz);
            }
        }
        return result;
    }

    public <T> T send(String request, String payload, final String body, final Class<T> clazz, final ResultCallback<T> callback) {
        // A callback selects the asynchronous path and returns null at once; without one the call
        // blocks and returns the parsed object or null.
        if (callback != null)
        {
            sendAsync(request,payload, body, clazz, callback);
            return null;
        }
        return requestParsed(request, payload,body, clazz);
    }

    public HttpResult requestRaw(String request, String payload, String body)
    {
        String ua = (String) configuration.getValue("user_agent");
        String flowInfo = (String) configuration.getValue("flow_info");
        // The JSON body travels only as these flattened parameters.
        HashMap<String, String> kvParams = JsonUtils.parseToMap(body);
        // The field token is the request id: it goes out as the msgTraceId header (and tags the
        // 70010 event), so setRequestId must be called before the requests it should mark.
        HttpRequest httpRequest = new HttpRequest(request, payload, "", ua, flowInfo, kvParams, "", null, token);
        // Blocks until GatewayClient answers; the callers check for a null result.
        HttpResult httpResult = GatewayClient.getInstance().request(httpRequest);
        return httpResult;
    }

    public void requestAsync(String request, String payload, String body, final com.http.client.ResultCallback callback)
    {
        String ua = (String) configuration.getValue("user_agent");
        String flowInfo = (String) configuration.getValue("flow_info");
        HashMap<String, String> kvParams = JsonUtils.parseToMap(body);
        HttpRequest httpRequest = new HttpRequest(request, payload, "", ua, flowInfo, kvParams, "", null, token);
        // Same request as requestRaw, delivered to callback instead of returned.
        GatewayClient.getInstance().requestAsync(httpRequest, callback);
    }

    // Wraps a JSON array response into an object under the "array" key; null if the data is not an array.
    private JSONObject toJsonObject(String data){

        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(data)){
            try {

                JSONArray array = new JSONArray(data);
                if (array != null){

                    jsonObject = new JSONObject();
                    jsonObject.put("array", array);
                }
            } catch (JSONException e) {
                // Any JSON that is not an array, such as an object, lands here and yields null.
                ClSdkLog.logInfo("BaseRequestWrapper", "NOT a array");
            }
        }

        return jsonObject;
    }

    protected <T> void requestTypedAsync(String requestService, String path, String jsonObject, final ResultCallback<T> callback)
    {
        com.http.client.ResultCallback listener = new com.http.client.ResultCallback(){

            @Override
            public void onResult(HttpResult httpResult)
            {
                if (callback != null && httpResult != null)
                {
                    // T is read from the callback's class: its first implemented interface must be
                    // ResultCallback with a concrete type argument, or the cast throws.
                    Type type = callback.getClass().getGenericInterfaces()[0];
                    Class<T> clazz = (Class<T>)((ParameterizedType)type).getActualTypeArguments()[0];
                    T result = null;

                    if (httpResult.getSdkCode() == 0 && !TextUtils.isEmpty(httpResult.getMessage()))
                    {
                        JSONObject object = toJsonObject(httpResult.getMessage());
                        if (object != null){

                            result = JsonUtils.fromJson(object.toString(), clazz);
                        }
                        else {

                            result = JsonUtils.fromJson(httpResult.getMessage(), clazz);
                        }
                    }
                    // Reached with null when the SDK code is non-zero or the message is empty.
                    callback.onResult(result);
                }
            }
        };
        // A null body is sent as an empty string.
        if (jsonObject == null) {
            requestAsync(requestService, path, "", listener);
        } else {
            requestAsync(requestService, path, jsonObject.toString(), listener);
        }
    }

    protected <T> void requestEncryptedTyped(String requestService, String path, String jsonObject, final ResultCallback<T> callback) {
        // Nothing is sent when callback is null.
        if (callback != null) {

            requestEncrypted(requestService, path, jsonObject, new com.http.client.ResultCallback(){

                @Override
                public void onResult(HttpResult httpResult)
                {
                    Type type = callback.getClass().getGenericInterfaces()[0];
                    Class<T> clazz = (Class<T>)((ParameterizedType)type).getActualTypeArguments()[0];
                    T result = null;

                    // Unlike requestTypedAsync, a null HTTP result still reaches the callback, as
                    // null.
                    if (httpResult != null && httpResult.getSdkCode() == 0 && !TextUtils.isEmpty(httpResult.getMessage()))
                    {
                        JSONObject object = toJsonObject(httpResult.getMessage());
                        if (object != null){

                            result = JsonUtils.fromJson(object.toString(), clazz);
                        }
                        else {

                            result = JsonUtils.fromJson(httpResult.getMessage(), clazz);
                        }
                    }
                    callback.onResult(result);
                }
            });
        }
    }

    protected void requestEncrypted(String request, String payload, String body, final com.http.client.ResultCallback callback)
    {
        String ua = (String) configuration.getValue("user_agent");
        String flowInfo = (String) configuration.getValue("flow_info");
        ClSdkLog.logDebugGated("BaseRequestWrapper", String.format("request before encrypt is: %s", body));
        // The whole body becomes one form value, "jsonObject=" followed by the output of
        // encryptBody, which is built with a fixed identifier string rather than the product
        // secret.
        String encryptedPayload = "jsonObject="+ CryptoManager.getInstance().encryptBody("<BODY_ENCRYPTION_KEY>", body);
        // The plaintext body is passed alongside the encrypted one, and no token is attached.
        HttpRequest httpRequest = new HttpRequest(request, payload, encryptedPayload, ua, flowInfo, body);
        GatewayClient.getInstance().requestAsync(httpRequest, callback);
    }

    /**
     * Overwrites the single shared value, so concurrent flows on one wrapper see whichever value
     * was set last.
     */
    public void setRequestId(String token) {
        this.token = token;
    }

    /**
     * The register flow's name for setRequestId: its action id marks the requests the same way.
     */
    public void setActionId(String actionId) {
        setRequestId(actionId);
    }

    public <T> T sendSync(String request, String payload, String body, Class<T> clazz){
        HttpResult httpResult = requestPlain(request, payload, body);
        // Parsed with JsonParser rather than JsonUtils and without array wrapping; a parse
        // exception is printed and null is returned.
        if (httpResult != null && httpResult.getSdkCode() == 0 && !TextUtils.isEmpty(httpResult.getMessage()))
        {
            try {
                return JsonParser.getInstance().parse(clazz, httpResult.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    private HttpResult requestPlain(String request, String payload, String body)
    {
        String ua = (String) configuration.getValue("user_agent");
        String flowInfo = (String) configuration.getValue("flow_info");
        // The body goes out unchanged as the third argument, with no parameter map and no token.
        HttpRequest httpRequest = new HttpRequest(request, payload, body, ua, flowInfo, null, "", null);
        HttpResult httpResult = GatewayClient.getInstance().request(httpRequest);
        return httpResult;
    }


}
