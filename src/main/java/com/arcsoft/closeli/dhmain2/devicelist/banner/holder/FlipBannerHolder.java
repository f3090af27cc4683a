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
import com.bumptech.glide.c_2;
import com.bumptech.glide.i;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.youth.banner.Banner;

import java.util.ArrayList;

import tosee.tocoding.com.en.R;

public class FlipBannerHolder extends BaseBannerHolder implements com.youth.banner.a.b_2 {
    private Banner banner;
    private int interval;
    private ArrayList<GetBootStrapAdvertResult.AdsBean> ads = new ArrayList<>();

    public FlipBannerHolder(View view, BannerAdapter.OnAdClickListener listener) {
        super(view,listener);
        banner = (Banner) view.findViewById(R.id.flip_banner);
    }
    @Override
    public void bindData(int position, BannerGroup group) {
        super.bindData(position, group);
        banner.d();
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
            interval = group.getAds().get(0).getDuration() * 1000;
        }
        banner.c(1);
        banner.a(new GlideImageLoader());
        banner.a(images);
        banner.a(com.youth.banner.c_2.a);
        banner.a(true);
        banner.a(interval);
        banner.b(6);
        banner.a();
        banner.a(this);
    }

    @Override
    public void c(int position) {
        if(SystemUtils.isDoubleClick())
            return;
        listener.onAdClick(ads.get(position));
        Intent intent = AdvertJumpUtil.buildAdIntent(a.getContext(),ads.get(position));
        if(intent!=null) {
            a.getContext().startActivity(intent);
        }
    }

    class GlideImageLoader extends com.youth.banner.b.a_2 {

        @Override
        public void a(Context context, Object path, ImageView imageView) {
            ((i) c_2.b(FlipBannerHolder.this.a.getContext()).a(path.toString()).a(R.drawable.default_image_banner)).a(imageView);
        }
    }
}
