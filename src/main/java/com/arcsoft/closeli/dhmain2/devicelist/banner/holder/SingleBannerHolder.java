package com.arcsoft.closeli.dhmain2.devicelist.banner.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.privarex.adapter.ThrottledClickListener;
import com.arcsoft.closeli.dhmain2.devicelist.banner.adapter.BannerAdapter;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.bumptech.glide.c_2;
import com.bumptech.glide.i;

import tosee.tocoding.com.en.R;

public class SingleBannerHolder extends BaseBannerHolder {
    public SingleBannerHolder(View view, BannerAdapter.OnAdClickListener listener) {
        super(view,listener);
    }
    @Override
    public void bindData(int position, final BannerGroup group) {
        super.bindData(position, group);
        ImageView imageView = (ImageView) a.findViewById(R.id.banner);
        imageView.setImageResource(R.drawable.default_image_banner);
        if(group.getAds().size()>0) {
            if(!TextUtils.isEmpty(group.getAds().get(0).getImageUrl())){
                ((i) c_2.b(a.getContext()).a(group.getAds().get(0).getImageUrl()).a(R.drawable.default_image_banner)).a(imageView);
            }
        }
        imageView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                SingleBannerHolder.this.listener.onAdClick(group.getAds().get(0));
                Intent intent = AdvertJumpUtil.buildAdIntent(SingleBannerHolder.this.a.getContext(),group.getAds().get(0));
                if(intent!=null){
                    SingleBannerHolder.this.a.getContext().startActivity(intent);
                }
            }
        });
    }
}
