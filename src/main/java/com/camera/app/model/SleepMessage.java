/*
 * An immutable value object for one doorbell push message, holding the device id, its relay host
 * and port and the raw timestamp text, all set at construction.
 */
package com.camera.app.model;

/**
 * A doorbell push message (active, PIR, wakeup, sleep on/off): the device and the relay it can be
 * reached through.
 */
public class SleepMessage {
    private final String deviceId;
    private final String relayHost;
    private final int relayPort;
    /**
     * Kept as text rather than parsed, so a caller must convert it and handle an empty value
     * itself.
     */
    private final String timestamp;

    public SleepMessage(String deviceId, String relayHost, int relayPort, String timestamp) {
        this.deviceId = deviceId;
        this.relayHost = relayHost;
        this.relayPort = relayPort;
        this.timestamp = timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRelayHost() {
        return relayHost;
    }

    /**
     * 0 when the message named no port.
     */
    public int getRelayPort() {
        return relayPort;
    }

    /**
     * The message time in milliseconds as sent, may be empty.
     */
    public String getTimestamp() {
        return timestamp;
    }
}
