/*
 * Client for the SMB account and store endpoints, plus one sub-device query on the main server.
 * Each method builds a JSON body, appends a signature computed from the body as it stands at that
 * moment, and posts it asynchronously through the inherited typed request. Login is the entry
 * point: its result is written into the shared AccountInfo held by CloudManager. Logout, password
 * change, follow and store device-list calls read the session id back from there, so they depend
 * on a prior successful login. Errors while filling a body are only printed, never reported to the
 * callback.
 */
package com.v2.clhttpclient.api.smb;

import android.content.Context;

import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.smb2.SmbApi;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.Md5Utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smb的接口
 */
public class SmbApiImpl extends BaseRequestWrapper implements SmbApi {

    /**
     * The constructor is private, so this factory is the only way to get an instance, and callers
     * see it only as SmbApi.
     */
    public static SmbApi create(final ApiConfig requestHelper, BaseConfiguration configuration) {
        return new SmbApiImpl(requestHelper, configuration);
    }

    private SmbApiImpl(final ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends SMBLoginResult> void smbLogin(final String accountOrMobile, final String password,
                                                    final ResultCallback<T> callback) {

        ClSdkLog.logDebug("Smb", String.format("HemuSmb Login, user=[%s]", accountOrMobile));
        String path = "/app/v1/user/login";

        JSONObject content = new JSONObject();

        try {
            content.put("username", accountOrMobile);
            // client_id is the product_key configuration value. The forget-password, reset and
            // change-password calls send it the same way.
            content.put("client_id", configuration.getValue("product_key"));
            // Only the MD5 digest goes on the wire, while the raw password is kept for
            // saveLoginResult.
            content.put("password", Md5Utils.getMd5(password));
            // sig must be the last field added, because it is computed from the body serialized so
            // far. Any field put after it would not be covered. The same order is kept in every
            // method below.
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbLogin: request user is %s", accountOrMobile));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The inner callback is typed as Object so the raw result can be serialized back to JSON
        // and parsed twice: once as SMBLoginResult for saving, once as the caller's own type.
        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), new ResultCallback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                // A null result skips saving entirely and is forwarded as null.
                if (result == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                String json = JsonUtils.toJson(result);
                SMBLoginResult loginResult = JsonUtils.fromJson(json, SMBLoginResult.class);
                // 保存登录结果
                saveLoginResult(loginResult, accountOrMobile, password, "");

                if (callback != null) {
                    // 按回调声明的泛型类型重新解析结果
                    Class<T> typeClass = (Class<T>) SMBLoginResult.class;
                    // This resolves the caller's result class from the callback's first generic
                    // interface. For an anonymous new ResultCallback<MyLoginResult>(){...},
                    // interfaces[0] is ResultCallback<MyLoginResult>, so typeClass becomes
                    // MyLoginResult. For a lambda, or a type argument that is itself a variable
                    // such as T, no Class is found and SMBLoginResult is used.
                    Type[] interfaces = callback.getClass().getGenericInterfaces();
                    if (interfaces.length > 0 && interfaces[0] instanceof ParameterizedType) {
                        Type arg = ((ParameterizedType) interfaces[0]).getActualTypeArguments()[0];
                        if (arg instanceof Class) {
                            typeClass = (Class<T>) arg;
                        }
                    }

                    // The same JSON is parsed again, so the caller receives its requested class
                    // rather than the SMBLoginResult instance that was saved.
                    T rightResult = JsonUtils.fromJson(json, typeClass);
                    callback.onResult(rightResult);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends SMBRequestResult> void smbRequest(final String username,
                                                        final ResultCallback<T> callback) {
        // This sends a logout request for username, using the session id stored by login.
        String path = "/app/v1/user/logout";
        JSONObject content = new JSONObject();
        try {
            // The session id comes from the AccountInfo that saveLoginResult filled during login.
            AccountInfo accountInfo = CloudManager.getInstance().getAccountInfo();
            content.put("sessionid", accountInfo.getSessionId());
            content.put("username", username);
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbForgetPassword: request user is %s", username));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ForgetPasswordResult> void forgetPassword(String username,
                                                        final ResultCallback<T> callback) {
        // This is a noAuth endpoint, so unlike the session-based calls it sends no session id,
        // only username and client_id.
        String path = "/app/v1/noAuth/forgetPWD";
        JSONObject content = new JSONObject();
        try {
            content.put("username", username);
            content.put("client_id", configuration.getValue("product_key"));
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbForgetPassword: request is %s", content.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends SMBRequestResult> void smbRequestWithThree(final String username,
                                                                 final String absalute, String validation,
                                                                 final ResultCallback<T> callback) {
        // This is the password reset: absalute is the new password and is sent as its MD5 digest.
        // validation is sent unchanged as verifyCode. Like forgetPassword, it needs no session.
        String path = "/app/v1/noAuth/resetPWD";
        JSONObject content = new JSONObject();
        try {

            content.put("username", username);
            content.put("client_id", configuration.getValue("product_key"));
            content.put("password", Md5Utils.getMd5(absalute));
            content.put("verifyCode", validation);
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbResetPassword: request user is %s", username));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ChangePasswordResult> void changePassword(final String acccountPwd,final String password, final ResultCallback<T> callback) {
        String path = "/app/v1/user/updatePWD";
        JSONObject content = new JSONObject();
        try {

            // The session id ties the change to the logged-in user. Both the current password
            // (acccountPwd) and the new one are sent as MD5 digests, never in plain text.
            AccountInfo accountInfo = CloudManager.getInstance().getAccountInfo();
            content.put("sessionid", accountInfo.getSessionId());
            content.put("newPassword", Md5Utils.getMd5(password));
            content.put("client_id", configuration.getValue("product_key"));
            content.put("password", Md5Utils.getMd5(acccountPwd) );
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", "smbResetPassword: request sent");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends SMBAddFollowResult> void addFollow(String cameraId, String groupId,
                                                        final ResultCallback<T> callback) {
        String path = "/app/v1/star/addStarCamera";
        JSONObject content = new JSONObject();
        try {
            AccountInfo accountInfo = CloudManager.getInstance().getAccountInfo();
            content.put("sessionid", accountInfo.getSessionId());
            content.put("cameraId", cameraId);
            // groupId is sent under the key storeId.
            content.put("storeId", groupId);
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbAddFollow: camera is %s, store is %s", cameraId, groupId));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T extends SMBRequestResult> void removeFollow(String cameraId,
                                                              final ResultCallback<T> callback) {
        String path = "/app/v1/star/deleteStarCamera";
        JSONObject content = new JSONObject();
        try {
            // Removing a follow needs only the camera id and session. No store id is sent, unlike
            // addFollow.
            AccountInfo accountInfo = CloudManager.getInstance().getAccountInfo();
            content.put("sessionid", accountInfo.getSessionId());
            content.put("cameraId", cameraId);
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbRemoveFollow: camera is %s", cameraId));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends SMBGetDeviceListResult> void getSmbDeviceList(Context context, String storeId,
                                                                    final ResultCallback<T> callback) {
        String path = "/app/v1/store/deviceList";
        // deviceMac is filled with whatever StreamUrls.getStoragePath returns for this context.
        String deviceMac = StreamUrls.getStoragePath(context);
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();

        JSONObject content = new JSONObject();
        // Both lists are rebuilt on every call, so each request carries the full fixed set of
        // setting and support paths.
        JSONArray settingPaths = new JSONArray(Arrays.asList(getSettingPaths()));
        JSONArray supportPaths = new JSONArray(Arrays.asList(getSupportPaths()));

        try {
            content.put("sessionid", sessionId);
            content.put("storeId", storeId);
            content.put("deviceMac", deviceMac);
            content.put("settingPaths", settingPaths);
            content.put("supportPaths", supportPaths);
            content.put("sig", encryptValue(content.toString()));
            ClSdkLog.logInfo("Smb", String.format("smbRemoveFollow: store is %s", storeId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestTypedAsync(requestHelper.getSmbServerUrl(), path, content.toString(), callback);
    }

    /**
     * Unlike the SMB calls, this one takes token and deviceId from the caller instead of the
     * stored session. It posts to the main server URL and signs with the keys accessKey and
     * signature.
     */
    @Override
    public <T extends GetDeviceListResult> void getSubDeviceList(String token, String deviceId,
                                                              final ResultCallback<T> callback) {
        String path = "/lecam/openapiSig/device/device2rdList";

        JSONObject content = new JSONObject();
        JSONArray settingPaths = new JSONArray(Arrays.asList(getSettingPaths()));
        JSONArray supportPaths = new JSONArray(Arrays.asList(getSupportPaths()));


        try {
            content.put("token", token);
            content.put("deviceId", deviceId);
            content.put("settingPaths", settingPaths);
            content.put("supportPaths", supportPaths);
            content.put("accessKey", configuration.getValue("product_key"));
            // signature covers every field above, including accessKey, and is produced by
            // decryptValue, whereas the SMB calls use encryptValue for sig.
            content.put("signature", decryptValue(content.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestTypedAsync(requestHelper.getServerUrl(), path, content.toString(), callback);
    }

    /**
     * Returns a new array each call, in insertion order, so callers may change it without
     * affecting later requests. viewTimeline, opticalZoom, light and acoustoOptic also appear in
     * the support list.
     */
    public String[] getSettingPaths() {
        ArrayList<String> result = new ArrayList<>();
        result.add("profile/general/description");
        result.add("profile/general/deviceType");
        result.add("profile/general/fisheyeInstallPos");
        result.add("profile/general/viewTimeline");
        result.add("profile/general/model");
        result.add("profile/general/imageType");
        result.add("profile/general/opticalZoom");
        result.add("profile/general/mechicalShutter");
        result.add("profile/general/light");
        result.add("profile/general/acoustoOptic");
        result.add("profile/general/lightFeature");
        result.add("profile/general/acoustoOpticFeature");

        return result.toArray(new String[result.size()]);
    }

    /**
     * There are seventeen fixed paths in insertion order. A fresh array is returned on every call.
     */
    public String[] getSupportPaths() {
        ArrayList<String> result = new ArrayList<>();
        result.add("profile/general/sdCard");
        result.add("profile/general/webSocket");
        result.add("profile/general/fullDuplexTalk");
        result.add("profile/general/liveCtrl");
        result.add("profile/general/viewTimeline");
        result.add("profile/general/wifiNetWork");
        result.add("profile/general/opticalZoom");
        result.add("profile/general/personStatus");
        result.add("profile/general/personRegion");
        result.add("profile/general/personSchedules");
        result.add("profile/general/p2pthumb");
        result.add("profile/general/light");
        result.add("profile/general/acoustoOptic");
        result.add("profile/general/newp2p");
        result.add("profile/general/ptz");
        result.add("profile/general/mic");
        result.add("profile/general/speaker");

        return result.toArray(new String[result.size()]);
    }

    /**
     * This writes a login result into the AccountInfo shared through CloudManager. Later
     * session-based calls read from that object.
     */
    private void saveLoginResult(SMBLoginResult result, String account, String password,
                                 String mobile) {
        if (result == null) {
            return;
        }
        int code = result.getCode();
        ClSdkLog.logDebug("Smb", String.format("loginT account=[%s], result code=[%s], error=[%s]",
                account, code, result.getMsg()));
        // Only code 0 together with non-null data updates AccountInfo. For example, code 0 with
        // null data, or any non-zero code, leaves the previous session in place, and the failure
        // is only logged.
        if (code == 0) {
            AccountInfo accountInfo = CloudManager.getInstance().getAccountInfo();
            if (result.getData() != null) {
                accountInfo.setUserId(result.getData().getId());
                accountInfo.setSessionId(result.getData().getSessionid());
                // The login string goes into user name, phone number and account alike, whether
                // the user typed an account name or a mobile number.
                accountInfo.setUserName(account);
                accountInfo.setPhoneNumber(account);
                accountInfo.setAccount(account);
                // The password is stored exactly as passed to smbLogin, not its MD5 digest.
                accountInfo.setPassword(password);
                accountInfo.setToken(result.getData().getToken());
            }
        }
    }

    /**
     * Key/value configuration is handed to the base wrapper, and its answer is returned unchanged.
     */
    @Override
    public boolean accept(String key, String value) {
        return trySetConfig(key, value);
    }

}
