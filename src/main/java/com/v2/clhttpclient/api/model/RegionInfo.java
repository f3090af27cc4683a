/*
 * Describes one region's time range and server. Both setters change only the times, and clone
 * gives a copy whose times can be changed apart from the original.
 */
package com.v2.clhttpclient.api.model;

/**
 * One storage region of a device: the CDS server that holds its recordings from start_time to
 * end_time (milliseconds). An end_time of 0 marks the region still recording.
 */
public class RegionInfo implements Cloneable {

    String region;
    String cds_url;
    String traffic_package;
    long start_time;
    long end_time;

    /**
     * Leaves every field at its default for the parser to fill: null strings and 0 times. An
     * end_time of 0 here reads as a region still recording.
     */
    public RegionInfo() {
    }

    /**
     * Stores the values as given, with no check that start_time comes before end_time.
     */
    public RegionInfo(String region, String cds_url, String traffic_package, long start_time, long end_time) {
        this.region = region;
        this.cds_url = cds_url;
        this.traffic_package = traffic_package;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    public String getRegion() {
        return region;
    }

    public String getCds_url() {
        return cds_url;
    }

    public String getTraffic_package() {
        return traffic_package;
    }

    public long getStart_time() {
        return start_time;
    }

    /**
     * No range check: a caller clipping a region to a window must keep start_time at or below
     * end_time itself.
     */
    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * A shallow copy, so a caller can clip the times without changing the cached region.
     */
    @Override
    public RegionInfo clone() {
        try {
            // Every field is either an unchangeable String or a primitive, so this field-by-field
            // copy is independent of the original. Setting end_time on the copy leaves the cached
            // region as it was.
            return (RegionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable. Wrapping it keeps clone() free
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Prints all five fields, for logs.
        return "RegionInfo{" +
                "region='" + region + '\'' +
                ", cds_url='" + cds_url + '\'' +
                ", traffic_package='" + traffic_package + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }
}
