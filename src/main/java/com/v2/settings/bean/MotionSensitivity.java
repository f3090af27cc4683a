package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * motionSensitivity setting, which holds only an integer value.
 */
@Root(name = "motionSensitivity", strict = false)
public class MotionSensitivity extends BaseIntValueObject {
}
