/*
 * Holds a per-day integer flag and a long timestamp, read through getHasFr and getDate.
 */
package com.v2.clhttpclient.api.model;

public class FrEventDay {

    int hasFr;
    long timestamp;

    public int getHasFr() {
        return hasFr;
    }

    public void setHasFr() {
        this.hasFr = hasFr;
    }

    public long getDate() {
        return timestamp;
    }

    public void setDate() {
        this.timestamp = timestamp;
    }
}
