/*
 * Read-only holder of one check id.
 */
package com.v2.clhttpclient.api.model;

/**
 * The data of a check-id reply: the id the add-device flow sends on to the camera.
 */
public class CheckIdInfo {

    String checkId;

    public String getCheckId() {
        return checkId;
    }

    /**
     * Prints only the id, quoted, for logs.
     */
    @Override
    public String toString() {
        return "CheckIdInfo{checkId='" + checkId + "'}";
    }
}
