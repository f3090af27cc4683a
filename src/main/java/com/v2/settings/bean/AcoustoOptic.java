package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * acoustoOptic setting, which holds only a string value.
 */
@Root(name = "acoustoOptic", strict = false)
public class AcoustoOptic extends BaseStringValueObject {
}
