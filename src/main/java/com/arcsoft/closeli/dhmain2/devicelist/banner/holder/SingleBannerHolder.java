/*
 * Shows the first ad of a group as one image and, on tap, reports that ad to the click listener
 * and opens the screen built for it when one exists.
 */
package com.arcsoft.closeli.dhmain2.devicelist.banner.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.privarex.adapter.ThrottledClickListener;
import com.arcsoft.closeli.dhmain2.devicelist.banner.adapter.BannerAdapter;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import tosee.tocoding.com.en.R;

public class SingleBannerHolder extends BaseBannerHolder {
    public SingleBannerHolder(View view, BannerAdapter.OnAdClickListener listener) {
        super(view,listener);
    }
    @Override
    public void bindData(int position, final BannerGroup group) {
        super.bindData(position, group);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.banner);
        // Resets the image first because the holder is reused; without it a group with no ad or no
        // URL would keep the previous group's picture.
        imageView.setImageResource(R.drawable.default_image_banner);
        if(group.getAds().size()>0) {
            if(!TextUtils.isEmpty(group.getAds().get(0).getImageUrl())){
                ((RequestBuilder) Glide.with(itemView.getContext()).load(group.getAds().get(0).getImageUrl()).apply(RequestOptions.placeholderOf(R.drawable.default_image_banner))).into(imageView);
            }
        }
        // A new listener replaces the one from the prior bind; it checks for ads again at tap time
        // because getAds returns the group's live list.
        imageView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if(group.getAds().isEmpty()){
                    return;
                }
                SingleBannerHolder.this.listener.onAdClick(group.getAds().get(0));
                Intent intent = AdvertJumpUtil.buildAdIntent(SingleBannerHolder.this.itemView.getContext(),group.getAds().get(0));
                if(intent!=null){
                    SingleBannerHolder.this.itemView.getContext().startActivity(intent);
                }
            }
        });
    }
}
