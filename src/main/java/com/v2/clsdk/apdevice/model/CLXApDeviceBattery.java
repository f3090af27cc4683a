/*
 * Mutable holder for a decrypted battery push from an AP device. It carries the reply metadata
 * (response, sessionid, time) and the battery status and percentage, each with a plain getter and
 * setter.
 */
package com.v2.clsdk.apdevice.model;

public class CLXApDeviceBattery {

    /**
     * ApDeviceManager forwards a battery packet to its caller only when this equals 9.
     */
    private int response;
    private String sessionid;
    private String time;

    /*电池状态*/
    private int BatteryStatus;
    /*电量百分比*/
    private int Percent;

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getBatteryStatus() {
        return BatteryStatus;
    }

    /**
     * The parameter is lowercase batteryStatus, so the bare BatteryStatus refers to the field.
     * Renaming the parameter to match would make this a self-assignment.
     */
    public void setBatteryStatus(int batteryStatus) {
        BatteryStatus = batteryStatus;
    }

    public int getPercent() {
        return Percent;
    }

    public void setPercent(int percent) {
        Percent = percent;
    }

    @Override
    public String toString() {
        return  "CLXApDeviceBattery{" +
                ", response=" + response +
                ", sessionid='" + sessionid + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
