/*
 * Registers a new account either by phone with a verification code or by email, and reports the
 * result code to a RegisterCallback. register records timeline step 1, sends a start event and
 * then chooses the phone or email request; registerCallback records step 2, reports the code with
 * CloudManager's current account info, sends a result event and clears the action id on
 * loginRegisterApi. The start and result events share the static CLGPRegistMessage.actionId, which
 * logRegisterStart creates when it is empty.
 */
package com.arcsoft.privarex.request;

import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPRegistMessage;
import com.arcsoft.privarex.stats.TimelineAnalytics;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.account.ServiceProxyHandler;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudRegisterResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.elk.ProtoLogManager;

/**
 * Description: 注册用户
 * <p/>
 */
public class RegisterAccountTask {
    private final String tag = "RegisterAccountTask";
    /**
     * register returns early when this is null, so registerCallback can call it without a check.
     */
    private final RegisterCallback callback;
    /**
     * The email constructor leaves phone and code null; the phone constructor leaves email null.
     */
    private String email, phone, password, code;
    private int subscribe;
    private int regionId;

    /**
     * 使用邮箱注册
     */
    public RegisterAccountTask(String email, String password, int subscribe, int regionId,
                               RegisterCallback callback) {
        this.email = email;
        this.password = password;
        this.subscribe = subscribe;
        this.regionId = regionId;
        this.callback = callback;
    }

    /**
     * 使用手机号注册
     */
    public RegisterAccountTask(String phone, String password, String code, int subscribe,
                               int regionId, RegisterCallback callback) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.subscribe = subscribe;
        this.regionId = regionId;
        this.callback = callback;
    }

    public void register() {
        // A null callback stops here, before any analytics or request is sent.
        if (callback == null) {
            Logger.info(tag, "Register callback is null");
            return;
        }
        TimelineAnalytics.recordStep(TimelineAnalytics.TimelineEventType.Register, TimelineAnalytics.TimelineStep.Step1);
        Logger.info(tag, String.format("Register to cloud start: email=[%s], phone=[%s], code=[%s], subscribe=[%s]", email, phone, code, subscribe));
        logRegisterStart(phone, email);
        // The choice depends only on phone: an object from the email constructor has a null phone
        // and takes the email branch, which sends an empty code.
        if (!TextUtils.isEmpty(phone)) {
            CloudApiManager.getInstance().registerAccount(phone, password, code,
                    2, regionId,
                    registerCallback);
        } else {
            /* register use email */
            CloudApiManager.getInstance().registerAccount(email, password, "",
                    2, regionId,
                    registerCallback);
        }
    }

    /**
     * 注册回调
     */
    private ResultCallback<CloudRegisterResult> registerCallback = new ResultCallback<CloudRegisterResult>() {

        // Every response is reported; a null result gives -1 with null account info, sends no
        // result event and leaves the action id on loginRegisterApi in place.
        @Override
        public void onResult(CloudRegisterResult cloudRegisterResult) {
            TimelineAnalytics.recordStep(TimelineAnalytics.TimelineEventType.Register, TimelineAnalytics.TimelineStep.Step2);

            if (cloudRegisterResult != null) {
                Logger.info(tag, String.format("Register to cloud info: result=[%s],email=[%s], phone=[%s]," + "status=[%s], space=[%s]", cloudRegisterResult.getCode(), cloudRegisterResult.getEmail(), cloudRegisterResult.getMobile(),
                        cloudRegisterResult.getStatus(), cloudRegisterResult.getSpace()));
                // The account info comes from CloudManager, not from the registration result.
                callback.onRegistered(cloudRegisterResult.getCode(), CloudManager.getInstance().getAccountInfo());
                logRegisterResult(cloudRegisterResult.getCode(), cloudRegisterResult.getUsername(), cloudRegisterResult.getEmail());
                // Clears only the id set on loginRegisterApi in logRegisterStart;
                // CLGPRegistMessage.actionId keeps its value for later events.
                ServiceProxyHandler.loginRegisterApi.setActionId("");
            } else {
                Logger.info(tag, "Register to cloud result is null");
                callback.onRegistered(-1, null);
            }
        }
    };

    /**
     * 上报注册开始统计
     */
    private void logRegisterStart(String phone, String email) {
        CLGPRegistMessage msg = CLGPManager.getInstance().getEventMsg("70002", CLGPRegistMessage.class);
        // The request id is read before the empty check below, so when no action id exists yet the
        // message carries the empty value while the newly generated id goes into setActionId and
        // the event.
        msg.setRequestID(CLGPRegistMessage.actionId);
        if (TextUtils.isEmpty(CLGPRegistMessage.actionId)) {
            CLGPRegistMessage.actionId = ProtoLogManager.generateRequestId();
        }
        // Type 1 marks an email registration and 2 a phone one; the result event uses 3.
        if (TextUtils.isEmpty(phone)) {
            msg.setType(1);
            msg.setAccount(email);
        } else {
            msg.setType(2);
            msg.setAccount(phone);
        }
        msg.setActionId(String.valueOf(CLGPRegistMessage.actionId));
        msg.setClackTime(System.currentTimeMillis());
        // The same id is placed on loginRegisterApi and is cleared again when a non-null result
        // arrives.
        ServiceProxyHandler.loginRegisterApi.setActionId(CLGPRegistMessage.actionId);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70002", msg, CLGPRegistMessage.actionId);
    }

    /**
     * 上报注册结果统计
     */
    private void logRegisterResult(int result, String userName, String email) {
        CLGPRegistMessage msg = CLGPManager.getInstance().getEventMsg("70002", CLGPRegistMessage.class);
        // Unlike the start event, the request id comes from CLGPManager.REQUEST_ID.
        msg.setRequestID(CLGPManager.REQUEST_ID);
        msg.setType(3);
        msg.setStatusCode(result);
        //用户名为空时使用邮箱
        if (TextUtils.isEmpty(userName)) {
            msg.setAccount(email);
        } else {
            msg.setAccount(userName);
        }
        // Ties this result event to the start event through the shared static id.
        msg.setActionId(String.valueOf(CLGPRegistMessage.actionId));
        msg.setClackTime(System.currentTimeMillis());
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70002", msg, CLGPRegistMessage.actionId);
    }

    /**
     * 注册回调
     */
    public interface RegisterCallback {

        /**
         * 注册返回结果
         * @param result 注册结果码0：成功，其他值失败
         * @param accountInfo 注册成功的账户信息。
         */
        void onRegistered(int result, AccountInfo accountInfo);
    }
}
