/*
 * Plain data holder for one splash ad, built from a bootstrap advert page and read by
 * SplashAdView. Duration drives the countdown and load timeout; the image comes from
 * localImagePath or imageUrl; value is the landing URL opened on tap; putType selects how that
 * page loads; and skippable decides whether the skip button works.
 */
package com.arcsoft.privarex.splash;

import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

public class SplashAdInfo {
    private int id;
    private String name;
    private boolean skippable;
    private String value;
    /**
     * Seconds. When above zero, SplashAdView uses it as both the countdown and the image-load
     * timeout.
     */
    private int duration;
    private long startTime;
    private long endTime;
    private String imageUrl;
    /**
     * Path of a cached copy of the image; SplashAdView loads from it instead of imageUrl when the
     * file exists.
     */
    private String localImagePath;
    /**
     * String form of the page's put type; "1" makes the landing page load with GET.
     */
    private String putType;

    /**
     * Copies the page's fields into a new object. localImagePath is not set here and stays null
     * until setLocalImagePath is called.
     */
    public static SplashAdInfo fromBootstrapPage(GetBootStrapAdvertResult.BootstrapPage bootstrapPage) {
        SplashAdInfo adInfo = new SplashAdInfo();
        adInfo.setId(Integer.valueOf(bootstrapPage.getId()));
        adInfo.setName(bootstrapPage.getName());
        // Skippable unless the page's value equals the string "0"; any other value gives true.
        adInfo.setSkippable(!"0".equals(bootstrapPage.getSkippable()));
        adInfo.setValue(bootstrapPage.getValue());
        adInfo.setPutType(String.valueOf(bootstrapPage.getPutType()));
        adInfo.setDuration(bootstrapPage.getDuration());
        adInfo.setStartTime(bootstrapPage.getStartTime());
        adInfo.setEndTime(bootstrapPage.getEndTime());
        adInfo.setImageUrl(bootstrapPage.getImageUrl());
        return adInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getPutType() {
        return putType;
    }

    public void setPutType(String putType) {
        this.putType = putType;
    }

}
