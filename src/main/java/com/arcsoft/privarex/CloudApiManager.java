/*
 * Keeps one ApiClient instance for the process and passes SDK debug, log-level and test-mode
 * switches through to CLSDKClient. init builds the instance once with ApiProxy.create, using the
 * context, id, key and server environment. Callers then fetch it with getInstance and must call
 * init first, or getInstance throws. The abstract class lists the ApiClient calls, whose bodies
 * here do nothing or return null.
 */
package com.arcsoft.privarex;

import android.content.Context;

import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.model.GetScoreListResultInfo;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.CLSDKClient;
import com.v2.clsdk.dns.DnsManager;
import com.v2.sdk.ApiClient;
import com.v2.sdk.ApiProxy;
import com.v2.timeline.request.ClipService;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds one process-wide ApiClient built by ApiProxy.create from this class; its own methods are
 * empty and never run, since the instance is the proxy.
 */
@SuppressWarnings("all")
public abstract class CloudApiManager  implements ApiClient {

    /**
     * Static pass-through to the SDK. It needs no init and works whether or not the instance
     * exists.
     */
    public static void setCloudDebug(boolean isDebug){
        CLSDKClient.setDebug(isDebug);
    }

    public static void setCloudLogLevel(int level){
        CLSDKClient.setLogLevel(level);
    }

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unlocked null check.
     */
    private static volatile ApiClient instance = null;

    /**
     * Double-checked creation: only the call that builds the instance returns true. Any later call
     * returns false and ignores its context, id, key and env, so the first values stay in force.
     */
    public static boolean init(Context context, String id, String key,
                               DnsManager.ServerEnv env) {

        if(instance == null){
            synchronized (CloudApiManager.class){
                if(instance == null){
                    instance = ApiProxy.create(CloudApiManager.class,context,id,key,env);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws IllegalStateException when init has not yet succeeded. isInitialized lets callers
     * check first.
     */
    public static ApiClient getInstance(){
        if(instance != null){
            return instance;
        }else
            throw new IllegalStateException("Not initialized yet!!!");
    }

    public static boolean isInitialized(){
        return instance != null;
    }

    /**
     * Forwards directly to CLSDKClient, like the debug and log-level setters.
     */
    public static void setCloudTestMode(boolean testMode) {
        CLSDKClient.setTestMode(testMode);
    }

    @Override
    public ClipService getCloudApi() {
        return null;
    }

    @Override
    public <T extends GetScoreListResultInfo> void getScoreList(ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends GetCheckIdResultInfo> void getCheckId(String s, String s1, String s2, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends SMBLoginResult> void smbLogin(String s, String s1, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpInfoList(String s, String s1, String s2, int i, ResultCallback<T> resultCallback) {

    }

    /**
     * Takes three string lists and one string ahead of the callback, in this order, per ApiClient.
     */
    @Override
    public <T extends GetDeviceListResult> void getDeviceList(List<String> list, List<String> list1, String s, List<String> list2, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfo(String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends BellWakeUpResult> void bellWakeUp(String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends SMBRequestResult> void smbRequest(String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends ForgetPasswordResult> void forgetPassword(String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public void checkDeviceUpdate(List<String> list, List<Integer> list1, ResultCallback<CheckDeviceUpdateResult> resultCallback) {

    }

    @Override
    public <T extends ChangePasswordResult> void changePassword(String s, String s1, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends SMBGetDeviceListResult> void getSmbDeviceList(Context context, String s, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends ListByLocaleInfo> void listByLocale(String s, String s1, List<String> list, String s2, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(int i, String s, String s1, JSONObject jsonObject, ResultCallback<T> resultCallback) {

    }

    @Override
    public <T extends CheckTrialAllowResult> void checkTrialAllow(String[] strings, ResultCallback<T> resultCallback) {

    }
}
