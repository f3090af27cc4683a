/*
 * Plain data entry of two strings and two ints, read through getters only. Nothing in this class
 * sets the fields, so they keep their defaults until filled from outside.
 */
package com.v2.clsdk.model;

/**
 * One entry of the homelink getPrivs reply; CLSDKClient turns the entries into the P2P
 * ConnectionOptions (address, path, enabled, retry count).
 */
public class LogonPrivInfo {
    private String oemInformation;
    private String softwareId;
    private int keyStatus;
    private int content;

    public String getOemInformation() {
        return oemInformation;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public int getKeyStatus() {
        return keyStatus;
    }

    public int getContent() {
        return content;
    }
}
