/*
 * Carries one ad event: id, type, show rule, whether it was shown or clicked, and its redirect
 * target.
 */
package com.arcsoft.privarex.fulllink.model;

public class CLAdsMessage extends CLGPBaseMessage {
    /**
     * Starts at -1, as showRule does, so a value never set reads as -1 rather than 0.
     */
    private int adId = -1;
    private String adType;
    private int showRule = -1;
    /**
     * This flag and click both start false until set.
     */
    private boolean show;
    private boolean click;
    private String redirectUrl;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getShowRule() {
        return showRule;
    }

    public void setShowRule(int showRule) {
        this.showRule = showRule;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
