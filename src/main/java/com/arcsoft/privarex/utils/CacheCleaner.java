/*
 * Deletes the Homelink cache directory's entries on a BackgroundTask worker, so the caller's
 * thread does no file I/O. Both cleaners run one after the other on that worker.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;

import com.arcsoft.homelink.HomelinkPaths;
import com.privarex.task.BackgroundTask;

import java.io.File;

public class CacheCleaner {
    public static void cleanCacheAsync(final Context context) {
        BackgroundTask<Void, Void, Void> backgroundTask = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CacheCleaner.cleanHomelinkCache(context);
                CacheCleaner.cleanOtherCache(context);
                return null;
            }
        };
        backgroundTask.execute(new Void[]{});
    }

    public static void cleanHomelinkCache(Context context) {
        // Deletes only the directory's direct entries, through StorageUtils.deleteFilesInDir; a
        // missing path does nothing.
        StorageUtils.deleteFilesInDir(new File(HomelinkPaths.getCachePath()));
    }

    public static void cleanOtherCache(Context context) {
    }
}
