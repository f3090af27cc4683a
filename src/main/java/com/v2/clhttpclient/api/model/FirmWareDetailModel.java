/*
 * Carries one device's firmware details as strings: MAC, unit type, NB-IoT, device, Bluetooth and
 * fingerprint versions, serial number and firmware version. Every field is a private string with a
 * plain getter and setter and is null until set. toString renders all of them in declaration
 * order.
 */
package com.v2.clhttpclient.api.model;

public class FirmWareDetailModel {
    /**
     * Values are stored as given; no setter validates or trims them, so an empty string and null
     * stay distinct.
     */
    private String mac;
    private String deviceUnitType;
    private String nbIotVersion;
    private String deviceVersion;
    private String bluetoothVersion;
    private String deviceSerial;
    private String deviceFirewareVersion;
    private String fingerprintVersion;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceUnitType() {
        return deviceUnitType;
    }

    public void setDeviceUnitType(String deviceUnitType) {
        this.deviceUnitType = deviceUnitType;
    }

    public String getNbIotVersion() {
        return nbIotVersion;
    }

    public void setNbIotVersion(String nbIotVersion) {
        this.nbIotVersion = nbIotVersion;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceFirewareVersion() {
        return deviceFirewareVersion;
    }

    public void setDeviceFirewareVersion(String deviceFirewareVersion) {
        this.deviceFirewareVersion = deviceFirewareVersion;
    }

    public String getFingerprintVersion() {
        return fingerprintVersion;
    }

    public void setFingerprintVersion(String fingerprintVersion) {
        this.fingerprintVersion = fingerprintVersion;
    }

    /**
     * Each value is wrapped in single quotes, including unset ones. A model with only mac set to M
     * prints mac='M', deviceUnitType='null' and so on, because string concatenation turns null
     * into the text null.
     */
    @Override
    public String toString() {
        return "FirmWareDetailModel{" +
                "mac='" + mac + '\'' +
                ", deviceUnitType='" + deviceUnitType + '\'' +
                ", nbIotVersion='" + nbIotVersion + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", bluetoothVersion='" + bluetoothVersion + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceFirewareVersion='" + deviceFirewareVersion + '\'' +
                ", fingerprintVersion='" + fingerprintVersion + '\'' +
                '}';
    }
}
