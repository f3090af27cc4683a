/*
 * XML element alarmLight whose text is read as a string value.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Root;

@Root(name = "alarmLight", strict = false)
public class AlarmLight extends BaseStringValueObject {
}
