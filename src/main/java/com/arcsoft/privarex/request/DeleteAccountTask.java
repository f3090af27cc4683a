/*
 * Sends a delete-account request with a username and password through CloudApiManager, then passes
 * the resulting code, or -1 when no result arrives, to an optional callback.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

public class DeleteAccountTask {
    private final String tag = "DeleteAccountTask";
    private final DeleteAccountCallback callback;
    private String username;
    private String password;

    public DeleteAccountTask(String username, String password, DeleteAccountCallback callback) {
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    public void execute() {
        // Only the username is logged; the password stays out of the log.
        Logger.info(tag, String.format("Delete account start: username=[%s]", username));
        CloudApiManager.getInstance().deleteAccount(username, password, new ResultCallback<CloudRequestResult>() {

            @Override
            public void onResult(CloudRequestResult result) {
                int ret = -1;
                if (result != null) {
                    ret = result.getCode();
                }
                Logger.info(tag, "Delete account result: " + ret);
                // With a null callback the result is only logged.
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    public interface DeleteAccountCallback {
        /**
         * 回调
         *
         * @param ret 返回类型
         */
        void onResult(int ret);
    }
}
