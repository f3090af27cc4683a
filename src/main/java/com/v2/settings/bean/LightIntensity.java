package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * lightIntensity setting, which holds only an integer value.
 */
@Root(name = "lightIntensity", strict = false)
public class LightIntensity extends BaseIntValueObject {
}
