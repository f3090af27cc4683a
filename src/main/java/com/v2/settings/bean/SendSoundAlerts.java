package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * sendSoundAlerts setting, which holds only a string value.
 */
@Root(name = "sendSoundAlerts", strict = false)
public class SendSoundAlerts extends BaseStringValueObject {
}
