/*
 * Holds Wi-Fi readings for a message (SSID, BSSID, speed, signal strength, network type and delay)
 * as public fields with matching getters and setters.
 */
package com.arcsoft.privarex.fulllink.model;

public class CLGPWifiMessage extends CLGPBaseMessage {
    public String Ssid;
    
    public String Bssid;
    
    public float NetworkSpeed;

    public int Strength;

    public int networkType;

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getSsid() {
        return Ssid;
    }

    public void setSsid(String ssid) {
        Ssid = ssid;
    }

    public String getBssid() {
        return Bssid;
    }

    public void setBssid(String bssid) {
        Bssid = bssid;
    }

    public float getNetworkSpeed() {
        return NetworkSpeed;
    }

    public void setNetworkSpeed(float networkSpeed) {
        NetworkSpeed = networkSpeed;
    }

    /**
     * Delay is stored as a long but returned widened to float, which can lose precision for large
     * values.
     */
    public float getDelay() {
        return Delay;
    }

    public void setDelay(long delay) {
        Delay = delay;
    }

    public long Delay;

    public int getStrength() {
        return Strength;
    }

    public void setStrength(int strength) {
        Strength = strength;
    }
}
