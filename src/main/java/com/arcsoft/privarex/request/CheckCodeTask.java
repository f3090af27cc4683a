/*
 * Requests a verification code for a phone number and wraps the request in CLGP registration event
 * 70002. execute opens the event, which generates a fresh action id. It tags the login/register
 * API with that id and then asks CloudApiManager for the captcha. The result callback reports the
 * code, closes the event and clears the API's action id. The id is kept in the static
 * CLGPRegistMessage.actionId field, so every task reads and writes the same value.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPRegistMessage;
import com.v2.clhttpclient.api.account.ServiceProxyHandler;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.elk.ProtoLogManager;

public class CheckCodeTask {
    private String phone;
    private int type;
    private CheckCodeCallback callback;
    private String countryCode;
    /**
     * Passed straight to requestCaptcha; AccountManager supplies -1 when the caller gives none.
     */
    private int codeLength;
    private CLGPRegistMessage registMessage;

    public interface CheckCodeCallback {
        /**
         * 回调
         * @param ret         返回状态
         * @param mobile      电话号码
         * @param countryCode 国家编码
         */
        void onCodeResult(int ret, String mobile, String countryCode);
    }

    CheckCodeTask(String phone, String countryCode, int type,  int codeLength, CheckCodeCallback callback) {
        this.phone = phone;
        this.countryCode = countryCode;
        this.type = type;
        this.callback = callback;
        this.codeLength = codeLength;
    }

    public void execute() {
        Logger.info("GetCloudCheckCodeTask", String.format("GetCloudCheckCodeTask start, phone=[%s], type=[%s]", phone, type));
        ResultCallback<GetCaptchaResult> resultCallback = new ResultCallback<GetCaptchaResult>() {
            @Override
            public void onResult(GetCaptchaResult result) {
                Logger.info("GetCloudCheckCodeTask", String.format("GetCloudCheckCodeTask end, result=[%s]", result));
                // The event is only closed and the action id only cleared when a callback exists.
                if (callback != null) {
                    int ret = -1;
                    if (result != null) {
                        ret = result.getCode();
                    }
                    callback.onCodeResult(ret, phone, countryCode);
                    endRegistEvent(ret, phone);
                    ServiceProxyHandler.loginRegisterApi.setActionId("");
                }
            }
        };
        // Must come before the next line, because it generates the action id that line sets;
        // reversing them would tag the request with the previous id.
        startRegistEvent();
        ServiceProxyHandler.loginRegisterApi.setActionId(CLGPRegistMessage.actionId);
        CloudApiManager.getInstance().requestCaptcha(phone, type, codeLength, resultCallback);
    }

    private void startRegistEvent(){
        registMessage = CLGPManager.getInstance().getEventMsg("70002",CLGPRegistMessage.class);
        registMessage.setRequestID(CLGPManager.REQUEST_ID);
        // A new id is generated on each execute and overwrites the shared static.
        CLGPRegistMessage.actionId = ProtoLogManager.generateRequestId();
        registMessage.setActionId(String.valueOf(CLGPRegistMessage.actionId));
        registMessage.setClackTime(System.currentTimeMillis());
    }
    private void endRegistEvent(int registStatus,String account){
        // Skips reporting if the event was never started.
        if(registMessage!=null){
            registMessage.setType(4);
            registMessage.setStatusCode(registStatus);
            registMessage.setAccount(account);
            registMessage.setActionId(CLGPRegistMessage.actionId);
            registMessage.setEndTime(System.currentTimeMillis());
             CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(),"70002",registMessage,CLGPRegistMessage.actionId);
        }

    }

}
