package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * timeZone setting, which holds only a string value.
 */
@Root(name = "timeZone", strict = false)
public class TimeZone extends BaseStringValueObject {
}
