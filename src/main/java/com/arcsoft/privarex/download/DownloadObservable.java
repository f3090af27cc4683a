/*
 * Delivers a task's status change to each registered observer while holding the observer list's
 * lock.
 */
package com.arcsoft.privarex.download;

import android.database.Observable;

public class DownloadObservable extends Observable<DownloadObserver> {
    public void dispatchStatusChanged(DownloadTask task, int oldStatus, int status) {
        synchronized (mObservers) {
            for (DownloadObserver observer : mObservers) {
                observer.onStatusChanged(task, oldStatus, status);
            }
        }
    }
}
