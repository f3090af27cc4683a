package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * opticalZoom setting, which holds only an integer value.
 */
@Root(name = "opticalZoom", strict = false)
public class OpticalZoom extends BaseIntValueObject {
}
