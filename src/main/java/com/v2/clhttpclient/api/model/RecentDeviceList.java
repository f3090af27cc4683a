/*
 * Pairs one device id with its event list. Both are null when their keys are missing, and the list
 * keeps the order in which it was received.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * The recent events of one device, newest first.
 */
public class RecentDeviceList {

    String deviceId;
    List<CameraEventInfo> events;

    public String getDeviceId() {
        return deviceId;
    }

    public List<CameraEventInfo> getEvents() {
        return events;
    }
}
