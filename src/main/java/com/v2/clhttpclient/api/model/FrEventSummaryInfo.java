/*
 * Groups a long query time, a region string and a list of FrEventDay entries. setFrEveryDay stores
 * the given list reference as is, so later changes to that list show through getFrEveryDay.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class FrEventSummaryInfo {
    long queryTime;
    String region;
    List<FrEventDay> frEveryDay;

    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime() {
        this.queryTime = queryTime;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion() {
        this.region = region;
    }

    public List<FrEventDay> getFrEveryDay() {
        return frEveryDay;
    }

    public void setFrEveryDay(List<FrEventDay> frEveryDay) {
        this.frEveryDay = frEveryDay;
    }
}
