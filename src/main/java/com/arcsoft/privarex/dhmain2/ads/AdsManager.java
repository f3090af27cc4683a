/*
 * Decides whether, where and how ads appear, as one lazily created instance. It reads the
 * preferred third-party provider from the "GeneralInfo" encrypted preferences, taking the server
 * value first and the default second. It builds the provider manager by reflection, falling back
 * to a built-in implementation, and starts SplashAdsActivity when the launch bundle asks for a
 * splash ad. It also looks up ads by position ID or group ID in the advert result passed to
 * setAdvertResult. shouldShowAd stores dates per position in preferences to enforce
 * show-every-time, once-a-day and once-ever rules.
 */
package com.arcsoft.privarex.dhmain2.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.arcsoft.ads.AdListener;
import com.arcsoft.ads.AdManager;
import com.arcsoft.ads.AdsManagerImpl;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.SplashAdsActivity;
import com.arcsoft.privarex.splash.SplashAdView;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import tosee.tocoding.com.en.R;

public class AdsManager {

    private static final String TAG = "a";
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static AdsManager instance;

    /**
     * Ads keyed by position ID. While null, hasAdsKey returns false, the position lookups return
     * null and getAdGroups returns an empty list.
     */
    private GetBootStrapAdvertResult advertResult;

    /**
     * Stays null until a method taking an Activity calls initThirdAdsManager, so getCurrentAdsType
     * and release do nothing before then.
     */
    private AdManager thirdAdsManager;//第三方广告
    private AdListener listener;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static AdsManager getInstance() {
        if (null == instance) {
            synchronized (DeviceManager.class) {
                if (null == instance) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public void setAdvertResult(GetBootStrapAdvertResult advertResult) {
        this.advertResult = advertResult;
    }

    /**
     * Any provider other than AdHub, YunQing and Mos, including Custom and null, takes the else
     * branch and yields true.
     */
    public boolean isAdTypeAvailable(AdManager.AdProvider provider) {
        boolean result = false;

        if (AdManager.AdProvider.AdHub == provider) {
            result = !TextUtils.isEmpty("") && !TextUtils.isEmpty("");
        } else if (AdManager.AdProvider.YunQing == provider) {
            result = !TextUtils.isEmpty("") && !TextUtils.isEmpty("");
        } else if (AdManager.AdProvider.Mos == provider) {
            result = !TextUtils.isEmpty("") && !TextUtils.isEmpty("");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Only the first call uses the Activity to build the manager; later calls ignore the argument
     * and return the existing one.
     */
    public AdManager getThirdAdsManager(Activity context) {
        if (null == thirdAdsManager) {
            initThirdAdsManager(context);
        }
        return thirdAdsManager;
    }

    /*
     第三方广告
     */
    public boolean hasThirdAds() {
        return getThirdAdsType() != null;
    }

    /**
     * The server key wins, and the default key is read only when the server value is empty or
     * unrecognised. For example, server "xyz" with default "MOS" gives Mos, and null comes back
     * when neither value parses.
     */
    public AdManager.AdProvider getThirdAdsType() {
        EncryptedPreference sp = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        AdManager.AdProvider serverAds = parseThirdAdsType(sp.getString(".USE_THIRD_ADS", ""));
        if (serverAds != null)
            return serverAds;

        AdManager.AdProvider defaultAds = parseThirdAdsType(sp.getString(".USE_THIRD_ADS_DEFAULT", ""));
        return defaultAds;
    }

    /**
     * Removes only the server choice, so getThirdAdsType falls back to the default key afterwards.
     */
    public void clearThirdAdsSetting() {
        EncryptedPreference sp = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        sp.remove(".USE_THIRD_ADS").commitChanges();
    }

    public void markAdsShowSuccess() {
        setAdsShowSuccess(true);
    }

    public void markAdsShowFailed() {
        setAdsShowSuccess(false);
    }

    private void setAdsShowSuccess(boolean isSuccess) {
        EncryptedPreference sp = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        sp.putBoolean(".ADS_SHOW_SUCCESS", isSuccess).commitChanges();
    }

    /**
     * Returns true when neither markAdsShowSuccess nor markAdsShowFailed has stored a value yet.
     */
    public boolean isAdsShowSuccess() {
        EncryptedPreference sp = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        return sp.getBoolean(".ADS_SHOW_SUCCESS", true);
    }

    /**
     * Matching ignores case, so "mos", "Yq" and "ADHUB" are accepted, and any other text gives
     * null.
     */
    private AdManager.AdProvider parseThirdAdsType(String value) {
        if (TextUtils.isEmpty(value))
            return null;

        if (value.equalsIgnoreCase("MOS")) {
            return AdManager.AdProvider.Mos;
        } else if (value.equalsIgnoreCase("YQ")) {
            return AdManager.AdProvider.YunQing;
        } else if (value.equalsIgnoreCase("AdHub")) {
            return AdManager.AdProvider.AdHub;
        } else if (value.equalsIgnoreCase("Custom")) {
            return AdManager.AdProvider.Custom;
        } else {
            return null;
        }
    }

    public boolean showSplashAd(Activity activity, Bundle bundle) {
        return showSplashAd(activity, bundle, false);
    }

    /**
     * Checks run in order: provider configured and available, manager created, provider registered
     * in it. Any failure returns false without touching the activity.
     */
    public boolean showSplashAd(Activity activity, Bundle bundle, boolean forceShow) {
        if (!hasThirdAds() || !isAdTypeAvailable(getThirdAdsType())) {
            Logger.info(TAG, "showSplashAd fail");
            return false;
        }

        if (null == thirdAdsManager)
            initThirdAdsManager(activity);

        // Custom is registered during initialisation, so this check passes for Custom; other
        // providers depend on the implementation that was loaded.
        if (!thirdAdsManager.hasManager(getThirdAdsType()))
            return false;

        boolean from_splash = false;
        boolean startResult = false;
        // With a null bundle both flags stay false, so only forceShow can start the ad.
        if (null != bundle) {
            from_splash = bundle.getBoolean(".IS_FROM_SPLASH", false);
            startResult = 1 == bundle.getInt(".startresult", 0);
        }
        // Example: IS_FROM_SPLASH true with startresult 0 starts the ad, but startresult 1 does
        // not unless the ad is forced.
        if (forceShow || (from_splash && !startResult)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            Intent intent = new Intent(activity, SplashAdsActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
            return true;
        }
        return false;
    }

    /**
     * Creates the manager if needed, stores the ".HOME_FROM_LIVE" flag and then opens the task
     * center for the uid of CloudManager's current account.
     */
    public void markHomeFromLive(Activity activity) {
        if (null == thirdAdsManager) {
            initThirdAdsManager(activity);
        }
        if (null != thirdAdsManager) {
            EncryptedPreference sp = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
            sp.putBoolean(".HOME_FROM_LIVE", true).commitChanges();
            thirdAdsManager.showTaskCenter(String.valueOf(CloudManager.getInstance().getAccountInfo().getUid()), "#FFFFFF");
        }
    }

    /**
     * Has no effect until the manager has been created.
     */
    public void release() {
        if (null != thirdAdsManager)
            thirdAdsManager.preload();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    /**
     * If the class named here can't be loaded or built (absent, no public no-arg constructor,
     * constructor throws), the exception is caught and AdsManagerImpl is used instead. Either way,
     * the manager then gets a Custom provider and init receives the key map.
     */
    private void initThirdAdsManager(Activity activity) {
        if (null == thirdAdsManager) {
            try {
                Class<?> c = Class.forName("com.arcsoft.adsmanager.ThirdAdsManager");
                thirdAdsManager = (AdManager) c.getConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                thirdAdsManager = new AdsManagerImpl();
            }

            // A Custom manager already supplied by the loaded implementation is kept rather than
            // replaced by SplashAdView.
            if (!thirdAdsManager.hasManager(AdManager.AdProvider.Custom)) {
                thirdAdsManager.registerManager(AdManager.AdProvider.Custom, new SplashAdView());
            }

            Map<String, String> keys = new HashMap<>();
            keys.put("KEY_ADHUB_APPID", "");
            keys.put("KEY_ADHUB_ADSID", "");
            keys.put("KEY_YQ_CHANNELID", "");
            keys.put("KEY_YQ_SPLASHID", "");
            keys.put("KEY_MOS_APPID", "");
            keys.put("KEY_MOS_APPSECRET", "");
            thirdAdsManager.init(activity, keys);
        }
    }

    /**
     * Compares case-insensitively with every position key, so "ab" matches "AB".
     */
    public boolean hasAdsKey(String key) {
        if (null == advertResult || (null == advertResult.getDataList() || advertResult.getDataList().size() == 0)) {
            return false;
        } else {
            Set<String> keys = advertResult.getDataList().keySet();
            for (String advKey : keys) {
                if (key.equalsIgnoreCase(advKey))
                    return true;
            }
            return false;
        }
    }

    public GetBootStrapAdvertResult.AdsBean getAdForPosition(String positionId) {
        // Needs the key present and a non-empty list stored under exactly this position ID.
        if (hasAdsKey(positionId) && null != advertResult.getDataList().get(positionId) && advertResult.getDataList().get(positionId).size() > 0) {
            List<GetBootStrapAdvertResult.AdsBean> ads = advertResult.getDataList().get(positionId);
            // When the first entry has show model 6 and there are several ads, one is picked at
            // random. For example, three ads give nextInt(3), an index from 0 to 2; otherwise the
            // first entry is returned.
            if (ads.size() > 1 && ads.get(0).getShowModel() == 6) {
                int index = new Random().nextInt(ads.size());
                if (index >= ads.size())
                    index = 0;
                return advertResult.getDataList().get(positionId).get(index);
            } else {
                return advertResult.getDataList().get(positionId).get(0);
            }
        } else {
            return null;
        }
    }

    /**
     * Sorts the stored list in place, so later getAdForPosition calls for this position see the
     * ads in priority order.
     */
    public List<GetBootStrapAdvertResult.AdsBean> getSortedAds(String positionId) {
        if (hasAdsKey(positionId) && null != advertResult.getDataList().get(positionId) && advertResult.getDataList().get(positionId).size() > 0) {
            List<GetBootStrapAdvertResult.AdsBean> adsBeans = advertResult.getDataList().get(positionId);
            Collections.sort(adsBeans, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return comparePriority((GetBootStrapAdvertResult.AdsBean) o1, (GetBootStrapAdvertResult.AdsBean) o2);
                }

                public int comparePriority(GetBootStrapAdvertResult.AdsBean ad1, GetBootStrapAdvertResult.AdsBean ad2) {
                    // Sorts ascending: an ad with priority 1 comes before one with priority 3,
                    // since 1 - 3 is negative.
                    return ad1.getPriority() - ad2.getPriority();
                }
            });
            return adsBeans;
        } else {
            return null;
        }
    }

    /**
     * Each position list counts as a group by the groupId of its first entry, and empty lists are
     * skipped. Returns an empty list, never null.
     */
    public List<List<GetBootStrapAdvertResult.AdsBean>> getAdGroups(int groupId) {
        List<List<GetBootStrapAdvertResult.AdsBean>> result = new ArrayList<>();
        if (null == advertResult || (null == advertResult.getDataList())) {
            return result;
        }
        Collection<List<GetBootStrapAdvertResult.AdsBean>> adGroups = advertResult.getDataList().values();

        for (List<GetBootStrapAdvertResult.AdsBean> adsBeans : adGroups) {
            if (adsBeans.size() > 0 && adsBeans.get(0).getGroupId() == groupId)
                result.add(adsBeans);
        }
        return result;
    }


    /**
     * shouldShowAd records a date for rules 2 and 3, so each call here uses up that day's or that
     * position's one showing. Statistics events are sent only for the listed positions.
     */
    public void updateAdVisibility(View view, String positionId, int showRule) {
        boolean showList = shouldShowAd(positionId, showRule);
        if (showList)
            switch (positionId) {
                case "14":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_DeviceListPage_Banner");
                    break;
                case "15":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_DeviceListPage_Marquee");
                    break;
                case "22":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_MessageListPage_Banner");
                    break;
                case "23":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_MessageListPage_Marquee");
                    break;
                case "17":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_LiveIPCPage_MarqueeBuy");
                    break;
                case "18":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_LiveIPCPage_MarqueeCloud");
                    break;
                case "19":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_LiveIPCPage_MarqueeSDCard");
                    break;
                case "26":
                    MtaStatisticUtils.reportEvent("Ad_Config_Type_DeviceListPage_Popup");
                    break;
            }
        // GONE rather than INVISIBLE, so a hidden ad takes no layout space.
        view.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    /**
     * Rule 1 always shows; rule 2 shows once per date under "everyDay"+id; rule 3 shows only while
     * nothing is stored under "firstLaunch"+id. Any other rule value shows. For example, with rule
     * 2 and today already stored, the result is false.
     */
    public boolean shouldShowAd(String positionId, int showRule) {
        EncryptedPreference sp = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        String viewName = "everyDay" + positionId;
        String firstLaunch = "firstLaunch" + positionId;
        if (showRule == 1) // everytime
            return true;
        if (showRule == 2) {// /everyDay
            String today = SystemUtils.getCurrentDate();
            // Plain string equality with the stored date, so the ad shows again as soon as
            // getCurrentDate returns a different string.
            if (today.equalsIgnoreCase(sp.getString(viewName, ""))) {
                return false;
            } else {
                sp.putString(viewName, today).commitChanges();
                return true;
            }
        }
        if (showRule == 3) { //只显示一次
            if (TextUtils.isEmpty(sp.getString(firstLaunch, ""))) {
                sp.putString(firstLaunch, SystemUtils.getCurrentDate()).commitChanges();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Null until the manager has been created.
     */
    public AdManager.AdProvider getCurrentAdsType() {
        if (null != thirdAdsManager) {
            return thirdAdsManager.getCurrentProvider();
        }
        return null;
    }
}
