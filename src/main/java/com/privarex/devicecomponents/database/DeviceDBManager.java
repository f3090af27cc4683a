/*
 * A lazy singleton that writes camera data to the local database on a ThreadPoolManager thread
 * through CameraInfoHelper. Both saveCameras overloads store the latest Context in a weak
 * reference shared by the instance, then queue a task that reads it when it runs. If the context
 * has been collected by then, the task does nothing. A full-list save stamps each camera with its
 * list index and a shared time value, syncs, then deletes the current account's rows with a
 * different stamp.
 */
package com.privarex.devicecomponents.database;

import android.content.Context;

import com.privarex.devicecomponents.CameraDevice;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceDBManager {
    private static DeviceDBManager instance;

    /**
     * Shared by both overloads, so each call replaces it, and a queued task uses whichever context
     * was stored last.
     */
    private WeakReference<Context> contextRef;

    public static DeviceDBManager getInstance() {
        if (instance == null) {
            synchronized (DeviceDBManager.class) {
                if (instance == null) {
                    instance = new DeviceDBManager();
                }
            }
        }
        return instance;
    }

    private DeviceDBManager() {
    }

    /**
     * save list of cameras to local db
     */
    public void saveCameras(Context context, final List<CameraDevice> infoList) {
        if (context == null) {
            return;
        }
        if (contextRef != null) {
            contextRef = null;
        }
        contextRef = new WeakReference<>(context);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (contextRef.get() != null) {
                    try {
                        // One millisecond value as a string is written into every camera's
                        // timestamp column. deleteOutdatedCameras then treats any current-account
                        // row with a different value as outdated.
                        String account = String.valueOf(System.currentTimeMillis());
                        for (int i = 0; i < infoList.size(); i++) {
                            CameraDevice info = infoList.get(i);
                            // The index becomes sortindex, so queryCameras' "sortindex ASC"
                            // returns cameras in this list's order. This mutates the caller's
                            // CameraDevice objects.
                            info.setIndex(i);
                            info.setAccount(account);
                        }
                        CameraInfoHelper.syncCameras(contextRef.get().getContentResolver(), new ArrayList<CameraDevice>(infoList));
                        // This runs even when syncCameras returned early. With an empty list, no
                        // row carries the new stamp, so every row for the current account is
                        // deleted.
                        CameraInfoHelper.deleteOutdatedCameras(contextRef.get().getContentResolver(), account);
                    } catch (Exception e) {
                        ClSdkLog.logError("DeviceDBManager", "IllegalStateException" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * save to local db
     */
    public void saveCameras(Context context, final CameraDevice info) {
        if (context == null) {
            return;
        }
        if (contextRef != null) {
            contextRef = null;
        }
        contextRef = new WeakReference<>(context);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (contextRef.get() != null) {
                    try {
                        // updateCamera only updates rows matched by resourceid. A camera not yet
                        // stored is not inserted.
                        CameraInfoHelper.updateCamera(contextRef.get().getContentResolver(), info);
                    } catch (Exception e) {
                        ClSdkLog.logError("DeviceDBManager", "IllegalStateException" + e.getMessage());
                    }
                }
            }
        });
    }
}
