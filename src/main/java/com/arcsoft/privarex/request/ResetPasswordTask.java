/*
 * Sends a password reset request to the cloud service and passes its result code, or -1 when no
 * result arrives, to a ResetPasswordCallback. The task keeps no state besides its constructor
 * arguments, and a null callback only suppresses the report.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * Description: 重置密码
 * <p/>
 */

public class ResetPasswordTask {
    private final String account, email, password;
    private final int type;
    private final ResetPasswordCallback callback;

    public ResetPasswordTask(String account, String email, String password,
                             int type, ResetPasswordCallback callback) {
        this.account = account;
        this.email = email;
        this.password = password;
        this.type = type;
        this.callback = callback;
    }

    public void resetPassword() {
        // The service takes (account, new password, check code, country code); the field named
        // email holds the check code.
        CloudApiManager.getInstance().resetPassword(account, password, email, type,
                new ResultCallback<CloudRequestResult>() {
                    @Override
                    public void onResult(CloudRequestResult result) {
                        // A missing result maps to -1, so callers see a failure code instead of a
                        // null.
                        int ret = (result != null ? result.getCode() : -1);
                        Logger.info("ResetPasswordTask", String.format("reset password end, result=[%s]", ret));
                        // With a null callback the result is only logged.
                        if (callback != null) {
                            callback.onResult(ret);
                        }
                    }
                });
    }

    /**
     * 重置密码回调
     */
    public interface ResetPasswordCallback {
        /**
         * Receives 0 or another service code, or -1 when no result arrived.
         */
        void onResult(int result);
    }
}
