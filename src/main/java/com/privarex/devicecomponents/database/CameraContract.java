/*
 * Holds the content URIs and the column list for the camera table that the provider serves.
 * initUris must run before any code reads authority, cameraUri or cameraIdUri, because they stay
 * null until then. The order of cameraColumns is what index-based cursor reads rely on whenever
 * the provider's query gets no projection.
 */
package com.privarex.devicecomponents.database;

import android.net.Uri;

public final class CameraContract {
    public static String appPrefix = "";

    public static String authority;

    public static Uri cameraUri;

    public static Uri cameraIdUri;

    /**
     * The order here is significant: the provider uses this array as its default projection, and
     * fromCursor reads many fields by position, so position 3 must stay resourceid and position 14
     * must stay dvrservicename.
     */
    public static final String[] cameraColumns = new String[] {
            "_id",
            "email",
            "name",
            "resourceid",
            "deviceid",
            "online",
            "livepreviewurl",
            "thumbnailurl",
            "latestdvrcheckedtime",
            "feature",
            "serviceid",
            "timezone",
            "dvrdays",
            "dvrstatus",
            "dvrservicename",
            "sortindex",
            "timestamp",
            "hdvideo",
            "storeId",
            "storeName",
            "cityName",
            "provinceName",
            "followType",
            "friendlyId",
            "provinceId",
            "cityId",
            "countryId",
            "companyId",
            "sharestatus",
            "shareid",
            "hemu_smb_store_token",
            "supportLiveCtrl",
            "supportViewTimeline",
            "parent_mac",
            "model",
            "device_tag",
            "sort_id",
            "g4_support",
            "device_model_type",
            "device_model",
            "is_dirmant",
            "device_type"};

    /**
     * Call this once with the app prefix before the first query, insert, update or batch, since
     * every helper method builds on the fields set here.
     */
    public static void initUris(String prefix) {
        appPrefix = prefix;
        // For prefix "a.b" this gives "a.b.com.privarex.provider"; it must match the authority the
        // provider is registered under.
        authority = appPrefix + ".com.privarex.provider";
        cameraUri = Uri.parse("content://" + authority + "/camera");
        // The provider's insert builds the returned row URI by appending the new row id to this
        // one.
        cameraIdUri = Uri.parse("content://" + authority + "/camera/id/");
    }
}
