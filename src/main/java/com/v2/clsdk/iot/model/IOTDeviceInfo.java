/*
 * Holds one device's record as plain mutable fields, each read and written through a matching
 * getter and setter with no checks or conversions. Values are stored exactly as given, so null
 * strings stay null and numeric fields keep Java's default of zero until set.
 */
package com.v2.clsdk.iot.model;

public class IOTDeviceInfo {
    private String comment;
    private int defence;
    private String deviceTypeCode;
    /**
     * Shares its name and type with the gateway record's field of the same name; nothing in these
     * classes compares or links the two.
     */
    private String gwMac;
    private String modelId;
    private int onlineStatus;
    /**
     * Held as a long here, while the event record keeps its deviceId as a String.
     */
    private long deviceId;
    private String sdMac;
    private String sdName;
    private int sdStatus;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public String getDeviceTypeCode() {
        return deviceTypeCode;
    }

    public void setDeviceTypeCode(String deviceTypeCode) {
        this.deviceTypeCode = deviceTypeCode;
    }

    public String getGwMac() {
        return gwMac;
    }

    public void setGwMac(String gwMac) {
        this.gwMac = gwMac;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getSdMac() {
        return sdMac;
    }

    public void setSdMac(String sdMac) {
        this.sdMac = sdMac;
    }

    public String getSdName() {
        return sdName;
    }

    public void setSdName(String sdName) {
        this.sdName = sdName;
    }

    public int getSdStatus() {
        return sdStatus;
    }

    public void setSdStatus(int sdStatus) {
        this.sdStatus = sdStatus;
    }
}
