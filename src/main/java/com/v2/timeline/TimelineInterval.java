/*
 * LegacyDeviceTimeline treats only Timeline_Interval_Foward specially, fetching open-ended from
 * the start time.
 */
package com.v2.timeline;

public enum TimelineInterval {
    Timeline_Interval_12H,
    Timeline_Interval_Foward,
    Timeline_Interval_1H,
    Timeline_Interval_6H,
    Timeline_Interval_24H,
    Timeline_Interval_48H,
    Timeline_Interval_7D
}
