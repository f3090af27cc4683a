package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * HDVideo setting, which holds only a string value.
 */
@Root(name = "HDVideo", strict = false)
public class HDVideo extends BaseStringValueObject {
}
