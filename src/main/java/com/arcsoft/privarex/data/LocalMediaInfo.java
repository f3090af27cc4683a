/*
 * Describes one media file so that list adapters and cloud-clip code can use it through the
 * ViewTypeItem and CloudClipInfo accessors, which map onto its public fields. path doubles as file
 * id and subtitle, title as device name, thumbnailUrl as cover URL and cloudKey as owner id, while
 * cloudFlag drives both isChecked and the view type. Several accessors return fixed values instead
 * of stored data. Equality uses the owner id and file id pair, and the Parcelable methods write
 * and read the eleven fields in one shared order.
 */
package com.arcsoft.privarex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.arcsoft.privarex.adapter.ViewTypeItem;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;

import java.util.TimeZone;

/**
 * Description：Local media information
 */

public class LocalMediaInfo implements Parcelable, ViewTypeItem, CloudClipInfo {
    /**
     * Serves as file id and subtitle, and together with cloudKey decides equality.
     */
    public String path;
    public String title;
    /**
     * Milliseconds; getDuration reports whole seconds.
     */
    public int durationMs;
    public long dateTaken;
    public int width;
    public int height;
    public String thumbnailUrl;
    public boolean cloudFlag;
    /**
     * Reported as the owner id and used in equals.
     */
    public String cloudKey;
    public int rotation;
    public boolean deleted;

    @Override
    public boolean isDownloadable() {
        // Downloadable only when thumbnailUrl is neither null nor empty.
        return !TextUtils.isEmpty(thumbnailUrl);
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public String getFileId() {
        return path;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public int getDuration() {
        // Integer division truncates toward zero: 2999 ms gives 2 and 999 ms gives 0.
        return durationMs / 1000;
    }

    @Override
    public String getDeviceName() {
        return title;
    }

    @Override
    public String getCoverUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return path;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isFishEyeCamera() {
        return true;
    }

    @Override
    public long getFileTime() {
        return dateTaken;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getOwnerId() {
        return cloudKey;
    }

    @Override
    public boolean isChecked() {
        return cloudFlag;
    }

    @Override
    public int getViewType() {
        // 1 for items with cloudFlag set, 0 for the rest.
        return cloudFlag ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when cloudKey and path match. A null cloudKey or path matches
        // only another null. hashCode is not overridden, so hash-based
        // collections may still keep equal items apart.
        if (o instanceof LocalMediaInfo) {
            LocalMediaInfo localMediaInfo = (LocalMediaInfo) o;
            return TextUtils.equals(localMediaInfo.getOwnerId(), getOwnerId()) && TextUtils.equals(localMediaInfo.getFileId(), getFileId());
        } else {
            // o is not a LocalMediaInfo here, so Object.equals compares references and returns
            // false, including for null.
            return super.equals(o);
        }
    }

    public LocalMediaInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; the two booleans go out as single bytes, 1
        // or 0.
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeInt(this.durationMs);
        dest.writeLong(this.dateTaken);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.thumbnailUrl);
        dest.writeByte(this.cloudFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.cloudKey);
        dest.writeInt(this.rotation);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
    }

    protected LocalMediaInfo(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
        this.durationMs = in.readInt();
        this.dateTaken = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.thumbnailUrl = in.readString();
        // Any nonzero byte reads back as true.
        this.cloudFlag = in.readByte() != 0;
        this.cloudKey = in.readString();
        this.rotation = in.readInt();
        this.deleted = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LocalMediaInfo> CREATOR = new Parcelable.Creator<LocalMediaInfo>() {
        @Override
        public LocalMediaInfo createFromParcel(Parcel source) {
            return new LocalMediaInfo(source);
        }

        @Override
        public LocalMediaInfo[] newArray(int size) {
            return new LocalMediaInfo[size];
        }
    };

    @Override
    public TimeZone getTimeZone() {
        return null;
    }

    @Override
    public String getRegion2() {
        return null;
    }
}
