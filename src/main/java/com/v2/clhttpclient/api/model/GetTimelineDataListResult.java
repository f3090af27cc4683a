/*
 * Extends CloudRequestResult with paging fields and the two lists. Every field has a setter, so a
 * page can be filled in code as well as parsed. The two list fields accept either spelling of
 * their key.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of timeline data, sections or events, in the common form the callers page through.
 * downloadServer is the CDS URL the page came from.
 */
public class GetTimelineDataListResult extends CloudRequestResult {

    /**
     * Set through setDeviceId only; this class offers no getter for it.
     */
    String deviceId;
    String downloadServer;
    /**
     * Both times are 0 when their keys are absent.
     */
    long startTime;
    long endTime;
    int pageSize;
    /**
     * False is also the default for a missing key, so a reply without it reads as having no more
     * pages.
     */
    boolean hasMore;
    /**
     * Gson fills this from "sections" or "section_list" and writes it back as "sections". If a
     * reply carried both keys, the one read later would replace the earlier.
     */
    @SerializedName(value = "sections", alternate = {"section_list"})
    List<SectionInfo> sections;
    /**
     * Same rule as sections: "events" or "event_list" both land here.
     */
    @SerializedName(value = "events", alternate = {"event_list"})
    List<EventInfo> events;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDownloadServer() {
        return downloadServer;
    }

    public void setDownloadServer(String downloadServer) {
        this.downloadServer = downloadServer;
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

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<SectionInfo> getSections() {
        return sections;
    }

    public void setSections(List<SectionInfo> sections) {
        this.sections = sections;
    }

    public List<EventInfo> getEvents() {
        return events;
    }

    public void setEvents(List<EventInfo> events) {
        this.events = events;
    }
}
