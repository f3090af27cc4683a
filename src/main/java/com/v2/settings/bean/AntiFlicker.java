package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * antiFlicker setting, which holds only an integer value.
 */
@Root(name = "antiFlicker", strict = false)
public class AntiFlicker extends BaseIntValueObject {
}
