package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * nightVision setting, which holds only a string value.
 */
@Root(name = "nightVision", strict = false)
public class NightVision extends BaseStringValueObject {
}
