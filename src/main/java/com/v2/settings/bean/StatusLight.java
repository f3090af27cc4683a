package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * statusLight setting, which holds only a string value.
 */
@Root(name = "statusLight", strict = false)
public class StatusLight extends BaseStringValueObject {
}
