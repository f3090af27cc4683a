package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * phoneNotification setting, which holds only a string value.
 */
@Root(name = "phoneNotification", strict = false)
public class PhoneNotification extends BaseStringValueObject {
}
