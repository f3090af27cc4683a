/*
 * Status-change callback with a no-op default, for subclasses to override.
 */
package com.arcsoft.privarex.download;

public class DownloadObserver {
    public void onStatusChanged(DownloadTask task, int oldStatus, int status) {
    }
}
