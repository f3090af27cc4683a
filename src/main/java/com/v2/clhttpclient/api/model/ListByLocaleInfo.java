/*
 * Holds the poster clusters parsed from the reply, together with four fields the app fills through
 * setters, so one object can be cached and read back as a whole. Only currentVersion, locale,
 * startTime and endTime, and each Cluster's message, have setters. Everything else stays as
 * parsed.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Map;

/**
 * Reply of the poster list (/operate/poster/listByLocale); code "200" is success, and data maps
 * each cluster name ("BottomTab", "MyTopBanner", "ThirdService", ...) to its items. The version,
 * locale and time window are not sent by the server: the app stores them before caching the
 * reply as JSON.
 */
public class ListByLocaleInfo {

    /**
     * A string, so compare it with "200" as text.
     */
    String code;
    /**
     * Keys are the cluster names as sent. A name the reply lacks has no entry, so get returns null
     * rather than an empty list.
     */
    Map<String, List<Cluster>> data;
    String currentVersion;
    String locale;
    /**
     * Both stay 0 until their setters run, so a cached copy that was never given a window has
     * start and end of 0.
     */
    long startTime;
    long endTime;

    public String getCode() {
        return code;
    }

    public Map<String, List<Cluster>> getData() {
        return data;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * One item of a cluster.
     */
    public static class Cluster {

        String serviceKey;
        String message;
        String extension;
        /**
         * An int that is 0 when missing; this class does not order the lists by it.
         */
        int sort;
        /**
         * Kept as text, so versions compare as strings.
         */
        String clusterVersion;
        String logoUrl;
        String linkUrl;
        /**
         * 0: linkUrl is a page opened with GET; 1: linkUrl is an activity id whose page URL is
         * looked up first.
         */
        int linkType;
        String clusterId;
        String id;

        public String getServiceKey() {
            return serviceKey;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The only Cluster field with a setter, so message can be replaced after parsing without
         * touching the rest of the item.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        public String getExtension() {
            return extension;
        }

        public int getSort() {
            return sort;
        }

        public String getClusterVersion() {
            return clusterVersion;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getClusterId() {
            return clusterId;
        }

        public String getId() {
            return id;
        }
    }
}
