package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * status setting, which holds only a string value.
 */
@Root(name = "status", strict = false)
public class Status extends BaseStringValueObject {
}
