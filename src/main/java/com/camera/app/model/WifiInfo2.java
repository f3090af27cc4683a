/*
 * Describes one Wi-Fi network by BSSID, SSID, encryption, password, signal and a connected value;
 * the fields are set only by the constructors and read through getters.
 */
package com.camera.app.model;

public class WifiInfo2 {
    private String bssid;
    private String encryption;
    private String password;
    private int signal;
    private String ssid;
    private int connected;

    /**
     * Carries a password; signal and connected keep their default 0.
     */
    public WifiInfo2(String bssid2, String ssid2, String encryption2, String password2) {
        this.bssid = bssid2;
        this.ssid = ssid2;
        this.encryption = encryption2;
        this.password = password2;
    }

    /**
     * Carries signal and connected instead; password stays null.
     */
    public WifiInfo2(String bssid2, String ssid2, int signal2, String encryption2, int connected2) {
        this.bssid = bssid2;
        this.ssid = ssid2;
        this.signal = signal2;
        this.encryption = encryption2;
        this.connected = connected2;
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getEncryption() {
        return this.encryption;
    }

    public String getPassword() {
        return this.password;
    }

    public int getSignal() {
        return this.signal;
    }

    public int getConnected() {
        return this.connected;
    }

    public String toString() {
        // The password is always printed as a fixed mask, whatever its value, so the real password
        // never reaches the output of toString.
        return "[" + String.format("bssid: %s, ", new Object[]{this.bssid}) + String.format("ssid: %s, ", new Object[]{this.ssid}) + String.format("encryption: %s, ", new Object[]{this.encryption}) + String.format("password: %s, ", new Object[]{"******"}) + String.format("signal: %d, ", new Object[]{Integer.valueOf(this.signal)}) + String.format("connected: %d", new Object[]{Integer.valueOf(this.connected)}) + "]";
    }
}
