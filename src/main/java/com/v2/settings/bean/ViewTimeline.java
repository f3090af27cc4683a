package com.v2.settings.bean;

import org.simpleframework.xml.Root;

/**
 * viewTimeline setting, which holds only an integer value.
 */
@Root(name = "viewTimeline", strict = false)
public class ViewTimeline extends BaseIntValueObject {
}
