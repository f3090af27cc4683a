/*
 * Adapts a TimelineApi client to ClipService and PairChecker. Every client call that takes a token
 * gets requestHelper.getToken(); the fetches also pass the caller's token alongside it, while the
 * delete calls ignore theirs. Each of the two timeline fetches starts a new thread that pages
 * while the server reports more and shouldContinue agrees, hands each page to onResult, and ends
 * with onRange, or with onError(-1) on a null page. The other calls forward straight to the
 * client, except reportEvents, which throws, and the paged request and clip file list, which fetch
 * nothing.
 */
package com.v2.cloud.timeline;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.cloud.CloudApiImpl;
import com.v2.clhttpclient.api.contract.TimelineApi;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.TimelineInterval;
import com.v2.timeline.request.ClipService;

import java.util.List;

public class LegacyDeviceTimeline extends BaseRequestWrapper implements ClipService, PairChecker {
    private TimelineApi client;

    /**
     * requestHelper and configuration are inherited fields; requestHelper must be set here because
     * each token-using method reads it at call time.
     */
    public LegacyDeviceTimeline(ApiConfig apiConfig, BaseConfiguration configuration) {
        this.requestHelper = apiConfig;
        this.configuration = configuration;
        this.client = CloudApiImpl.create(apiConfig, configuration);
    }

    @Override
    public void fetchTimelineData(int appId, String token, String localId, TimeRegion timeRegion, long minIntervalMs, int maxCount, String includeTypes, String excludeTypes, TimelineCallback<GetTimelineDataListResult> callback) {
        if (callback == null) {
            return;
        }

        // A new thread per call lets this method return at once; every callback method then runs
        // on that thread, never the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTimelineDataListResult result;
                // A forward region passes -1 as the end time, so the first page is open-ended from
                // the start time; any other interval, including a null one, bounds the query with
                // the region's end time.
                if (timeRegion.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                    result = client.listTimelineData(requestHelper.getToken(), appId, token, timeRegion.getStartTime(), -1, minIntervalMs, maxCount, "", null);
                } else {
                    result = client.listTimelineData(requestHelper.getToken(), appId, token, timeRegion.getStartTime(), timeRegion.getEndTime(), minIntervalMs, maxCount, "", null);
                }

                // A null result is the only failure signal checked; onError(-1) is sent and
                // onRange is skipped.
                if (result == null) {
                    callback.onError(-1);
                    return;
                }

                // The first page is delivered before hasMore or shouldContinue is looked at, so a
                // successful call always gives at least one onResult.
                callback.onResult(result);

                // shouldContinue is asked only after a page has been delivered; returning false
                // stops further requests but still leads to onRange below.
                while (result.isHasMore() && callback.shouldContinue()) {
                    // Forward paging restarts open-ended from the previous page's start time.
                    // Backward example: for region 1000 to 5000, a page whose start is 3000 makes
                    // the next request cover 1000 to 3000.
                    if (timeRegion.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                        result = client.listTimelineData(requestHelper.getToken(), appId, token, result.getStartTime(), -1, minIntervalMs, maxCount, "", null);
                    } else {
                        // Backward paging keeps the region start and ends at the previous page's
                        // start time.
                        result = client.listTimelineData(requestHelper.getToken(), appId, token, timeRegion.getStartTime(), result.getStartTime(), minIntervalMs, maxCount, "", null);
                    }

                    // Pages already delivered stay delivered; the run ends with onError(-1) and no
                    // onRange.
                    if (result == null) {
                        callback.onError(-1);
                        return;
                    }

                    callback.onResult(result);
                }
                // Reports the requested region, not the span actually fetched, even when
                // shouldContinue stopped paging early.
                callback.onRange(timeRegion.getStartTime(), timeRegion.getEndTime());
            }
        }).start();

    }

    /**
     * Same threading, paging and callback order as fetchTimelineData, plus the useCdn flag;
     * delayIntervalMs, the type filters and the ext arguments are not passed on.
     */
    @Override
    public void fetchTimelineDataByRange(int appId, boolean useCdn, String token, String localId, TimeRegion timeRegion, int maxCount, long minIntervalMs, boolean delayIntervalMs, String includeTypes, String excludeTypes, String extType, String extId, String extApi, TimelineCallback<GetTimelineDataListResult> callback) {
        if (callback == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTimelineDataListResult result;
                if (timeRegion.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                    // This client call takes maxCount before minIntervalMs, the reverse of
                    // listTimelineData's order, and an empty string in its second position.
                    result = client.listTimelineDataByRange(requestHelper.getToken(), "", appId, useCdn, token, timeRegion.getStartTime(), -1, maxCount, minIntervalMs, null);
                } else {
                    result = client.listTimelineDataByRange(requestHelper.getToken(), "", appId, useCdn, token, timeRegion.getStartTime(), timeRegion.getEndTime(), maxCount, minIntervalMs, null);
                }

                if (result == null) {
                    if (callback != null) {
                        callback.onError(-1);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onResult(result);
                }

                // Same loop as fetchTimelineData; the next backward range ends at the previous
                // page's start time.
                while (result.isHasMore() && callback.shouldContinue()) {
                    if (timeRegion.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                        result = client.listTimelineDataByRange(requestHelper.getToken(), "", appId, useCdn, token, result.getStartTime(), -1, maxCount, minIntervalMs, null);
                    } else {
                        result = client.listTimelineDataByRange(requestHelper.getToken(), "", appId, useCdn, token, timeRegion.getStartTime(), result.getStartTime(), maxCount, minIntervalMs, null);
                    }

                    if (result == null) {
                        if (callback != null) {
                            callback.onError(-1);
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
                if (callback != null) {
                    callback.onRange(timeRegion.getStartTime(), timeRegion.getEndTime());
                }
            }
        }).start();

    }

    /**
     * Always throws without calling the client or the callback; through ServiceProxyHandler the
     * exception is caught and the caller gets null instead.
     */
    @Override
    public void reportEvents(String token, List<EventInfo> eventInfoList, TimelineCallback<CloudRequestResult> callback) throws NoSuchMethodError, NoSuchMethodException {
        throw (new NoSuchMethodException("Old API not support CDS"));
    }

    /**
     * Starts no thread of its own; on a result the callback gets onResult, then onRange with the
     * requested bounds, and onError is never called from here.
     */
    @Override
    public void fetchTimelineClip(int appId, String localId, long rangeStart, long rangeEnd, boolean isAdd, String fromId, boolean needContent, TimelineCallback<TimelineClipResult> callback) {
        client.getTimelineClip(appId, localId, rangeStart, rangeEnd, isAdd, fromId, needContent, requestHelper.getToken(), new ResultCallback<TimelineClipResult>() {
            @Override
            public void onResult(TimelineClipResult timelineClipResult) {
                // A null callback still sends the request; its result is dropped.
                if (callback != null) {
                    callback.onResult(timelineClipResult);
                    callback.onRange(rangeStart, rangeEnd);
                }
            }
        });
    }

    /**
     * Removes an entry by its timelineId string; the token and sign arguments are not used, and
     * resultCallback goes to the client unchanged.
     */
    @Override
    public void sendCloudRequestByKey(String token, String localId, String timelineId, String sign, ResultCallback<CloudRequestResult> resultCallback) {
        client.removeTimelineEntry(localId, timelineId, requestHelper.getToken(), resultCallback);
    }

    @Override
    public void sendCloudRequest(String token, String localId, long itemId, String sign, ResultCallback<CloudRequestResult> resultCallback) {
        client.deleteTimelineItem(localId, itemId, requestHelper.getToken(), resultCallback);
    }

    /**
     * Empty: no request is sent and resultCallback is never called.
     */
    @Override
    public void sendCloudRequestPaged(String token, String localId, boolean useFilter, long timeFilterStart, long timeFilterEnd, ResultCallback<CloudRequestResult> resultCallback) {
    }

    /**
     * Passes only localId and the callback; no token is sent with this call.
     */
    @Override
    public void fetchClipStorage(String localId, ResultCallback<ClipStorageResult> callback) {
        client.getClipStorage(localId, callback);
    }

    @Override
    public void fetchClipFileList(String clipId, long timeFilterStart, int mediaCount, TimelineCallback<GetClipFileListResult> callback) {
        // Only logs; the callback is never called, so a caller gets neither a result nor an error.
        ClSdkLog.logError("OldDeviceData", "error: OldDeviceData not support getFileList");
    }

    @Override
    public boolean verifyConfig(String locId, String sign) {
        // Returns the client's answer directly, using the caller's sign rather than the stored
        // token.
        return client.isTimelineEnabled(locId, sign);
    }

    @Override
    public boolean accept(String requestSign, String inputSign) {
        return client.accept(requestSign, inputSign);
    }
}
