package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * The points of a CruisePoint. No caller reads its content, so it declares no fields; strict = false lets its XML be read
 * without them.
 */
@Root(name = "points", strict = false)
public class Points {
}
