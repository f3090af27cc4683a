/*
 * Holds product settings fetched from the cloud by product key. loadProductInfo asks
 * CloudApiManager for them, and the callback parses the returned attributes JSON into the fields
 * the getters read. The loaded flag stays false until a parse succeeds, so each call made before
 * then sends another request. The instance is a lazily created singleton, and the two idle times
 * are static, so all readers share them.
 */
package com.arcsoft.privarex;

import android.text.TextUtils;

import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoManager {

    private String purchaseUrl;
    private String registerUrl;
    private String newRegisterUrl;
    /**
     * The default 1 means the option counts as on until the server sends 0, because
     * isPlaybackReturnOff and isLiveReturnOff test for exactly 0.
     */
    private int playbackReturn = 1;
    private int liveReturn = 1;
    private int openScheduleOnOff;
    private boolean loaded;
    private int appTrackLog;
    private static int playIdleTime;
    private static int vipPlayIdleTime;

    public int getAppTrackLog() {
        return appTrackLog;
    }

    private ProductInfoManager() {
    }

    private static ProductInfoManager instance;

    public static ProductInfoManager getInstance() {
        if (instance == null) {
            instance = new ProductInfoManager();
        }
        return instance;
    }

    /**
     * load product info
     */
    public boolean loadProductInfo() {
        synchronized (instance) {
            if (!loaded) {
                CloudApiManager.getInstance().getProductKeyInfo("YOUR_PRODUCT_INFO_KEY", new ResultCallback<GetProductKeyInfoResult>() {
                    @Override
                    public void onResult(GetProductKeyInfoResult result) {
                        if (result != null && result.getFailflag() == 0) {
                            if (result.getAttributes() != null) {
                                String info = result.getAttributes().getAsJsonObject().toString();
                                Logger.info("ProductInfoManager", "info = " + info);
                                loaded = parseProductInfo(info);
                            }
                        }
                    }
                });
            }
        }
        // The result arrives through a callback, so this returns the flag as it is at call time.
        // It can be false even when the request later succeeds, so callers should check isLoaded
        // afterwards.
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private boolean parseProductInfo(String info) {
        Logger.info("ProductInfoManager", "getProductKeyInfo is " + info);
        if (TextUtils.isEmpty(info)) {
            return false;
        }

        try {
            JSONObject obj = new JSONObject(info);
            // org.json's optString gives "" for a missing key, and optInt gives 0 when no default
            // is passed. So absent URLs become empty strings and a missing OpenScheduleOnOff
            // becomes 0.
            this.purchaseUrl = obj.optString("PURCHASE_URL");
            registerUrl = obj.optString("registerUrl");
            newRegisterUrl = obj.optString("newregisterUrl");
            openScheduleOnOff = obj.optInt("OpenScheduleOnOff");
            playbackReturn = obj.optInt("playbackReturn", 1);
            liveReturn = obj.optInt("liveReturn", 1);
            appTrackLog = obj.optInt("appTrackLog", 0);
            // Missing idle times fall back to AppConfig.getRefreshInterval().
            playIdleTime = obj.optInt("playIdleTime", AppConfig.getRefreshInterval());
            vipPlayIdleTime = obj.optInt("vipPlayIdleTime", AppConfig.getRefreshInterval());
            Logger.info("ProductInfoManager", "mVipRefreshTime = " + vipPlayIdleTime);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON returns false, which leaves loaded false so a later loadProductInfo call
        // sends the request again. Fields assigned before the failing key keep their new values.
        return false;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public boolean isPlaybackReturnOff() {
        return playbackReturn == 0;
    }

    public boolean isLiveReturnOff() {
        return liveReturn == 0;
    }

    public int getPlayIdleTime() {
        return playIdleTime;
    }

    public int getVipPlayIdleTime() {
        return vipPlayIdleTime;
    }
}
