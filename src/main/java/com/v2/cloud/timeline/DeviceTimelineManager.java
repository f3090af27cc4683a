/*
 * Splits cloud timeline requests for a device across the storage regions the cloud reports for it,
 * where each region pairs a server URL with a time span. Region lists are fetched on demand and
 * kept per key in a static concurrent map that is also handed to CloudManager. Most public methods
 * run on the ThreadPoolManager pool. They call getSelectRegions, which trims the requested span
 * onto the cached regions, and then issue one request per region, page through the results with
 * the TimelineCallback, and end with onRange, using (-1, -1) on most failures. Raw V3 and V5
 * replies are converted into a common GetTimelineDataListResult before they are delivered.
 */
package com.v2.cloud.timeline;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.cloud.CloudApiImpl;
import com.v2.clhttpclient.api.contract.TimelineApi;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipStorageUsedTime;
import com.v2.clhttpclient.api.model.CloudFileInfo;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.TimelineInterval;
import com.v2.timeline.request.ClipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the ClipService for timeline paging and as a PairChecker whose accept simply forwards
 * to the cloud client.
 */
public class DeviceTimelineManager extends BaseRequestWrapper implements ClipService, PairChecker {
    private static final String TAG = "NewDeviceData";
    /**
     * Shared by every instance, keyed by the string that callers pass as the token to
     * getRegionList2 (fetchTimelineData passes a device id). Only non-empty lists are stored, so a
     * missing or empty entry makes the next lookup ask the server.
     */
    public static Map<String, List<RegionInfo>> regionCache = new ConcurrentHashMap<>();
    /**
     * Every network call in this class goes through this client, which the constructor builds from
     * the same config objects it stores.
     */
    public TimelineApi cloudClient;

    /**
     * Publishes the shared region cache to CloudManager before the client is created, so both see
     * the same map instance.
     */
    public DeviceTimelineManager(ApiConfig requestHelper, BaseConfiguration configuration) {
        CloudManager.getInstance().setRegions(regionCache);
        cloudClient = CloudApiImpl.create(requestHelper, configuration);
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    /**
     * Dropping the entry forces the next getRegionList2 call for this key to fetch the regions
     * from the server again.
     */
    public static void clearRegionCache(String device) {
        regionCache.remove(device);
    }

    /**
     * Returns null only when the input is null, and callers treat that null as a failed page. When
     * the reply has no data block, the result carries only code, error and description.
     */
    public GetTimelineDataListResult convertSectionListResult(GetTimelineSectionListV3Result v3Result, String cds) {
        if (v3Result == null) {
            ClSdkLog.logError(TAG, "data is null");
            return null;
        }
        GetTimelineDataListResult result = new GetTimelineDataListResult();
        result.setCode(v3Result.getCode());
        result.setError(v3Result.getMsg());
        result.setDescription(v3Result.getMemo());
        if (v3Result.getData() != null) {
            result.setStartTime(v3Result.getData().getStart_time());
            result.setEndTime(v3Result.getData().getEnd_time());
            result.setHasMore(v3Result.getData().isHas_more());
            result.setPageSize(v3Result.getData().getPage_size());
            result.setSections(v3Result.getData().getSection_list());
            result.setDownloadServer(cds);
            // Each section is tagged with the server URL it came from, so later requests for that
            // section can be routed to the same region.
            List<SectionInfo> sectionInfos = v3Result.getData().getSection_list();
            if (sectionInfos != null && sectionInfos.size() > 0) {
                for (SectionInfo info : sectionInfos) {
                    info.setRegion(cds);
                }
            }
        }
        return result;
    }

    /**
     * Does the same as convertSectionListResult for event lists, and also copies the device id and
     * tags each event with its download server.
     */
    public GetTimelineDataListResult convertEventListResult(GetTimelineEventListV5Result v5Result, String cds) {
        if (v5Result == null) {
            ClSdkLog.logError(TAG, "data is null");
            return null;
        }
        GetTimelineDataListResult result = new GetTimelineDataListResult();
        result.setCode(v5Result.getCode());
        result.setError(v5Result.getMsg());
        result.setDescription(v5Result.getMemo());
        if (v5Result.getData() != null) {
            result.setDeviceId(v5Result.getData().getDevice_id());
            result.setStartTime(v5Result.getData().getStart_time());
            result.setEndTime(v5Result.getData().getEnd_time());
            result.setHasMore(v5Result.getData().isHas_more());
            result.setPageSize(v5Result.getData().getPage_size());
            List<EventInfo> infos = v5Result.getData().getEvent_list();
            if (infos != null && infos.size() > 0) {
                // A zero start time is replaced by the start of the last event in the list.
                // Backward paging relies on this, because it uses getStartTime() as the next
                // page's end time.
                if (result.getStartTime() == 0) {
                    result.setStartTime(infos.get(infos.size() - 1).getStartTime());
                }
                // reportEvents later groups events by this value to pick the server each id is
                // sent to.
                for (int i = 0; i < infos.size(); i++) {
                    infos.get(i).setDownloadServer(cds);
                }
            }
            result.setEvents(infos);
            result.setDownloadServer(cds);
        }
        return result;
    }

    /**
     * Requests are made per region, from the region's start time up to its end time, or open-ended
     * (-1) for forward intervals. Each page goes to onResult, and onRange carries the whole
     * requested span once every region is done. Nothing happens when callback is null.
     */
    @Override
    public void fetchTimelineData(int type, String deviceId, String token, TimeRegion region, long interval, int needCancel, String shareKey, String shareAuthKey, TimelineCallback<GetTimelineDataListResult> callback) {
        if (callback == null)
            return;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The request's own start and end choose the regions. An end of -1 yields a single
                // region that runs from its own start time to now.
                List<RegionInfo> regionList = getSelectRegions(deviceId, region.getStartTime(), region.getEndTime());
                if (regionList != null && regionList.size() > 0) {
                    for (RegionInfo regionInfo : regionList) {
                        GetTimelineSectionListV3Result v3Result = null;
                        GetTimelineDataListResult result = null;
                        // Forward requests pass -1 as the end so the server pages onward from the
                        // start. Backward requests are bounded by the region's clipped end.
                        if (region.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                            v3Result = cloudClient.listTimelineSectionsByKey(regionInfo.getCds_url(), token, "", type, deviceId, regionInfo.getStart_time(), -1, shareKey, shareAuthKey, null);
                            /*
                             * 获取的数据（v3Result）转换为最终返回数据（result）
                             */
                            result = convertSectionListResult(v3Result, regionInfo.getCds_url());
                        } else {
                            v3Result = cloudClient.listTimelineSectionsByKey(regionInfo.getCds_url(), token, "", type, deviceId, regionInfo.getStart_time(), regionInfo.getEnd_time(), shareKey, shareAuthKey, null);
                            result = convertSectionListResult(v3Result, regionInfo.getCds_url());
                        }
                        // A null page ends the whole request with onError(-1) and no onRange call.
                        if (result == null) {
                            if (callback != null)
                                callback.onError(-1);
                            return;
                        }
                        if (callback != null)
                            callback.onResult(result);
                        // When shouldContinue returns false, only paging within this region stops.
                        // The next region in the list still gets its first request.
                        while (result.isHasMore() && callback.shouldContinue()) {
                            if (region.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                v3Result = cloudClient.listTimelineSectionsByKey(regionInfo.getCds_url(), token, "", type, deviceId, result.getStartTime(), -1, shareKey, shareAuthKey, null);
                                result = convertSectionListResult(v3Result, regionInfo.getCds_url());
                            } else {
                                // Backward paging moves the end to the last section's start time.
                                // For example, if the last section starts at 5000, the next page
                                // covers region start to 5000. An empty page stops paging here,
                                // since there is no boundary to move.
                                List<SectionInfo> sections = result.getSections();
                                if (sections == null || sections.size() == 0)
                                    break;
                                SectionInfo lastSection = sections.get(sections.size() - 1);
                                v3Result = cloudClient.listTimelineSectionsByKey(regionInfo.getCds_url(), token, "", type, deviceId, regionInfo.getStart_time(), lastSection.getStartTime(), shareKey, shareAuthKey, null);
                                result = convertSectionListResult(v3Result, regionInfo.getCds_url());
                            }
                            if (result == null) {
                                if (callback != null)
                                    callback.onError(-1);
                                return;
                            }
                            if (callback != null)
                                callback.onResult(result);
                        }
                    }
                    // Sent only after the loop over regions finishes, with the caller's full
                    // requested span rather than the clipped region spans.
                    if (callback != null)
                        callback.onRange(region.getStartTime(), region.getEndTime());
                } else {
                    // As in fetchTimelineDataByRange, onRange(-1, -1) ends the request, so a
                    // caller waiting for the range hears back.
                    callback.onError(-1);
                    callback.onRange(-1, -1);
                    ClSdkLog.logError(TAG, "Selected time not in regions");
                    return;
                }
            }
        });
    }

    /**
     * Works like fetchTimelineData but fetches events. The v2 flag picks syncTimelineData, which
     * returns a ready result and takes no filters or share keys. Otherwise it uses the V5 event
     * list plus convertEventListResult.
     */
    @Override
    public void fetchTimelineDataByRange(int type, boolean needAgg, String deviceId, String token, TimeRegion region, int pageSize, long mustInterval, boolean v2, String filtPropName1, String filtPropName2, String filtPropValue2, String shareKey, String shareAuthKey, TimelineCallback<GetTimelineDataListResult> callback) {
        if (callback == null)
            return;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<RegionInfo> regionList = getSelectRegions(deviceId, region.getStartTime(), region.getEndTime());
                if (regionList != null && regionList.size() > 0) {
                    for (RegionInfo regionInfo : regionList) {
                        GetTimelineEventListV5Result v5Result = null;
                        GetTimelineDataListResult result = null;
                        if (v2) {
                            if (region.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                result = cloudClient.syncTimelineData(regionInfo.getCds_url(), token, type, needAgg, deviceId, regionInfo.getStart_time(), -1, pageSize, mustInterval, null);
                            } else {
                                result = cloudClient.syncTimelineData(regionInfo.getCds_url(), token, type, needAgg, deviceId, regionInfo.getStart_time(), regionInfo.getEnd_time(), pageSize, mustInterval, null);
                            }
                        } else {
                            if (region.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                v5Result = cloudClient.listTimelineEventsV5(regionInfo.getCds_url(), token, type, needAgg, filtPropName1, deviceId, regionInfo.getStart_time(), -1, pageSize, filtPropName2, filtPropValue2, shareKey, shareAuthKey, null);
                                result = convertEventListResult(v5Result, regionInfo.getCds_url());
                            } else {
                                v5Result = cloudClient.listTimelineEventsV5(regionInfo.getCds_url(), token, type, needAgg, filtPropName1, deviceId, regionInfo.getStart_time(), regionInfo.getEnd_time(), pageSize, filtPropName2, filtPropValue2, shareKey, shareAuthKey, null);
                                result = convertEventListResult(v5Result, regionInfo.getCds_url());
                            }
                        }
                        // Unlike fetchTimelineData, a null page here sends onRange(-1, -1) after
                        // onError, so the caller also gets the end signal.
                        if (result == null) {
                            callback.onError(-1);
                            callback.onRange(-1, -1);
                            return;
                        }
                        if (callback != null)
                            callback.onResult(result);
                        while (result.isHasMore()) {
                            // A stop request here ends the whole call, not just this region. It
                            // reports a range from the request's start to the current region's
                            // end.
                            if (!callback.shouldContinue()) {
                                callback.onRange(region.getStartTime(), regionInfo.getEnd_time());
                                return;
                            }
                            if (v2) {
                                if (region.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                    result = cloudClient.syncTimelineData(regionInfo.getCds_url(), token, type, needAgg, deviceId, result.getStartTime(), -1, pageSize, mustInterval, null);
                                } else {
                                    // Backward v2 paging moves the end to the last result's start
                                    // time, as the V5 branch below does.
                                    result = cloudClient.syncTimelineData(regionInfo.getCds_url(), token, type, needAgg, deviceId, regionInfo.getStart_time(), result.getStartTime(), pageSize, mustInterval, null);
                                }
                            } else {
                                // Forward V5 paging restarts from the converted start time with an
                                // open end. Backward V5 paging keeps the region start and moves
                                // the end to the last page's start time.
                                if (region.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                    v5Result = cloudClient.listTimelineEventsV5(regionInfo.getCds_url(), token, type, needAgg, filtPropName1, deviceId, result.getStartTime(), -1, pageSize, filtPropName2, filtPropValue2, shareKey, shareAuthKey, null);
                                    result = convertEventListResult(v5Result, regionInfo.getCds_url());
                                } else {
                                    v5Result = cloudClient.listTimelineEventsV5(regionInfo.getCds_url(), token, type, needAgg, filtPropName1, deviceId, regionInfo.getStart_time(), result.getStartTime(), pageSize, filtPropName2, filtPropValue2, shareKey, shareAuthKey, null);
                                    result = convertEventListResult(v5Result, regionInfo.getCds_url());
                                }
                            }
                            if (result == null) {
                                callback.onError(-1);
                                callback.onRange(-1, -1);
                                return;
                            }
                            if (callback != null)
                                callback.onResult(result);
                        }
                    }
                    // Sent only when every region has been paged to the end without a stop or a
                    // failure.
                    callback.onRange(region.getStartTime(), region.getEndTime());
                } else {
                    callback.onError(-1);
                    callback.onRange(-1, -1);
                    ClSdkLog.logError(TAG, "Selected time not in regions");
                }
            }
        });
    }

    /**
     * Sends event ids to the server that each event came from, in one asynchronous call for a
     * single event, or in synchronous calls per server for several. Error code 4097 marks bad
     * input. Most exit paths finish with onRange.
     */
    @Override
    public void reportEvents(final String token, final List<EventInfo> eventInfos, TimelineCallback<CloudRequestResult> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without a callback there is no way to report anything, so the method only logs
                // and does no network work.
                if (callback == null) {
                    ClSdkLog.logWarn(TAG, "warning: callback is null, return!");
                    return;
                }
                // A null list and an empty list get the same reply, onError(4097) followed by
                // onRange(-1, -1).
                if (eventInfos == null) {
                    ClSdkLog.logError(TAG, "error: eventInfos is null!");
                    callback.onError(4097);
                    callback.onRange(-1, -1);
                    return;
                }
                if (eventInfos.size() == 0) {
                    ClSdkLog.logError(TAG, "error: eventInfos is empty!");
                    callback.onError(4097);
                    callback.onRange(-1, -1);
                    return;
                }
                // The single-event path uses the client's asynchronous callback and reports that
                // event's own start and end times as the range.
                if (eventInfos.size() == 1) {
                    List<String> timelineIdList = new ArrayList<>();
                    timelineIdList.add(eventInfos.get(0).getEventId());
                    final long startTime = eventInfos.get(0).getStartTime();
                    final long endTime = eventInfos.get(0).getEndTime();
                    cloudClient.uploadTimelineIds(eventInfos.get(0).getDownloadServer(), token, timelineIdList, new ResultCallback<CloudRequestResult>() {
                        @Override
                        public void onResult(CloudRequestResult result) {
                            callback.onResult(result);
                            callback.onRange(startTime, endTime);
                        }
                    });
                    return;
                }

                // Groups ids by the download server set in convertEventListResult, so each server
                // receives only its own events. A null server becomes a HashMap key like any other
                // value.
                Map<String, List<String>> mapEventInfos = new HashMap<>();
                for (EventInfo eventInfo : eventInfos) {
                    String downloadServer = eventInfo.getDownloadServer();
                    List<String> idsOfServer = null;
                    // The existing list is reused when present, so ids keep their input order
                    // within each server.
                    if (mapEventInfos.containsKey(downloadServer) && mapEventInfos.get(downloadServer) != null) {
                        idsOfServer = mapEventInfos.get(downloadServer);
                    } else {
                        idsOfServer = new ArrayList<>();
                    }
                    idsOfServer.add(eventInfo.getEventId());
                    mapEventInfos.put(downloadServer, idsOfServer);
                }

                //事件删除，每次100个Events
                final int MAX_EVENTS = 100;
                Iterator iter = mapEventInfos.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String serverUrl = (String) entry.getKey();
                    List<String> idsOfServer = (List<String>) entry.getValue();
                    CloudRequestResult result = null;
                    if (idsOfServer.size() > MAX_EVENTS) {
                        // Splits into chunks of MAX_EVENTS. For example, 250 ids give ceil(2.5) =
                        // 3 groups starting at index 0, 100 and 200, and the last group is 250 -
                        // 200 = 50 ids long.
                        int groupNum = (int) Math.ceil((float) idsOfServer.size() / MAX_EVENTS);
                        int index = 0;
                        int currentGroupSize = 0;
                        List<String> idsOfServer_Splite = null;
                        for (int currentGroup = 0; currentGroup < groupNum; currentGroup++) {
                            index = currentGroup * MAX_EVENTS;
                            currentGroupSize = (currentGroup == (groupNum - 1)) ? (idsOfServer.size() - index) : MAX_EVENTS;
                            // subList returns a view of idsOfServer, and it is used before the
                            // next iteration needs another view.
                            idsOfServer_Splite = idsOfServer.subList(index, index + currentGroupSize);
                            ClSdkLog.logInfo(TAG, String.format("第[%s]组，[%s]-[%s]", currentGroup, idsOfServer_Splite.get(0), idsOfServer_Splite.get(idsOfServer_Splite.size() - 1)));
                            result = deleteEventsRequest(serverUrl, token, idsOfServer_Splite);
                            // A failed chunk stops the whole call with onError(-1). Chunks already
                            // sent are not undone, and onRange is not called.
                            if (result == null) {
                                callback.onError(-1);
                                return;
                            }
                        }
                        // A multi-chunk server gets one onResult call, carrying only the result of
                        // its last chunk.
                        callback.onResult(result);
                    } else {
                        deleteEventsOnServer(serverUrl, token, idsOfServer, callback);
                    }

                    // Checked after each server, so a stop request takes effect between servers
                    // and never in the middle of one server's chunks.
                    if (!callback.shouldContinue()) {
                        ClSdkLog.logWarn(TAG, "warning: break by user, exit!");
                        callback.onRange(-1, -1);
                        return;
                    }
                }

                // Range values of -1 here only mark the end of the work. No time span is implied.
                callback.onRange(-1, -1);
            }
        });
    }

    /**
     * Sends one batch synchronously and reports the result to the callback at once. reportEvents
     * uses it for servers with at most MAX_EVENTS ids.
     */
    private void deleteEventsOnServer(String serverUrl, String token, List<String> idsOfServer, TimelineCallback<CloudRequestResult> callback) {
        CloudRequestResult result = cloudClient.uploadTimelineIds(serverUrl, token, idsOfServer, null);
        if (result == null) {
            callback.onError(-1);
        }
        callback.onResult(result);
    }

    /**
     * Returns the raw reply without touching the callback, so the chunk loop can decide when to
     * report. A null return means the upload failed.
     */
    private CloudRequestResult deleteEventsRequest(String serverUrl, String token, List<String> idsOfServer) {
        CloudRequestResult result = cloudClient.uploadTimelineIds(serverUrl, token, idsOfServer, null);
        return result;
    }

    /**
     * 根据region，对每个覆盖该时间段的区域分别发送请求
     */
    @Override
    public void sendCloudRequestPaged(final String token, final String timezone, final boolean oprateType, final long startTime, final long endTime, ResultCallback<CloudRequestResult> callback) {
        // This one object is the reply for every failure. It has code -1 inside the worker, and
        // code 4097 when the parameters are rejected before any work starts.
        final CloudRequestResult resultError = new CloudRequestResult();
        resultError.setCode(-1);
        // Checked on the calling thread, so a bad span such as start 5000, end 5000 gets the 4097
        // reply at once, and no request is queued.
        if (callback == null || startTime >= endTime) {
            resultError.setCode(4097);
            if (callback != null)
                callback.onResult(resultError);
            ClSdkLog.logError(TAG, "deleteTimelineSection, Params error");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The token is used as the region cache key here.
                List<RegionInfo> regionList = getSelectRegions(token, startTime, endTime);
                if (regionList != null && regionList.size() > 0) {
                    for (RegionInfo regionInfo : regionList) {
                        // Each region gets the caller's full start and end times, not the region's
                        // clipped span. Only the server URL varies between requests.
                        CloudRequestResult result = cloudClient.updateTimelineState(timezone, token, oprateType, startTime, endTime, regionInfo.getCds_url(), null);
                        // A failed region reports resultError and moves on, so the callback gets
                        // one onResult per region whether each one failed or not.
                        if (result == null) {
                            callback.onResult(resultError);
                            continue;
                        }
                        callback.onResult(result);
                    }
                } else {
                    callback.onResult(resultError);
                    ClSdkLog.logError(TAG, "Selected time not in regions");
                    return;
                }
            }
        });
    }

    /**
     * Clamps the requested span onto each region's span and fetches clips per region. A null
     * callback is tolerated, since every use of it is checked.
     */
    @Override
    public void fetchTimelineClip(int clipType, String token, long sTime, long eTime, boolean v2, String pwd, boolean hasMap, TimelineCallback<TimelineClipResult> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<RegionInfo> regionList = getSelectRegions(token, sTime, eTime);
                if (regionList != null && regionList.size() > 0) {
                    for (RegionInfo regionInfo : regionList) {
                        // Intersects the two spans. For example, a request from 1000 to 5000 and a
                        // region from 2000 to 8000 give 2000 to 5000.
                        long start = sTime > regionInfo.getStart_time() ? sTime : regionInfo.getStart_time();
                        long end = eTime < regionInfo.getEnd_time() ? eTime : regionInfo.getEnd_time();
                        TimelineClipResult result = cloudClient.syncTimelineClip(clipType, token, start, end, v2, pwd, hasMap, regionInfo.getCds_url(), null);
                        // One failed region stops the loop with onError(-1) and no onRange call,
                        // so regions after it are skipped.
                        if (result == null) {
                            if (callback != null)
                                callback.onError(-1);
                            ClSdkLog.logError(TAG, "result is null");
                            return;
                        }
                        if (callback != null)
                            callback.onResult(result);
                    }
                    if (callback != null)
                        callback.onRange(sTime, eTime);
                } else {
                    // When no region covers the span, only onError is sent here, and no onRange.
                    if (callback != null) {
                        callback.onError(-1);
                        ClSdkLog.logError(TAG, "Selected time not in regions");
                    }
                    return;
                }
            }
        });
    }

    /**
     * The front URL alone decides the outcome. When it is empty, a code -1 error result is built
     * locally, and the token is not used in either branch.
     */
    @Override
    public void sendCloudRequestByKey(String token, final String timezone, String ownerToken, String frontUrl, ResultCallback<CloudRequestResult> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(frontUrl)) {
                    cloudClient.syncTimelineEntry(timezone, ownerToken, frontUrl, callback);
                } else {
                    if (callback != null) {
                        // CloudFileInfo is used as the error object, and it can be assigned to the
                        // declared CloudRequestResult type.
                        CloudRequestResult result = new CloudFileInfo();
                        result.setCode(-1);
                        result.setError("get region failed");
                        result.setDescription("get region failed");
                        callback.onResult(result);
                    }
                }

            }
        });
    }

    /**
     * Finds the region whose name or server URL matches the given region text, and sends the item
     * sync to that server. The cloud client delivers the reply through the callback.
     */
    @Override
    public void sendCloudRequest(String token, final String timezone, final long startTime, String region, ResultCallback<CloudRequestResult> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This may fetch the region list from the server, which is why it runs on the pool
                // thread and not the caller's thread.
                RegionInfo regionInfo = findRegion(token, region, false);
                if (regionInfo != null) {
                    cloudClient.syncTimelineItem(timezone, startTime, regionInfo.getCds_url(), callback);
                } else {
                    if (callback != null) {
                        CloudRequestResult result = new CloudFileInfo();
                        result.setCode(-1);
                        result.setError("get region failed");
                        result.setDescription("get region failed");
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Runs without the thread pool and relies on the client's own asynchronous callback. A null
     * usage reply is passed on as a null result.
     */
    @Override
    public void fetchClipStorage(String token, final ResultCallback<ClipStorageResult> result) {
        cloudClient.getClipStorageUsedTime(token, new ResultCallback<ClipStorageUsedTime>() {
            @Override
            public void onResult(ClipStorageUsedTime usedTime) {
                if (usedTime != null) {
                    if (result != null)
                        result.onResult(usedTime.toClipStorageResult());
                } else if (result != null) {
                    result.onResult(null);
                }
            }
        });
    }

    /**
     * Pages clip files by cursor, with each request starting at the previous page's last clip
     * time. Code 0 means success, and every path that reaches the callback ends with onRange(-1,
     * -1).
     */
    @Override
    public void fetchClipFileList(final String device, final long start, final int pageSize, final TimelineCallback<GetClipFileListResult> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The first request is made even when callback is null. Its result is then
                // dropped.
                GetClipFileListResult result = cloudClient.listClipFiles(device, start, pageSize, null);
                if (callback != null) {
                    if (result != null && result.getCode() == 0) {
                        callback.onResult(result);
                        // A missing data block counts as no more pages.
                        boolean hasMore = result.getData() == null ? false : result.getData().isHas_more();
                        while (hasMore && callback.shouldContinue()) {
                            result = cloudClient.listClipFiles(device, result.getData().getLast_clip_time(), pageSize, null);
                            // On a failed page the failed result, possibly null, is still passed
                            // to onResult before onError.
                            if (result == null || result.getCode() != 0) {
                                callback.onResult(result);
                                callback.onError(-1);
                                callback.onRange(-1, -1);
                                return;
                            }
                            callback.onResult(result);
                            hasMore = result.getData() == null ? false : result.getData().isHas_more();
                        }
                        callback.onRange(-1, -1);
                    } else {
                        callback.onResult(result);
                        callback.onError(-1);
                        callback.onRange(-1, -1);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Returns the client's synchronous answer for this device and server URL as is.
     */
    @Override
    public boolean verifyConfig(String deviceId, String cdsuUrl) {
        return cloudClient.isTimelineEnabled(deviceId, cdsuUrl);
    }

    @Override
    public boolean accept(String s, String luaResult) {
        return cloudClient.accept(s, luaResult);
    }

    /**
     * 在设备的区域列表中查找名称或cds_url与region匹配的区域，找不到时返回空。
     */
    private RegionInfo findRegion(String token, String region, boolean reqRegion) {
        // Needs both the key and the region text. The first region matching either its name or its
        // server URL, ignoring case, is returned.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(region)) {
            ClSdkLog.logError(TAG, "abbreviation is null");
            return null;
        }
        RegionInfo regionInfo = null;
        // This can trigger a blocking server fetch when the cache has no usable entry for the
        // token.
        List<RegionInfo> cds_urls = getRegionList2(token);
        if (cds_urls == null || cds_urls.isEmpty()) {
            ClSdkLog.logDebug(TAG, "getSelectRegionList, region list is null");
            return regionInfo;
        }
        for (RegionInfo rInfo : cds_urls) {
            if (region.equalsIgnoreCase(rInfo.getRegion()) || region.equalsIgnoreCase(rInfo.getCds_url())) {
                regionInfo = rInfo;
                break;

            }
        }
        return regionInfo;
    }

    /**
     * Returns the cached region list for the token, or fetches it from the server when the entry
     * is missing or empty. Because it is synchronized on this instance, calls through one manager
     * run one at a time, while the map itself is static.
     */
    private synchronized List<RegionInfo> getRegionList2(String token) {
        if (TextUtils.isEmpty(token)) {
            ClSdkLog.logDebug(TAG, "getRegionListSync device is:" + token);
            return null;
        }

        List<RegionInfo> regionList = null;
        boolean contains = regionCache != null && regionCache.containsKey(token);
        boolean isEmpty = true;
        if (contains) {
            regionList = regionCache.get(token);
            if (regionList == null || regionList.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        }
        ClSdkLog.logDebug(TAG, String.format("getRegionListSync from cache:%s,contained:%s,isEmpty:%s,regionList:%s", token, contains, isEmpty, isEmpty ? "" : describeRegions(regionList)));
        // The server is asked only when the cache gave no usable list, so a cached non-empty list
        // is returned without a network call.
        if (isEmpty) {
            TimelineRegionResult result = cloudClient.getTimelineRegion(token, "", null);
            if (result == null || result.getData() == null) {
                isEmpty = true;
            } else {
                regionList = result.getData().getRegionList();
                // An empty or null server list is not cached, so a later call will query the
                // server again.
                if (regionList != null && !regionList.isEmpty()) {
                    regionCache.put(token, regionList);
                }
                isEmpty = false;
            }
            ClSdkLog.logDebug(TAG, String.format("getRegionListSync from server:%s,isEmpty:%s,regionList:%s", token, isEmpty, isEmpty ? "" : describeRegions(regionList)));
        }
        return regionList;
    }

    /**
     * Joins the regions' toString output with no separator, for debug logging only. A null list
     * gives null.
     */
    private String describeRegions(List<RegionInfo> regionList) {
        if (regionList == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (RegionInfo regionInfo : regionList) {
            sb.append(regionInfo.toString());
        }
        return sb.toString();
    }

    /**
     * 根据指定的开始时间和结束时间，对数据区域进行设置。
     * 返回参数根据空间，时间合并
     */
    private synchronized List<RegionInfo> getSelectRegions(String token, long start, long end) {
        // Maps a requested span onto the cached regions and returns clipped copies, or null when
        // the span is invalid or no region covers it. The cached RegionInfo objects are never
        // modified, because each returned entry is a clone or a new object.
        if (start >= end && end != -1) {
            ClSdkLog.logError(TAG, String.format("getSelectRegionList, input start end time illegal, start=[%s], end=[%s]", start, end));
            return null;
        }

        // A null list here means no regions could be found, either in the cache or from the
        // server.
        List<RegionInfo> cds_urls = getRegionList2(token);
        if (cds_urls == null || cds_urls.isEmpty()) {
            ClSdkLog.logError(TAG, "getSelectRegionList, region list is null");
            return null;
        }

        ArrayList<RegionInfo> regionList = new ArrayList<RegionInfo>();
        // An open end (-1) uses a clone of the first cached region ending at the current time. The
        // requested start is not applied in this case.
        if (end == -1) {
            RegionInfo single = cds_urls.get(0).clone();
            single.setEnd_time(System.currentTimeMillis());
            regionList.add(single);
            ClSdkLog.logDebug(TAG, String.format("getSelectRegionList, only one region = [%s], end = %s", single.toString(), end));
            return regionList;
        }
        // With one region, the start is raised to the request start only when the request begins
        // inside the region, and the end is lowered to the request end only when the request ends
        // inside it. For example, region 1000 to 9000 and request 500 to 4000 give 1000 to 4000.
        if (cds_urls.size() == 1) {
            RegionInfo single = cds_urls.get(0);
            RegionInfo original = single.clone();
            if (start >= single.getStart_time()) {
                original.setStart_time(start); //当开始时间大于region的起始事件，就按照外部的start
            }
            if (end <= single.getEnd_time()) {
                original.setEnd_time(end);//同上
            }
            // A region end of 0 or -1 marks an open region. Its end becomes the request end, so
            // region 1000 to 0 with request 1500 to 3000 gives 1500 to 3000.
            if ((single.getEnd_time() == 0 || single.getEnd_time() == -1) && end > 0 && end > single.getStart_time()) { //实时的视频region需要分割
                original.setEnd_time(end);
            }
            regionList.add(original);
            ClSdkLog.logDebug(TAG, String.format("getSelectRegionList, only one region = [%s], end = %s", original.toString(), end));
            return regionList;
        }
        // 1、超出最小时间区域取最小值。  2、超出当前时间区域取当前时间。
        int startIndex = -2, endIndex = -1;
        // With several regions, the last entry is treated as the earliest. A start before its
        // start time is raised to it, and an end later than now is lowered to now.
        int lastRegionIndex = cds_urls.size() - 1;
        if (start < cds_urls.get(lastRegionIndex).getStart_time()) {
            start = cds_urls.get(lastRegionIndex).getStart_time();
        }
        if (end > System.currentTimeMillis()) {
            end = System.currentTimeMillis();
        }
        for (int i = 0; i < cds_urls.size(); i++) {
            RegionInfo info = cds_urls.get(i);
            // An end time of 0 counts as now. startIndex is the first index whose span contains
            // the request end, and that span is open at its start and closed at its end.
            long n_end = info.getEnd_time() == 0 ? System.currentTimeMillis() : info.getEnd_time();
            if (end > info.getStart_time() && end <= n_end) {
                startIndex = i; //此区域包含此end, 目的是找到endtime所在的region起始位置开始搜索, endIndex
                break;
            }
        }
        // endIndex is searched from the last entry back and is the region containing the request
        // start, with that span closed at its start and open at its end.
        for (int i = cds_urls.size() - 1; i >= 0; i--) {
            RegionInfo info = cds_urls.get(i);
            long n_end = info.getEnd_time() == 0 ? System.currentTimeMillis() : info.getEnd_time();
            if (start >= info.getStart_time() && start < n_end) {
                endIndex = i;  //此区域包含此start, 目的是找到start time所在的region，作为搜索结束依据
                break;
            }
        }

        // When either boundary falls outside every region, the method returns null, and callers
        // report it as "not in regions".
        if (endIndex < 0 || startIndex < 0) {
            return null;
        }
        // Both ends fall in one region, so that region is returned with the exact requested span.
        if (endIndex == startIndex) {
            long n_start = start;
            long n_end = end;
            String n_cds_url = cds_urls.get(endIndex).getCds_url();
            String n_region = cds_urls.get(endIndex).getRegion();
            String n_traffic_package=cds_urls.get(endIndex).getTraffic_package();
            RegionInfo regionInfo = new RegionInfo(n_region, n_cds_url,n_traffic_package, n_start, n_end);
            regionList.add(regionInfo);
        } else if (endIndex > startIndex) {
            for (int i = startIndex; i <= endIndex; i++) {
                if (i == endIndex) { //最后region, 开始时间取查询的开始时间， 结束时间取region的结束时间
                    long n_end = cds_urls.get(i).getEnd_time();
                    String n_cds_url = cds_urls.get(i).getCds_url();
                    String n_region = cds_urls.get(i).getRegion();
                    String n_traffic_package=cds_urls.get(i).getTraffic_package();
                    RegionInfo regionInfo = new RegionInfo(n_region, n_cds_url,n_traffic_package, start, n_end);
                    regionList.add(regionInfo);
                } else if (i == startIndex) { //第一个region, 只需要结束时间， 开始不用， 已知表示原始最早。
                    long n_start = cds_urls.get(i).getStart_time();
                    long n_end = end;
                    String n_cds_url = cds_urls.get(i).getCds_url();
                    String n_region = cds_urls.get(i).getRegion();
                    String n_traffic_package=cds_urls.get(i).getTraffic_package();
                    RegionInfo regionInfo = new RegionInfo(n_region, n_cds_url, n_traffic_package,n_start, n_end); //开始时间已知， 结束时间经过换算
                    regionList.add(regionInfo);
                } else { //中间的节点直接添加
                    long n_start = cds_urls.get(i).getStart_time();
                    long n_end = cds_urls.get(i).getEnd_time();
                    String n_cds_url = cds_urls.get(i).getCds_url();
                    String n_region = cds_urls.get(i).getRegion();
                    String n_traffic_package=cds_urls.get(i).getTraffic_package();
                    RegionInfo regionInfo = new RegionInfo(n_region, n_cds_url,n_traffic_package, n_start, n_end);
                    regionList.add(regionInfo);
                }
            }
        }

        // If endIndex is lower than startIndex, no branch adds anything, and the list comes back
        // empty rather than null.
        return regionList;
    }
}
