/*
 * Shows an advertising banner as its own row in the device list. The constructor builds a
 * BannerPresenter over the row's banner and indicator views and asks it for a banner straight
 * away. The host then calls refreshAds, startAutoPlay or stopAutoPlay, and each one forwards to
 * the presenter.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.view.View;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.banner.BannerPresenter;
import com.arcsoft.flybanner.FlyBanner;
import com.arcsoft.flybanner.FlyIndicator;

import tosee.tocoding.com.en.R;

/**
 * banner视图，单独作为一个ViewHolder
 */

public class BannerViewHolder extends BaseListViewHolder {

    /**
     * Assigned only in the constructor, so the null checks below pass whenever construction
     * completed.
     */
    private BannerPresenter bannerController;



    public BannerViewHolder(View itemView, android.support.v4.app.FragmentActivity activity) {
        super(itemView);
        AppLog.info("BannerViewHolder", ">>>>>create");
        FlyBanner flyBanner = (FlyBanner) itemView.findViewById(R.id.flyBanner);
        FlyIndicator indicator = (FlyIndicator) itemView.findViewById(R.id.layIndicator);
        // The presenter needs the hosting activity as well as the two views found just above.
        bannerController = new BannerPresenter(activity, flyBanner, indicator);
        // Each new holder sends its own banner request as soon as it is created.
        refreshAds();
    }


    /**
     * Requests and shows the banner; "64" is passed as-is.
     */
    public void refreshAds() {
        if (bannerController != null) {
            bannerController.showBanner("64");//请求获取banner，并且展示
        }

    }


    /**
     * Starts banner auto-play.
     */
    public void startAutoPlay() {
        if (bannerController != null) {
            bannerController.startAutoPlay();//开始轮播banner
        }
    }


    /**
     * Stops banner auto-play.
     */
    public void stopAutoPlay() {
        if (bannerController != null) {
            bannerController.stopAutoPlay();//停止轮播banner
        }
    }


}
