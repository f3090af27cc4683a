/*
 * Holds a start and end time in milliseconds no more than seven days apart, and an interval that
 * picks forward or bounded paging.
 */
package com.v2.timeline;

import java.security.InvalidParameterException;

public class TimeRegion {
    private long startTime = -1;
    private long endTime = -1;
    private TimelineInterval interval;

    public TimeRegion(long start, long end) throws InvalidParameterException {
        long diff = end - start;
        // Seven days is 604,800,000 ms, which fits in int; only an end too far after start fails,
        // so an end before start is accepted.
        if (diff > 7 * 24 * 3600 * 1000) {
            throw new InvalidParameterException("Time region is invalid, endTime - startTime should less than 7D, check your startTime and endTime");
        }
        this.startTime = start;
        this.endTime = end;
    }

    private TimeRegion() {
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public TimelineInterval getInterval() {
        return interval;
    }
}
