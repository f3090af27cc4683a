/*
 * Holds a device id, query time, region and a list of EventsEachDay entries. The list field is
 * named eventEveryDay, but its accessors are getEventsEachDay and setEventsEachDay. Code working
 * from accessor names therefore sees the property as eventsEachDay.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class EventSummaryInfo {
    String deviceId;
    String queryTime;
    String region;
    List<EventsEachDay> eventEveryDay;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }


    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public List<EventsEachDay> getEventsEachDay() {
        return eventEveryDay;
    }

    public void setEventsEachDay(List<EventsEachDay> eventEveryDay) {
        this.eventEveryDay = eventEveryDay;
    }
}
