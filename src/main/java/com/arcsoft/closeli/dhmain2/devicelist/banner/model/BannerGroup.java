/*
 * Wraps a list of ads as one banner group, taking its show model and sort order from the first ad;
 * an empty list keeps show model 2 and order 0.
 */
package com.arcsoft.closeli.dhmain2.devicelist.banner.model;

import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import java.util.ArrayList;
import java.util.List;

public class BannerGroup implements Comparable{
    private int showModel = 2;
    private int groupOrder = 0;
    private ArrayList<GetBootStrapAdvertResult.AdsBean> ads = new ArrayList<>();
    @Override
    public int compareTo(Object o) {
        return compareGroupOrder((BannerGroup) o);
    }

    public BannerGroup(List<GetBootStrapAdvertResult.AdsBean> ads) {
        this.ads.addAll(ads);
        if(this.ads.size()>0) {
            this.showModel = ads.get(0).getShowModel();
            this.groupOrder = ads.get(0).getGroupOrder();
        }
    }

    public int getShowModel2(){
        return showModel;
    }

    public ArrayList<GetBootStrapAdvertResult.AdsBean> getAds() {
        return ads;
    }

    public int compareGroupOrder(BannerGroup r){
        // Orders groups by ascending groupOrder: orders 1 and 3 give -2, so the first sorts
        // earlier.
        return groupOrder - r.groupOrder;
    }
}
