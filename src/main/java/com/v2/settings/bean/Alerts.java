/*
 * Maps the alerts XML element to five optional child settings: general, motion, sound and offline
 * alerts, plus a schedule for not sending alerts. strict=false lets reading ignore unknown
 * children instead of failing. Each child stays null when its element is absent, and the getters
 * and setters read and write the fields with no checks or defaults, so callers must handle null.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "alerts", strict = false)
public class Alerts {

    /**
     * required=false on each element means a missing child reads as null, and a null field is left
     * out when the object is written back to XML.
     */
    @Element(required = false)
    private SendAlerts sendAlerts;
    @Element(required = false)
    private SendMotionAlerts sendMotionAlerts;
    @Element(required = false)
    private SendSoundAlerts sendSoundAlerts;
    @Element(required = false)
    private SendOfflineAlerts sendOfflineAlerts;
    @Element(required = false)
    private ScheduleNotSendAlerts scheduleNotSendAlerts;

    public SendAlerts getSendAlerts() {
        return sendAlerts;
    }

    public void setSendAlerts(SendAlerts sendAlerts) {
        this.sendAlerts = sendAlerts;
    }

    public SendMotionAlerts getSendMotionAlerts() {
        return sendMotionAlerts;
    }

    public void setSendMotionAlerts(SendMotionAlerts sendMotionAlerts) {
        this.sendMotionAlerts = sendMotionAlerts;
    }

    public SendSoundAlerts getSendSoundAlerts() {
        return sendSoundAlerts;
    }

    public void setSendSoundAlerts(SendSoundAlerts sendSoundAlerts) {
        this.sendSoundAlerts = sendSoundAlerts;
    }

    public SendOfflineAlerts getSendOfflineAlerts() {
        return sendOfflineAlerts;
    }

    public void setSendOfflineAlerts(SendOfflineAlerts sendOfflineAlerts) {
        this.sendOfflineAlerts = sendOfflineAlerts;
    }

    public ScheduleNotSendAlerts getScheduleNotSendAlerts() {
        return scheduleNotSendAlerts;
    }

    public void setScheduleNotSendAlerts(ScheduleNotSendAlerts scheduleNotSendAlerts) {
        this.scheduleNotSendAlerts = scheduleNotSendAlerts;
    }

    /**
     * Relies on each child's own toString; a null child prints as the word null.
     */
    @Override
    public String toString() {
        return "Alerts{" +
                "sendAlerts=" + sendAlerts +
                ", sendMotionAlerts=" + sendMotionAlerts +
                ", sendSoundAlerts=" + sendSoundAlerts +
                ", sendOfflineAlerts=" + sendOfflineAlerts +
                ", scheduleNotSendAlerts=" + scheduleNotSendAlerts +
                '}';
    }
}
