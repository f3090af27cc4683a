/*
 * Result holder for a device's clip storage: a code, an error and a description, plus the device
 * id and the used and maximum storage times as longs. The object can be built empty and filled
 * through setters, or in one step through the full constructor.
 */
package com.v2.clhttpclient.api.model;

public class ClipStorageResult {

    private int code;
    private String error;
    private String description;
    private String deviceId;
    /**
     * Stored as independent longs; nothing here checks that used stays at or below max, or that
     * either is non-negative.
     */
    private long usedStorageTime;
    private long maxStorageTime;

    /**
     * Leaves code and both times at 0 and the strings at null, unlike result classes that start
     * their fail flag at -1, so here a code of 0 is also the unfilled state.
     */
    public ClipStorageResult(){

    }

    /**
     * Arguments are copied in the order code, error, description, deviceId, used, max. The two
     * adjacent longs can be swapped without a compile error, for example passing max before used.
     */
    public ClipStorageResult(int code, String error, String description, String deviceId, long usedStorageTime, long maxStorageTime) {
        this.code = code;
        this.error = error;
        this.description = description;
        this.deviceId = deviceId;
        this.usedStorageTime = usedStorageTime;
        this.maxStorageTime = maxStorageTime;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getUsedStorageTime() {
        return usedStorageTime;
    }

    public void setUsedStorageTime(long usedStorageTime) {
        this.usedStorageTime = usedStorageTime;
    }

    public long getMaxStorageTime() {
        return maxStorageTime;
    }

    public void setMaxStorageTime(long maxStorageTime) {
        this.maxStorageTime = maxStorageTime;
    }

    @Override
    public String toString() {
        // Prints every field, with the string values in single quotes.
        return "ClipStorageResult{" +
                "code=" + code +
                ", error='" + error + '\'' +
                ", description='" + description + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", usedStorageTime=" + usedStorageTime +
                ", maxStorageTime=" + maxStorageTime +
                '}';
    }
}
