/*
 * Registers this device's push token with the cloud service. It first polls the push provider for
 * a token, then retries the registration call until it succeeds, fails five times or a logout
 * cancels it. All state lives in static fields shared by register, registerInBackground and
 * logout, so one logout is seen by whichever registration run is active. register blocks its
 * thread with sleeps, which is why registerInBackground runs it on a background task. queryUpns is
 * a separate one-shot request for the push configuration.
 */
package com.arcsoft.privarex.push2;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.push.FirebasePushProvider;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.camera.app.stream.StreamUrls;
import com.privarex.task.BackgroundTask;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.util.DeviceInfo;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.core.util.TimeZoneInfo;
import com.v2.clsdk.core.util.TimeZoneUtils;

public class UpnsManager {
    /**
     * Shared by both retry loops in register: it is reset to 0 before each loop, and in the second
     * loop it is incremented from the registration callback.
     */
    private static int retryCount = 0;
    /**
     * Set by logout and checked between steps of register; register clears it when it starts, so
     * only a logout that arrives after that point cancels a run.
     */
    private static boolean loggedOut = false;
    /**
     * Written by the registration callback, which may run on another thread, and checked by the
     * wait loop in register.
     */
    private static boolean registered = false;
    private static int pushType = -1;
    private static int registerState = 0; // 0: uninit, 2: registration scheduled, 3: registering

    /**
     * 登出：取消正在进行的注册
     */
    public static void logout() {
        AppLog.info("UPNSManager", "upns logout");
        loggedOut = true;
        registerState = 0;
    }


    /**
     * 在后台线程中注册UPNS
     */
    public static void registerInBackground() {
        new BackgroundTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                Context applicationContext = IPCamApplication.getAppContext().getApplicationContext();
                // State 2 holds only briefly, because register sets 3 as soon as it starts.
                registerState = 2;
                register(applicationContext);
                return null;
            }
        }.execute();

    }

    public static void register(Context context) {
        int os_type = FirebasePushProvider.getInstance().getOsType();
        AppLog.info("UPNSManager", "startToRegisterUPNS start, os_type is " + os_type);
        registerState = 3;
        loggedOut = false;
        String token = null;
        retryCount = 0;
        // Polls for the token up to five retries 200 ms apart, so at most six reads and about one
        // second of waiting before it goes on with an empty token.
        while (true){
            if (loggedOut){
                AppLog.info("UPNSManager", "cancel to get registration id because user logout");
                break;
            }

            token = FirebasePushProvider.getInstance().getToken2();
            if (TextUtils.isEmpty(token) && retryCount < 5){
                retryCount++;
                AppLog.info("UPNSManager", String.format("token is empty, sleep and then retry to get token count=[%s]", retryCount));
                SystemClock.sleep(200);
            } else {
                break;
            }
        }
        // An empty token skips registration entirely; only a statistic carrying the os_type is
        // reported.
        final boolean isSuccess = !TextUtils.isEmpty(token);
        AppLog.info("UPNSManager", "MiPush Register result : " + isSuccess);
        if (!isSuccess){
            MtaStatisticUtils.report("375_push_token_null", String.valueOf(os_type));
        }

        if(loggedOut){
            AppLog.info("UPNSManager", "cancelled, set to uninit.");
            registerState = 0;
        } else if (isSuccess){
            retryCount = 0;
            AppLog.info("UPNSManager", "register token is : " + token);
            registered = false;
            // Each pass sends one asynchronous request and then sleeps 3 s, giving the callback
            // that long to set registered or bump retryCount; the loop ends after a success, five
            // failed callbacks or a logout.
            while (!registered && retryCount<5){
                if (loggedOut){
                    AppLog.info("UPNSManager", "cancel to register because user logout");
                    break;
                }
                String packageName = context.getApplicationContext().getPackageName();
                TimeZoneInfo zoneInfo = TimeZoneUtils.getTimeZoneSetting();
                // token is reassigned above, so the anonymous callback cannot capture it; this
                // final copy can.
                final String tokenCopy = token;
                CloudApiManager.getInstance().registerUpns(token, os_type,Build.VERSION.SDK_INT + "",
                        StreamUrls.getStoragePath(context), packageName, true, Build.MODEL, 1,
                        "Android", LocaleUtils.getLocaleWithPrefix(false), zoneInfo.zoneId, "3.1034.9.8817",
                        Build.MODEL, DeviceInfo.getBuildInfoJson(), new ResultCallback<UpnsRegisterResult>() {
                            @Override
                            public void onResult(UpnsRegisterResult result) {
                                // A null result or any nonzero code counts as one failed attempt.
                                if(result != null && result.getCode() == 0) {
                                    AppLog.info("UPNSManager", "registerUPNS success");
                                    AppLog.info("UPNSManager", "token = " + tokenCopy);
                                    registered = true;
                                } else {
                                    AppLog.info("UPNSManager", "sleep and then retry to registerDevice");
                                    retryCount++;
                                }
                            }
                        });
                SystemClock.sleep(3000);
            }
        }

        // Catches a logout that arrived during the registration loop, after the earlier check had
        // already passed.
        if(loggedOut){
            AppLog.info("UPNSManager", "cancelled, set to uninit.");
            registerState = 0;
        }
        AppLog.info("UPNSManager", "startToRegisterUPNS end");
    }

    /**
     * 查询upns配置
     * @param context 上下文
     * @param resultCallback 请求结果回调
     */
    public static void  queryUpns(Context context, ResultCallback<UpnsRequestResult> resultCallback){
        // Only the storage path depends on the caller; the result arrives solely through
        // resultCallback.
        CloudApiManager.getInstance().requestUpns(StreamUrls.getStoragePath(context), 2, "demoapp.examplevendor.com.en",true , resultCallback);
    }

}
