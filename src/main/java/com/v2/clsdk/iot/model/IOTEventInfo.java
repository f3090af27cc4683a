/*
 * Holds one event record as mutable fields with plain getters and setters; nothing is validated,
 * and unset fields stay null or zero. The two time fields are longs, but their setters take an
 * int, so any value stored through them must fit in the int range.
 */
package com.v2.clsdk.iot.model;

public class IOTEventInfo {

    private String eventId;
    private int defence;
    private String deviceId;
    private String deviceTypeCode;
    private long startTime;
    private long endTime;
    private String deviceActionCode;
    private String eventValue;
    private String msg;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceTypeCode() {
        return deviceTypeCode;
    }

    public void setDeviceTypeCode(String deviceTypeCode) {
        this.deviceTypeCode = deviceTypeCode;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The int argument widens to long without loss, so 1700000000 is stored unchanged, but nothing
     * above 2147483647 can be passed in here.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Same int-to-long widening as setStartTime; the getter still returns a long.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDeviceActionCode() {
        return deviceActionCode;
    }

    public void setDeviceActionCode(String deviceActionCode) {
        this.deviceActionCode = deviceActionCode;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
