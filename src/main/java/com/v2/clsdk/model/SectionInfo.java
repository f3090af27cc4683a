/*
 * Base for timeline sections that stores the download server and channel id it is given. It leaves
 * id, start, end and key to subclasses.
 */
package com.v2.clsdk.model;

/**
 * A recorded section on the timeline, from the cloud (TimelineSectionInfo) or the SD card
 * (TimelineSection).
 */
public abstract class SectionInfo {
    /**
     * The server the section's thumbnails and video are fetched from.
     */
    protected String downloadServer;
    /**
     * Stored for subclasses; this class has no getter for it.
     */
    protected long channelid;

    public SectionInfo(String downloadServer, long channelid) {
        this.downloadServer = downloadServer;
        this.channelid = channelid;
    }

    public String getServer() {
        return downloadServer;
    }

    public abstract String getSectionId();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract String getC_Key();
}
