package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * fisheyeInstallPos setting, which holds only an integer value.
 */
@Root(name = "fisheyeInstallPos", strict = false)
public class FisheyeInstallPos extends BaseIntValueObject {
}
