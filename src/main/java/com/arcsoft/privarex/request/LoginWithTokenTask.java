/*
 * Signs in with a saved token and reports the outcome once to a LoginCallback, keeping the account
 * password across the token sign-in. On code 0 it applies the session, logs analytics type 1,
 * writes the saved password back into the account info and, on the secure channel, hands off to
 * the SMB sign-in; on failure it sets AccountManager.loginState to 2 and logs type 2. cancel only
 * suppresses the handling of a result that arrives later.
 */
package com.arcsoft.privarex.request;

import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.privarex.analytics.Analytics;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 使用token方式登录
 */
public class LoginWithTokenTask {

    private String token;
    private String account;
    private boolean cancelled = false;
    private LoginCallback callback;

    LoginWithTokenTask(String account, String token, LoginCallback callback) {
        this.account = account;
        this.token = token;
        this.callback = callback;
    }

    public void login() {
        // The token itself is never logged, only whether it is present.
        Logger.info("LoginWithTokenTask", String.format("token=[%s]", token != null ? "***" : null));
        // restoreAccount has put the saved account back, password included. The token sign-in
        // replaces the live account without it, so it is kept here for the SMB sign-in and to be
        // saved again.
        final String password = CloudManager.getInstance().getPassword();
        CloudApiManager.getInstance().loginWithToken(token, "", new ResultCallback<CloudLoginResult>() {
            @Override
            public void onResult(final CloudLoginResult loginResult) {
                // A cancelled task ignores the result: no session, no analytics, no callback.
                if (cancelled) return;
                // Stays -1 when no result arrives, which takes the failure branch.
                int ret = -1;
                if (loginResult != null) {
                    Logger.debug("LoginWithTokenTask", String.format("LoginWithTokenTask, ret=[%s], account=[%s], des=[%s]", loginResult.getCode(), loginResult.getUsername(), loginResult.getDescription()));
                    ret = loginResult.getCode();
                }
                if (ret == 0) {
                    AccountManager.applySession();
                    Analytics.getInstance().logEvent(IPCamApplication.getAppContext(), "6_CLOUD_LOGIN_WITH_TOKEN", "type", "1");
                    // With no saved password nothing is written back and no SMB handoff happens,
                    // even on the secure channel; code 0 is then reported directly.
                    if (!TextUtils.isEmpty(password)) {
                        CloudManager.getInstance().getAccountInfo().setPassword(password);
                        if (AppConfig.useSecureChannel && callback != null) {
                            AccountManager.smbLogin(account, password, callback);
                            // smbLogin now owns the callback, so it is cleared to keep it from
                            // also being called below.
                            callback = null;
                            return;
                        }
                    }
                } else {
                    // Any nonzero code, including -1 for a missing result, sets the state.
                    AccountManager.loginState = 2;
                    Analytics.getInstance().logEvent(IPCamApplication.getAppContext(), "6_CLOUD_LOGIN_WITH_TOKEN", "type", "2");
                }
                if (callback != null) {
                    callback.onLoginResult(ret, CloudManager.getInstance().getAccountInfo());
                    // Cleared so a repeated result cannot report again.
                    callback = null;
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
