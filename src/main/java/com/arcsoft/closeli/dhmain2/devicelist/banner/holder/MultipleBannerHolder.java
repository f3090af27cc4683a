/*
 * Lays out every ad of a group that has an image as its own tappable row in a vertical container.
 * Each bind clears the container and inflates fresh rows, so rows from a recycled group never
 * remain. A tap notifies the click listener with that row's ad and then opens the screen built for
 * it, if any.
 */
package com.arcsoft.closeli.dhmain2.devicelist.banner.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arcsoft.privarex.adapter.ThrottledClickListener;
import com.arcsoft.closeli.dhmain2.devicelist.banner.adapter.BannerAdapter;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import tosee.tocoding.com.en.R;

public class MultipleBannerHolder extends BaseBannerHolder {

    private LinearLayout container;
    private LayoutInflater inflater;
    public MultipleBannerHolder(View view, BannerAdapter.OnAdClickListener listener) {
        super(view,listener);
        inflater = LayoutInflater.from(view.getContext());
        container = (LinearLayout) view.findViewById(R.id.multiple_bottom_banner_list);
    }

    @Override
    public void bindData(int position, final BannerGroup group) {
        super.bindData(position,group);
        container.removeAllViews();
        for(final GetBootStrapAdvertResult.AdsBean adsBean:group.getAds()){
            if(TextUtils.isEmpty(adsBean.getImageUrl()))
                continue;
            // Inflated with no parent, so the image view's layout params come from its FrameLayout
            // parent inside the item layout, which the cast below relies on.
            View view = inflater.inflate(R.layout.bottom_sheet_multiple_banner_item, null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.banner);
            // width follows the screen width less 30dp, height keeps the 340:140 ratio
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // Integer math truncates: a 1080 px screen with 30 dp equal to 90 px gives (1080 - 90)
            // * 310 / 345 = 889 px wide and 889 * 140 / 340 = 366 px high.
            layoutParams.width = (SystemUtils.getScreenWidth(itemView.getContext())-SystemUtils.dpToPx(itemView.getContext(),30.0F))*310/345;
            layoutParams.height = (layoutParams.width)*140/340;
            imageView.setLayoutParams(layoutParams);
            ((RequestBuilder) Glide.with(view.getContext()).load(adsBean.getImageUrl()).apply(RequestOptions.placeholderOf(R.drawable.default_image_banner))).into(imageView);
            // Each row's listener captures its own ad through the final loop variable.
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    MultipleBannerHolder.this.listener.onAdClick(adsBean);
                    Intent intent = AdvertJumpUtil.buildAdIntent(MultipleBannerHolder.this.itemView.getContext(),adsBean);
                    if(intent!=null){
                        MultipleBannerHolder.this.itemView.getContext().startActivity(intent);
                    }
                }
            });
            container.addView(view);
        }

    }
}
