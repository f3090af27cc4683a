/*
 * Holds the start-up advert reply as parsed, with getters only: the status code, the splash page
 * settings, the third-party ad settings and the ad lists for each position. Callers check code
 * first. They then read the splash page, or pick one position's list from the map by its id
 * string.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Map;

/**
 * Reply of the start-up advert query (/ms/v1/ads/page/start); code 200 is success. The ads are
 * sent under "data", grouped by position id ("14", "53", "65", ...), which getDataList returns.
 */
public class GetBootStrapAdvertResult {

    /**
     * An int, so a missing key reads as 0, not 200.
     */
    int code;
    /**
     * Null when the reply has no splash page object, so check it before reading putType.
     */
    BootstrapPage bootstrapPage;
    UseThirdAdsJson useThirdAdsJson;
    /**
     * Keys are position ids held as strings, not numbers. A position absent from the reply gives
     * null from get, not an empty list.
     */
    Map<String, List<AdsBean>> data;

    public int getCode() {
        return code;
    }

    public BootstrapPage getBootstrapPage() {
        return bootstrapPage;
    }

    public UseThirdAdsJson getUseThirdAdsJson() {
        return useThirdAdsJson;
    }

    /**
     * Returns the map itself, not a copy, so changes a caller makes are seen by every other holder
     * of this result.
     */
    public Map<String, List<AdsBean>> getDataList() {
        return data;
    }

    /**
     * The splash page. putType 4 means third-party splash ads, configured by ads and defaultAds;
     * any other put type is a page of its own, shown for duration seconds.
     */
    public static class BootstrapPage {

        String id;
        String name;
        /**
         * Text, not a boolean; this class gives it no meaning.
         */
        String skippable;
        String value;
        /**
         * Compared with 4 to choose third-party splash ads; 0 is what a missing key leaves.
         */
        int putType;
        int duration;
        long startTime;
        long endTime;
        String imageUrl;
        /**
         * Kept as raw strings; nothing in this class parses them.
         */
        String ads;
        String defaultAds;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSkippable() {
            return skippable;
        }

        public String getValue() {
            return value;
        }

        public int getPutType() {
            return putType;
        }

        public int getDuration() {
            return duration;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAds() {
            return ads;
        }

        public String getDefaultAds() {
            return defaultAds;
        }
    }

    /**
     * Settings for the third-party ads.
     */
    public static class UseThirdAdsJson {

        int killAppBySelfTime;

        public int getKillAppBySelfTime() {
            return killAppBySelfTime;
        }
    }

    /**
     * One ad of a position. type is the operate id reported in statistics; redirectUrl is the page
     * to open, or a Duiba activity id when isDuiba is 1. For position 53 documents holds the
     * bottom tab config version.
     */
    public static class AdsBean {

        int id;
        /**
         * Text even though it is an id, so compare it as a string.
         */
        String type;
        String imageUrl;
        String redirectUrl;
        String documents;
        /**
         * Only 1 selects the Duiba meaning. 0, which is also the value of a missing key, keeps
         * redirectUrl a page.
         */
        int isDuiba;
        /**
         * No meaning is given to these fields here; each reads as 0 when its key is absent.
         */
        int showRule;
        int showModel;
        int priority;
        int groupId;
        int groupOrder;
        int duration;
        long startTime;
        long endTime;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public String getDocuments() {
            return documents;
        }

        public int getIsDuiba() {
            return isDuiba;
        }

        public int getShowRule() {
            return showRule;
        }

        public int getShowModel() {
            return showModel;
        }

        public int getPriority() {
            return priority;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getGroupOrder() {
            return groupOrder;
        }

        public int getDuration() {
            return duration;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
