package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * faceDetection setting, which holds only a string value.
 */
@Root(name = "faceDetection", strict = false)
public class FaceDetection extends BaseStringValueObject {
}
