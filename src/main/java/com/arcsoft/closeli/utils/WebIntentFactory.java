/*
 * Builds Intents that open web, hybrid, React Native and AP-link screens. Most of them put the
 * page address under "..url" and a BridgeJson post-data string under "..WebViewPostData". Several
 * first store the current locale as the global BridgeJson "lang" parameter, so later bridge
 * payloads carry it. The device-setting builders share fillDeviceExtras, which looks up the camera
 * in DeviceManager to fill in a missing parent MAC or channel number. createMineIntent differs: in
 * two of its three branches it starts the activity itself and returns null.
 */
package com.arcsoft.closeli.utils;

import com.arcsoft.privarex.utils.UrlConfig;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.aplink.APConnectActivity;
import com.arcsoft.privarex.dhmain2.data.model.ClusterItem;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.model.GetActiveInfo;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.util.LocaleUtils;

import dalrenor.HybridContext;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * Factory to create intents to launch webpages.
 */
public class WebIntentFactory {
    /**
     * AppConfig.isTargetPackage picks between the two question pages; createFeedbackIntent appends
     * the feedback type to the result.
     */
    public static String getBaseUrl() {
        if (AppConfig.isTargetPackage) {
            return UrlConfig.doorbellQuestionsUrl;
        }
        return UrlConfig.feedbackQuestionsUrl;
    }
    /**
     * Gets the intent to open [feedback] question
     *
     * @param context
     * @param type    [feedback] type
     */
    public static Intent createFeedbackIntent(final Context context, String type) {
        Intent intent = new Intent(context, DHWebActivity.class);
        // A JSONException is only printed, so the intent is still built with whatever fields were
        // added before the failure.
        JSONObject postData = new JSONObject();
        try {
            postData.put("appName", getAppName(context));
            postData.put("backButtonType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postDataStr = BridgeJson.build(postData);
        String BASE_URL = getBaseUrl();
        // The type is appended with no separator, so base "…/q/" with type "faq" yields "…/q/faq";
        // a null or empty type leaves the base URL alone.
        String url = type != null && !TextUtils.isEmpty(type) ? BASE_URL + type : BASE_URL;
        intent.putExtra("..url", url);
        intent.putExtra("..WebViewPostData", postDataStr);
        // The same flag as getBaseUrl picks the title, so the title matches whichever question
        // page is loaded.
        String title = context.getResources().getString(AppConfig.isTargetPackage ? R.string.left_drawer_help_feedback_tk : R.string.left_drawer_help_feedback);
        intent.putExtra("..title", title);
        return intent;
    }

    /**
     * Create an intent to open common eula screen.
     *
     * @param context
     */
    public static Intent createEulaIntent(final Context context) {
        String eulaurl = UrlConfig.userAgreementUrl;
        Intent intent = new Intent(context, DHWebActivity.class);
        // Calls BridgeJson.build() with no argument, unlike the feedback intent, which passes an
        // object. On Secus builds the title uses register_xr_tip2.
        String postDataStr = BridgeJson.build();
        intent.putExtra("..url", eulaurl);
        intent.putExtra("..WebViewPostData", postDataStr);
        String title = context.getResources().getString(AppConfig.isSecusBuild ? R.string.register_xr_tip2 : R.string.common_eula);
        intent.putExtra("..title", title);
        return intent;
    }

    /**
     * Create an intent to open privacy policy screen.
     *
     * @param context
     */
    public static Intent createPrivacyPolicyIntent(final Context context) {
        // The privacy URL comes from a UrlConfig method rather than a field, so it is resolved
        // each time the intent is built.
        String eulaurl = UrlConfig.getPrivacyPolicyUrl();
        Intent intent = new Intent(context, DHWebActivity.class);
        String postDataStr = BridgeJson.build();
        intent.putExtra("..url", eulaurl);
        intent.putExtra("..WebViewPostData", postDataStr);
        String title = context.getResources().getString(R.string.login_privacy_policy);
        intent.putExtra("..title", title);
        return intent;
    }


    /**
     * Create an intent to open legal notices screen.
     *
     * @param context
     */
    public static Intent createLegalNoticesIntent(final Context context) {
        // Same shape as the EULA intent, with a fixed title and no build-dependent choice.
        String url = UrlConfig.disclaimerUrl;
        Intent intent = new Intent(context, DHWebActivity.class);
        String postDataStr = BridgeJson.build();
        intent.putExtra("..url", url);
        intent.putExtra("..WebViewPostData", postDataStr);
        intent.putExtra("..title", context.getResources().getString(R.string.about_legal_notices));
        return intent;
    }



    public static Intent createH5PageIntent(final Context context, String url, String loadType, String theme,String postJsonStr){
        Intent intent = new Intent(context, DHWebActivity.class);

        String postDataStr;
        // Null or empty JSON becomes an empty object wrapped by BridgeJson. Text that is not valid
        // JSON is logged, so the extra then holds the caller's text without any BridgeJson
        // wrapping.
        if (TextUtils.isEmpty(postJsonStr)) {
            postDataStr = BridgeJson.build(new JSONObject());
        }else {
            try{
                postDataStr = BridgeJson.build(new JSONObject(postJsonStr));
            }catch (JSONException e){
                Logger.error("createH5OpenPageIntent",e.getMessage());
                // fall back to the raw post data
                postDataStr = postJsonStr;
            }
        }

        intent.putExtra("..url",url);
        intent.putExtra("..WebViewPostData", postDataStr);
        // Theme and load type are passed as given and may be null; nothing here checks them.
        intent.putExtra("..WebViewThemeData",theme);
        intent.putExtra("..WebViewLoadType",loadType);
        return intent;
    }


    /**
     * Base of the add-device family. Besides building the intent, it sets the global "lang"
     * parameter and turns on hybrid logging. Callers then add a router page and their own extras.
     */
    public static Intent createAddDeviceIntent(final Context context) {
        BridgeJson.putGlobalParam("lang", LocaleUtils.getLocale());
        Intent intent =new Intent(context,CLXReactNativeActivity.class);
        intent.putExtra("MODULE_CODE","ADD_Device");
        HybridContext.setCLXHybridLog(true);
        return intent;

    }

    /**
     * 新增子设备
     * @param context
     * @param macCode
     * @return
     */
    public static Intent createAddChildrenIntent(final Context context,final String macCode){
        // Reusing the base builder means the locale and logging side effects also happen for child
        // devices.
        Intent intent =createAddDeviceIntent(context);
        intent.putExtra("INTENT_KEY_ROUTER_PAGE",CLXReactNativeActivity.ActionType.DEVICE_ADD_CHILDREN.toString());
        intent.putExtra("INTENT_KEY_PARENT_MAC",macCode);
        return intent;
    }


    public static Intent createAddModeListIntent(final Context context, String srcId){
        // The lookup only decides the device-type extra. A camera that is found but is not
        // low-power also gets OTHER_DEVICE.
        CameraDevice lastSelectedCamera = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
        Intent intent =createAddDeviceIntent(context);
        intent.putExtra("INTENT_KEY_CHANGE_WIFI_SRCID",srcId);
        intent.putExtra("INTENT_KEY_ROUTER_PAGE",CLXReactNativeActivity.ActionType.ADD_MODE_LIST.toString());
        // Uses the other-device type if no device matches srcId, because lastSelectedCamera is then null.
        intent.putExtra("INTENT_KEY_DEV_TYPE",lastSelectedCamera != null && lastSelectedCamera.isLowPowerCam()?CLXReactNativeActivity.DeviceType.LOW_POWER_DEVICE.toString():CLXReactNativeActivity.DeviceType.OTHER_DEVICE.toString());
        return intent;

    }

    /**
     * Uses the same ADD_MODE_LIST router page as createAddModeListIntent, but with a fixed
     * DELAY_DEVICE type and no device lookup.
     */
    public static Intent createDelayDeviceIntent(final Context context, String srcId){

        Intent intent =createAddDeviceIntent(context);
        intent.putExtra("INTENT_KEY_CHANGE_WIFI_SRCID",srcId);
        String actionType = CLXReactNativeActivity.ActionType.ADD_MODE_LIST.toString();
        String addType = CLXReactNativeActivity.DeviceType.DELAY_DEVICE.toString();
        intent.putExtra("INTENT_KEY_ROUTER_PAGE",actionType);
        intent.putExtra("INTENT_KEY_DEV_TYPE",addType);

        return  intent;
    }




    /**
     * Create an intent to open the family invite screen (Hybird).
     *
     * @param context
     */
    public static Intent createHybirdIntent(final Context context, String deviceSrcId, String cloudToken) {
        BridgeJson.putGlobalParam("lang", LocaleUtils.getLocale());

        Intent intent = new Intent(context, HyBirdActivity.class);
        intent.putExtra(".src", deviceSrcId);

        JSONObject postData = new JSONObject();
        try {
            postData.put("deviceId", deviceSrcId);
            // Passes null parent and channel, so both are resolved from the device list. If a put
            // throws, the remaining fields are skipped, but the URL, token and post data below are
            // still set.
            fillDeviceExtras(intent, postData, deviceSrcId, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("..url", UrlConfig.familyInviteUrl);
        intent.putExtra(".cloudtoken", cloudToken);
        intent.putExtra("..WebViewPostData", BridgeJson.build(postData));
        // Offline cache is off here, while createHybirdInternalIntent turns it on.
        intent.putExtra("..WebViewOffLineCache", false);
        return intent;
    }
    /**
     * Create an intent to open the point center page.
     *
     * @param context
     */
    public static Intent createSettingsIntent(final Context context) {
        // Loads UrlConfig.pointCenterUrl with empty-object post data and sets no title extra.
        BridgeJson.putGlobalParam("lang", LocaleUtils.getLocale());
        Intent intent = new Intent(context, DHWebActivity.class);
        intent.putExtra("..url", UrlConfig.pointCenterUrl);
        intent.putExtra("..WebViewPostData", BridgeJson.build(new JSONObject()));
        return intent;
    }
    /**
     * Create an intent to open base station setting
     *
     * @param context
     */
    public static Intent createHybirdTypeIntent(final Context context, String srcId, String cloudToken) {
        // Passes null channel and parent, so fillDeviceExtras looks up the device to derive them.
        return createHybirdInternalIntent(context, UrlConfig.baseStationParametersUrl, srcId, cloudToken, null, null);
    }

    /**
     * 打开双目摄像头设置
     *
     * @param channelId 通道ID
     */
    public static Intent createHybirdChannelIntent(final Context context, String srcId, String cloudToken, String channelId, String parentMac) {
        // The caller-supplied channel and parent MAC skip the lookups for whichever of them is
        // non-empty.
        return createHybirdInternalIntent(context, UrlConfig.parametersUrl, srcId, cloudToken, channelId, parentMac);
    }


    private static Intent createHybirdInternalIntent(final Context context, String url, String srcId, String cloudToken, String channelId, String parentMac) {
        BridgeJson.putGlobalParam("lang", LocaleUtils.getLocale());
        Intent intent = new Intent(context, HyBirdActivity.class);
        intent.putExtra(".cloudtoken", cloudToken);

        JSONObject postData = new JSONObject();
        try {
            postData.put("deviceId", srcId);
            // The app name comes from R.string.app_name, while the feedback intent reads the
            // application's label resource through getAppName.
            postData.put("appName", context.getResources().getString(R.string.app_name));
            fillDeviceExtras(intent, postData, srcId, parentMac, channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra(".CHANNEL_ID", channelId);
        intent.putExtra(".PARENT_MAC", parentMac);
        intent.putExtra(".src", srcId);

        intent.putExtra("..url", url);
        intent.putExtra("..WebViewPostData", BridgeJson.build(postData));

        // Unlike createHybirdIntent, this turns on both offline caching and the clear-cache reload
        // flag.
        intent.putExtra("..WebViewOffLineCache", true);

        intent.putExtra("..WebViewClearCacheReload", true);
        return intent;
    }

    public static Intent createApLinkAddIntent(final Context context) {
        Intent intent = new Intent(context, APConnectActivity.class);
        // The page is bundled in the APK's assets and opened in APConnectActivity, not the general
        // web activity.
        String url = "file:///android_asset/aplink/apLinkAdd.html";
        intent.putExtra("..url", url);
        String postDataStr = BridgeJson.build();
        intent.putExtra("..WebViewPostData", postDataStr);
        return intent;
    }

    public static Intent createApLinkAccountIntent(final Context context, String srcId) {
        Intent intent = new Intent(context, APConnectActivity.class);

        intent.putExtra(".src", srcId);

        // The hash route selects the account view of the same bundled page, and srcId travels as
        // the ".src" extra.
        String url = "file:///android_asset/aplink/apLinkAdd.html#/apLinkAdd/account";
        intent.putExtra("..url", url);
        String postDataStr = BridgeJson.build();
        intent.putExtra("..WebViewPostData", postDataStr);
        return intent;
    }

    public static Intent createWebIntentWithTheme(final Context context, String url, String theme,String postJson){

        Intent intent = new Intent(context, DHWebActivity.class);
        intent.putExtra("..url", url);
        // postJson is stored exactly as given, with no BridgeJson wrapping, unlike
        // createH5PageIntent.
        intent.putExtra("..WebViewPostData", postJson);
        intent.putExtra("..WebViewThemeData",theme);
        return intent;
    }

    /**
     * Resolves a missing parent MAC or channel number from the device registered under srcId, then
     * writes the three values into whichever of intent and postData is non-null. Non-empty
     * arguments are kept as given.
     */
    public static void fillDeviceExtras(Intent intent, JSONObject postData, String srcId, String parentMac, String channelId) throws JSONException {
        CameraDevice device = null;

        // PARENT
        if(TextUtils.isEmpty(parentMac)){
            // Only a channel device yields a parent. For one that is not a channel device, or when
            // no device is found, parentMac stays empty.
            device = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
            if(null != device && device.isChannelDevice()){
                parentMac =  device.getRelaySrcId();
            }
        }

        // CHANNEL
        if(TextUtils.isEmpty(channelId)){
            // Reuses the device found in the parent step, so there is at most one lookup per call.
            if(null == device){
                device = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
            }
            if(null != device && device.isChannelDevice()){
                channelId = device.getChannelNo();
            }
        }


        if(null != intent) {
            intent.putExtra(".src", srcId);
            intent.putExtra(".PARENT_MAC", parentMac);
            intent.putExtra(".CHANNEL_ID", channelId);
        }
        // With org.json, putting a null value removes the key, so an unresolved channel or parent
        // is simply absent from the post data.
        if(null != postData) {
            postData.put("deviceId", srcId);
            postData.put("channelNo", channelId);
            postData.put("parentDeviceId", parentMac);
        }
    }



    /**
     * Reads the application's label resource. Returns null if the package is not found; the method
     * is synchronized on the class.
     */
    public synchronized static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            int labelRes = appInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }


    public static Intent createMineIntent(final Context context, ClusterItem subItem) {
        Intent intent = null;
        // When the item belongs to a cluster, a "Mine" event is tracked first, labelled
        // "Mine_<clusterId>_<id>".
        if (subItem.getCluster() != null) {
            Properties P = new Properties();
            P.setProperty("Mine_GroupID_ID", String.format("Mine_%s_%s", subItem.getCluster().getClusterId(), subItem.getCluster().getId()));
            MtaStatisticUtils.track("Mine", P);
        }
        if (subItem.getLinkTypeFlag()) {
            // The active-info fetch is asynchronous: the callback starts DHWebActivity itself, and
            // this method goes on to return null.
            AdvertJumpUtil.fetchActiveInfo(subItem.getLinkUrl(), "", new ResultCallback<GetActiveInfo>() {
                @Override
                public void onResult(GetActiveInfo ga) {
                    // A null result opens nothing.
                    if (ga != null) {
                        String url = ga.getActivityUrl();
                        Intent intent = new Intent(context, DHWebActivity.class);
                        intent.putExtra("..url", url);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (UrlConfig.isApkUrl(subItem.getLinkUrl())) {
            Uri uri = Uri.parse(subItem.getLinkUrl());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } else {
            intent = new Intent(context, DHWebActivity.class);
            intent.putExtra("..url", subItem.getLinkUrl());
            // Link type 0 on the cluster makes the web activity load the page with "get".
            if (subItem.getCluster() != null && subItem.getCluster().getLinkType() == 0) {
                intent.putExtra("..WebViewLoadType", "get");
            }

        }
        // Only the last branch returns an intent, so callers must treat null as "already handled
        // or pending".
        return intent;

    }

}
