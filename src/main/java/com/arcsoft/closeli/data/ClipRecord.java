/*
 * Builds a TimedRecord for clip making, passing the end time where a duration would go, a fixed
 * true flag and a null label.
 */
package com.arcsoft.closeli.data;

/**
 * A stretch of a camera's timeline to be saved as a clip (TimelineMakeClipTask). The clip request
 * takes an absolute end time in the duration slot, so the end time is kept there. The label starts
 * empty: the caller names the clip, usually after its start time.
 */
public class ClipRecord extends TimedRecord {

    public ClipRecord(String deviceId, long startTime, long endTime, String timeZone, long duration, String region) {
        super(deviceId, startTime, endTime, null, true, region);
        setLabel(null);
    }
}
