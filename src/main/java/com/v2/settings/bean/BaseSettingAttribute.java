package com.v2.settings.bean;

import org.simpleframework.xml.Attribute;

/**
 * Base of the device-setting beans: the optional "support" attribute the cloud puts on a setting
 * element.
 */
public class BaseSettingAttribute {

    @Attribute(name = "support", required = false)
    protected String support;
}
