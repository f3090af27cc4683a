package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * motionDetection setting, which holds only a string value.
 */
@Root(name = "motionDetection", strict = false)
public class MotionDetection extends BaseStringValueObject {
}
