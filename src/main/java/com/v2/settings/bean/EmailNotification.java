package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * emailNotification setting, which holds only a string value.
 */
@Root(name = "emailNotification", strict = false)
public class EmailNotification extends BaseStringValueObject {
}
