/*
 * Builds and runs an ad banner for one page type. shouldShow asks AdsManager for the page's sorted
 * ads and applies the first ad's show rule. showBanner turns every ad into a BannerItem, builds
 * the FlyBanner from that list and attaches a page listener. The listener opens an ad's target on
 * onBannerPageChanged and reports each newly scrolled-to item as a show. Both public methods store
 * pageType, which reportAdShow reads later, so showBanner must run before any report.
 */
package com.arcsoft.privarex.banner;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.arcsoft.privarex.ActivityDialogHelper;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLAdsMessage;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.flybanner.FlyBanner;
import com.arcsoft.flybanner.FlyIndicator;
import com.arcsoft.flybanner.pager.BannerPageListener;
import com.privarex.analytics.Analytics;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import tosee.tocoding.com.en.R;

public class BannerPresenter {
    private FlyBanner<BannerItem> banner;
    private FlyIndicator indicator;
    private FragmentActivity activity;
    /**
     * Last page type given to shouldShow or showBanner; reportAdShow calls equalsIgnoreCase on it,
     * so it must be set before the listener fires.
     */
    private String pageType;
    public BannerPresenter(FragmentActivity activity, FlyBanner<BannerItem> banner, FlyIndicator indicator){
        this.activity=activity;
        this.banner=banner;
        this.indicator=indicator;
    }

    public boolean shouldShow(String pageType) {
        this.pageType = pageType;
        List<GetBootStrapAdvertResult.AdsBean> sortedAds = AdsManager.getInstance().getSortedAds(pageType);
        if (sortedAds == null || sortedAds.isEmpty()) return false;
        GetBootStrapAdvertResult.AdsBean adsBean = sortedAds.get(0);

        // A missing or empty list hides the banner. A null first entry counts as showable;
        // otherwise the first ad's show rule decides for the whole page.
        return adsBean == null || AdsManager.getInstance().shouldShowAd(pageType, adsBean.getShowRule());

    }

    public boolean showBanner(String pageType) {
        this.pageType = pageType;
        boolean shouldShow = shouldShow(pageType);
        if(!shouldShow) return false;
        // The list is fetched again after the check, and an empty result still returns false
        // before anything is built.
        List<GetBootStrapAdvertResult.AdsBean> sortedAds = AdsManager.getInstance().getSortedAds(pageType);
        if (sortedAds == null || sortedAds.isEmpty()) return false;
        int totalDuration = 0;
        final List<BannerItem> items = new ArrayList<>();
        final List<String> gdtAdIds = new ArrayList<>();
        for (int i = 0, size = sortedAds.size(); i < size; i++) {
            GetBootStrapAdvertResult.AdsBean adsBean = sortedAds.get(i);
            if (i == 0) {
                // Only the first ad's duration is read, converted from seconds to milliseconds, so
                // 5 becomes 5000; every item then gets that same value.
                totalDuration = adsBean.getDuration()*1000;
            }

            boolean isMOS = "MOS".equalsIgnoreCase(adsBean.getRedirectUrl());
            BannerItem bannerItem = new BannerItem();
            bannerItem.duration=totalDuration;
            bannerItem.imageUrl = adsBean.getImageUrl();
            bannerItem.ads = adsBean;
            // Source 0 sends every item built here through the adId branch of reportAdShow.
            bannerItem.source = 0;
            items.add(bannerItem);
        }
        if(indicator!=null) {
            // Clears the indicator before the rebuilt banner is given it again.
            indicator.removeAllViews();
        }
        banner

            .builder()
            .setItems(items)
                .setPlaceholder(R.drawable.banner_placeholder)
                .setIndicator(indicator)
                .setActivity(activity)
                .build();
        if (!gdtAdIds.isEmpty()) {
            int adCount = gdtAdIds.size();
            new ActivityDialogHelper().show(activity, adCount, banner.getMeasuredWidth(), banner.getMeasuredHeight(), new ActivityDialogHelper.DialogCallback() {

            });
        }

        banner.setOutSidePageChangeListener(new BannerPageListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onBannerPageChanged(int position) {

                // When SystemUtils.isDoubleClick reports true, nothing is opened.
                if (SystemUtils.isDoubleClick()) {
                    return;
                }
                // Position indexes the same items list that was handed to the banner builder.
                GetBootStrapAdvertResult.AdsBean adsBean = items.get(position).ads;

                Logger.info("AdsLog", String.format("onItemClick，position = %d, adsBean = %s", position, adsBean));
                Intent intent = AdvertJumpUtil.buildAdIntent(activity, adsBean);
                // A null intent means there is no target to open, so the call does nothing.
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }

            // Starting at -1 makes the first scroll callback report, whatever its position.
            private int lastReportedPosition = -1;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Reports a show only when the scrolled item differs from the last reported one.
                if (arg0 != lastReportedPosition) {
                    lastReportedPosition = arg0;
                    // Callbacks for positions 0, 0, 1, 1, 0 report 0, then 1, then 0 again, so
                    // returning to a page counts as a new show.
                    reportAdShow(items.get(arg0));
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return true;
    }

    public void startAutoPlay() {
        banner.startAutoPlay();
    }

    public void stopAutoPlay() {
        banner.stopAutoPlay();
    }

    /**
     * Sends one show event for an item to Analytics, to CLGP as event 70030 and to MTA. Page type
     * "64" selects the device-list ad type; any other value selects the message-list type.
     */
    private void reportAdShow(BannerItem bannerItem) {
        CLAdsMessage clAdsMessage = CLGPManager.getInstance().getEventMsg("70030", CLAdsMessage.class);
        String adType;
        if (pageType.equalsIgnoreCase("64")) {
            adType = "Ad_Config_Type_DeviceListPage_TopBannerV2";
        } else {
            adType = "Ad_Config_Type_MessageListPage_Banner";
        }
        //顶部banner广告位
        String adId;
        HashMap<String, String> map = new HashMap<>();
        Properties mtaProperties = new Properties();
        // Source 1 appends "_GDT" to the type and records only the show flag. Other sources add
        // the ad id, and the CLGP message also gets the show rule and redirect URL. In that branch
        // the CLGP message always uses the device-list type, whatever pageType is.
        if (bannerItem.source == 1) {
            adType = String.format(Locale.getDefault(), "%s_%s", adType, "GDT");
            mtaProperties.setProperty("show", String.valueOf(1));
            map.put("show", "1");
            clAdsMessage.setAdType(adType);
        } else {
            adId = String.valueOf(bannerItem.ads.getId());
            map.put("adId", adId);
            map.put("show", "1");
            mtaProperties.setProperty("show", String.valueOf(1));
            mtaProperties.setProperty("adId", adId);
            clAdsMessage.setAdId(bannerItem.ads.getId());
            clAdsMessage.setAdType("Ad_Config_Type_DeviceListPage_TopBannerV2");
            clAdsMessage.setShowRule(bannerItem.ads.getShowRule());
            clAdsMessage.setRedirectUrl(bannerItem.ads.getRedirectUrl());
        }
        // The same adType string is the event name for both Analytics and MTA.
        Analytics.getInstance().onEvent(IPCamApplication.getAppContext(), adType, map);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70030", clAdsMessage);
        MtaStatisticUtils.trackEvent(adType, mtaProperties);

    }


}
