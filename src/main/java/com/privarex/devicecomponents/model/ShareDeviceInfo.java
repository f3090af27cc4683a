/*
 * Plain result record for sharing a device: error code, device identity, share link and ID,
 * contact, time zone, status and thumbnails.
 */
package com.privarex.devicecomponents.model;

public class ShareDeviceInfo {

    /**
     * Starts at 0, so a record that was never filled in carries the same code as one explicitly
     * set to 0.
     */
    public int errorCode = 0;
    public String deviceId = null;
    public String deviceName = null;
    public String shareURL = null;
    public String shareId = null;
    public String mobile = null;
    public String timeZone = null;
    public String deviceStatus = null;
    public String onlineStatus = null;
    /**
     * The thumbnail count is separate from thumbnailUrlList, which is a single String; nothing
     * here keeps the two consistent.
     */
    public int thumbnailUrlNum = 0;
    public String thumbnailUrlList = null;
}
