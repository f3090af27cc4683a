package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * volumeMute setting, which holds only a string value.
 */
@Root(name = "volumeMute", strict = false)
public class VolumeMute extends BaseStringValueObject {
}
