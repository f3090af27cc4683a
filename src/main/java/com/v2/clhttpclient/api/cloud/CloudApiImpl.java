/*
 * Builds signed JSON request bodies for device timeline, clip, region and file endpoints, and
 * passes each one with a host and a path to the send or requestTypedAsync helpers inherited from
 * BaseRequestWrapper. Every request method except listClipFiles starts from buildCommonParams,
 * which puts the token from the shared configuration and lets a non-empty "token" in debugConfig
 * replace it. Each method then adds client_id from the "product_key" setting and its own fields.
 * It runs encryptValue over the JSON text built so far and stores the result under "sig" or "sign"
 * before sending. isTimelineEnabled writes into debugConfig, so it can change the token of later
 * requests, and create is the only way to get an instance.
 */
package com.v2.clhttpclient.api.cloud;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.TimelineApi;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipStorageUsedTime;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimelineApi on top of the inherited request helpers. The only state it adds is
 * defaultServerUrl; requestHelper, configuration and debugConfig are inherited and are read by the
 * request methods here.
 */
public class CloudApiImpl extends BaseRequestWrapper implements TimelineApi {

    /**
     * Request paths, each sent together with a host. Versioned paths such as the v1, v4 and v5
     * event lists are reached through separate methods whose bodies differ in which fields are
     * optional, whether a timestamp is included, and whether the signature key is "sig" or "sign".
     */
    private final String eventListV1Url = "/lecam/v1/event/list";

    private final String eventListV4Url = "/lecam/v4/event/list";

    private final String eventListV5Url = "/lecam/v5/event/list";

    private final String sectionListV1Url = "/lecam/v1/section/list";

    private final String sectionListV2Url = "/lecam/v2/section/list";

    private final String sectionListV3Url = "/lecam/v3/section/list";

    private final String clipMakeV1Url = "/lecam/v1/clip/make";

    private final String clipMakeV2Url = "/lecam/v2/clip/make";

    private final String clipStorageUrl = "/lecam/v1/clip/storage";

    private final String clipUsedTimeUrl = "/app/v1/clip/usedtime";

    private final String clipSumUrl = "/app/v1/clip/sum";

    /**
     * The v1 and v2 file delete and rename paths are the only ones whose host falls back to
     * defaultServerUrl when the caller passes an empty endpoint.
     */
    private final String fileDeleteV1Url = "/core/v1/file/delete";

    private final String fileDeleteV2Url = "/core/v2/file/delete";

    private final String fileRenameV1Url = "/core/v1/file/rename";

    private final String fileRenameV2Url = "/core/v2/file/rename";

    private final String regionListV2Url = "/app/v2/region/list";

    private final String fileGetV1Url = "/core/v1/file/get";

    private final String fileGetV2Url = "/core/v2/file/get";

    private final String fileListUrl = "/core/v1/file/list";

    private final String clipIndexListUrl = "/app/v1/clip/idx/list";

    private final String eventDeleteBatchUrl = "/lecam/v1/event/deleteEventBatch";

    private final String sectionDeleteUrl = "/lecam/v1/section/delete";

    private final String eventDeleteUrl = "/lecam/v1/event/delete";

    /**
     * Paths without a product prefix, such as this one and the legacy section and event lists, are
     * sent to whatever host the caller passes in.
     */
    private final String eventDeleteV1Url = "/v1/event/del";

    /**
     * Region list v1 is sent to the helper's cd server URL, while region list v2 is sent to its
     * regular server URL.
     */
    private final String regionListV1Url = "/cd/v1/region/list";

    private final String sectionDeleteV1Url = "/v1/section/del";

    private final String sectionListLegacyUrl = "/v1/section/list";

    private final String eventListLegacyUrl = "/v1/event/list";

    private final String albumListUrl = "/core/v1/hl/album/list";

    private final String albumPicUrl = "/core/v1/hl/album/pic";

    private final String albumNewUrl = "/core/v1/hl/album/new";

    private final String picDeleteUrl = "/core/v1/hl/pic/delete";

    private final String picRenameUrl = "/core/v1/hl/pic/rename";

    private final String albumDeleteUrl = "/core/v1/hl/album/delete";

    private final String albumCollectUrl = "/core/v1/hl/album/collect";

    private final String oauthShareIdToTokenUrl = "/oauth/sharIdToToken";

    private final String eventSummaryUrl = "/lecam/v1/event/summary";

    private final String recentEventListUrl = "/lecam/v1/event/recently/list";

    private final String sectionSummaryUrl = "/lecam/v1/section/summary";

    private final String frSummaryUrl = "/lecam/v1/fr/summary";

    private final String imageListUrl = "/core/v1/image/list";

    /**
     * Host of the file rename and delete calls when the caller passes no endpoint.
     */
    private final String defaultServerUrl;

    /**
     * Private, so create is the only way in. The helper and configuration are stored in the
     * inherited fields before any request method can read them.
     */
    private CloudApiImpl(final ApiConfig helper, final BaseConfiguration config) {
        requestHelper = helper;
        configuration = config;
        // Read once here, so a later change in the URL the helper returns does not reach the
        // rename and delete fallbacks. By contrast, listClipFiles, getTimelineRegion,
        // getClipStorage and getClipStorageUsedTime ask requestHelper for the server URL on every
        // call.
        defaultServerUrl = helper.getServerUrl();
    }

    /**
     * Factory for the private constructor; every request the returned object builds shares this
     * helper and configuration.
     */
    public static TimelineApi create(final ApiConfig helper, final BaseConfiguration config) {
        return new CloudApiImpl(helper, config);
    }

    @Override
    public GetClipFileListResult listClipFiles(final String deviceId, final long lastId,
                                               final int pageSize, final ResultCallback<GetClipFileListResult> callback) {
        // Starts from an empty object rather than buildCommonParams, so the token here is always
        // the configuration's and a debug token set through isTimelineEnabled is not applied.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", configuration.getValue("token"));
            jsonObject.put("device_id", deviceId);
            // lastId is sent as a decimal string while page_size stays a JSON number. For example,
            // lastId 1500 and pageSize 20 give "last_clip_time":"1500" and "page_size":20.
            jsonObject.put("last_clip_time", String.valueOf(lastId));
            jsonObject.put("page_size", pageSize);

            // Signs the text of every field put so far. Anything put after this line, including
            // the signature itself, is outside the signed text, so new fields must go above it.
            // Android's JSONObject keeps keys in insertion order, so moving a put also changes the
            // signed string.
            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ClSdkLog.logInfoWithError("Cdn", "getClipFileList error", ex);
        }

        // Returns whatever send returns for this result class and callback; the host is the
        // helper's server URL at call time.
        return send(requestHelper.getServerUrl(), clipIndexListUrl, jsonObject.toString(),
                GetClipFileListResult.class, callback);
    }

    @Override
    public <T extends CloudRequestResult> void removeTimelineEntry(String id, String name, String endpoint,
                                                                   final ResultCallback<T> callback) {
        // Starts with the token from buildCommonParams, which a non-empty debug token replaces.
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("fileId", id);
            jsonObject.put("name", name);

            // The signature goes under "sig" here, while listClipFiles and the methods that add a
            // timestamp use "sign".
            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);

            // An empty or null endpoint falls back to the URL captured at construction. The check
            // sits after the signing inside the try, so when a put throws, the endpoint is passed
            // on as given. The endpoint never enters the signed body.
            if (TextUtils.isEmpty(endpoint)) {
                endpoint = defaultServerUrl;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "renameFile error", ex);
        }

        // Nothing is returned; the result reaches the caller only through callback, typed as the
        // caller's T.
        requestTypedAsync(endpoint, fileRenameV1Url, jsonObject.toString(), callback);
    }

    /**
     * Builds the same body as removeTimelineEntry, with fileId and name signed under "sig" and the
     * same endpoint fallback; only the path differs (the v2 rename).
     */
    @Override
    public <T extends CloudRequestResult> void syncTimelineEntry(String id, String name, String endpoint,
                                                                   final ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("fileId", id);
            jsonObject.put("name", name);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);

            if (TextUtils.isEmpty(endpoint)) {
                endpoint = defaultServerUrl;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "renameFile error", ex);
        }

        requestTypedAsync(endpoint, fileRenameV2Url, jsonObject.toString(), callback);
    }

    /**
     * timestamp is sent as the JSON number "version". The body is the common token, client_id,
     * fileId and version, signed under "sig" and sent to the v1 delete path.
     */
    @Override
    public <T extends CloudRequestResult> void deleteTimelineItem(String id, long timestamp, String endpoint,
                                                                  final ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("fileId", id);
            jsonObject.put("version", timestamp);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);

            if (TextUtils.isEmpty(endpoint)) {
                endpoint = defaultServerUrl;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "deleteFile error", ex);
        }

        requestTypedAsync(endpoint, fileDeleteV1Url, jsonObject.toString(), callback);
    }

    /**
     * Builds the same body as deleteTimelineItem, including the endpoint fallback; only the path
     * differs (the v2 delete).
     */
    @Override
    public <T extends CloudRequestResult> void syncTimelineItem(String id, long timestamp, String endpoint,
                                                                  final ResultCallback<T> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("fileId", id);
            jsonObject.put("version", timestamp);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);

            if (TextUtils.isEmpty(endpoint)) {
                endpoint = defaultServerUrl;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "deleteFile error", ex);
        }

        requestTypedAsync(endpoint, fileDeleteV2Url, jsonObject.toString(), callback);
    }

    @Override
    public GetTimelineDataListResult listTimelineData(String host, final int channelId, String deviceId,
                                                      long startTime, long endTime, long lastTime,
                                                      int pageSize, String shareId,
                                                      final ResultCallback<GetTimelineDataListResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("start_time", String.valueOf(startTime));
            jsonObject.put("end_time", String.valueOf(endTime));

            // Optional fields are put only for positive or non-empty values, so zero or negative
            // pageSize and lastTime, and an empty shareId, are left out rather than sent. For
            // example, pageSize 0 omits page_size, while lastTime 1700 adds "last_time":"1700".
            if (pageSize > 0) {
                jsonObject.put("page_size", pageSize);
            }

            if (lastTime > 0) {
                jsonObject.put("last_time", String.valueOf(lastTime));
            }

            if (!TextUtils.isEmpty(shareId)) {
                jsonObject.put("share_id", shareId);
            }

            // use_https is always true and is put before signing, so the signature covers it.
            jsonObject.put("use_https", true);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineSectionListV1 error", ex);
        }

        // Section list v1 on the caller's host; start_time and end_time are always included, as
        // strings.
        return send(host, sectionListV1Url, jsonObject.toString(),
                GetTimelineDataListResult.class, callback);
    }

    @Override
    public GetTimelineSectionListV3Result listTimelineSectionsByKey(final String host, String shareId, final String sign,
                                                                    final int channelId, final String deviceId,
                                                                    final long startTime, final long endTime,
                                                                    final String paymentProps,
                                                                    final String reserved,
                                                                    final ResultCallback<GetTimelineSectionListV3Result> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));

            // shareId is put only when non-empty.
            if (!TextUtils.isEmpty(shareId)) {
                jsonObject.put("share_id", shareId);
            }

            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);

            // end_time is left out for zero or negative values, but start_time is always sent,
            // even as "0".
            if (endTime > 0) {
                jsonObject.put("end_time", String.valueOf(endTime));
            }

            jsonObject.put("start_time", String.valueOf(startTime));
            // The millisecond clock is read while the body is built, so the signed text changes
            // between calls even with the same arguments.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            // paymentProps goes out as check_payment only when non-empty. Because it is put before
            // signing, the "sign" value covers it.
            if (!TextUtils.isEmpty(paymentProps)) {
                jsonObject.put("check_payment", paymentProps);
            }

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineSectionListV3 error", ex);
        }

        // Section list v3 on the caller's host, decoded as GetTimelineSectionListV3Result.
        return send(host, sectionListV3Url, jsonObject.toString(),
                GetTimelineSectionListV3Result.class, callback);
    }

    @Override
    public GetTimelineSectionListV3Result getTimelineSectionListV3(final String host, String shareId, final String sign,
                                                                 final int channelId, final String deviceId,
                                                                 final long startTime, final long endTime,
                                                                 final int size,
                                                                 final ResultCallback<GetTimelineSectionListV3Result> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));

            // The check is on shareId, but the value put is sign. With a non-empty shareId, the
            // token from buildCommonParams (debug override included) is replaced by sign, and
            // shareId itself never appears in the body.
            if (!TextUtils.isEmpty(shareId)) {
                jsonObject.put("token", sign);
            }

            // page_size is sent as a string here, whereas listTimelineData and
            // listTimelineEventsV5 put it as an int.
            if (size > 0) {
                jsonObject.put("page_size", String.valueOf(size));
            }

            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);

            if (endTime > 0) {
                jsonObject.put("end_time", String.valueOf(endTime));
            }

            jsonObject.put("start_time", String.valueOf(startTime));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineSectionListV4 error", ex);
        }

        // The body goes to the unprefixed section list path on the caller's host and is decoded as
        // GetTimelineSectionListV3Result.
        return send(host, sectionListLegacyUrl, jsonObject.toString(),
                GetTimelineSectionListV3Result.class, callback);
    }

    @Override
    public GetTimelineDataListResult listTimelineDataByRange(final String host, String shareId, final int channelId,
                                                             final boolean isAll, final String deviceId,
                                                             final long startTime, final long endTime,
                                                             final int pageSize,
                                                             final long lastTime,
                                                             final ResultCallback<GetTimelineDataListResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);
            // Unlike syncTimelineData, end_time is always put here, so an endTime of 0 is sent as
            // "0".
            jsonObject.put("end_time", String.valueOf(endTime));
            jsonObject.put("start_time", String.valueOf(startTime));

            if (pageSize > 0) {
                jsonObject.put("page_size", String.valueOf(pageSize));
            }

            // filter_result is the text of isAll, "true" or "false", not the number
            // listTimelineEventsV5 sends.
            jsonObject.put("filter_result", String.valueOf(isAll));

            if (!TextUtils.isEmpty(shareId)) {
                jsonObject.put("share_id", shareId);
            }

            if (lastTime > 0) {
                jsonObject.put("last_time", String.valueOf(lastTime));
            }

            jsonObject.put("use_https", true);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineEventListV1V2V4 error", ex);
        }

        // Event list v1 on the caller's host.
        return send(host, eventListV1Url, jsonObject.toString(),
                GetTimelineDataListResult.class, callback);
    }

    /**
     * Same fields as listTimelineDataByRange, except that end_time is omitted when endTime is not
     * positive; sent to event list v4.
     */
    @Override
    public GetTimelineDataListResult syncTimelineData(final String host, String shareId, final int channelId,
                                                      final boolean isAll, final String deviceId,
                                                      final long startTime, final long endTime,
                                                      final int pageSize,
                                                      final long lastTime,
                                                      final ResultCallback<GetTimelineDataListResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);

            if (endTime > 0) {
                jsonObject.put("end_time", String.valueOf(endTime));
            }

            jsonObject.put("start_time", String.valueOf(startTime));

            if (pageSize > 0) {
                jsonObject.put("page_size", String.valueOf(pageSize));
            }

            jsonObject.put("filter_result", String.valueOf(isAll));

            if (!TextUtils.isEmpty(shareId)) {
                jsonObject.put("share_id", shareId);
            }

            if (lastTime > 0) {
                jsonObject.put("last_time", String.valueOf(lastTime));
            }

            jsonObject.put("use_https", true);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineEventListV1V2V4 error", ex);
        }

        return send(host, eventListV4Url, jsonObject.toString(),
                GetTimelineDataListResult.class, callback);
    }

    @Override
    public GetTimelineEventListV5Result listTimelineEventsV5(final String host, final String shareId, final int channelId,
                                                             final boolean isAll, final String alarmType, final String deviceId,
                                                             final long startTime, final long endTime,
                                                             final int pageSize,
                                                             final String gbType, final String reserved,
                                                             final String faceId,
                                                             final String paymentProps,
                                                             final ResultCallback<GetTimelineEventListV5Result> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            // channel_id is sent as a string in this body, while most other builders put the int;
            // for example, channelId 3 gives "channel_id":"3".
            jsonObject.put("channel_id", String.valueOf(channelId));
            jsonObject.put("device_id", deviceId);

            if (endTime > 0) {
                jsonObject.put("end_time", String.valueOf(endTime));
            }

            // Each optional text field is added only when non-empty; reserved travels as person_id
            // and faceId as person_relation.
            if (!TextUtils.isEmpty(alarmType)) {
                jsonObject.put("event_type", alarmType);
            }

            if (!TextUtils.isEmpty(gbType)) {
                jsonObject.put("gb_flag", gbType);
            }

            if (pageSize > 0) {
                jsonObject.put("page_size", pageSize);
            }

            if (!TextUtils.isEmpty(shareId)) {
                jsonObject.put("share_id", shareId);
            }

            if (!TextUtils.isEmpty(reserved)) {
                jsonObject.put("person_id", reserved);
            }

            if (!TextUtils.isEmpty(faceId)) {
                jsonObject.put("person_relation", faceId);
            }

            jsonObject.put("start_time", String.valueOf(startTime));
            // isAll true sends 0 and isAll false sends 1, as a number rather than the
            // "true"/"false" text the v1 and v4 event lists send.
            jsonObject.put("filter_result", !isAll ? 1 : 0);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            if (!TextUtils.isEmpty(paymentProps)) {
                jsonObject.put("check_payment", paymentProps);
            }

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineEventListV5 error", ex);
        }

        // Event list v5 on the caller's host, signed under "sign" with a timestamp.
        return send(host, eventListV5Url, jsonObject.toString(),
                GetTimelineEventListV5Result.class, callback);
    }

    @Override
    public GetTimelineEventListV5Result getTimelineEventListV5(String host, final String sign, final int channelId,
                                                           final boolean isAll,
                                                           final String deviceId, final long startTime,
                                                           final long endTime, final int pageSize,
                                                           final long lastTime,
                                                           final ResultCallback<GetTimelineEventListV5Result> callback) {
        // The body holds only channel, device, time range, an optional string page_size and a
        // timestamp. It is signed under "sign" and sent to the unprefixed event list path.
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);

            if (endTime > 0) {
                jsonObject.put("end_time", String.valueOf(endTime));
            }

            jsonObject.put("start_time", String.valueOf(startTime));

            if (pageSize > 0) {
                jsonObject.put("page_size", String.valueOf(pageSize));
            }

            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineEventListV6 error", ex);
        }

        return send(host, eventListLegacyUrl, jsonObject.toString(),
                GetTimelineEventListV5Result.class, callback);
    }

    @Override
    public TimelineRegionResult getTimelineRegion(String deviceId, final String sign,
                                                  final ResultCallback<TimelineRegionResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));

            // A non-empty sign replaces the common token before signing, including a token from
            // the debug override; an empty sign keeps it.
            if (!TextUtils.isEmpty(sign)) {
                jsonObject.put("token", sign);
            }

            jsonObject.put("device_id", deviceId);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineEventSectionList error", ex);
        }

        // Region list v2 on the helper's server URL, looked up on each call.
        return send(requestHelper.getServerUrl(), regionListV2Url, jsonObject.toString(),
                TimelineRegionResult.class, callback);
    }

    /**
     * Builds the same body as getTimelineRegion; only the host (the helper's cd server URL) and
     * the path (region list v1) differ.
     */
    @Override
    public TimelineRegionResult syncTimelineRegion(String deviceId, final String sign,
                                                   final ResultCallback<TimelineRegionResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));

            if (!TextUtils.isEmpty(sign)) {
                jsonObject.put("token", sign);
            }

            jsonObject.put("device_id", deviceId);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getTimelineEventSectionList error", ex);
        }

        return send(requestHelper.getCdServerUrl(), regionListV1Url, jsonObject.toString(),
                TimelineRegionResult.class, callback);
    }

    @Override
    public boolean isTimelineEnabled(String key, String s) {
        // Creation and write happen under this object's lock, so concurrent calls of this method
        // do not each create a debugConfig.
        synchronized (this) {
            // With key "token" and a non-empty value, every later request built from
            // buildCommonParams carries that value as its token. Both branches end in the same
            // setString.
            if (debugConfig == null) {
                debugConfig = new BaseConfiguration();
                debugConfig.setString(key, s);
            } else {
                debugConfig.setString(key, s);
            }

            // Returns true on every call, whatever key and value were given.
            return true;
        }
    }

    /* CLIP */

    @Override
    public TimelineClipResult getTimelineClip(final int channelId, final String deviceId,
                                                    final long startTime, final long endTime,
                                                    final boolean finish, final String title,
                                                    final boolean highlight, String host,
                                                    final ResultCallback<TimelineClipResult> callback) {
        // Clip v1 body: the time range is always sent as strings, is_sync is 1 when finish is true
        // and 0 otherwise, and a timestamp is included before signing under "sig".
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("end_time", String.valueOf(endTime));
            jsonObject.put("start_time", String.valueOf(startTime));
            jsonObject.put("is_sync", finish ? 1 : 0);

            // is_highlights is put as the string "1" only when highlight is true; when false the
            // key is absent rather than "0".
            if (highlight) {
                jsonObject.put("is_highlights", "1");
            }

            // org.json's put removes the key when the value is null, so a null title leaves title
            // out of the signed body.
            jsonObject.put("title", title);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "makeClip error", ex);
        }

        return send(host, clipMakeV1Url, jsonObject.toString(),
                TimelineClipResult.class, callback);
    }

    /**
     * Builds the same body as getTimelineClip, including the optional is_highlights; sent to clip
     * make v2 instead.
     */
    @Override
    public TimelineClipResult syncTimelineClip(final int channelId, final String deviceId,
                                                     final long startTime, final long endTime,
                                                     final boolean finish, final String title,
                                                     final boolean highlight, String host,
                                                     final ResultCallback<TimelineClipResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", channelId);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("end_time", String.valueOf(endTime));
            jsonObject.put("start_time", String.valueOf(startTime));
            jsonObject.put("is_sync", finish ? 1 : 0);

            if (highlight) {
                jsonObject.put("is_highlights", "1");
            }

            jsonObject.put("title", title);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "makeClip error", ex);
        }

        return send(host, clipMakeV2Url, jsonObject.toString(),
                TimelineClipResult.class, callback);
    }

    @Override
    public <T extends ClipStorageResult> void getClipStorage(final String deviceId,
                                                             final ResultCallback<T> callback) {
        // Only token, client_id and device_id are signed, under "sig", with no timestamp, unlike
        // getClipStorageUsedTime.
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("device_id", deviceId);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "getClipStorage error", ex);
        }

        // The result arrives only through callback; the host is the helper's server URL at call
        // time.
        requestTypedAsync(requestHelper.getServerUrl(), clipStorageUrl, jsonObject.toString(), callback);
    }

    @Override
    public <T extends ClipStorageUsedTime> void getClipStorageUsedTime(
            final String deviceId, final ResultCallback<T> callback) {
        // Adds a timestamp before device_id and signs under "sign"; the path is clip used time on
        // the helper's server URL.
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("device_id", deviceId);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "timelineClipStorage error", ex);
        }

        requestTypedAsync(requestHelper.getServerUrl(), clipUsedTimeUrl, jsonObject.toString(), callback);
    }

    /* DELETE */

    @Override
    public CloudRequestResult uploadTimelineIds(String host, String deviceId, List<String> list,
                                                final ResultCallback<CloudRequestResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            // A null list is logged and replaced by an empty one, so the loop below runs zero
            // times and event_ids is sent as an empty string instead of failing.
            if (list == null) {
                ClSdkLog.logError("Cdn", "error: eventIds is null!");
                list = Collections.emptyList();
            }

            // An empty list is only logged; the request is still signed and sent.
            if (list.size() == 0) {
                ClSdkLog.logError("Cdn", "error: eventIds is empty!");
            }

            // Joins ids with commas, choosing the separator by whether ids is still empty.
            // ["a","b","c"] gives "a,b,c". A leading empty string adds nothing, so ["","b"] gives
            // "b", while an empty string later in the list leaves a double comma, so ["a","","c"]
            // gives "a,,c".
            String ids = "";
            for (String sub : list) {
                ids += TextUtils.isEmpty(ids) ? sub : "," + sub;
            }

            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("device_id", deviceId);
            jsonObject.put("event_ids", ids);

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            // The exception is printed but, unlike in most builders here, not passed to ClSdkLog.
            ex.printStackTrace();
        }

        // Batch event delete on the caller's host, signed under "sig" with no timestamp.
        return send(host, eventDeleteBatchUrl, jsonObject.toString(),
                CloudRequestResult.class, callback);
    }

    @Override
    public CloudRequestResult reportEvents(String host, String deviceId, List<String> list,
                                                     final ResultCallback<CloudRequestResult> callback) {
        // Uses the same null handling and joining as uploadTimelineIds, but this body also carries
        // a timestamp, is signed under "sign" and goes to the unprefixed event delete path.
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            if (list == null) {
                ClSdkLog.logError("Cdn", "error: eventIds is null!");
                list = Collections.emptyList();
            }

            if (list.size() == 0) {
                ClSdkLog.logError("Cdn", "error: eventIds is empty!");
            }

            String ids = "";
            for (String sub : list) {
                ids += TextUtils.isEmpty(ids) ? sub : "," + sub;
            }

            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("device_id", deviceId);
            jsonObject.put("event_ids", ids);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return send(host, eventDeleteV1Url, jsonObject.toString(),
                CloudRequestResult.class, callback);
    }

    @Override
    public CloudRequestResult updateTimelineState(String deviceId, String deviceId2, boolean paid, long now,
                                                        long past, String host, final ResultCallback<CloudRequestResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            // The first id parameter is sent as channel_id and the second as device_id.
            jsonObject.put("channel_id", deviceId);
            jsonObject.put("device_id", deviceId2);
            // paid maps to if_delete_clip: 1 when true, 0 otherwise.
            jsonObject.put("if_delete_clip", paid ? 1 : 0);

            // start_time is added only for a positive now, while end_time is always sent from
            // past, so a past of 0 is sent as "0".
            if (now > 0) {
                jsonObject.put("start_time", String.valueOf(now));
            }

            jsonObject.put("end_time", String.valueOf(past));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sig", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "deleteTimelineSections error", ex);
        }

        // Section delete on the caller's host, signed under "sig" with no timestamp.
        return send(host, sectionDeleteUrl, jsonObject.toString(),
                CloudRequestResult.class, callback);
    }

    /**
     * Same channel, device and time fields as updateTimelineState but with no if_delete_clip. It
     * adds a timestamp, signs under "sign" and goes to the unprefixed section delete path.
     */
    @Override
    public CloudRequestResult syncTimelineState(String deviceId, String deviceId2, boolean paid, long now,
                                                                   long past, String host, final ResultCallback<CloudRequestResult> callback) {
        JSONObject jsonObject = buildCommonParams(configuration);
        try {
            jsonObject.put("client_id", configuration.getValue("product_key"));
            jsonObject.put("channel_id", deviceId);
            jsonObject.put("device_id", deviceId2);

            if (now > 0) {
                jsonObject.put("start_time", String.valueOf(now));
            }

            jsonObject.put("end_time", String.valueOf(past));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));

            String signature = encryptValue(jsonObject.toString());
            jsonObject.put("sign", signature);
        } catch (JSONException ex) {
            ex.printStackTrace();
            ClSdkLog.logInfoWithError("Cdn", "deleteTimelineSections error", ex);
        }

        return send(host, sectionDeleteV1Url, jsonObject.toString(),
                CloudRequestResult.class, callback);
    }

    @Override
    public boolean accept(String key, String value) {
        // Delegates to the inherited trySetConfig and returns its result.
        return trySetConfig(key, value);
    }

    /**
     * Shared starting point for every request body except listClipFiles. Returns a new object
     * holding only "token" from params, or an empty object when params is null, so each caller
     * gets its own object to add to and sign.
     */
    public JSONObject buildCommonParams(BaseConfiguration params) {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            try {
                // org.json's put removes the key when the value is null, so a missing
                // configuration token leaves no token key unless the override below supplies one.
                jsonObject.put("token", params.getValue("token"));

                // a non-empty token from the override configuration replaces the regular one
                if (debugConfig != null) {
                    // Only a non-empty override wins, so setting the debug token to an empty
                    // string through isTimelineEnabled restores the configuration's token for
                    // later requests.
                    String testToken = (String) debugConfig.getValue("token");
                    if (!TextUtils.isEmpty(testToken)) {
                        jsonObject.put("token", testToken);
                    }
                }
            } catch (JSONException ex) {
                // A JSONException keeps whatever was put before it, and the object is still
                // returned.
                ex.printStackTrace();
                ClSdkLog.logInfoWithError("Cdn", "getCommonParams error", ex);
            }
        }

        return jsonObject;
    }
}
