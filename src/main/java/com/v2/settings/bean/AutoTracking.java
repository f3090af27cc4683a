package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * autoTracking setting, which holds only a string value.
 */
@Root(name = "autoTracking", strict = false)
public class AutoTracking extends BaseStringValueObject {
}
