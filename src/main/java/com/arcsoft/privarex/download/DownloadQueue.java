/*
 * Tracks download tasks in memory and runs them, while keeping the provider's rows in step. Tasks
 * sit in three lists: pending (added but not yet written), ready (being inserted in the
 * background) and active (stored and eligible). The constructor starts a background load of
 * unfinished rows. Tasks added before that load ends wait in pending until loadTasks flushes them.
 * At most one download and one conversion run at a time, and each completion callback starts the
 * next. A DbObserver registered on every task writes each state change back to the row that has
 * that task's token.
 */
package com.arcsoft.privarex.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.closeli.utils.Md5Util;
import com.privarex.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class DownloadQueue {
    /**
     * The order matters, because queryTasks reads the columns by index 0 to 11 in this sequence.
     */
    private final static String[] COLUMNS = new String[]{
            "d_token",
            "d_type",
            "d_name",
            "d_downurl",
            "d_serverid",
            "d_servername",
            "d_savepath",
            "d_step",
            "d_status",
            "d_totalsize",
            "d_donesize",
            "d_thumbpath"
    };

    private final DownloadService service;
    private final DownloadDispatcher notifier;
    private final DownloadManager2 manager;
    private boolean loaded = false;

    /**
     * Keeps insertion order. DownloadTask does not override equals, so adding the same object
     * twice keeps one entry.
     */
    private LinkedHashSet<DownloadTask> pending = new LinkedHashSet<DownloadTask>();
    /**
     * Holds tasks whose rows are being inserted by flushPending, so getAll and hasUrl still see
     * them during the insert.
     */
    private ArrayList<DownloadTask> ready = new ArrayList<DownloadTask>();
    private ArrayList<DownloadTask> active = new ArrayList<DownloadTask>();
    /**
     * startDownloads keeps this below 1, which allows a single download worker.
     */
    private int runningCount = 0;
    private final ArrayList<DownloadTask> converting = new ArrayList<DownloadTask>();
    /**
     * Non-null while a conversion worker runs, which keeps conversions one at a time.
     */
    private DownloadTask currentConvert = null;

    private DbObserver dbObserver = new DbObserver();

    public DownloadQueue(DownloadManager2 manager, DownloadService service, DownloadDispatcher notifier) {
        this.service = service;
        this.notifier = notifier;
        this.manager = manager;
        loadTasks();
    }


    /**
     * Converting tasks stay in active until finished, so they count here. The check is false
     * before the initial load even when all lists are empty.
     */
    public boolean isIdle() {
        if (!loaded) {
            return false;
        }
        if (active.size() > 0) {
            return false;
        }
        if (pending.size() > 0) {
            return false;
        }
        if (ready.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a fixed-size list in the order active, ready, pending. For example, 2 active, 1
     * ready and 3 pending give 6 entries.
     */
    public List<DownloadTask> getAll() {
        DownloadTask[] array = new DownloadTask[active.size() + ready.size() + pending.size()];
        int index = 0;
        int n = active.size();
        for (int i = 0; i < n; i++) {
            array[index++] = active.get(i);
        }
        n = ready.size();
        for (int i = 0; i < n; i++) {
            array[index++] = ready.get(i);
        }
        for (DownloadTask task : pending) {
            array[index++] = task;
        }
        return Arrays.asList(array);
    }


    /**
     * Before the initial load completes, the task only waits. The flushPending call at the end of
     * loadTasks picks it up.
     */
    public void addTask(DownloadTask task) {
        task.bind(manager, notifier);
        task.addObserver(dbObserver);
        pending.add(task);
        if (loaded) {
            flushPending();
        }
        notifier.refreshAll();
    }

    /**
     * The task already has a stored row, so it goes straight into active with no insert. It starts
     * downloading on step 1 and status 1 or 3, or is queued for conversion on step 2.
     */
    public void restoreTask(DownloadTask task) {
        task.bind(manager, notifier);
        task.addObserver(dbObserver);
        active.add(task);
        notifier.refreshAll();
        if (task.isDownloadable()) {
            startDownloads();
        } else if (task.isConvertible()) {
            converting.add(task);
            startConvert();
        }
    }

    /**
     * Runs on the worker thread. The token is the MD5 of the URL plus the current milliseconds. It
     * becomes the key for later row updates and deletes and the name of the temporary file. Step
     * and status are reset to 1 before the row is written.
     */
    private void insertTask(DownloadTask task) {
        task.token = Md5Util.md5(task.url + System.currentTimeMillis());
        task.step = 1;
        task.status = 1;

        ContentValues values = new ContentValues();
        values.put("d_token", task.token);
        values.put("d_type", task.taskType);
        values.put("d_name", task.name);
        values.put("d_downurl", task.url);
        values.put("d_serverid", task.serverId);
        values.put("d_servername", task.serverName);
        values.put("d_starttime", System.currentTimeMillis());
        values.put("d_step", task.step);
        values.put("d_status", task.status);
        values.put("d_totalsize", task.totalSize);
        values.put("d_donesize", task.doneSize);
        values.put("d_thumbpath", task.thumbPath);

        service.getContentResolver().insert(DownloadDataProvider.DOWNS_URI, values);
    }

    /**
     * The snapshot is taken before pending is cleared, so the worker iterates a stable list. It
     * runs even when pending is empty; then it only refreshes and calls startDownloads. After all
     * inserts, the tasks move to active and downloads begin.
     */
    private void flushPending() {
        final ArrayList<DownloadTask> snapshot = new ArrayList<DownloadTask>(pending.size());
        snapshot.addAll(pending);
        ready.addAll(pending);
        pending.clear();
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (DownloadTask task : snapshot) {
                    insertTask(task);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                active.addAll(snapshot);
                ready.clear();
                notifier.refreshAll();
                startDownloads();
            }
        }.execute();
    }


    /**
     * Picks the first downloadable active task, raises runningCount and leaves the loop because
     * the cap is 1. The task's status changes only inside download() on the worker. Without the
     * cap, another pass could pick the same task again.
     */
    private void startDownloads() {
        while (runningCount < 1) {
            final DownloadTask task = nextReady();
            if (task == null) {
                break;
            }
            runningCount++;
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    task.download();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The next download starts before this task's outcome is handled. A finished
                    // task (step 9) or a converting one (step 2) is no longer downloadable, so it
                    // is not chosen again.
                    runningCount--;
                    startDownloads();
                    if (task.isFinished()) {
                        active.remove(task);
                        notifier.refreshAll();
                        notifier.loadAll();
                    } else if (task.isConvertible()) {
                        converting.add(task);
                        startConvert();
                    }
                }
            }.execute();
        }
    }

    /**
     * Sets step 2 and status 2 before the worker starts. The matching setState call at the top of
     * convert() is then a no-op, because setState ignores unchanged values.
     */
    private void startConvert() {
        if (currentConvert == null && converting.size() > 0) {
            final DownloadTask task = converting.remove(0);
            task.setState(2, 2);
            currentConvert = task;

            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.convert();
                    return null;
                }

                @Override
                protected void onPostExecute(Void obj) {
                    currentConvert = null;
                    startConvert();
                    if (task.isFinished()) {
                        active.remove(task);
                        notifier.refreshAll();
                        notifier.loadAll();
                    }
                }
            }.execute();
        }
    }


    /**
     * Returns the earliest downloadable task in active order, or null.
     */
    private DownloadTask nextReady() {
        for (int i = 0, n = active.size(); i < n; i++) {
            DownloadTask task = active.get(i);
            if (task.isDownloadable()) {
                return task;
            }
        }
        return null;
    }

    /**
     * Exact string match across pending, ready and active. Finished tasks have been removed from
     * active, so their URL no longer matches.
     */
    public boolean hasUrl(String url) {
        boolean result = false;
        for (DownloadTask downloadTask : pending) {
            if (downloadTask.url.equals(url)) {
                result = true;
                break;
            }
        }
        if (result) {
            return result;
        }
        for (DownloadTask downloadTask : ready) {
            if (downloadTask.url.equals(url)) {
                result = true;
                break;
            }
        }
        if (result) {
            return result;
        }
        for (DownloadTask downloadTask : active) {
            if (downloadTask.url.equals(url)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * loaded is set before anything else runs, so later addTask calls flush directly. Pending
     * tasks are flushed last. startConvert here only finds tasks queued by restoreTask, because
     * queryTasks never returns step 2.
     */
    private void loadTasks() {
        new BackgroundTask<Void, Void, List<DownloadTask>>() {

            @Override
            protected List<DownloadTask> doInBackground(Void... params) {
                ensureDownloadDir();
                return queryTasks();
            }

            @Override
            protected void onPostExecute(List<DownloadTask> tasks) {
                loaded = true;
                active.addAll(tasks);
                notifier.refreshAll();
                startDownloads();
                startConvert();
                flushPending();
            }
        }.execute();
    }

    private void ensureDownloadDir() {
        File dir = DownloadService.getDownloadDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    // loads every task that is neither finished (step 9) nor removed (status 7)
    private List<DownloadTask> queryTasks() {
        List<DownloadTask> running = new ArrayList<DownloadTask>();
        // The two arguments bind in order: step must not be 9 and status must not be 7.
        String where = "d_step<>? AND d_status <> ?";
        String[] selectionArgs = {"9", "7"};
        Cursor cursor = null;
        try {
            cursor = service.getContentResolver().query(DownloadDataProvider.DOWNS_URI,
                    COLUMNS, where, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return running;
            }
            while (!cursor.isAfterLast()) {
                DownloadTask task = new DownloadTask(
                        cursor.getInt(1), //type
                        cursor.getString(2), //name
                        cursor.getString(3), //url
                        cursor.getString(5)); //servername

                task.token = cursor.getString(0); //token
                task.serverId = cursor.getString(4); //serverid
                task.savePath = cursor.isNull(6) ? "" : cursor.getString(6); //savepath

                task.step = cursor.getInt(7); //step
                // Tasks stored in step 2, 4 or 6 go back to step 1 and restart from the download.
                // Status is kept as stored, so nextReady picks only rows with status 1 or 3.
                if (task.step == 2 ||
                        task.step == 4 ||
                        task.step == 6) {
                    task.step = 1;
                }
                task.status = cursor.getInt(8); //status
                task.totalSize = cursor.getLong(9); //totalsize
                task.doneSize = cursor.getLong(10); //donesize
                task.thumbPath = cursor.getString(11); //thumbpath
                cursor.moveToNext();
                task.bind(manager, notifier);
                task.addObserver(dbObserver);
                running.add(task);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return running;
    }


    /**
     * Writes each state change of a task to its row, matched by token, on the thread that called
     * setState. Status 7 deletes the row. Other statuses update step, status and sizes. Status 0
     * also stores the done time and save path.
     */
    private class DbObserver extends DownloadObserver {

        @Override
        public void onStatusChanged(DownloadTask task, int oldStatus, int status) {
            updateRow(task);
        }

        private void updateRow(DownloadTask task) {
            String[] args = {""};
            args[0] = task.token;
            if (task.status == 7) {
                service.getContentResolver().delete(DownloadDataProvider.DOWNS_URI, "d_token=?", args);
            } else {
                ContentValues values = new ContentValues();
                values.put("d_step", task.step);
                values.put("d_status", task.status);
                values.put("d_totalsize", task.totalSize);
                values.put("d_donesize", task.doneSize);
                values.put("d_convertsize", task.convertSize);
                if (task.status == 0) {
                    values.put("d_donetime", task.doneTime);
                    values.put("d_savepath", task.savePath);
                }
                service.getContentResolver().update(DownloadDataProvider.DOWNS_URI, values, "d_token=?", args);
            }
        }
    }
}
