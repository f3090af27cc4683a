/*
 * Describes one time section, with an id, a region, numeric start and end times, their string
 * forms and a c_key value. Gson fills the id and the two times from either camelCase or snake_case
 * keys.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.annotations.SerializedName;

public class SectionInfo {

    String region;

    String startTimeStr;
    String endTimeStr;

    /**
     * Gson writes JSON using the value name and also accepts the alternate when reading. Either
     * sectionId or section_id fills this field, and the two time fields below follow the same
     * rule.
     */
    @SerializedName(value = "sectionId", alternate = {"section_id"})
    long sectionId;
    @SerializedName(value = "startTime", alternate = {"start_time"})
    long startTime;
    String c_key;
    @SerializedName(value = "endTime", alternate = {"end_time"})
    long endTime;

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getC_key() {
        return c_key;
    }

    public void setC_key(String c_key) {
        this.c_key = c_key;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Leaves out region and c_key, and wraps the two time strings in single quotes.
     */
    @Override
    public String toString() {
        return "SectionInfo{" +
                "sectionId=" + sectionId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", startTimeStr='" + startTimeStr + '\'' +
                ", endTimeStr='" + endTimeStr + '\'' +
                '}';
    }
}
