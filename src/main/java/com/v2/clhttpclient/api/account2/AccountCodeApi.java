/*
 * Builds signed JSON request bodies for the account host: sending a verification code to a mobile
 * number, sending an activation mail, and fetching the supported mobile countries. Each signed
 * request puts client_id and its other fields into a JSONObject, then signs the serialized object
 * with encryptValue. It adds the result as sig and sends the final string through
 * requestTypedAsync, inherited from BaseRequestWrapper. requestHelper and configuration are set by
 * the constructor and read on every call.
 */
package com.v2.clhttpclient.api.account2;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.product.CaptchaApi;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LocaleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCodeApi extends BaseRequestWrapper implements CaptchaApi {

    /**
     * These paths are appended to requestHelper.getAccountHost() by the request methods below.
     */
    private final String sendCodePath = "/core/v1/checkcode/send";
    private final String verifyCodePath = "/core/v1/checkcode/verify";
    private final String activateMailPath = "/core/v1/user/activate_mail";
    private final String countryPath = "/support/mobile/country";



    public AccountCodeApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends GetCaptchaResult> void requestCaptcha(String telPhone, int type, int countryCode, ResultCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", configuration.getValue("product_key"));
            param.put("mobile", telPhone);
            param.put("type", type);
            param.put("local", LocaleUtils.getLocale());
            // -1 means no country code, so the key is left out of the body rather than sent as -1;
            // any other value, including 0, is sent.
            if(countryCode != -1)
                param.put("countryCode", countryCode);
            // The signature covers every field put so far, so sig must be added last; any field
            // added after it would not be covered.
            String sig = encryptValue(param.toString());
            param.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("GateWay", "getAuthCode error",e);
        }
        requestTypedAsync(requestHelper.getAccountHost(), sendCodePath, param.toString(), callback);
    }

    /**
     * requestKey is sent as "email" to the activate-mail path. The locale key here is "locale",
     * while requestCaptcha uses "local".
     */
    @Override
    public <T extends CloudRequestResult> void sendActivateMail(String requestKey, ResultCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", configuration.getValue("product_key"));
            param.put("email", requestKey);
            param.put("locale", LocaleUtils.getLocale());
            // Signed over client_id, email and locale in that order, then sig is appended.
            String sig = encryptValue(param.toString());
            param.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("GateWay", "sendActivateEmail error", e);
        }

        requestTypedAsync(requestHelper.getAccountHost(), activateMailPath, param.toString(), callback);
    }

    @Override
    public <T extends SupportMobileCountryResult> void getSupportMobileCountries(ResultCallback<T> callback) {
        // This request has no body; null is passed as the payload.
        requestTypedAsync(requestHelper.getAccountHost(), countryPath, null, callback);
    }

    @Override
    public boolean accept(String key, String base) {
        // Reflects only this instance's trySetConfig result.
        return trySetConfig(key, base);
    }

}
