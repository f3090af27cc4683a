/*
 * Carries the outcome of a bridge action, which BridgeJson.buildResultJson writes into the reply's
 * data object. Numeric fields read 0 until set.
 */
package com.privarex.cljsbridge.protocol;

public class BridgeResult {

    /** 目标活动名称*/
    private String activity;

    /** 结果码*/
    private int code;

    /** 结果信息*/
    private String msg;

    /** 支付类型*/
    private int paymentType;

    /** 支付结果: 1 成功, 2 失败 */
    private int status;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * Despite its name, this stores the value as the activity.
     */
    public void setType(String activity) {
        setActivity(activity);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
