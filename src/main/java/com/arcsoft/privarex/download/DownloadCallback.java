package com.arcsoft.privarex.download;

/**
 * Told by DownloadManager2 about the queue; calls arrive on the main looper through the
 * dispatcher.
 */
public interface DownloadCallback {
    /**
     * The stored tasks were reloaded, e.g. after a cancel, a resume or a finished task.
     */
    void onTasksReloaded();

    /**
     * Progress of a running download or conversion.
     */
    void onTaskAdded(DownloadTask task);

    /**
     * The task moved to another step or status; step 9 means its file is complete.
     */
    void onTaskFinished(DownloadTask task);

    /**
     * The set of queued tasks changed.
     */
    void onDownloadedRefreshed();
}
