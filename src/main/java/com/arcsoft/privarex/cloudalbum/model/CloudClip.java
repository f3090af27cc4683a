/*
 * Wraps a server clip-file record with extra device, owner, size, encryption and selection fields,
 * so one object can back a list row and be read through CloudClipInfo. Most accessors hand back an
 * inherited getter or a public field. Fisheye and time-zone answers are looked up from
 * DeviceManager by deviceId on every call, so they follow the device's current state rather than a
 * stored copy.
 */
package com.arcsoft.privarex.cloudalbum.model;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.adapter.ViewTypeItem;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.model.GetClipFileList;

import java.util.TimeZone;

public class CloudClip extends GetClipFileList.ClipFileInfo implements ViewTypeItem, CloudClipInfo {
    public String deviceName;
    public String ownerId;
    public String deviceId;
    public int fileSize;
    public boolean encrypted;
    public String coverUrl;
    public String subtitle;
    public boolean selected;
    public String extraInfo;

    @Override
    public int getViewType() {
        // The view type is 1 when the clip is selected and 0 otherwise, which lets a list adapter
        // pick a row layout from the selection state.
        return this.selected ? 1 : 0;
    }

    /**
     * Removes everything from the last dot on, but only when the name contains ".mp4". For example
     * "clip.mp4" gives "clip", and "a.mp4.bak" gives "a.mp4". The file name must be non-null
     * because contains is called on it.
     */
    public String getDisplayName() {
        String fileName = getFile_name();
        if (fileName.contains(".mp4")) {
            final int location = fileName.lastIndexOf('.');
            // A dot at index 0, as in ".mp4", is kept so the result is never empty.
            if (location > 0) {
                fileName = fileName.substring(0, location);
            }
        }
        return fileName;
    }

    @Override
    public String getFileId() {
        return getFile_id();
    }

    @Override
    public String getFileName() {
        return getDisplayName();
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public String getCoverUrl() {
        return subtitle;
    }

    @Override
    public String getThumbnailUrl() {
        return coverUrl;
    }

    @Override
    public boolean isChecked() {
        return this.selected;
    }

    @Override
    public String getOwnerId() {
        return this.ownerId;
    }

    @Override
    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public long getFileSize() {
        // The int field is widened to long for the interface.
        return this.fileSize;
    }

    @Override
    public boolean equals(Object b) {
        if (b instanceof CloudClip) {
            // Two clips are equal when both owner id and file id match, and both must be non-null
            // on the argument.
            return ((CloudClip) b).getOwnerId().equals(getOwnerId()) && ((CloudClip) b).getFileId().equals(getFileId());
        } else {
            // Any other type falls back to the inherited equality.
            return super.equals(b);
        }
    }

    @Override
    public long getFileTime() {
        return getFile_time();
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getRegion2() {
        return getRegion();
    }

    @Override
    public String getDownloadUrl() {
        return getDownUrl();
    }

    @Override    // com.arcsoft.privarex.cloudalbum.model.CloudClipInfo
    public boolean isFishEyeCamera() {
        // The lookup passes null as the first argument and searches by this clip's deviceId. It
        // answers false when no matching device is known.
        CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, this.deviceId);
        if (cameraDevice != null) {
            return cameraDevice.isFishEyeCamera();
        }
        return false;
    }

    @Override    // com.arcsoft.privarex.cloudalbum.model.CloudClipInfo
    public TimeZone getTimeZone() {
        CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, this.deviceId);
        if (cameraDevice != null) {
            // Converts the device's time-zone value, read with the application context, into a
            // TimeZone. It returns null when the device can't be found, so callers must handle
            // null.
            return TimeZone.getTimeZone(cameraDevice.getTimeZone(IPCamApplication.getAppContext()));
        }
        return null;
    }

    @Override    // com.arcsoft.privarex.cloudalbum.model.CloudClipInfo
    public boolean isPlayable() {
        // Every cloud clip reports itself playable and downloadable, whatever its fields hold.
        return true;
    }

    @Override    // com.arcsoft.privarex.cloudalbum.model.CloudClipInfo
    public boolean isDownloadable() {
        return true;
    }

    @Override    // com.arcsoft.privarex.cloudalbum.model.CloudClipInfo
    public String getSubtitle() {
        return null;
    }
}
