package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * title setting, which holds only a string value.
 */
@Root(name = "title", strict = false)
public class Title extends BaseStringValueObject {
}
