/*
 * Shares the ad-click listener among banner holders; the adapter passes its listener at creation,
 * and each subclass calls it when an ad is tapped.
 */
package com.arcsoft.closeli.dhmain2.devicelist.banner.holder;

import android.view.View;

import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.closeli.dhmain2.devicelist.banner.adapter.BannerAdapter;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;

public class BaseBannerHolder extends RecyclerItemHolder<BannerGroup> {

    public BannerAdapter.OnAdClickListener listener;
    public BaseBannerHolder(View view,BannerAdapter.OnAdClickListener listener) {
        super(view);
        this.listener = listener;
    }
}
