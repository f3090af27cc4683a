/*
 * XML element iccidSIM whose text is read as a string value.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Root;

@Root(name = "iccidSIM", strict = false)
public class IccidSIM extends BaseStringValueObject {
}
