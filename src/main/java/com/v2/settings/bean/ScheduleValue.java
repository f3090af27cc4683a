package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * One schedule entry (the cloud's scheduleValue, renamed to value before parsing). No caller reads its content, so it declares no fields; strict = false lets its XML be read
 * without them.
 */
@Root(name = "value", strict = false)
public class ScheduleValue {
}
