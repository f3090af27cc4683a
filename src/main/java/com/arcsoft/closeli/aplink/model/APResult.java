/*
 * Holds a result id, message and code that can be passed through Android Parcels. writeToParcel
 * writes the two strings and then the int, and the Parcel constructor reads them back in that same
 * order, so changing one order without the other would mix up the fields. CREATOR builds single
 * instances through that constructor and arrays through a plain allocation.
 */
package com.arcsoft.closeli.aplink.model;

import android.os.Parcel;
import android.os.Parcelable;

public class APResult implements Parcelable {

    public String resultId;

    public String resultMessage;

    public int resultCode;




    public APResult() {
    }

    protected APResult(Parcel src) {
        resultId = src.readString();
        resultMessage = src.readString();
        resultCode = src.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(resultId);
        parcel.writeString(resultMessage);
        parcel.writeInt(resultCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * The static field must be named CREATOR for Android to find it when unparcelling.
     */
    public static final Creator<APResult> CREATOR = new Creator<APResult>() {

        public APResult parseParcel(Parcel src) {
            return new APResult(src);
        }

        @Override
        public APResult createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public APResult[] newArray(int size) {
            return createArray(size);
        }

        public APResult[] createArray(int size) {
            return new APResult[size];
        }
    };
}
