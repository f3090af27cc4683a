package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * cameraFocus setting, which holds only an integer value.
 */
@Root(name = "cameraFocus", strict = false)
public class CameraFocus extends BaseIntValueObject {
}
