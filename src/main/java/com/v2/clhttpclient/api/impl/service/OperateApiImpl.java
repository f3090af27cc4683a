/*
 * Builds signed JSON bodies for advert and operate endpoints and sends each asynchronously through
 * the inherited requestTypedAsync, handing the caller's callback through. Every method except
 * getBootStrapAdvert starts from buildCommonParams, which supplies client id, timestamp and token
 * from the configuration. It then adds call-specific fields and finally a signature computed over
 * the JSON built so far. The bootstrap and cloud-request calls go to the advert base URL, and the
 * others go to the operate base URL.
 */
package com.v2.clhttpclient.api.impl.service;

import com.http.client.HttpResult;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.ServiceQueryApi;
import com.v2.clhttpclient.api.model.GetActiveResultInfo;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetScoreListResultInfo;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateApiImpl extends BaseRequestWrapper implements ServiceQueryApi {

    public OperateApiImpl(ApiConfig requestHelper,
                          BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }


    private final String bootStrapPath = "/ms/v1/ads/page/start";
    private final String advertPath = "/app/v1/ads/adv/common";
    private final String advertV2Path = "/app/v2/ads/adv/common";
    private final String activePath = "/operate/login/getActive";
    private final String scoreListPath = "/operate/score/task/listByUser";
    private final String posterListPath = "/operate/poster/listByLocale";


    @Override
    public <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(int supportDuiba, String useremail, String bundleId, JSONObject extra, ResultCallback<T> callback) {
        // Unlike the other calls, this body skips the common parameters and carries no signature;
        // the product key travels as productKey rather than client_id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", configuration.getValue("token"));
            jsonObject.put("support_duiba", supportDuiba);
            jsonObject.put("useremail", useremail);
            jsonObject.put("bundle_id", bundleId);
            jsonObject.put("extra", extra);
            jsonObject.put("productKey", configuration.getValue("product_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getAdvertUrl(), bootStrapPath, jsonObject.toString(), callback);
    }

    @Override
    public <T extends HttpResult> void postCloudRequest(String device_id, String function, ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("device_id", device_id);
            jsonObject.put("function", function);
            // The signature covers only the fields present at this point, so any field added after
            // this line would be sent unsigned; this endpoint names the key sig, while the operate
            // endpoints use sign.
            jsonObject.put("sig", encryptValue(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only printed, so the request is still sent with whatever fields
        // were added before the failure.
        requestTypedAsync(requestHelper.getAdvertUrl(), advertPath, jsonObject.toString(), callback);
    }

    @Override
    public <T extends GetActiveResultInfo> void getActiveInfo(String type, String bundleId, long id, ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("type", type);
            jsonObject.put("bundle_id", bundleId);
            jsonObject.put("id", id);
            jsonObject.put("sign", encryptValue(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getOperateUrl(), activePath, jsonObject.toString(), callback);
    }

    /**
     * With a null configuration this returns an empty object, and callers then sign and send a
     * body without client id, timestamp or token.
     */
    public JSONObject buildCommonParams(BaseConfiguration configuration) {
        JSONObject params = new JSONObject();
        if (configuration == null) return params;
        try {
            params.put("client_id", configuration.getValue("product_key"));
            // The timestamp is epoch milliseconds sent as a string, so each call signs a different
            // body even with identical arguments.
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("token", configuration.getValue("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public <T extends GetScoreListResultInfo> void getScoreList(ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            // Here the signature is computed over only the three common fields.
            jsonObject.put("sign", encryptValue(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getOperateUrl(), scoreListPath, jsonObject.toString(), callback);
    }

    @Override
    public boolean accept(String key, String value) {
        return trySetConfig(key, value);
    }

    @Override
    public <T extends ListByLocaleInfo> void listByLocale(String bundleId, String clusterVersion, List<String> clusterNames, String locale, ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("bundleId", bundleId);
            // The cluster name field is omitted entirely for a null or empty list, which also
            // keeps joinList from ever seeing zero elements.
            if (clusterNames != null && clusterNames.size() > 0) {
                jsonObject.put("clusterName", joinList(clusterNames));
            }
            jsonObject.put("clusterVersion", clusterVersion);
            jsonObject.put("locale", locale);
            jsonObject.put("sign", encryptValue(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getOperateUrl(), posterListPath, jsonObject.toString(), callback);
    }

    /**
     * Appends each element followed by a comma and then cuts the final character, so ["a", "b"]
     * becomes "a,b," and then "a,b". Callers must pass at least one element, since an empty list
     * would make the substring end index -1 and throw.
     */
    private String joinList(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            sb.append(",");
        }
        String result = sb.toString().substring(0, sb.toString().length() - 1);
        return result;
    }
}
