/*
 * Converts this reply into the shared ClipStorageResult shape.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the clip used-time query, with the same keys as ClipStorageResult.
 */
public class ClipStorageUsedTime extends CloudRequestResult {

    String deviceId;
    long usedStorageTime;
    long maxStorageTime;

    /**
     * Copies the inherited code, error and description, then its own three fields, in that order.
     */
    public ClipStorageResult toClipStorageResult() {
        return new ClipStorageResult(code, error, description, deviceId, usedStorageTime, maxStorageTime);
    }
}
