/*
 * Wraps the region list in the data object as sent. Both data and regionList can be null when
 * their keys are missing, so check each level.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of the region list: data.regionList holds the device's regions, newest first.
 */
public class TimelineRegionResult {

    RegionData data;

    public RegionData getData() {
        return data;
    }

    public static class RegionData {

        /**
         * Holds RegionInfo entries as received; clone one before changing its times.
         */
        List<RegionInfo> regionList;

        public List<RegionInfo> getRegionList() {
            return regionList;
        }
    }
}
