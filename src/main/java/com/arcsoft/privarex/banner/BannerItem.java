/*
 * Holds one banner slide for the pager library: the ad record, its image URL, a source flag and a
 * display duration, exposed through the pager interface's getters.
 */
package com.arcsoft.privarex.banner;

import android.view.View;

import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

public class BannerItem implements com.arcsoft.flybanner.pager.BannerItem {
    public int source;
    public String imageUrl;
    public GetBootStrapAdvertResult.AdsBean ads;
    public int duration;
    public View view;

    @Override
    public int getPosition() {
        // The position getter returns the duration field, not an index.
        return duration;
    }


    @Override
    public int getType() {
        return source;
    }

    @Override
    public String getTitle() {
        return imageUrl;
    }

    @Override
    public View getView() {
        return view;
    }

}
