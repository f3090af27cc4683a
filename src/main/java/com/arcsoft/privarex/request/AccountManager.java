/*
 * Static holder for the signed-in account, built on the live AccountInfo that CloudManager owns.
 * It copies that account to and from an EncryptedPreference file "GeneralInfo" under the key
 * ".account_bean". It also pushes the token and unified_id into CloudApiManager. A process-wide
 * loginState gates login, so that only one password task or token task runs at a time. The
 * remaining methods each start a one-off request task whose result comes back through the caller's
 * callback.
 */
package com.arcsoft.privarex.request;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.closeli.utils.Md5Util;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.stream.session.channel.DataSource;
import com.stream.session.channel.SessionConsole;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.request.ResultCallback;

public class AccountManager {
    static {
        // Runs once, the first time the class is used, before any member is called.
        SystemUtils.loadNativeLibraries();
    }

    /**
     * Set to 0 initially and by logout, to 3 while a login is started, to 1 by applySession and to
     * 2 after a failed SMB login. login only starts a new attempt in state 0 or 2.
     */
    public static int loginState = 0;
    /**
     * At most one task of each kind is referenced; login cancels the old one before replacing it.
     */
    private static LoginWithPasswordTask loginTask;
    private static LoginWithTokenTask phoneLoginTask;

    public static String getUsername() {
        String result = CloudManager.getInstance().getAccount();
        // Null or empty maps to "", so callers never get null.
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }
    private static String getStoredAccount() {
        AccountInfo accountInfo = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo").getObject(".account_bean", AccountInfo.class);
        // Returns "" when no account has been stored.
        return accountInfo == null ? "" : accountInfo.getAccount();
    }

    public static String getPassword() {
        String result = CloudManager.getInstance().getPassword();
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    public static String getToken() {
        // Unlike getUsername and getPassword, the value is returned without substituting "".
        return CloudManager.getInstance().getToken();
    }

    public static String getUnifiedId() {
        // Returns CloudManager's phone number, not the getUnifiedId value that applySession sends
        // to CloudApiManager.
        return CloudManager.getInstance().getPhoneNumber();
    }

    /**
     * 恢复账户信息
     */
    public static void restoreAccount(Context context) {
        AccountInfo savedAccount = EncryptedPreference.open(context, "GeneralInfo").getObject(".account_bean", AccountInfo.class);
        AccountInfo account = CloudManager.getInstance().getAccountInfo();
        // Copies each saved field into the live AccountInfo in place. With nothing saved, the live
        // account is left unchanged.
        if (savedAccount != null) {
            account.setAccount(savedAccount.getAccount());
            account.setEmail(savedAccount.getEmail());
            account.setPhoneNumber(savedAccount.getPhoneNumber());
            account.setUid(savedAccount.getUid());
            account.setPassword(savedAccount.getPassword());
            account.setUnifiedId(savedAccount.getUnifiedId());
            account.setToken(savedAccount.getToken());
            account.setShortToken(savedAccount.getShortToken());
            account.setUserName(savedAccount.getUserName());
            account.setHeMuToken(savedAccount.getHeMuToken());
            account.setClientId(savedAccount.getClientId());
            if(TextUtils.isEmpty(account.getAccount())){
                // An empty account name falls back to the saved email.
                account.setAccount(savedAccount.getEmail());
            }
        }
        // The token and unified_id push is skipped while CloudApiManager is not initialised.
        if (CloudApiManager.isInitialized()) {
            CloudApiManager.getInstance().setParam("token", account.getToken());
            CloudApiManager.getInstance().setParam("unified_id", account.getUnifiedId());
        }
    }

    public static void saveAccount(Context context, AccountInfo account) {
        EncryptedPreference pref = EncryptedPreference.open(context, "GeneralInfo");
        pref.putObject(".account_bean", account);
        pref.commitChanges();
    }

    /**
     * Marks the user logged in and connects SessionConsole with no data source. It then publishes
     * the username and token to BridgeJson and the token and unified_id to CloudApiManager.
     */
    public static void applySession() {
        loginState = 1;
        AccountInfo info = CloudManager.getInstance().getAccountInfo();
        Logger.info("ASCManager", String.format("szMobile = %s, szEmail = %s, szUserName = %s", info.getPhoneNumber(), info.getEmail(), info.getUserName()));
        SessionConsole.connect((DataSource) null);
        BridgeJson.putValue("username", CloudManager.getInstance().getAccount());
        BridgeJson.putValue("token", CloudManager.getInstance().getToken());

        CloudApiManager.getInstance().setParam("token", CloudManager.getInstance().getToken());
        CloudApiManager.getInstance().setParam("unified_id", CloudManager.getInstance().getUnifiedId());

    }

    /**
     * With the secure channel the device list and the password change go to the SMB backend, which
     * needs the session its own login sets, so a cloud sign-in is followed by that login and its
     * code is the result. The SMB login writes its own token and the account as phone number into
     * the live account; the cloud values are put back, since the cloud calls and the token sign-in
     * use them.
     */
    static void smbLogin(String username, String password, final LoginCallback callback) {
        final AccountInfo info = CloudManager.getInstance().getAccountInfo();
        final String token = info.getToken();
        final String phoneNumber = info.getPhoneNumber();
        CloudApiManager.getInstance().smbLogin(username, password, new ResultCallback<SMBLoginResult>() {
            @Override
            public void onResult(SMBLoginResult result) {
                info.setToken(token);
                info.setPhoneNumber(phoneNumber);
                // A null result becomes -1. Any non-zero code sets loginState to 2 so that login
                // accepts a retry; success leaves loginState unchanged.
                int ret = (result != null) ? result.getCode() : -1;
                Logger.info("ASCManager", "smbLogin end, result=" + ret);
                if (ret != 0) {
                    loginState = 2;
                }
                // The callback is called without a null check, so it must not be null.
                callback.onLoginResult(ret, info);
            }
        });
    }

    public static boolean login(String username, String password, String type, LoginCallback callback) {
        // -1 is the default option for the password task.
        return login(username, password, type, -1, callback);
    }

    public static boolean login(String username, String password, String type, int option, LoginCallback callback) {
        // In state 1 the session is reapplied, code 0 is reported with the current account and
        // false is returned. In state 3, or any other value except 0 and 2, false is returned with
        // no callback.
        if ((loginState != 0) && (loginState != 2)) {
            if (loginState != 3) {
                if (loginState == 1) {
                    applySession();
                    if (callback != null) {
                        callback.onLoginResult(0, CloudManager.getInstance().getAccountInfo());
                    }
                }
            }
            return false;
        }
        // Set before the task starts, so a second call during this attempt is rejected.
        loginState = 3;

        // An empty type selects the password login; any other type starts the token login with the
        // username and type.
        if (TextUtils.isEmpty(type)) {
            if (loginTask != null) {
                loginTask.cancel();
                loginTask = null;
            }
            loginTask = new LoginWithPasswordTask(username, password, option, callback);
            loginTask.login();
        } else {
            if (phoneLoginTask != null) {
                phoneLoginTask.cancel();
                phoneLoginTask = null;
            }
            phoneLoginTask = new LoginWithTokenTask(username, type, callback);
            phoneLoginTask.login();
        }
        return true;
    }

    public static void saveCurrentAccount() {
        AccountInfo account = new AccountInfo();
        String username = CloudManager.getInstance().getAccount();
        // Builds a new AccountInfo holding only the account name and password. The name falls back
        // to the stored one when CloudManager has none.
        account.setAccount(TextUtils.isEmpty(username) ? getStoredAccount() : username);
        account.setPassword(CloudManager.getInstance().getPassword());
        saveAccount(IPCamApplication.getAppContext(), account);
    }

    public static void logout() {
        // Resets the state so login accepts a new attempt; the task references are dropped without
        // calling cancel.
        loginState = 0;
        loginTask = null;
        phoneLoginTask = null;
        Logger.info("ASCManager", "logout: setToken null");
        CloudApiManager.getInstance().clearToken();
    }

    public static boolean isLoggedIn() {
        // Only state 1 counts as logged in; a login still in progress (state 3) returns false.
        return loginState == 1;
    }

    /**
     * Signs a thumbnail request. The MD5 input is the secret prefix followed by the parameters
     * sorted by name. The URL carries the same values in a different order, plus sig.
     */
    public static String buildThumbnailUrl(String httpUrl, long timestamp, String did, String token) {
        String plainText = "APP_SECRET_PLACEHOLDER&";
        long channelId = 2;
        String clientId = "CLIENT_ID_PLACEHOLDER";
        String size = "320x180";
        // the signature uses the passed token when one is given, otherwise the current account token
        String sig = String.format("channel_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s", channelId, clientId, did, size, timestamp, TextUtils.isEmpty(token) ? getToken() : token);
        // For device d1 and timestamp 1000, the hashed text ends in
        // "device_id=d1&size=320x180&timestamp=1000&token=" followed by the chosen token.
        sig = Md5Util.md5(plainText + sig);
        String imageUrl;
        // A supplied token appears in the URL, matching the token the signature uses.
        if (!TextUtils.isEmpty(token)) {

            imageUrl = String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s", httpUrl, clientId, token, did, channelId, timestamp, size, sig);
        } else {
            imageUrl = String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s", httpUrl, clientId, getToken(), did, channelId, timestamp, size, sig);
        }
        return imageUrl;
    }

    /**
     * Each helper below creates a task and starts it at once; the task reports through the passed
     * callback.
     */
    public static void register(String account, String phoneAndPwd, int langId,
                                int subscribe, final RegisterAccountTask.RegisterCallback callback) {
        new RegisterAccountTask(account, phoneAndPwd, langId, subscribe, callback).register();
    }

    public static void register(String account,String phone, String phoneAndPassword,
                                int langId, int subscribe, final RegisterAccountTask.RegisterCallback callback) {
        new RegisterAccountTask(account, phone, phoneAndPassword, langId, subscribe, callback).register();
    }


    public static void sendActivateMail(String email, SendActivateMailTask.ActivateMailCallback activateMailCallback) {
        new SendActivateMailTask(email, activateMailCallback).sendMail();
    }

    public static void requestCheckCode(String phoneNumber, String countryCode, int requestCodeType, CheckCodeTask.CheckCodeCallback callback) {
        // -1 becomes the countDown argument, which CheckCodeTask stores as its code length.
        requestCheckCode(phoneNumber, countryCode, requestCodeType, -1, callback);
    }
    public static void requestCheckCode(String phoneNumber, String countryCode,
                                        int requestCodeType, int countDown, CheckCodeTask.CheckCodeCallback callback) {
        new CheckCodeTask(phoneNumber, countryCode, requestCodeType, countDown, callback).execute();

    }

    public static void resetPassword(String phoneOrEmal, String code, String newPassword, int modeType,
                                     ResetPasswordTask.ResetPasswordCallback resetPasswordCallback) {
        new ResetPasswordTask(phoneOrEmal, code, newPassword, modeType, resetPasswordCallback).resetPassword();
    }

    public static void bindPhone(String phoneNumber, String bindCode, BindPhoneTask.BindPhoneCallback callback) {
        new BindPhoneTask(phoneNumber, bindCode, callback).execute();
    }
}
