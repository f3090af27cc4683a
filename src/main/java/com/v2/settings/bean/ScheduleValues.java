package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * The schedules of PersonSchedules. No caller reads its content, so it declares no fields; strict = false lets its XML be read
 * without them.
 */
@Root(name = "schedules", strict = false)
public class ScheduleValues {
}
