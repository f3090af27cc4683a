package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * sendAlerts setting, which holds only a string value.
 */
@Root(name = "sendAlerts", strict = false)
public class SendAlerts extends BaseStringValueObject {
}
