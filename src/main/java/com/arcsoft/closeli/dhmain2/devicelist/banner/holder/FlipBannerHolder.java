/*
 * Shows a banner group as an auto-playing image carousel and routes a tap on a slide to the ad
 * click listener and then to the ad's own screen. bindData rebuilds the carousel each time the
 * holder is reused, keeping images and ads as parallel lists so the clicked slide index finds its
 * ad. Slide images are loaded with Glide through the nested loader.
 */
package com.arcsoft.closeli.dhmain2.devicelist.banner.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.closeli.dhmain2.devicelist.banner.adapter.BannerAdapter;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import tosee.tocoding.com.en.R;

public class FlipBannerHolder extends BaseBannerHolder implements OnBannerListener {
    private Banner banner;
    private int interval;
    /**
     * Holds only ads with an image URL, in the same order as the images given to the banner, so an
     * index from OnBannerClick points at the same ad.
     */
    private ArrayList<GetBootStrapAdvertResult.AdsBean> ads = new ArrayList<>();

    public FlipBannerHolder(View view, BannerAdapter.OnAdClickListener listener) {
        super(view,listener);
        banner = (Banner) view.findViewById(R.id.flip_banner);
    }
    @Override
    public void bindData(int position, BannerGroup group) {
        super.bindData(position, group);
        // Stops the carousel left running by a previous bind before the slides are replaced.
        banner.stopAutoPlay();
        interval  = 1500;
        ArrayList<String> images = new ArrayList<>();
        ads.clear();
        if(group.getAds().size()>0) {
            for (GetBootStrapAdvertResult.AdsBean adsBean : group.getAds()) {
                if (!TextUtils.isEmpty(adsBean.getImageUrl())) {
                    images.add(adsBean.getImageUrl());
                    ads.add(adsBean);
                }
            }
            // The delay comes from the first ad in the group, even when that ad was skipped for
            // lacking an image; a duration of 3 gives 3000, and an empty group keeps 1500.
            interval = group.getAds().get(0).getDuration() * 1000;
        }
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(interval);
        banner.setIndicatorGravity(6);
        banner.start();
        banner.setOnBannerListener(this);
    }

    @Override
    public void OnBannerClick(int position) {
        if(SystemUtils.isDoubleClick())
            return;
        listener.onAdClick(ads.get(position));
        Intent intent = AdvertJumpUtil.buildAdIntent(itemView.getContext(),ads.get(position));
        if(intent!=null) {
            itemView.getContext().startActivity(intent);
        }
    }

    class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ((RequestBuilder) Glide.with(FlipBannerHolder.this.itemView.getContext()).load(path.toString()).apply(RequestOptions.placeholderOf(R.drawable.default_image_banner))).into(imageView);
        }
    }
}
