/*
 * A device upgrade event with the device, module, operation step, and the current and new
 * versions.
 */
package com.arcsoft.privarex.fulllink.model;

public class CLGPDUpdateMessage extends CLGPBaseMessage {

    private CLGPDevice device;
    private int updateModule;
    /**
     * At step 1, sending keeps the message cached and resets its end time to 0 so the next send
     * restamps it.
     */
    private CLGPOperation operation;

    /**当前版本*/
    private String currentVersion;

    /**新版本*/
    private String newVersion;

    public CLGPDevice getDevice() {
        return device;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public int getUpdateModule() {
        return updateModule;
    }

    public void setUpdateModule(int updateModule) {
        this.updateModule = updateModule;
    }

    public CLGPOperation getOperation() {
        return operation;
    }

    public void setOperation(CLGPOperation operation) {
        this.operation = operation;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }
}
