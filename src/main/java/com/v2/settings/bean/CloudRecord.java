package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * cloudRecord setting, which holds only a string value.
 */
@Root(name = "cloudRecord", strict = false)
public class CloudRecord extends BaseStringValueObject {
}
