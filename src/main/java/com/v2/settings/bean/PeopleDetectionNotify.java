package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * peopleDetectionNotify setting, which holds only a string value.
 */
@Root(name = "peopleDetectionNotify", strict = false)
public class PeopleDetectionNotify extends BaseStringValueObject {
}
