/*
 * Timeline event model filled by Gson from the reply. Every field except c_key and name has a
 * setter, so callers can also build or adjust events, and downloadServer is filled in afterwards.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One timeline event. Like SectionInfo, the id, type and times accept both camelCase and
 * snake_case keys. downloadServer is not sent by the server: the caller stores the CDS URL the
 * event came from.
 */
public class EventInfo {

    /**
     * value is the key Gson writes and reads first; alternate also lets it read event_id. If a
     * reply carries both keys, the one met last wins.
     */
    @SerializedName(value = "eventId", alternate = {"event_id"})
    String eventId;
    @SerializedName(value = "eventType", alternate = {"event_type"})
    int eventType;
    @SerializedName(value = "startTime", alternate = {"start_time"})
    long startTime;
    @SerializedName(value = "endTime", alternate = {"end_time"})
    long endTime;
    /**
     * No setter: c_key and name come only from the reply.
     */
    String c_key;
    String name;
    String tag;
    String status;
    @SerializedName(value = "personIds", alternate = {"person_ids"})
    String personIds;
    /**
     * Has no annotation, so it is read only from a key named downloadServer; otherwise it stays
     * null until set.
     */
    String downloadServer;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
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

    public String getC_key() {
        return c_key;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPersonIds() {
        return personIds;
    }

    public void setPersonIds(String personIds) {
        this.personIds = personIds;
    }

    public String getDownloadServer() {
        return downloadServer;
    }

    public void setDownloadServer(String downloadServer) {
        this.downloadServer = downloadServer;
    }
}
