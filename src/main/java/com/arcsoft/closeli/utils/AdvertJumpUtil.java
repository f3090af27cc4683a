/*
 * Builds intents that open DHWebActivity either on a purchase page or on an advert's target page.
 * The purchase builders pick a URL, put a JSON post body with deviceId and an optional entryId,
 * let the inherited fillDeviceExtras add to both the intent and the body, and mark the page as
 * needing purchase. The advert builder returns null for a missing bean or redirect URL, for the
 * task-center marker, and for ads with isDuiba set to 1. Those last ads resolve their page
 * asynchronously through fetchActiveInfo and start the activity themselves, so callers must handle
 * a null result.
 */
package com.arcsoft.closeli.utils;

import com.arcsoft.privarex.utils.UrlConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.ProductInfoManager;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.v2.clhttpclient.api.model.GetActiveInfo;
import com.v2.clhttpclient.api.model.GetActiveResultInfo;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertJumpUtil extends WebIntentFactory {

    private static String TAG = "Jump2PayUtil";

    /**
     * Delegates with a null SKU, so the URL comes from ProductInfoManager or the enableBackground
     * fallback.
     */
    public static Intent buildWebIntent(final Context context, String deviceId, int expertType) {

        return buildPayIntent(context, deviceId, expertType, null);
    }

    /**
     * Unlike buildPayIntent, the URL ignores ProductInfoManager and depends only on
     * AppConfig.enableBackground, and the body always carries "trial": 0.
     */
    public static Intent buildWebIntentWithData(final Context context, String deviceId, int expertType, String skuName){
        Intent intent = new Intent(context, DHWebActivity.class);
        String postData = null;
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("deviceId", deviceId);
            postObj.put("trial", 0);
            // A zero expertType means no entry, so entryId is left out of the body instead of
            // being sent as 0.
            if (expertType != 0) {
                postObj.put("entryId", expertType);
            }
            fillDeviceExtras(intent,postObj,deviceId,skuName,null);
            postData = BridgeJson.toJson(postObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra(".src", deviceId);
        intent.putExtra("..url", AppConfig.enableBackground ? UrlConfig.purchasePrivilegeUrl : UrlConfig.cloudStorageUrl);
        intent.putExtra("..WebViewPostData", postData);
        intent.putExtra("..WebViewNeedPurchase", true);
        return intent;
    }

    public static Intent buildPayIntent(final Context context, String deviceId, int expertType, String skuName) {
        // A non-empty server-provided purchase URL wins; a null or empty one falls back according
        // to enableBackground.
        String url = ProductInfoManager.getInstance().getPurchaseUrl();
        if (TextUtils.isEmpty(url)) {
            if (AppConfig.enableBackground) {
                url = UrlConfig.purchaseAppUrl;
            } else {
                url = UrlConfig.purchaseHomeUrl;
            }
        }
        Intent intent = new Intent(context, DHWebActivity.class);
        String postData = null;
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("deviceId", deviceId);
            if (expertType != 0) {
                postObj.put("entryId", expertType);
            }
            fillDeviceExtras(intent,postObj,deviceId,skuName,null);
            postData = BridgeJson.toJson(postObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra(".src", deviceId);
        intent.putExtra("..url", url);
        intent.putExtra("..WebViewPostData", postData);
        intent.putExtra("..WebViewNeedPurchase", true);
        return intent;
    }

    public static Intent buildAdIntent(final Context context, GetBootStrapAdvertResult.AdsBean ads) {

        return buildAdIntent(context, ads, "", 0);
    }

    public static Intent buildAdIntent(final Activity activity, GetBootStrapAdvertResult.AdsBean ads) {

        return buildAdIntent(activity, ads, "", 0);
    }

    public static Intent buildAdIntent(final Context context, GetBootStrapAdvertResult.AdsBean ads, String deviceId, int expertType) {
        if (ads == null || TextUtils.isEmpty(ads.getRedirectUrl())) {
            Logger.info(TAG, "bean or RedirectUrl is null");
            return null;
        }
        String url = ads.getRedirectUrl();
        // The marker is handled only for an Activity context; with any other context it falls
        // through and is used as an ordinary redirect URL.
        if ("YQRWZX".equals(url) && context instanceof Activity) {
            AdsManager.getInstance().markHomeFromLive((Activity) context);
            Properties properties = new Properties();
            properties.put("entry", ads.getType());
            MtaStatisticUtils.reportEvent("378_task_center",properties);
            return null;
        }
        // For these ads the redirect URL holds a numeric id. The page opens later from the
        // callback, and NEW_TASK is added because the context may not be an Activity.
        if (ads.getIsDuiba() == 1) {
            fetchActiveInfo(ads.getRedirectUrl(), ads.getType(), new ResultCallback<GetActiveInfo>() {
                @Override
                public void onResult(GetActiveInfo result) {
                    // A null result opens nothing and reports nothing to the caller.
                    if (result != null) {
                        String url = result.getActivityUrl();
                        Intent intent = new Intent(context, DHWebActivity.class);
                        intent.putExtra("..url", url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            return null;
        }

        Intent intent = new Intent(context, DHWebActivity.class);
        String postData = null;
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("deviceId", deviceId);
            intent.putExtra(".src", deviceId);
            if (expertType != 0) {
                postObj.put("entryId", expertType);
            }
            // The ad type goes into the body as operateId, alongside the same deviceId and entryId
            // fields the pay intents use.
            postObj.put("operateId", ads.getType());
            fillDeviceExtras(intent,postObj,deviceId,null,null);
            postData = BridgeJson.toJson(postObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("..url", url);
        intent.putExtra("..WebViewPostData", postData);

        // No purchase flag is set here, unlike the pay intents.
        return intent;
    }

    /**
     * If the id is not a valid long, for example "abc", the error is logged and the method returns
     * without ever invoking callback.
     */
    public static void fetchActiveInfo(String id, final String activeType, final ResultCallback<GetActiveInfo> callback) {
        long idNum;
        try {
            idNum = Long.parseLong(id);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "duibaId format error: "+e.getMessage());
            return;
        }
        CloudApiManager.getInstance().getActiveInfo(activeType, "YOUR_APP_PACKAGE_NAME", idNum, new ResultCallback<GetActiveResultInfo>() {
            @Override
            public void onResult(GetActiveResultInfo result) {
                // A null response and a response without data both reach the callback as null.
                GetActiveInfo info = null;
                if (result != null) {
                    info = result.getData();
                }
                callback.onResult(info);
            }
        });
    }
}
