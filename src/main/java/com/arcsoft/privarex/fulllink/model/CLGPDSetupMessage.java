/*
 * A device setup event holding the operation step, an add type code, the device, and account,
 * token, product key, check id and QR string details. CLGPManager keeps it cached after a send
 * while its operation step is 1.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 添加设备
 */
public class CLGPDSetupMessage extends CLGPBaseMessage {
    /**
     * At step 1 this message stays in CLGPManager's cache after sending; with a null operation it
     * is removed.
     */
    private CLGPOperation operation;

    /**
     * Codes for addType, from wired setup through QR string setup.
     */
    public static final int CLGPDSetup_ADD_TYPE_WIRE = 0;
    public static final int CLGPDSetup_ADD_TYPE_WIRELESS = 1;
    public static final int CLGPDSetup_ADD_TYPE_DQRCODE = 2;
    public static final int CLGPDSetup_ADD_TYPE_CHANGE_WIFI_WIRELESS = 3;
    public static final int CLGPDSetup_ADD_TYPE_CHANGE_WIFI_QRCODE = 4;
    public static final int CLGPDSetup_ADD_TYPE_AP = 5;
    public static final int CLGPDSetup_ADD_TYPE_CHANGE_AP = 6;
    public static final int CLGPDSetup_ADD_TYPE_GET_CHECKID = 7;
    public static final int CLGPDSetup_ADD_TYPE_QRCODE_STR = 8;

    /**
     * Static, so one value is shared by all setup messages rather than held per message.
     */
    public static String requestId;
    private CLGPDevice device;

    /**
     * Defaults to 0, the wired code, when never set.
     */
    private int addType;
    private String account;

    private String shortToken;

    private String productKey;

    private String checkId;
    private String qrcodeStr;

    public CLGPDevice getDevice() {
        return device;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public CLGPOperation getOperation() {
        return operation;
    }

    public void setOperation(CLGPOperation operation) {
        this.operation = operation;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getShortToken() {
        return shortToken;
    }

    public void setShortToken(String shortToken) {
        this.shortToken = shortToken;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getQrcodeStr() {
        return qrcodeStr;
    }

    public void setQrcodeStr(String qrcodeStr) {
        this.qrcodeStr = qrcodeStr;
    }
}
