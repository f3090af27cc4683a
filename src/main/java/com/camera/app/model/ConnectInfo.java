/*
 * Stores a uid, region, timestamp and the password (in the key field); setTimestamp is the only
 * way to change a value afterwards.
 */
package com.camera.app.model;

public class ConnectInfo {
    private long timestamp;
    private String key;
    private String region;
    private String uid;

    public ConnectInfo(String uid2, String password, String region2, long timestamp2) {
        this.uid = uid2;
        this.key = password;
        this.region = region2;
        setTimestamp(timestamp2);
    }

    public void setTimestamp(long timestamp2) {
        this.timestamp = timestamp2;
    }
}
