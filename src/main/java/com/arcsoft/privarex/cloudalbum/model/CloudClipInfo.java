/*
 * Read-only view of one cloud album entry (ids, names, urls, time, size, device and region, plus
 * the capability flags) that album screens can work against without knowing the concrete clip
 * class.
 */
package com.arcsoft.privarex.cloudalbum.model;

import java.util.TimeZone;

public interface CloudClipInfo {
    String getCoverUrl();

    String getSubtitle();

    String getThumbnailUrl();

    String getFileId();

    String getFileName();

    boolean isEncrypted();

    boolean isChecked();

    String getOwnerId();

    String getDeviceName();

    long getFileTime();

    long getFileSize();

    String getDeviceId();

    String getRegion2();

    String getDownloadUrl();

    boolean isFishEyeCamera();

    TimeZone getTimeZone();

    boolean isPlayable();

    boolean isDownloadable();

    int getDuration();
}
