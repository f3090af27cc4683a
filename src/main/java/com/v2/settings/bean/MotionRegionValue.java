package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * One motion region of MotionRegions. No caller reads its content, so it declares no fields; strict = false lets its XML be read
 * without them.
 */
@Root(name = "motionRegion", strict = false)
public class MotionRegionValue {
}
