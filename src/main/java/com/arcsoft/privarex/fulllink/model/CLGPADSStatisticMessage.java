/*
 * Adds an ad status string and a bundle id to the common event fields; both stay null until set.
 */
package com.arcsoft.privarex.fulllink.model;

public class CLGPADSStatisticMessage extends CLGPBaseMessage{

    private String adStatus;

    private String bundleId;

    public String getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
