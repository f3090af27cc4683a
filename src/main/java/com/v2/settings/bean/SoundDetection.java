package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * soundDetection setting, which holds only a string value.
 */
@Root(name = "soundDetection", strict = false)
public class SoundDetection extends BaseStringValueObject {
}
