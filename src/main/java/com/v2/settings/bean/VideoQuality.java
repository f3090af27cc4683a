package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * videoQuality setting, which holds only a string value.
 */
@Root(name = "videoQuality", strict = false)
public class VideoQuality extends BaseStringValueObject {
}
