package com.v2.settings.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Schedule during which no alerts are sent, shaped like ScheduleMute: a status and a wrapped list
 * of schedules that can be null. No caller reads them; they are kept for the XML round trip.
 */
@Root(name = "scheduleNotSendAlerts", strict = false)
public class ScheduleNotSendAlerts extends BaseSettingAttribute {

    @Element(required = false)
    private String status;
    @ElementList(required = false)
    private List<ScheduleValue> schedules;
}
