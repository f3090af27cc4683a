/*
 * An immutable snapshot of a firmware download (bytes done, bytes total and the channel), built
 * only through the create factory because the constructor is private.
 */
package com.camera.app.model;

/**
 * Firmware download progress a camera reports while updating, dispatched with
 * CameraEventType.DownloadProgress.
 */
public class DownloadProgress {
    private final String srcId;
    private final long downloadedSize;
    private final long totalSize;
    /**
     * Stored as an int, unlike CameraOnlineInfo, which carries the channel as text; per create's
     * note, only values above 0 mark a child device.
     */
    private final int channelNo;

    private DownloadProgress(String srcId, long downloadedSize, long totalSize, int channelNo) {
        this.srcId = srcId;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.channelNo = channelNo;
    }

    /**
     * @param channelNo above 0 for a child device under srcId
     */
    public static DownloadProgress create(String srcId, long downloadedSize, long totalSize, int channelNo) {
        return new DownloadProgress(srcId, downloadedSize, totalSize, channelNo);
    }

    public String getSrcId() {
        return srcId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getChannelNo() {
        return channelNo;
    }
}
