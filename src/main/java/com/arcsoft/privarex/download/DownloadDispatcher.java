/*
 * Each method posts one Runnable to the handler, so callbacks run in call order on its looper and
 * never on the calling worker thread. The method names differ from what they trigger: loadAll
 * reports idle, startTask reports a progress tick, and removeTask reports a change of the task.
 */
package com.arcsoft.privarex.download;

import android.os.Handler;

/**
 * Moves queue and task events from the worker threads to the handler's looper and hands them to
 * the manager, which fans them out to its callbacks.
 */
class DownloadDispatcher {
    private final DownloadManager2 manager;
    private final Handler handler;

    DownloadDispatcher(DownloadManager2 manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    /**
     * After the stored tasks changed; the manager may then let the service stop.
     */
    void loadAll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.notifyIdle();
            }
        });
    }

    /**
     * After tasks entered or left the queue.
     */
    void refreshAll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.notifyTasksChanged();
            }
        });
    }

    /**
     * A progress tick of a running task.
     */
    void startTask(final DownloadTask task) {
        // The task object itself is posted, so the callback reads its fields as they are when the
        // post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.notifyTaskAdded(task);
            }
        });
    }

    /**
     * A step or status change of a task.
     */
    void removeTask(final DownloadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.notifyTaskChanged(task);
            }
        });
    }
}
