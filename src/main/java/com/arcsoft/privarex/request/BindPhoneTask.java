/*
 * Sends one bind-phone request with a number and code through CloudApiManager, then passes the
 * resulting code to an optional callback.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

public class BindPhoneTask {
    private final String phoneNumber;
    private final String bindCode;
    private final BindPhoneCallback callback;

    public interface BindPhoneCallback {
        /**
         * 回调
         * @param ret 返回状态
         */
        void onResult(int ret);
    }

    public BindPhoneTask(String phoneNumber, String bindCode, BindPhoneCallback callback) {
        this.phoneNumber = phoneNumber;
        this.bindCode = bindCode;
        this.callback = callback;
    }

    public void execute() {
        CloudApiManager.getInstance().bindPhone(phoneNumber, bindCode, new ResultCallback<CloudRequestResult>() {

            @Override
            public void onResult(CloudRequestResult result) {
                // -1 stands for a missing result object; otherwise the server's code is passed on
                // unchanged.
                int ret = -1;
                if (result != null) {
                    ret = result.getCode();
                }
                Logger.info("BindPhoneNumberTask", String.format("Bind phone end, ret=[%s]", ret));
                // A null callback is allowed; the result is then only logged.
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

}
