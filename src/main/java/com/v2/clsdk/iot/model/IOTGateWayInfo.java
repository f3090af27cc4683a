/*
 * Holds one gateway's record as mutable fields with plain getters and setters, storing values as
 * given without checks. The device and event records name their field defence, while this class
 * spells it defense, so code moving values between them must call the matching accessor.
 */
package com.v2.clsdk.iot.model;

public class IOTGateWayInfo {

    private int defense;
    private String gwMac;
    private String gwName;
    private String modelId;
    /**
     * Plain int that stays zero until set; the device record's counterpart field is named
     * onlineStatus.
     */
    private int online;
    private String productKey;
    private String remark;

    public int getDefense() {
        return defense;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public String getGwMac() {
        return gwMac;
    }

    public void setGwMac(String gwMac) {
        this.gwMac = gwMac;
    }

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
