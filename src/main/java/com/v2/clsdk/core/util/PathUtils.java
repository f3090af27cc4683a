/*
 * Records the app's data, files and cache directories, each ending in '/', plus a "lib/" path
 * under the data directory. init must run before getFilesDirPath, which otherwise returns null.
 */
package com.v2.clsdk.core.util;

import android.content.Context;

/**
 * Path
 */
public class PathUtils {
    private static String libDirPath;
    private static String filesDirPath;
    private static String dataDirPath;
    private static String cacheDirPath;

    public PathUtils() {
    }

    public static void init(Context context) {
        dataDirPath = context.getApplicationInfo().dataDir;
        if (!dataDirPath.endsWith("/")) {
            dataDirPath = dataDirPath + "/";
        }

        filesDirPath = context.getFilesDir().getAbsolutePath();
        if (!filesDirPath.endsWith("/")) {
            filesDirPath = filesDirPath + "/";
        }

        cacheDirPath = context.getCacheDir().getAbsolutePath();
        if (!cacheDirPath.endsWith("/")) {
            cacheDirPath = cacheDirPath + "/";
        }

        libDirPath = dataDirPath + "lib/";
    }

    public static String getFilesDirPath() {
        return filesDirPath;
    }
}
