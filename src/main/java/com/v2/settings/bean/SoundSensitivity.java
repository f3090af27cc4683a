package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * soundSensitivity setting, which holds only an integer value.
 */
@Root(name = "soundSensitivity", strict = false)
public class SoundSensitivity extends BaseIntValueObject {
}
