/*
 * Holds the camera's identity and Wi-Fi state as parsed. Every field is private and has only a
 * getter, except ip, which also has a setter so it can be filled in after parsing.
 */
package com.v2.clsdk.apdevice.model;

/**
 * The camera part of an AP device-info reply. ip is not sent by the camera: ApDeviceManager sets it
 * to the address the reply came from.
 */
public class CLXApDeviceInfo {

    private String mac;
    /**
     * Null until setIp is called, unless the reply itself carries the key.
     */
    private String ip;
    private int port;
    private String module;
    private String producttype;
    private String sn;
    /**
     * A number, so compare it with ints; a missing key reads as 0.
     */
    private int wifistatus;
    private String wifiname;
    private String fwver;
    private String appver;
    /**
     * An int, 0 when the camera does not send it.
     */
    private int sdkVersion;

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public String getModule() {
        return module;
    }

    public String getProducttype() {
        return producttype;
    }

    public String getSn() {
        return sn;
    }

    public int getWifistatus() {
        return wifistatus;
    }

    public String getWifiname() {
        return wifiname;
    }

    public String getFwver() {
        return fwver;
    }

    public String getAppver() {
        return appver;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }
}
