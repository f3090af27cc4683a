/*
 * Talks to the lookup host to list or assign relay servers for a camera channel and to bind a
 * wired camera to the signed-in account. Each public call builds a JSON parameter object from its
 * arguments, the product_key in the shared configuration and tokens from CloudManager.
 * getRelayIpList and bindWiredCamera go through sendAsync, which wraps the JSON in an encrypted
 * jsonObject form field and sends it through GatewayClient, either synchronously or with a
 * callback. assignRelayIp instead signs its payload and uses the inherited send.
 */
package com.v2.clsdk.api;

import android.text.TextUtils;

import com.dorveren.api.GatewayClient;
import com.http.client.HttpRequest;
import com.http.client.HttpResult;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.CryptoManager;
import com.v2.clhttpclient.api.model.BindWiredCameraInfoResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.api.model.AssignRelayIpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RelayApi extends BaseRequestWrapper {
    protected String fallbackText = "";

    public RelayApi(BaseConfiguration config) {
        this.configuration = config;
    }

    public static RelayApi create(BaseConfiguration config) {
        return new RelayApi(config);
    }

    /**
     * Returns the parsed list only when callback is null; otherwise it returns null and the result
     * arrives through the callback.
     */
    public GetRelayIpInfoListResult getRelayIpList(String token, String deviceid, String userid,
                                                   String uuid, int idrBuf,
                                                   ResultCallback<GetRelayIpInfoListResult> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            // Optional fields are left out when empty, and idrBuf below is sent only when
            // non-negative. The arguments map to keys as follows: deviceid becomes shareid, userid
            // becomes deviceid, uuid becomes channelName and idrBuf becomes channelNo.
            if (!TextUtils.isEmpty(deviceid))
                params.put("shareid", deviceid);
            if (!TextUtils.isEmpty(userid))
                params.put("deviceid", userid);
            if (!TextUtils.isEmpty(uuid))
                params.put("channelName", uuid);
            if (idrBuf >= 0)
                params.put("channelNo", idrBuf);
            params.put("productKey", configuration.getValue("product_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendAsync(requestHelper.getLookupHost(), "/lookup/getRelayIPList", params.toString(),
                GetRelayIpInfoListResult.class, callback);
    }

    public AssignRelayIpResult assignRelayIp(String token, String uuid, String idrBuf,
                                             String userid,
                                             ResultCallback<AssignRelayIpResult> callback) {
        JSONObject main = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            // A token from the configuration or CloudManager, via getToken, wins over the token
            // argument, which is used only when both of those are empty.
            if (!TextUtils.isEmpty(getToken()))
                params.put("token", getToken());
            else
                params.put("token", token);
            params.put("deviceid", userid);
            params.put("channelName", uuid);
            params.put("channelNo", idrBuf);
            main.put("accessKey", configuration.getValue("product_key"));
            main.put("jsonObject", params.toString());
            // The signature covers main with accessKey and the stringified params but not itself,
            // so it must be added last.
            main.put("signature", encryptValue(main.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return send(requestHelper.getLookupHost(), "/lookup/sigV2/assignRelayIp", main.toString(),
                AssignRelayIpResult.class, callback);
    }

    public BindWiredCameraInfoResult bindWiredCamera(int index,
                                                     String deviceid,
                                                     String appShortPK,
                                                     String locale,
                                                     ResultCallback<BindWiredCameraInfoResult> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", CloudManager.getInstance().getShortToken());
            params.put("deviceid", deviceid);
            // An indexed username gets a _CD_ prefix and the index zero-padded to six digits
            // before the account, so index 7 with account abc gives _CD_000007abc; a zero or
            // negative index sends the bare account.
            if (index > 0) {
                params.put("username", String.format("_CD_%06d%s",
                        index, CloudManager.getInstance().getAccount()));
            } else {
                params.put("username", CloudManager.getInstance().getAccount());
            }
            if (!TextUtils.isEmpty(appShortPK)) {
                params.put("appShortPK", appShortPK);
            }
            params.put("locale", locale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendAsync(requestHelper.getLookupHost(), "/lecam/oem/andmu/bindWiredCameraInfo", params.toString(),
                BindWiredCameraInfoResult.class, callback);
    }

    @Override
    public String encryptValue(String value) {
        // Returns CryptoManager's decrypt output under product_secret, and assignRelayIp uses this
        // value as its signature.
        String secretKey = (String) configuration.getValue("product_secret");
        return CryptoManager.getInstance().decrypt(secretKey, value);
    }

    @Override
    public String encryptPayload(String value) {
        return null;
    }

    @Override
    public String decryptValue(String value) {
        return null;
    }

    private String getToken() {
        // The token stored in the configuration takes precedence; CloudManager's token is used
        // when it is null or empty.
        String token = (String) configuration.getValue("token");
        if (TextUtils.isEmpty(token))
            token =  CloudManager.getInstance().getToken();
        return token;
    }

    private <T> T sendAsync(final String endpoint, final String action, final String params,
                       final Class<T> classOfT, final ResultCallback<T> callback) {
        // With a callback the method returns null at once and the callback always fires, receiving
        // null when there is no result, the SDK code is non-zero or the message is empty.
        if (callback != null) {
            postAsync(endpoint, action, params, new com.http.client.ResultCallback() {
                @Override
                public void onResult(HttpResult result) {
                    T t = null;
                    if (result != null && (result.getSdkCode() == 0 && !TextUtils.isEmpty(result.getMessage()))) {
                        t = JsonUtils.fromJson(result.getMessage(), classOfT);
                    }
                    callback.onResult(t);
                }
            });
        } else {
            HttpResult result = requestPlain(endpoint, action, params);
            if (result != null && (result.getSdkCode() == 0 && !TextUtils.isEmpty(result.getMessage()))) {
                return JsonUtils.fromJson(result.getMessage(), classOfT);
            }
        }
        return null;
    }

    private HttpResult requestPlain(String endpoint, String action, String params) {
        String clientId = (String) configuration.getValue("user_agent");
        String flowInfo = (String) configuration.getValue("flow_info");
        // The body carries only the encrypted form of params under a fixed key, while the plain
        // params go to HttpRequest separately. postAsync builds its request the same way, and the
        // two must stay in step.
        HttpRequest request = new HttpRequest(endpoint, action, "jsonObject=" + CryptoManager.getInstance().encryptBody("0P7Z4VfP", params), clientId, flowInfo, params);
        return GatewayClient.getInstance().request(request);
    }

    private void postAsync(String endpoint, String action, String params, com.http.client.ResultCallback callback) {
        String clientId = (String) configuration.getValue("user_agent");
        String flowInfo = (String) configuration.getValue("flow_info");
        HttpRequest request = new HttpRequest(endpoint, action, "jsonObject=" + CryptoManager.getInstance().encryptBody("0P7Z4VfP", params), clientId, flowInfo, params);
        GatewayClient.getInstance().requestAsync(request, callback);
    }
}
