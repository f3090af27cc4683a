/*
 * Binds to DownloadService to get queue callbacks and keeps an in-memory map of finished downloads
 * read from the provider. Every callback becomes onFileChanged for the listeners. A task that
 * reports itself finished also enters the map at once and gets onProgress 100. The order of use is
 * open and addListener, then refreshDownloaded on a worker thread, then the find and
 * isFileDownloaded queries, and finally close to unbind and drop the listeners.
 */
package com.arcsoft.privarex.download;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;

import com.arcsoft.privarex.IPCamApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The album screens' view of the downloads: the running tasks of DownloadService (bound between
 * open and close) and the finished downloads stored by DownloadDataProvider, both keyed by the
 * download url.
 */
public class DownloadManager {

    public interface DownloadListener {
        /**
         * Something in the download list changed; path is the file of a finished task, or null.
         */
        void onFileChanged(String path);

        /**
         * Called with 100 when the download of url is complete.
         */
        void onProgress(String url, int progress);
    }

    /**
     * A finished download: where the file of url was saved.
     */
    public static class DownloadRecord {
        public final String url;
        public final String path;

        DownloadRecord(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    private final Context context;
    /**
     * Not synchronized; it is copied before each fan-out, so a listener added during a callback
     * does not break the loop.
     */
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Guarded by its own lock because refreshDownloaded fills it off the main thread while
     * callbacks and queries read it.
     */
    private final Map<String, DownloadRecord> records = new HashMap<>();
    private DownloadManager2 manager;
    /**
     * True only when bindService reported success, so close never unbinds a connection that was
     * not made.
     */
    private boolean bound;

    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onTasksReloaded() {
            notifyFileChanged(null);
        }

        @Override
        public void onTaskAdded(DownloadTask task) {
            notifyFileChanged(null);
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            if (task.isFinished()) {
                synchronized (records) {
                    // Recording the finished task here makes isFileDownloaded true at once,
                    // without waiting for the next refreshDownloaded.
                    records.put(task.url, new DownloadRecord(task.url, task.savePath));
                }
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onProgress(task.url, 100);
                }
                notifyFileChanged(task.savePath);
            } else {
                notifyFileChanged(null);
            }
        }

        @Override
        public void onDownloadedRefreshed() {
            notifyFileChanged(null);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            manager = ((DownloadService.LocalBinder) service).getManager();
            manager.addListener(callback);
            // Tells screens to redraw now that running tasks can be looked up.
            notifyFileChanged(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the manager is dropped; bound stays true, so close still unbinds.
            manager = null;
        }
    };

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void open() {
        // A repeated open while bound does nothing; if the last bind failed, it is tried again.
        if (!bound) {
            bound = context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void close() {
        if (manager != null) {
            // The callback is removed before unbinding, so the service stops calling into this
            // closed object.
            manager.removeListener(callback);
            manager = null;
        }
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Listeners are cleared too, so reopening needs fresh addListener calls.
        listeners.clear();
    }

    /**
     * True when url was downloaded and its file is still there; uses the records read by
     * refreshDownloaded.
     */
    public boolean isFileDownloaded(String url) {
        DownloadRecord record = findRecord(url);
        // A record whose file was removed outside the app counts as not downloaded.
        return record != null && record.path != null && new File(record.path).exists();
    }

    /**
     * Reads the finished downloads (step 9, status 0) from the provider; runs a query, so it
     * belongs on a worker thread.
     */
    public void refreshDownloaded() {
        // The new map is built outside the lock and then swapped in, so readers never see it half
        // filled. If several rows share a url, the last one read wins.
        Map<String, DownloadRecord> found = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(DownloadDataProvider.DOWNS_URI,
                new String[]{"d_downurl", "d_savepath"}, "d_step=? AND d_status=?", new String[]{"9", "0"}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String url = cursor.getString(0);
                    found.put(url, new DownloadRecord(url, cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        synchronized (records) {
            records.clear();
            records.putAll(found);
        }
    }

    public DownloadRecord findRecord(String url) {
        synchronized (records) {
            return records.get(url);
        }
    }

    /**
     * The queued or running task for url, or null (also while the service is not connected).
     */
    public DownloadTask findTask(String url) {
        if (manager == null || url == null) {
            return null;
        }
        // The first task with a matching url wins; a null url returns null instead of matching a
        // task that has none.
        for (DownloadTask task : manager.getTasks()) {
            if (url.equals(task.url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Deletes the downloaded files of url and their rows; returns the number of rows removed.
     */
    public static int deleteByUrl(String url) {
        // Static and based on the application context, so it works without open. The records map
        // stays as it is until the next refreshDownloaded.
        ContentResolver resolver = IPCamApplication.getAppContext().getContentResolver();
        String[] args = {url};
        Cursor cursor = resolver.query(DownloadDataProvider.DOWNS_URI, new String[]{"d_savepath"}, "d_downurl=?", args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && path.length() > 0) {
                        // Files are deleted before rows, because the rows hold their only paths;
                        // null or empty paths are skipped.
                        new File(path).delete();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return resolver.delete(DownloadDataProvider.DOWNS_URI, "d_downurl=?", args);
    }

    private void notifyFileChanged(String path) {
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onFileChanged(path);
        }
    }
}
