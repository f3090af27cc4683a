/*
 * Keeps the saved access-point cameras in memory, backed by the database behind ApCameraDbHelper.
 * Reads go through getDevices, which merges any database rows not yet in memory. Each change
 * updates the in-memory entry first and then writes the same change to the database. getDevice
 * looks only at memory, so it finds a device only after getDevices or saveDevice has placed it
 * there.
 */
package com.arcsoft.privarex.aplink;

import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.database.ApCameraDbHelper;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class AppDeviceStore {

    private static AppDeviceStore instance;

    /**
     * Static, so the cache outlives any single instance. getDevices hands callers this very list,
     * not a copy.
     */
    private static List<CameraApDeviceItem> devices = new ArrayList<>();

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static AppDeviceStore getInstance() {
        if (instance == null) {
            synchronized (AppDeviceStore.class) {
                if (instance == null) {
                    instance = new AppDeviceStore();
                }
            }
        }
        return instance;
    }

    private void loadDevicesFromDatabase() {
        // On the first load, all database rows are copied into memory. Later loads append only
        // rows whose srcId is not yet cached, using an exact match. For example, with cached {A}
        // and database rows {A, B}, only B is added and the cached A keeps any in-memory changes.
        if (devices.isEmpty()) {
            devices.addAll(ApCameraDbHelper.queryAll(IPCamApplication.getAppContext().getContentResolver()));
        } else {
            List<CameraApDeviceItem> dbDevices = ApCameraDbHelper.queryAll(IPCamApplication.getAppContext().getContentResolver());
            for (CameraApDeviceItem cameraApDeviceItem : dbDevices) {
                boolean exists = false;
                for (CameraApDeviceItem item : devices) {
                    if (cameraApDeviceItem.getSrcId().equals(item.getSrcId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    devices.add(cameraApDeviceItem);
                }
            }

        }
    }

    public List<CameraApDeviceItem> getDevices() {
        loadDevicesFromDatabase();
        return devices;
    }

    public CameraApDeviceItem getDevice(String srcId) {
        if (TextUtils.isEmpty(srcId)) {
            return null;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (srcId.equalsIgnoreCase(devices.get(i).getSrcId())) {
                return devices.get(i);
            }
        }
        return null;
    }

    public void saveDevice(CameraApDeviceItem device) {
        // An item that is not already in the list (by equals) is appended. Otherwise the first
        // entry with the same srcId, ignoring case, is replaced. The database write follows in
        // either case.
        if (devices.isEmpty() || !devices.contains(device)) {
            devices.add(device);
        } else {
            for (int i = 0; i < devices.size(); i++) {
                if (device.getSrcId().equalsIgnoreCase(devices.get(i).getSrcId())) {
                    devices.set(i, device);
                    break;
                }
            }
        }

        ApCameraDbHelper.saveDevice(IPCamApplication.getAppContext().getContentResolver(), device);
    }

    public void renameDevice(String srcId, String newName) {
        // An empty srcId returns before touching memory or the database. For any other id, the
        // database update runs even if no cached device matches.
        if (TextUtils.isEmpty(srcId)) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (srcId.equalsIgnoreCase(devices.get(i).getSrcId())) {
                devices.get(i).setName(newName);
                break;
            }
        }

        ApCameraDbHelper.updateName(IPCamApplication.getAppContext().getContentResolver(), srcId, newName);
    }

    public void updatePassword(String srcId, String newPassword) {
        if (TextUtils.isEmpty(srcId)) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (srcId.equalsIgnoreCase(devices.get(i).getSrcId())) {
                // The new password is stored in memory through setBatteryStatus.
                devices.get(i).setBatteryStatus(newPassword);
                break;
            }
        }

        ApCameraDbHelper.updatePassword(IPCamApplication.getAppContext().getContentResolver(),srcId,newPassword);
    }

    public void removeDevice(String srcId) {
        if (TextUtils.isEmpty(srcId)) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (srcId.equalsIgnoreCase(devices.get(i).getSrcId())) {
                devices.remove(i);
                break;
            }
        }
        ApCameraDbHelper.deleteByMac(IPCamApplication.getAppContext().getContentResolver(),srcId);
    }

}
