/*
 * An immutable value object for a camera coming online or going offline: the device id, the relay
 * host and port it can be reached through, the message timestamp and the channel, all fixed at
 * construction and read through getters.
 */
package com.camera.app.model;

/**
 * The data of a camera online/offline push message, passed to CameraEventListener.onCameraOnline
 * and onCameraOffline.
 */
public class CameraOnlineInfo {
    private final String deviceId;
    private final String relayHost;
    /**
     * The port is a number, while the timestamp and channel stay as the text they arrived as.
     */
    private final int relayPort;
    private final String timestamp;
    private final String channelNo;

    public CameraOnlineInfo(String deviceId, String relayHost, int relayPort, String timestamp, String channelNo) {
        this.deviceId = deviceId;
        this.relayHost = relayHost;
        this.relayPort = relayPort;
        this.timestamp = timestamp;
        this.channelNo = channelNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRelayHost() {
        return relayHost;
    }

    public int getRelayPort() {
        return relayPort;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The channel of a child device under deviceId; empty for the device itself.
     */
    public String getChannelNo() {
        return channelNo;
    }
}
