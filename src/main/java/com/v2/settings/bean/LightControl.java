package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * light setting, which holds only a string value.
 */
@Root(name = "light", strict = false)
public class LightControl extends BaseStringValueObject {
}
