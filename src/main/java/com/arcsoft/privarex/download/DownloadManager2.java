/*
 * Gives the rest of the app one entry point to the download queue. The constructor creates the
 * dispatcher, bound to a main-looper Handler, and then the queue, which starts loading stored
 * tasks at once. Cancel and resume write straight to the provider's rows and then call the
 * dispatcher's loadAll. The package-private notify methods forward events to every registered
 * DownloadCallback. notifyIdle also asks the service to stop after a delay once the queue holds no
 * work.
 */
package com.arcsoft.privarex.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {
    private final DownloadService service;
    private DownloadDispatcher notifier;
    private DownloadQueue queue;
    private ArrayList<DownloadCallback> listeners = new ArrayList<DownloadCallback>();

    public DownloadManager2(DownloadService service) {
        this.service = service;
        // The dispatcher must exist before the queue, because the queue constructor receives it
        // and begins loading tasks right away.
        notifier = new DownloadDispatcher(this, new Handler(Looper.getMainLooper()));
        queue = new DownloadQueue(this, this.service, notifier);
    }


    /**
     * The same instance is returned. Until the queue's initial load finishes, the task only waits
     * in the queue's pending set.
     */
    public DownloadTask addTask(DownloadTask task) {
        task.bind(this, notifier);
        queue.addTask(task);
        return task;
    }

    public boolean hasUrl(String url) {
        return queue.hasUrl(url) ? true : false;
    }

    /**
     * Only the stored row is changed, to status 7; the in-memory task object is not touched. Rows
     * with status 7 are excluded when the queue reloads.
     */
    public void cancelTask(long dbId) {
        String[] args = {"" + dbId};
        ContentValues values = new ContentValues();
        values.put("d_status", 7);
        service.getContentResolver().update(DownloadDataProvider.DOWNS_URI, values, "_id=?", args);
        notifier.loadAll();

    }

    /**
     * A null or empty array throws. The ids are longs, so they are concatenated straight into the
     * clause: {3,5,8} gives "_id in (3,5,8)".
     */
    public void cancelTasks(long[] ids) {
        if (ids == null || ids.length <= 0) {
            throw new IllegalArgumentException("no IDS");
        }
        StringBuilder where = new StringBuilder("_id in (");
        where.append("" + ids[0]);
        for (int i = 1; i < ids.length; i++) {
            where.append("," + ids[i]);
        }
        where.append(")");
        ContentValues values = new ContentValues();
        values.put("d_status", 7);
        service.getContentResolver().update(DownloadDataProvider.DOWNS_URI, values, where.toString(), null);
        notifier.loadAll();
    }

    /**
     * Throws IllegalStateException when no row matches. Otherwise it rebuilds the task from the
     * row with step 1 and status 1, hands it to the queue (which can start it at once) and then
     * writes step and status back to the row.
     */
    public void resumeTask(long dbId) {
        String[] columns = new String[]{
                "_id",
                "d_token",
                "d_type",
                "d_name",
                "d_downurl",
                "d_serverid",
                "d_servername",
                "d_savepath",
                "d_donetime",
                "d_convertsize",
                "d_thumbpath"};
        String where = "_id=?";
        String[] selectionArgs = {"" + dbId};
        Cursor cursor = service.getContentResolver().query(DownloadDataProvider.DOWNS_URI,
                columns, where, selectionArgs, null);
        if (cursor == null || !cursor.moveToFirst()) {
            throw new IllegalStateException("failed db Id" + dbId);
        }
        try {
            DownloadTask task = new DownloadTask(
                    cursor.getInt(2),//type
                    cursor.getString(3),//name
                    cursor.getString(4),//url
                    cursor.getString(6));

            task.serverId = cursor.getString(5);
            task.token = cursor.getString(1);
            task.step = 1;
            task.status = 1;
            task.thumbPath = cursor.getString(10);
            queue.restoreTask(task);

        } finally {
            cursor.close();
        }
        // This runs after the cursor is closed, so the stored row matches the restored task's step
        // 1 and status 1.
        ContentValues values = new ContentValues();
        values.put("d_step", 1);
        values.put("d_status", 1);
        service.getContentResolver().update(DownloadDataProvider.DOWNS_URI, values, "_id=?", selectionArgs);
        notifier.loadAll();
    }

    public List<DownloadTask> getTasks() {
        if (queue == null) {
            return new ArrayList<DownloadTask>();
        }
        return queue.getAll();
    }

    public void onStart() {
    }


    public void onTaskRemoved(DownloadTask task) {
    }

    public void addListener(DownloadCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(DownloadCallback callback) {
        listeners.remove(callback);
    }

    public void onStop() {
    }

    /**
     * Returns false until the queue's initial background load has completed.
     */
    public boolean isIdle() {
        if (queue == null) {
            return true;
        }
        return queue.isIdle();
    }

    /**
     * Every listener is told the tasks were reloaded first. The service is scheduled to stop only
     * if the queue is idle at that point.
     */
    void notifyIdle() {
        for (DownloadCallback callback : listeners) {
            callback.onTasksReloaded();
        }
        if (queue.isIdle()) {
            //if there is no further task, shut down soon
            service.stopAfterDelay();
        }
    }

    void notifyTaskAdded(DownloadTask task) {
        for (DownloadCallback callback : listeners) {
            callback.onTaskAdded(task);
        }
    }

    /**
     * Per-task changes reach listeners through onTaskFinished.
     */
    void notifyTaskChanged(DownloadTask task) {
        for (DownloadCallback callback : listeners) {
            callback.onTaskFinished(task);
        }
    }

    void notifyTasksChanged() {
        for (DownloadCallback callback : listeners) {
            callback.onDownloadedRefreshed();
        }
    }
}
