/*
 * Describes the device an event message refers to. Only deviceId has a getter; the service status,
 * the device type as logged and the share flag are set for the message JSON alone.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * The device an event message is about; serialized inside the message JSON as "device".
 */
public class CLGPDevice {
    private String deviceId;
    private int serviceStatus;
    /**日志中的设备类型*/
    private int type;
    private boolean isShare;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }
}
