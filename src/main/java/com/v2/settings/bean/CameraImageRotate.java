package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * cameraImageRotate setting, which holds only an integer value.
 */
@Root(name = "cameraImageRotate", strict = false)
public class CameraImageRotate extends BaseIntValueObject {
}
