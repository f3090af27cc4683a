/*
 * Builds JSON request bodies for account-maintenance calls and sends them through the inherited
 * request helpers to one of two servers. The cloud-server calls (password reset, phone binding and
 * account closing) add the product key as client_id. They then sign the serialized body and put
 * the signature under "sig", so the signature covers every field added before it. The three ESD
 * calls go through requestEncryptedTyped and carry no "sig" field. getCommonParams seeds some
 * bodies with a token, preferring the one held in userConfig over the shared configuration's.
 */
package com.v2.clhttpclient.api.account;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.cloud.CloudRequestApi;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManageApi extends BaseRequestWrapper implements CloudRequestApi {
    private final String bindPath = "/core/v1/auth/bind";
    private final String resetByMobilePath = "/core/v1/password/resetByMobile";
    private final String resetPath = "/core/v1/password/reset";
    private final String closeAccountPath = "/core/v1/user/close";
    private final String vipSetPath = "/core/vip/set";

    /**
     * Stores the request helper and configuration in inherited fields; every request method reads
     * both without a null check, so they must be set before any call.
     */
    public AccountManageApi(ApiConfig requestHelper, BaseConfiguration config){
        this.requestHelper = requestHelper;
        this.configuration = config;
    }

    @Override
    public <T extends CloudRequestResult> void resetPassword(String account, String newPwd, String code, int countryCode, ResultCallback<T> callback) {
        JSONObject reqData = new JSONObject();
        try{
            reqData.put("client_id", configuration.getValue("product_key"));
            reqData.put("mobile", account);
            reqData.put("password", newPwd);
            reqData.put("check_code", code);
            // -1 means "no country code": the key is left out of the body instead of being sent as
            // -1.
            if (countryCode != -1) {
                reqData.put("countryCode", countryCode);
            }
            // The signature is taken over the body as it stands at this point, so the "sig" field
            // itself is not part of what is signed.
            String signData = encryptPayload(reqData.toString());
            reqData.put("sig", signData);
        }catch (JSONException e){
            e.printStackTrace();
            ClSdkLog.logInfoWithError("History", "resetPasswordByMobile error", e);
        }

        // Runs even after a JSONException, so the server may get a partial body without "sig"; the
        // outcome reaches the caller only through callback.
        requestTypedAsync(requestHelper.getCloudServer(), resetByMobilePath, reqData.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void bindPhone(String code, String password, ResultCallback<T> callback) {
        // Starting from getCommonParams means this body also carries a token, unlike resetPassword
        // and deleteAccount, which start from an empty object.
        JSONObject reqData = getCommonParams(configuration);
        try{
            reqData.put("client_id", configuration.getValue("product_key"));
            reqData.put("mobile", code);
            reqData.put("check_code", password);
            String signData = encryptValue(reqData.toString());
            reqData.put("sig", signData);
        }catch (JSONException e){
            e.printStackTrace();
            ClSdkLog.logInfoWithError("History", "bindMobile error", e);
        }

        requestTypedAsync(requestHelper.getCloudServer(), bindPath, reqData.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void deleteAccount(String account, String password, ResultCallback<T> callback) {
        JSONObject reqData = new JSONObject();
        try{
            reqData.put("client_id", configuration.getValue("product_key"));
            reqData.put("email", account);
            reqData.put("password", password);
            String signData = encryptValue(reqData.toString());
            reqData.put("sig", signData);
        }catch (JSONException e){
            e.printStackTrace();
            ClSdkLog.logInfoWithError("History", "deleteAccount error", e);
        }

        requestTypedAsync(requestHelper.getCloudServer(), closeAccountPath, reqData.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void postEsdRequest(String code, String password, ResultCallback<T> callback) {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("email", code);
            reqData.put("langcode", password);
            reqData.put("productkey", configuration.getValue("product_key"));
            ClSdkLog.logDebug("History", String.format("forgotPwd: request is %s", reqData.toString()));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The ESD path is passed inline, and no signature is added here; requestEncryptedTyped is
        // used instead of requestTypedAsync.
        requestEncryptedTyped(requestHelper.getEsdServer(), "/lecam/service/user/forgotPwd", reqData.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void changePasswordWithEsd(String newEmail, String oldpwd, String newpwd, String code, int countryCode, ResultCallback<T> callback) {
        JSONObject reqData = getCommonParams(configuration);
        try {
            reqData.put("email", newEmail);
            reqData.put("newpassword", oldpwd);
            reqData.put("oldpassword", newpwd);
            reqData.put("resourceid", code);
            // Same rule as in resetPassword: -1 omits countryCode.
            if (countryCode != -1) {
                reqData.put("countryCode", countryCode);
            }
            ClSdkLog.logDebug("History", "updatePwd: request prepared");
        }catch (JSONException e){
            e.printStackTrace();
        }
        requestEncryptedTyped(requestHelper.getEsdServer(), "/lecam/service/user/updatePwd", reqData.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void queryEsdStatus(String account, String password, ResultCallback<T> callback) {
        JSONObject reqData = getCommonParams(configuration);
        try {
            reqData.put("newemail", account);
            reqData.put("password", password);
            reqData.put("productkey", configuration.getValue("product_key"));
            ClSdkLog.logDebug("History", "changeEmail: request prepared");
        }catch (JSONException e){
            e.printStackTrace();
        }
        requestEncryptedTyped(requestHelper.getEsdServer(), "/lecam/service/user/changeEmail", reqData.toString(), callback);
    }


    /**
     * Returns a new object whose token is the configuration's token, replaced by userConfig's
     * token when that is a non-empty String. Example: config token "a" and userConfig token "b"
     * give {"token":"b"}, while an empty userConfig token keeps "a". A null config yields an empty
     * object, and userConfig is then not read.
     */
    public JSONObject getCommonParams(BaseConfiguration config){
        JSONObject jsonObject = new JSONObject();
        if(config != null){
            try {
                jsonObject.put("token", config.getValue("token"));
                if (userConfig != null) {
                    String token = (String)userConfig.getValue("token");
                    if(!TextUtils.isEmpty(token)) {
                        jsonObject.put("token", token);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                ClSdkLog.logInfoWithError("History", "getCommonParams error", e);
            }
        }
        return jsonObject;
    }

    @Override
    public boolean accept(String name, String value) {
        // Reports whatever the inherited trySetConfig returns for this name/value pair.
        return trySetConfig(name, value);
    }

}
