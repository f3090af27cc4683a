/*
 * Common fields of every tracking event: status code, start and end times, action id, phone type,
 * request id and the cache key. send() reports the message through CLGPManager under that key.
 */
package com.arcsoft.privarex.fulllink.model;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.fulllink.CLGPManager;

public class CLGPBaseMessage implements Cloneable{
    private int statusCode = 0;
    private long clackTime;//记录开始时间

    /**
     * 0 means not stamped; CLGPManager.onEvent fills in the current time then.
     */
    private long endTime;
    private String actionId;
    private String phoneType;

    private String requestID;

    /**
     * Set by CLGPManager.getEventMsg; a message built any other way has null here, so send()
     * reports nothing.
     */
    private String tempEventId;

    public long getClackTime() {
        return clackTime;
    }

    public void setClackTime(long clackTime) {
        this.clackTime = clackTime;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getTempEventId() {
        return tempEventId;
    }

    public void setTempEventId(String tempEventId) {
        this.tempEventId = tempEventId;
    }

    /**
     * 发送消息，发送前清除EventId
     */
    public void send() {
        // The key is read before clearing, so a second send() of the same object finds a null key
        // and is dropped.
        String eventId = getTempEventId();
        setTempEventId(null);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), eventId, this);
    }

    /**
     * 发送消息，发送前清除EventId
     */
    public void send(String requestId) {
        String eventId = getTempEventId();
        setTempEventId(null);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), eventId, this, requestId);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {

        }

        return this;
    }

}
