/*
 * XML element scheduleCloudRecord, pairing a status string with a list of ScheduleValue entries
 * and the inherited support data.
 */
package com.v2.settings.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "scheduleCloudRecord", strict = false)
public class ScheduleCloudRecord extends BaseSettingAttribute {

    @Element(required = false)
    private String status;
    /**
     * The list is not inline, so its entries sit inside a schedules wrapper element, and a null
     * list means the wrapper was absent.
     */
    @ElementList(required = false)
    private List<ScheduleValue> schedules;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ScheduleValue> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<ScheduleValue> schedules) {
        this.schedules = schedules;
    }

    /**
     * Prints status, the list through each ScheduleValue's own toString, and the inherited
     * support.
     */
    @Override
    public String toString() {
        return "ScheduleCloudRecord{" +
                "status=" + status +
                ", schedules=" + schedules +
                ", support=" + support +
                '}';
    }
}
