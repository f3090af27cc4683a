/*
 * Describes one update offer for a device: source id, numeric service type, target version, the
 * versions currently installed, a checksum, a download URL, an UpdateType verdict and a
 * description. It and its nested CurrentServiceVersion are Serializable, so a list of these can
 * travel in serialized form. The ServiceType enum carries int values 1 to 3, but the serviceType
 * field is a plain int that is never converted through it here.
 */
package com.v2.clhttpclient.api.model;

import java.io.Serializable;
import java.util.List;

public class DeviceUpdateInfo implements Serializable {
    private String srcId;
    /**
     * A plain int, so any value is accepted, including ones that no ServiceType constant carries.
     */
    private int serviceType;
    private String newServiceVersion;
    /**
     * Null until set; each entry pairs a service type int with the version currently installed for
     * it.
     */
    private List<CurrentServiceVersion> currentServiceVersionList;
    private String checksum;
    private String updateUrl;
    /**
     * Null until set; no UpdateType constant is assigned by default, so callers must handle null
     * alongside Unknown.
     */
    private UpdateType updateType;
    private String deviceDesc;

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getNewServiceVersion() {
        return newServiceVersion;
    }

    public void setNewServiceVersion(String newServiceVersion) {
        this.newServiceVersion = newServiceVersion;
    }

    public List<CurrentServiceVersion> getCurrentServiceVersionList() {
        return currentServiceVersionList;
    }

    public void setCurrentServiceVersionList(List<CurrentServiceVersion> currentServiceVersionList) {
        this.currentServiceVersionList = currentServiceVersionList;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    @Override
    public String toString() {
        // Prints the installed-version list through the list's own toString, which shows each
        // CurrentServiceVersion with Object's default text.
        return "DeviceUpdateInfo{" +
                "srcId='" + srcId + '\'' +
                ", serviceType=" + serviceType +
                ", newServiceVersion='" + newServiceVersion + '\'' +
                ", currentServiceVersionList=" + currentServiceVersionList +
                ", checksum='" + checksum + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                ", updateType=" + updateType +
                ", deviceDesc='" + deviceDesc + '\'' +
                '}';
    }

    /**
     * Each constant stores its int in the public value field, and that differs from ordinal():
     * App.ordinal() is 1 while App.value is 2.
     */
    public enum ServiceType {
        Firmware(1), App(2), Andlink(3)
        ;

        public int value;

        private ServiceType(int type) {
            value = type;
        }
    }

    /**
     * Static nested class, so it needs no outer DeviceUpdateInfo; both public fields are set by
     * the constructor and remain writable afterwards.
     */
    public static class CurrentServiceVersion implements Serializable{
        public int serviceType;
        public String serviceVersion;

        public CurrentServiceVersion(int serviceType, String serviceVersion) {
            this.serviceType = serviceType;
            this.serviceVersion = serviceVersion;
        }
    }

    /**
     * Carries no int values, unlike ServiceType; ordinals run NotAvailable 0, Available 1,
     * ForceUpdate 2, Unknown 3.
     */
    public enum UpdateType {
        NotAvailable, Available, ForceUpdate, Unknown
    }
}
