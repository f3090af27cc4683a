/*
 * Holds WifiInfo, a plain record of one network from a camera scan. It is Parcelable so it can
 * travel in an Intent extra between components, and the Parcel constructor and writeToParcel must
 * agree on field order.
 */
package com.arcsoft.closeli.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Messages of camera discovery; only the Wi-Fi entry of a camera's scan result is used here.
 */
public class DiscoveryMessage {

    /**
     * One Wi-Fi network as a camera reports it, handed over in the ".WifiInfoList" extra of the
     * ".GetWifiInfoCompleted" broadcast.
     */
    public static class WifiInfo implements Parcelable {
        public String ssid;
        public String password;
        public int securityType;
        public String macAddress;
        public int signal;

        public WifiInfo() {
        }

        protected WifiInfo(Parcel in) {
            // Read in the order writeToParcel writes.
            ssid = in.readString();
            password = in.readString();
            securityType = in.readInt();
            macAddress = in.readString();
            signal = in.readInt();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order written here is the format on the wire. Change it only together with
            // the Parcel constructor, or values are read into the wrong fields.
            dest.writeString(ssid);
            dest.writeString(password);
            dest.writeInt(securityType);
            dest.writeString(macAddress);
            dest.writeInt(signal);
        }

        /**
         * Android looks up this public static final field by the name CREATOR to rebuild single
         * WifiInfo objects and arrays from a Parcel.
         */
        public static final Creator<WifiInfo> CREATOR = new Creator<WifiInfo>() {
            @Override
            public WifiInfo createFromParcel(Parcel source) {
                return new WifiInfo(source);
            }

            @Override
            public WifiInfo[] newArray(int size) {
                return new WifiInfo[size];
            }
        };
    }
}
