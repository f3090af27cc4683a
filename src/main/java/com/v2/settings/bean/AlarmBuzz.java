package com.v2.settings.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * alarmBuzz setting: whether the camera sounds its buzzer on an alarm, and for how many seconds.
 */
@Root(name = "alarmBuzz", strict = false)
public class AlarmBuzz extends BaseSettingAttribute {

    @Element(required = false)
    private String status;
    @Element(required = false)
    private int buzzTime;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBuzzTime(int buzzTime) {
        this.buzzTime = buzzTime;
    }
}
