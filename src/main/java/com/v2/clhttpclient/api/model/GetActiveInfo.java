/*
 * Read-only holder of the activity page URL, nested in GetActiveResultInfo.
 */
package com.v2.clhttpclient.api.model;

/**
 * One operate activity: activityUrl is the page the app opens for it.
 */
public class GetActiveInfo {

    String activityUrl;

    public String getActivityUrl() {
        return activityUrl;
    }
}
