package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * sendOfflineAlerts setting, which holds only a string value.
 */
@Root(name = "sendOfflineAlerts", strict = false)
public class SendOfflineAlerts extends BaseStringValueObject {
}
