package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * The regions of a PersonRegion. No caller reads its content, so it declares no fields; strict = false lets its XML be read
 * without them.
 */
@Root(name = "regions", strict = false)
public class PersonRegionValue {
}
