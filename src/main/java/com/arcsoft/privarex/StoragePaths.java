/*
 * Resolves the app's storage directories once and keeps them as static strings for the getters.
 * initPaths must run before any getter, which otherwise returns null; later calls to it return at
 * once. It creates the internal files and cache directories if they are missing. When external
 * storage is not mounted or its directories are unavailable, it points the external files and
 * cache paths at internal storage instead. Every stored directory path ends with a separator, so
 * callers can append file names directly.
 */
package com.arcsoft.privarex;

import android.content.Context;
import android.os.Environment;

import com.arcsoft.privarex.utils.SystemUtils;

import java.io.File;

public class StoragePaths {

    private static boolean initialized = false;
    private static String filesDir = null;
    private static String cacheDir = null;
    private static String nativeLibDir = null;
    private static String externalFilesDir = null;
    private static String externalCacheDir = null;
    private static String externalPicturesDir = null;
    private static String downloadDir = null;
    private static String databaseCacheDir = null;

    public static void initPaths(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;

        nativeLibDir = context.getApplicationInfo().nativeLibraryDir + File.separator;

        filesDir = context.getFilesDir().getAbsolutePath() + File.separator;
        File filesDirFile = new File(filesDir);
        if (!filesDirFile.exists()) {
            filesDirFile.mkdirs();
        }

        cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }

        // The public Downloads folder plus a subfolder per channel: channel "demo" gives
        // ".../Download/demo/". Unlike the internal directories, it is not created here.
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + SystemUtils.getAppChannel(context) + File.separator;

        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)
                || context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null
                || context.getExternalCacheDir() == null
                || Environment.getExternalStorageDirectory() == null) {
            // Fallback case: downloads go to filesDir + "Download/" inside internal storage, and
            // the external cache path is the same as cacheDir.
            File extFilesDir = new File(filesDir, Environment.DIRECTORY_DOWNLOADS);
            if (!extFilesDir.exists()) {
                extFilesDir.mkdirs();
            }

            externalFilesDir = extFilesDir.getAbsolutePath() + File.separator;
            externalCacheDir = cacheDir;
            externalPicturesDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;

        } else {
            externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
            externalCacheDir = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            externalPicturesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        }

        // Built from the package name rather than from a path the Context supplies.
        databaseCacheDir = "/data/data/" + context.getPackageName() + "/databases/cache/";
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Returns a fragment rooted at the separator, not a full path. Channel "demo" gives
     * "/demo/Snapshot/", while getVideoPath gives "/demo/Video" with no trailing separator.
     */
    public static String getSnapshotPath(Context context) {
        return File.separator + SystemUtils.getAppChannel(context) + File.separator + "Snapshot" + File.separator;
    }

    public static String getVideoPath(Context context) {
        return File.separator + SystemUtils.getAppChannel(context) + File.separator + "Video";
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getExternalFilesDir() {
        return externalFilesDir;
    }

    public static String getDatabaseCacheDir() {
        return databaseCacheDir;
    }

    public static String getExternalPicturesDir() {
        return externalPicturesDir;
    }
}
