/*
 * Asks the cloud service to send an activation mail to the given address and passes the result
 * code, or -1 when no result arrives, to an ActivateMailCallback.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * Description: 发送激活邮件
 * <p/>
 */
public class SendActivateMailTask {
    private final String tag = "RegisterAccountTask";
    private final ActivateMailCallback callback;
    private String email;

    public SendActivateMailTask(String email, ActivateMailCallback callback) {
        this.email = email;
        this.callback = callback;
    }

    /**
     * Returns at once; the outcome arrives only through the callback, and with a null callback it
     * is just logged.
     */
    public void sendMail() {
        Logger.info(tag, String.format("sendActivateMail start: email=[%s]", email));
        CloudApiManager.getInstance().sendActivateMail(email, new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                Logger.info(tag, "sendActivateMail end, result=" +
                        (result != null ? result.getCode() : -1));
                if (callback != null) {
                    // A missing result becomes -1, matching the value logged above.
                    callback.onResult((result != null ? result.getCode() : -1));
                }
            }
        });
    }

    /**
     * 发送邮件回调
     */
    public interface ActivateMailCallback {
        void onResult(int result);
    }
}
