/*
 * XML element personSchedules, holding a status string and a ScheduleValues child named schedules;
 * both stay null when absent.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "personSchedules", strict = false)
public class PersonSchedules extends BaseSettingAttribute {

    @Element(required = false)
    private String status;
    /**
     * Unlike ScheduleMute and ScheduleCloudRecord, schedules here is a single ScheduleValues
     * element, not an element list.
     */
    @Element(required = false)
    private ScheduleValues schedules;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ScheduleValues getSchedules() {
        return schedules;
    }

    public void setSchedules(ScheduleValues schedules) {
        this.schedules = schedules;
    }

    @Override
    public String toString() {
        return "ScheduleTurnOff{" +
                "status=" + status +
                ", schedules=" + schedules +
                ", support=" + support +
                '}';
    }
}
