/*
 * Builds signed login and registration bodies, sends them to the cloud server and, on a successful
 * login, stores the returned token and account details before handing the response to the caller.
 * Each body takes client_id and device_id from the configuration and then gets a "sig" computed
 * over its serialized form. Both login methods wrap the caller's callback. The raw response is
 * turned into JSON, parsed once as CloudLoginResult for saveLoginResult, then parsed again into
 * the callback's own declared type. saveLoginResult updates this object's configuration through
 * accept and refills the CloudManager singleton's account info.
 */
package com.v2.clhttpclient.api.account;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.cloud.CloudLoginApi;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRegisterResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LocaleUtils;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterApi extends BaseRequestWrapper implements CloudLoginApi {
    private final String loginPath = "/core/v1/auth/login";
    private final String accessTokenPath = "/oauth/accessToken";
    private final String registerPath = "/core/v1/auth/register";

    public LoginRegisterApi(ApiConfig helper, BaseConfiguration config){
        this.requestHelper = helper;
        this.configuration = config;
    }

    @Override
    public boolean accept(String name, String value) {
        return trySetConfig(name, value);
    }

    @Override
    public <T extends CloudLoginResult> void loginWithPassword(String account, String password, int mode, int countryCode, final ResultCallback<T> callback) {
        JSONObject reqData = new JSONObject();
        try{
            reqData.put("client_id", configuration.getValue("product_key"));
            reqData.put("device_id", configuration.getValue("device_uuid"));
            reqData.put("device_name", configuration.getValue("device_uuid"));
            reqData.put("email", account);
            reqData.put("password", password);
            // login_type is sent only for a mode of 0 or more; any negative mode leaves the key
            // out.
            if (mode >= 0) {
                reqData.put("login_type", mode);
            }
            if (countryCode != -1) {
                reqData.put("countryCode", countryCode);
            }
            // Signed only after every other field is in place, so all of them are covered by
            // "sig".
            String signData = encryptValue(reqData.toString());
            reqData.put("sig", signData);
        }catch (JSONException e){
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Session", "loginWithPassword Param error", e);
        }
        requestTypedAsync(requestHelper.getCloudServer(), loginPath, reqData.toString(), new ResultCallback<Object>() {
            @Override
            public void onResult(Object response) {
                // A null response is passed on as null, and no login state is saved.
                if (response == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                // The untyped response is serialized so it can be parsed into the concrete classes
                // below.
                String jsonStr = JsonUtils.toJson(response);
                CloudLoginResult result = JsonUtils.fromJson(jsonStr, CloudLoginResult.class);
                // Login state is saved before the caller's callback runs, so the callback already
                // sees the new token and account info.
                saveLoginResult(result, account, password,  "");
                if (callback != null) {
                    // The target class is read from the callback class's first generic interface.
                    // The callback's class must therefore declare ResultCallback directly with a
                    // concrete class argument; otherwise the casts or the array access throw
                    // inside this handler.
                    T tResult = (T) JsonUtils.fromJson(jsonStr, ((Class) ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]));
                    callback.onResult(tResult);
                }
            }
        });
    }

    @Override
    public <T extends CloudLoginResult> void loginWithToken(String token, String loc, ResultCallback<T> callback) {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("client_id", configuration.getValue("product_key"));
            reqData.put("access_token", token);
            reqData.put("device_id", configuration.getValue("device_uuid"));
            reqData.put("loc", LocaleUtils.getLocale());
            // The loc parameter travels as hemu_token and only when non-empty; the "loc" key
            // itself always holds the device locale.
            if (!TextUtils.isEmpty(loc)) {
                reqData.put("hemu_token", loc);
            }
            String sigData = encryptValue(reqData.toString());
            reqData.put("sig", sigData);
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Session", "loginWithToken error", e);
        }

        requestTypedAsync(requestHelper.getCloudServer(), accessTokenPath, reqData.toString(), new ResultCallback<Object>() {
            @Override
            public void onResult(Object response) {
                if (response == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                String jsonStr = JsonUtils.toJson(response);
                CloudLoginResult result = JsonUtils.fromJson(jsonStr, CloudLoginResult.class);
                // Passing empty name and password with the token makes saveLoginResult keep this
                // token instead of the response's, and take the stored name from the response's
                // mobile field.
                saveLoginResult(result, "", "", token);
                if (callback != null) {
                    T tResult = (T) JsonUtils.fromJson(jsonStr, ((Class) ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]));
                    callback.onResult(tResult);
                }
            }
        });
    }

    @Override
    public <T extends CloudRegisterResult> void registerAccount(String account, String password, String code, int personalTag, int countryCode, ResultCallback<T> callback){
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("client_id", configuration.getValue("product_key"));
            reqData.put("device_id", configuration.getValue("device_uuid"));
            // A null or empty code selects email registration, sent with direct_activate "false"
            // and is_send_email "1". Any code selects mobile registration, checked by check_code
            // and directly activated.
            if(TextUtils.isEmpty(code)) {
                reqData.put("email", account);
                reqData.put("direct_activate", "false");
                reqData.put("is_send_email", "1");
            }else{
                reqData.put("mobile", account);
                reqData.put("check_code", code);
                reqData.put("direct_activate", "true");
                reqData.put("is_send_email", "0");
            }
            String userName = account;
            // A null account or a length outside 2 to 254 characters sends "Undefined" as the user
            // name. For example, the one-character account "a" becomes "Undefined", while a
            // 20-character address is sent unchanged.
            if (account == null || userName.length() < 2 || userName.length() > 254) {
                userName = "Undefined";
            }
            reqData.put("username", userName);
            reqData.put("password", password);
            reqData.put("locale", LocaleUtils.getLocale());
            reqData.put("person_tag", personalTag);
            if (countryCode != -1) {
                reqData.put("countryCode", countryCode);
            }
            String signData = encryptValue(reqData.toString());
            reqData.put("sig", signData);
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Session", "registerNotice error", e);
        }
        // Unlike the login calls, the registration response goes straight to callback, and nothing
        // is saved.
        requestTypedAsync(requestHelper.getCloudServer(), registerPath, reqData.toString(), callback);
    }


    /**
     * Acts only on a non-null result whose code is 0; any other code is just logged. The stored
     * token is the passed token when non-empty, otherwise the response's token; the unified id
     * always comes from the response.
     */
    private void saveLoginResult(CloudLoginResult globalresult, String userName, String password, String token){
        if (globalresult == null) {
            return;
        }
        ClSdkLog.logDebug("Session", String.format("loginT account=[%s], result code=[%s]" +
                        ", error=[%s]",
                userName,
                globalresult.getCode(), globalresult.getError()));
        if (globalresult.getCode() != 0) {
            return;
        }
        // 兼容获取token接口
        accept("token", TextUtils.isEmpty(token) ? globalresult.getToken() : token);
        accept("unified_id", globalresult.getUnifiedId());

        // Order matters: logout is called before the account info is fetched and parsed, so the
        // new login's details are written after it.
        CloudManager.getInstance().logout();
        AccountInfo info = CloudManager.getInstance().getAccountInfo();

        // With an empty userName, as in token login, the stored name falls back to the response's
        // mobile field.
        info.parse(globalresult, TextUtils.isEmpty(userName) ? globalresult.getMobile() : userName, password);

        // 兼容获取token接口
        if (!TextUtils.isEmpty(token)) {
            // Puts the caller's token on the account info after parse, replacing any token parse
            // took from the response.
            info.setToken(token);
        }
    }
}
