/*
 * Returns folder paths for camera pictures as strings that end with a separator, so a file name
 * can be appended directly.
 */
package com.arcsoft.homelink;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.StoragePaths;

import java.io.File;

/**
 * Folders of the camera pictures the app keeps on the phone.
 */
public class HomelinkPaths {

    /**
     * The app's cache folder, where the device-list thumbnails are stored (SystemUtils.createCacheFile);
     * it ends with a separator and is known once StoragePaths.initPaths has run.
     */
    public static String getCachePath() {
        // No copy or check happens here; the path is whatever StoragePaths holds at the time of
        // the call.
        return StoragePaths.getCacheDir();
    }

    /**
     * Folder of the PTZ quick-location pictures, kept in the app's files folder so that clearing
     * the cache leaves them; created when missing and ending with a separator, so a file name can
     * be appended directly.
     */
    public static String getThumbnailDir() {
        // Resolved again on each call. mkdirs also creates any missing parent folders.
        File dir = new File(IPCamApplication.getAppContext().getFilesDir(), "Thumbnail");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
