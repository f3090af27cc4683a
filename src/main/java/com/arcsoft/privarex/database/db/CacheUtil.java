/*
 * Reports and clears the app's cached files. getCacheSize adds up file lengths under the internal
 * cache directory, a database cache directory and, when external storage is mounted, the external
 * cache directory, then formats the total. clearCache deletes the internal and external cache
 * trees and asks the URL cache to clear itself.
 */
package com.arcsoft.privarex.database.db;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.closeli.h5.cache.UrlCachePresenter;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {
    public static String getCacheSize(Context context) {
        // get cache dir
        long cacheSize = calculateSize(context.getCacheDir());
        // get cache of the app's own storage dir
        cacheSize += calculateSize(new File(StoragePaths.getDatabaseCacheDir()));

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // get cache on external cache dir
            cacheSize += calculateSize(context.getExternalCacheDir());
        }

        return formatSize(cacheSize);
    }

    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
        UrlCachePresenter.clearCache();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * Children are removed first, so a directory can be deleted once it is empty. A directory
     * still holding an undeletable file is kept. Exceptions, including one from a null child list,
     * are caught and printed, which ends the walk of that directory.
     */
    private static void deleteRecursively(File file) {
        try {
            if (file != null) {
                if (file.isDirectory()) {
                    for (File child : file.listFiles()) {
                        deleteRecursively(child.getAbsolutePath());
                    }
                }
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteRecursively(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            deleteRecursively(new File(dir));
        }
    }

    /**
     * A null file, or a directory whose listFiles returns null, throws inside the loop. The
     * exception is caught and the size gathered so far is returned, which is 0 in those cases.
     */
    private static long calculateSize(File file) {
        long size = 0;

        try {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    size += calculateSize(f);
                } else {
                    size += f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Bytes are converted to megabytes first, and the unit steps up each time the value reaches
     * 1024. For example, 5,767,168 bytes gives 5.5, shown as "5.50MB". 3,221,225,472 bytes gives
     * 3072 MB, then 3, shown as "3.00GB".
     */
    private static String formatSize(double size) {
        size = size / 1024.f / 1024.f;
        if (size / 1024 < 1) {
            // The value goes through Double.toString, so rounding half up to two places works on
            // the printed decimal rather than the exact binary value.
            return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        size = size / 1024;
        if (size / 1024 < 1) {
            return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        size = size / 1024;
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
