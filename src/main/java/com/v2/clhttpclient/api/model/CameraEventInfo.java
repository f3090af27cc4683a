/*
 * Read-only holder whose one field keeps the time as text, not as a number.
 */
package com.v2.clhttpclient.api.model;

/**
 * One recent event of a camera; startTime is kept as the text shown as the device's label.
 */
public class CameraEventInfo {

    String startTime;

    public String getStartTime() {
        return startTime;
    }
}
