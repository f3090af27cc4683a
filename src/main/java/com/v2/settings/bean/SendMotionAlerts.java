package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * sendMotionAlerts setting, which holds only a string value.
 */
@Root(name = "sendMotionAlerts", strict = false)
public class SendMotionAlerts extends BaseStringValueObject {
}
