/*
 * Signs in with account name and password through CloudApiManager and reports the outcome once to
 * a LoginCallback. login sends the request and the inner handler applies the session on code 0,
 * hands off to the SMB sign-in on the secure channel, or sets AccountManager.loginState to 2 on
 * failure.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 使用密码登录
 */
public class LoginWithPasswordTask {

    private int loginType;
    private String username, password;
    /**
     * Checked first by the handler; cancelling after the result has been handled changes nothing.
     */
    private boolean cancelled = false;
    /**
     * Cleared after its first use so a repeated result cannot report twice.
     */
    private LoginCallback callback;

    LoginWithPasswordTask(String username, String password, int loginType, LoginCallback callback) {
        this.username = username;
        this.password = password;
        this.loginType = loginType;
        this.callback = callback;
    }

    public void login() {
        CloudApiManager.getInstance().loginWithPassword(this.username, this.password, 1, loginType,
                new PasswordLoginResultHandler());
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * 密码登录处理返回结果
     */
    private class PasswordLoginResultHandler implements ResultCallback<CloudLoginResult> {

        @Override
        public void onResult(CloudLoginResult loginResult) {
            // A cancelled task ignores the result entirely: no session, no state change, no
            // callback.
            if (cancelled) return;
            // Stays -1 when no result arrives, which takes the failure branch.
            int ret = -1;
            if (loginResult != null) {
                ret = loginResult.getCode();
                Logger.debug("LoginWithPasswordTask", String.format("LoginWithPasswordTask, ret=[%s], account=[%s], des=[%s]", loginResult.getCode(), loginResult.getUsername(), loginResult.getDescription()));
            }
            if (ret == 0) {
                AccountManager.applySession();
                // On the secure channel the SMB sign-in follows and reports the result.
                if (AppConfig.useSecureChannel && callback != null) {
                    AccountManager.smbLogin(username, password, callback);
                    // smbLogin now owns the callback, so it is cleared here to keep it from also
                    // being called below.
                    callback = null;
                    return;
                }
            } else {
                // Any nonzero code, including the -1 for a missing result, sets the state.
                AccountManager.loginState = 2;
            }
            if (callback != null) {
                callback.onLoginResult(ret, CloudManager.getInstance().getAccountInfo());
                callback = null;
            }
        }
    }
}
