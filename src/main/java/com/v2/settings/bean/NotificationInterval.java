package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * notificationInterval setting, which holds only an integer value.
 */
@Root(name = "notificationInterval", strict = false)
public class NotificationInterval extends BaseIntValueObject {
}
