/*
 * Storage helpers that report free space and delete a directory's entries. Free space is the
 * available block count times the block size from StatFs, in bytes. hasEnoughSpace checks external
 * storage when it is mounted and internal storage otherwise.
 */
package com.arcsoft.privarex.utils;

import android.os.Environment;
import android.os.StatFs;

import com.arcsoft.privarex.Logger;

import java.io.File;

public class StorageUtils {
    private static final String TAG = "e";

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalSize() {
        File path = Environment.getDataDirectory();

        // get file system status
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        // Available block count
        long availableBlocks = stat.getAvailableBlocks();

        // Multiplied as long, so large volumes do not overflow; for example, 1000 blocks × 4096
        // gives 4,096,000 bytes.
        return availableBlocks * blockSize;
    }

    public static long getAvailableExternalSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            // Get file system status
            StatFs stat = new StatFs(path.getPath());
            // Block size
            long blockSize = stat.getBlockSize();
            // Available block count
            long availableBlocks = stat.getAvailableBlocks();

            return availableBlocks * blockSize;
        } else {
            // Returned in place of a measurement when external storage is not mounted; 53,000,000
            // is computed in int and fits.
            return 53 * 1000 * 1000;
        }
    }

    public static boolean hasEnoughSpace(long need) {
        if (isExternalStorageMounted()) {
            // The check is strict, so free space equal to need returns false.
            return getAvailableExternalSize() > need;
        } else {
            return getAvailableInternalSize() > need;
        }
    }

    public static void deleteFilesInDir(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            String trace = "begin get filelist : ";
            Logger.info(TAG, trace + System.currentTimeMillis());
            // listFiles returns null if the directory cannot be read, which skips the deletion.
            File[] files = dir.listFiles();
            trace = "get filelist finish : ";
            Logger.info(TAG, trace + System.currentTimeMillis());
            if (files != null) {
                trace = "begin delete files : ";
                int i;

                Logger.info(TAG, trace + files.length);
                for (i = 0; i < files.length; i++) {
                    // Delete results are ignored. Non-empty subdirectories stay in place, since
                    // File.delete does not remove a directory that still has contents.
                    files[i].delete();
                }
            }
            trace = "delete files finish : ";
            Logger.info(TAG, trace + System.currentTimeMillis());
        }
    }
}
