/*
 * Fetches the launch-screen ad configuration from the cloud, stores it in preferences and the ad
 * database, and gives callers the stored ad that is currently valid. dismiss sends a
 * device-description request built by buildRequestParams. Its callback either saves third-party ad
 * settings or saves a custom ad record, whose image cacheAd then downloads in the background. It
 * then passes the full result to AdsManager and refreshes the config caches that depend on it.
 * getAdInfo reads back the first stored ad and returns it only inside its time window; one shared
 * instance is created lazily through getInstance.
 */
package com.arcsoft.privarex.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.DeviceIdHelper;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.database.AdsDbWorker;
import com.arcsoft.closeli.database.AdsInfoDbHelper;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.FileDownloader;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.task.BackgroundTask;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.util.RequestInfo;

import java.io.File;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动广告
 */
public class SplashAdsPresenter implements SplashAdProvider {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SplashAdsPresenter instance;

    private String tag = "SplashAdsPresenter";
    private Context context;

    public SplashAdsPresenter() {
        // Uses the application context, which lives as long as the process, so the long-lived
        // singleton keeps no screen alive.
        context = IPCamApplication.getAppContext();
    }

    /**
     * The unlocked first check skips locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating one.
     */
    public static SplashAdProvider getInstance() {
        if (instance == null) {
            synchronized (SplashAdsPresenter.class) {
                if (instance == null) {
                    instance = new SplashAdsPresenter();
                }
            }
        }
        return instance;
    }

    @Override
    public SplashAdInfo getAdInfo() {
        // Only the first row of the query is considered; an expired ad is not deleted here, just
        // not returned.
        SplashAdInfo adInfo = AdsInfoDbHelper.queryFirst(context.getContentResolver());
        // Both bounds are inclusive, in epoch milliseconds: with start 1000 and end 2000, a
        // current time of 2000 still returns the ad and 2001 returns null, as does an empty table.
        if (adInfo != null && (System.currentTimeMillis() >= adInfo.getStartTime() &&
                System.currentTimeMillis() <= adInfo.getEndTime())) {
            return adInfo;
        } else {
            return null;
        }
    }

    /**
     * Downloads the ad image on a background thread into a new cache file named after the current
     * time, then on the callback thread records that path on the object and in the database row
     * with the ad's id. On failure neither is updated, so the ad stays without a local image.
     */
    private void cacheAd(final SplashAdInfo ad) {
        // The path is fixed before the task starts so that the download and the database update
        // refer to the same file.
        final String filePath = SystemUtils.createCacheFile("" + System.currentTimeMillis());
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                FileDownloader down = new FileDownloader(ad.getImageUrl(), 0L, new File(filePath), null, null);
                AppLog.info(tag, "GetDevicePreviewFromCloudTask Download: " + ad.getImageUrl());
                return down.download();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    ad.setLocalImagePath(filePath);
                    AdsDbWorker.getInstance().updateImagePath(context.getContentResolver(), ad.getId(), filePath);
                }
            }

        }.execute();
    }

    @Override
    public void dismiss() {
        // Requests the launch ad configuration for the current user; nothing is stored until the
        // callback runs, and a null result or any code other than 200 leaves all stored state as
        // it was.
        String username = AccountManager.getUsername();
        CloudApiManager.getInstance().getBootStrapAdvert(1, username, "tosee.tocoding.com.en",
                buildRequestParams(), new ResultCallback<GetBootStrapAdvertResult>() {
                    @Override
                    public void onResult(GetBootStrapAdvertResult result) {
                        if (result != null && 200 == result.getCode()) {
                            GetBootStrapAdvertResult.BootstrapPage bootstrapPage = result.getBootstrapPage();
                            // -1 is what setKillAppTime receives when the response has no
                            // third-party ads section.
                            int killAppBySelfTime = -1;
                            GetBootStrapAdvertResult.UseThirdAdsJson advertResult = result.getUseThirdAdsJson();
                            if (advertResult != null) {
                                killAppBySelfTime = advertResult.getKillAppBySelfTime();
                            }
                            ApplicationManager.getInstance().setKillAppTime(killAppBySelfTime);

                            EncryptedPreference pref = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");

                            // Three outcomes: put type 4 stores the server's two ad config
                            // strings, any other put type marks both keys "Custom" and stores a
                            // custom ad, and no bootstrap page removes both keys and clears the ad
                            // database.
                            if (result.getBootstrapPage() != null) {
                                if (4 == result.getBootstrapPage().getPutType()) {
                                    String splashAdConfig = result.getBootstrapPage().getAds();
                                    String splashAdDefaultConfig = result.getBootstrapPage().getDefaultAds();
                                    AppLog.info(tag, String.format("ads config:ads=[%s],defaultAds=[%s]", splashAdConfig, splashAdDefaultConfig));
                                    pref.putString(".USE_THIRD_ADS", splashAdConfig);
                                    pref.putString(".USE_THIRD_ADS_DEFAULT", splashAdDefaultConfig);
                                } else {
                                    pref.putString(".USE_THIRD_ADS", "Custom");
                                    pref.putString(".USE_THIRD_ADS_DEFAULT", "Custom");

                                    SplashAdInfo newAd = SplashAdInfo.fromBootstrapPage(result.getBootstrapPage());
                                    SplashAdInfo oldSplashAd = getAdInfo();
                                    // Reuses the downloaded image when the new ad's URL equals
                                    // that of the stored ad that is still valid, so only the
                                    // record is rewritten. Because getAdInfo returns null outside
                                    // the time window, an expired ad with the same URL is
                                    // downloaded again, and so is an ad with an empty URL.
                                    if (newAd != null && oldSplashAd != null && !TextUtils.isEmpty(newAd.getImageUrl()) && newAd.getImageUrl().equals(oldSplashAd.getImageUrl())) {
                                        newAd.setLocalImagePath(oldSplashAd.getLocalImagePath());
                                        AdsDbWorker.getInstance().saveAd(context.getContentResolver(), newAd);
                                    } else if (newAd != null) {
                                        // saveAd and cacheAd run only when newAd is not null,
                                        // since cacheAd reads its image URL.
                                        AdsDbWorker.getInstance().saveAd(context.getContentResolver(), newAd);
                                        cacheAd(newAd);
                                    }
                                    AppLog.info(tag, "custom ads = " + bootstrapPage.getName());
                                }
                                // The stored kill-app time is reset to -1 and committed only when
                                // a bootstrap page is present; the clearing branch leaves it
                                // untouched.
                                pref.putLong(".KILL_APP_TIME", -1L).commitChanges();

                            } else {
                                pref.remove(".USE_THIRD_ADS");
                                pref.remove(".USE_THIRD_ADS_DEFAULT");
                                AdsDbWorker.getInstance().clearAds(context.getContentResolver());
                                AppLog.info(tag, "clear all ads");
                            }

                            // Commits the writes or removals above; the put-type branches have
                            // already committed once at the -1 reset.
                            pref.commitChanges();

                            // Only a response with a data list replaces AdsManager's result and
                            // sends the refresh broadcast; without one, the key checks below read
                            // whatever AdsManager already held.
                            if (result.getDataList() != null) {
                                AppLog.info(tag, "result.data.size = " + result.getDataList().size());
                                AdsManager.getInstance().setAdvertResult(result);
                                LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".FRESH_ADS"));
                            }

                            // Key "65" present sends a top-banner update broadcast; keys "53" or
                            // "40" missing clear the BottomTab or MyTopBanner config cache
                            // respectively.
                            if (AdsManager.getInstance().hasAdsKey("65")) {
                                LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".UPDATE_MINE_TOP_BANNER"));
                            }

                            if (!AdsManager.getInstance().hasAdsKey("53")) {
                                AppConfigManager.getInstance().clearCache("BottomTab");
                            }

                            if (!AdsManager.getInstance().hasAdsKey("40")){
                                AppConfigManager.getInstance().clearCache("MyTopBanner");
                            }

                            //底部Tab获取广告配置
                            GetBootStrapAdvertResult.AdsBean adsBean = AdsManager.getInstance().getAdForPosition("53");
                            // New BottomTab config, limited to the ad's start and end times, is
                            // requested only when an ad for key "53" exists and its documents do
                            // not match the cached bottom tab info.
                            if (adsBean != null && !AppConfigManager.getInstance().isVersionMatch(adsBean.getDocuments(), AppConfigManager.getInstance().getBottomTabInfo())) {
                                AppConfigManager.getInstance().requestConfig(adsBean.getDocuments(), Collections.singletonList("BottomTab"), adsBean.getStartTime(), adsBean.getEndTime());
                            }

                        }
                    }
                });
    }

    /**
     * Returns null only if a JSONException occurs. Besides the measured device fields it sends
     * fixed values: os 1, ad size 640 by 960, detype 1, adtype 4, and fixed version and package
     * strings.
     */
    private JSONObject buildRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", 1);
            String mouid = DeviceIdHelper.getDeviceId(context);
            // An empty mouid leaves the key out, whereas an empty vendor or model is sent as
            // "unknown".
            if (!TextUtils.isEmpty(mouid)) {
                jsonObject.put("mouid", mouid);
            }
            AppLog.info(tag, "mouid = " + mouid);
            String deviceVendor = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(deviceVendor)) {
                jsonObject.put("dve", deviceVendor);
            } else {
                jsonObject.put("dve", "unknown");
            }
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                jsonObject.put("dmo", model);
            } else {
                jsonObject.put("dmo", "unknown");
            }

            int network = getOperatorType(context);
            jsonObject.put("dop", network);
            String networkType = RequestInfo.getNetworkType(context);
            // net_type becomes 0 when the helper reports an empty string or 9; for example "9"
            // gives 0 and "3" gives 3.
            if (!TextUtils.isEmpty(networkType) && (9 != Integer.valueOf(networkType))) {
                jsonObject.put("net_type", Integer.valueOf(networkType));
            } else {
                jsonObject.put("net_type", 0);
            }
            jsonObject.put("aw", 640);
            jsonObject.put("ah", 960);
            // org.json removes a key whose value is null, so a null ANDROID_ID or app label leaves
            // that field out of the request.
            String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("ai", aid);
            jsonObject.put("detype", 1);
            jsonObject.put("apv", "3.1034.9.8817");
            int apiLevel = android.os.Build.VERSION.SDK_INT;
            jsonObject.put("dev", apiLevel);
            jsonObject.put("pckname", "tosee.tocoding.com.en");
            String appName = getAppLabel(context);
            jsonObject.put("appname", appName);
            jsonObject.put("adtype", 4);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 运营商类型
    public int getOperatorType(Context context) {
        int type = 0;
        TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = iPhoneManager.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                return 0;
            }
            // 中国移动
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return 1;
            } else if (imsi.startsWith("46001")) { // 中国联通
                return 2;

            } else if (imsi.startsWith("46003")) {// 中国电信
                return 3;
            }
        } catch (SecurityException e) {
            AppLog.debug(tag, "SecurityException " + e.toString());
        }
        return type;
    }

    /**
     * Reads the app's display label from its manifest label resource and returns null if its own
     * package is not found. Being static synchronized, it locks the class object, the same lock
     * getInstance takes when creating the instance.
     */
    public synchronized static String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
