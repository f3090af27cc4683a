package com.v2.settings.bean;

/**
 * Base of the settings documents SettingsApi.getDeviceProfile reads back from the cloud XML.
 */
public class BaseProfile {
}
