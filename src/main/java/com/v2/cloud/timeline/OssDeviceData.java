/*
 * Fetches a device's timeline events and sections, syncs timeline state and reports events against
 * per-region cloud domains. Each region in a device's region list has a time span and its own cds
 * url. A requested time range is split into clipped per-region pieces by getSelectRegions, and
 * each piece is queried on that region's domain. The region list comes from the inherited
 * regionCache, or from the server on a cache miss. Every public method does its work on a
 * ThreadPoolManager thread and reports through the caller's callback: onResult once per page or
 * region, onError on failure, and most paths finish with onRange.
 */
package com.v2.cloud.timeline;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.TimelineInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited cloudClient for all server calls and on the inherited regionCache for
 * region lists, which only getRegionList2 reads and fills.
 */
public class OssDeviceData extends DeviceTimelineManager {
    private static final String TAG = "OssDeviceData";


    public OssDeviceData(ApiConfig apiConfig, BaseConfiguration baseConfiguration){
        super(apiConfig, baseConfiguration);
    }


    /**
     * Reports events grouped by download server, one server request per distinct server compared
     * case-insensitively, and delivers each group's result through onResult before checking
     * shouldContinue.
     */
    @Override
    public void reportEvents(final String deviceId, final List<EventInfo> eventInfos, final TimelineCallback<CloudRequestResult> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // All checks run inside the pool task, so even parameter errors reach the callback
                // on a pool thread. With a null callback nothing is reported at all.
                if(callback == null){
                    ClSdkLog.logWarn(TAG, "warning: callback is null, return!");
                    return;
                }

                if(eventInfos == null){
                    ClSdkLog.logError(TAG, "error: eventInfos is null!");
                    callback.onError(4097);
                    callback.onRange(-1, -1);
                    return;
                }

                if(eventInfos.size() == 0){
                    ClSdkLog.logError(TAG, "error: eventInfos is empty!");
                    callback.onError(4097);
                    callback.onRange(-1, -1);
                    return;
                }

                // A single event uses the callback form of reportEvents. Its onRange carries that
                // event's own start and end times and comes from inside the result callback, so
                // this task returns without calling onRange itself.
                if(eventInfos.size() == 1){

                    List<String> list = new ArrayList<String>();
                    list.add(eventInfos.get(0).getEventId());
                    cloudClient.reportEvents(eventInfos.get(0).getDownloadServer(), deviceId, list, new ResultCallback<CloudRequestResult>() {
                        @Override
                        public void onResult(CloudRequestResult result) {
                            callback.onResult(result);
                            callback.onRange(eventInfos.get(0).getStartTime(), eventInfos.get(0).getEndTime());
                        }
                    });

                    return;
                }

                // Example with servers A, B, a, C: i=0 sends {0, 2} to A, i=1 sends {1} to B, i=2
                // is skipped because isServerHandled finds A at index 0, and i=3 sends {3} to C,
                // so three requests are made.
                String downloadServer = "";
                List<String> list = new ArrayList<String>();
                for(int i = 0; i<eventInfos.size(); i++){

                    // One list is reused for every group, so it is emptied before each event is
                    // considered.
                    list.clear();

                    // An event is skipped when its server matches one already handled, so each
                    // server's group is reported once.
                    if(downloadServer.equalsIgnoreCase(eventInfos.get(i).getDownloadServer()) || isServerHandled(eventInfos, i)){
                        continue;
                    }

                    downloadServer = eventInfos.get(i).getDownloadServer();
                    list.add(eventInfos.get(i).getEventId());

                    // The inner scan starts after the event that opened the group, so no event is
                    // added twice.
                    for(int j = i + 1; j < eventInfos.size(); j++){

                        if(! eventInfos.get(j).getDownloadServer().equalsIgnoreCase(downloadServer)){
                            continue;
                        }

                        list.add(eventInfos.get(j).getEventId());
                    }

                    // With a null callback the returned result is used directly. A null result
                    // gives onError(-1), and onResult is still called with that null.
                    CloudRequestResult rst = cloudClient.reportEvents(downloadServer, deviceId, list,  null);
                    if(rst == null){
                        callback.onError(-1);
                    }

                    callback.onResult(rst);

                    // The stop check runs after each group's result is delivered, so at least one
                    // group is always sent once this loop is reached.
                    if (! callback.shouldContinue()){
                        ClSdkLog.logWarn(TAG, "warning: break by user, exit!");
                        callback.onRange(-1, -1);
                        return;
                    }
                }

                // The multi-server path always ends with onRange(-1, -1), never with real event
                // times.
                callback.onRange(-1, -1);
            }
        });
    }


    @Override
    public void sendCloudRequestPaged(final String deviceId, final String requestDomain, final boolean isContentSearch,
                                      final long startTime, final long endTime, final ResultCallback<CloudRequestResult> callback) {

        // A single shared result object is sent for every failure: code -1 when no region or no
        // server result is available, 4097 for bad parameters.
        final CloudRequestResult emptyResult = new CloudRequestResult();
        emptyResult.setCode(-1);

        // Parameter errors are reported on the calling thread before any task is queued; an empty
        // or reversed range (start >= end) is rejected.
        if((callback == null) || (startTime >= endTime)){
            emptyResult.setCode(4097);
            if (callback != null) {
                callback.onResult(emptyResult);
            }
            ClSdkLog.logError(TAG, "deleteTimelineSection, Params error");
            return;
        }

        // Get all the regionList from server or memory
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<RegionInfo> list = getSelectRegions(deviceId, startTime, endTime);
                if(list == null || list.size() <= 0) {
                    callback.onResult(emptyResult);
                    ClSdkLog.logError(TAG, "Selected time not in regions");
                    return;
                }

                // Each region gets its own request to its cds url, but always with the full caller
                // range, and gives exactly one onResult. No end marker follows the loop, so the
                // caller only knows it is done by counting results per region.
                for(RegionInfo region : list){

                    CloudRequestResult result = cloudClient.syncTimelineState(requestDomain, deviceId, isContentSearch, startTime, endTime, region.getCds_url(), null);
                    if (result == null) {
                        callback.onResult(emptyResult);
                        continue;
                    }
                    callback.onResult(result);
                }
            }
        });
    }


    /**
     * Pages through timeline events region by region, delivering each converted page through
     * onResult and ending with onRange over the whole requested range on success.
     */
    @Override
    public void fetchTimelineDataByRange(final int secondaryType, final boolean isRecord, final String deviceId, final String eventId,
                                         final TimeRegion range, final int sourceId, final long channelNo, 
                                         final boolean specifiedEventId, final String userFlag, final String vendorFlag,
                                         final String transparentVendor, final String filterText,
                                         final String queryTags, final TimelineCallback<GetTimelineDataListResult> callback) {

        if(callback == null){
            return;
        }

        // Get all the regionList from server or memory
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The range must be non-null. Its end time decides region selection, and an end of
                // -1 yields only the first region.
                List<RegionInfo> list = getSelectRegions(deviceId, range.getStartTime(), range.getEndTime());

                if(list == null || list.size() <= 0) {
                    callback.onError(-1);
                    callback.onRange(-1, -1);
                    ClSdkLog.logError(TAG, "Selected time not in regions");
                    return;
                }

                for(RegionInfo region : list){
                    GetTimelineDataListResult result;

                    // A forward interval asks for everything from the range start with an open end
                    // (-1); any other interval asks for the bounded span from range start to range
                    // end.
                    if(range.getInterval() == TimelineInterval.Timeline_Interval_Foward){

                        GetTimelineEventListV5Result intermediateResult = cloudClient.getTimelineEventListV5(region.getCds_url(), "",
                                secondaryType, isRecord, deviceId, range.getStartTime(), -1,
                                sourceId, channelNo, null);
                        result = convertEventListResult(intermediateResult , region.getCds_url());

                    }else{
                        GetTimelineEventListV5Result intermediateResult = cloudClient.getTimelineEventListV5(region.getCds_url(), "", secondaryType, isRecord, deviceId,
                                range.getStartTime(), range.getEndTime(),
                                sourceId, channelNo, null);
                        result = convertEventListResult(intermediateResult, region.getCds_url());
                    }

                    // A failed page ends the whole fetch with onError(-1) and onRange(-1, -1).
                    // Regions after the failing one are not requested.
                    if(result == null){
                        callback.onError(-1);
                        callback.onRange(-1, -1);
                        return;
                    }
                    callback.onResult(result);



                    // Later pages reuse the previous page's start time: forward paging starts
                    // there with an open end, other intervals keep the range start and use it as
                    // the new end bound.
                    while (result.isHasMore()){

                        // Stopping reports the span covered so far, from the range start to the
                        // current region's end.
                        if(! callback.shouldContinue()){
                            callback.onRange(range.getStartTime(), region.getEnd_time());
                            return;
                        }

                        if(range.getInterval() == TimelineInterval.Timeline_Interval_Foward){

                            GetTimelineEventListV5Result intermediateResult = cloudClient.getTimelineEventListV5(region.getCds_url(), "", secondaryType, isRecord, deviceId,
                                    result.getStartTime(), -1,
                                    sourceId, channelNo, null);
                            result = convertEventListResult(intermediateResult, region.getCds_url());

                        }else{
                            GetTimelineEventListV5Result intermediateResult = cloudClient.getTimelineEventListV5(region.getCds_url(), "", secondaryType, isRecord, deviceId,
                                    range.getStartTime(), result.getStartTime(),
                                    sourceId, channelNo, null);
                            result = convertEventListResult(intermediateResult , region.getCds_url());
                        }

                        if(result == null){
                            callback.onError(-1);
                            callback.onRange(-1, -1);
                            return;
                        }
                        callback.onResult(result);
                    }
                }

                callback.onRange(range.getStartTime(), range.getEndTime());
            }
        });
    }



    /**
     * Pages through timeline sections region by region, like fetchTimelineDataByRange. Unlike it,
     * an empty region list or a failed page calls only onError(-1) and no onRange.
     */
    @Override
    public void fetchTimelineData(final int secondaryType, final String deviceId, final String eventId, final TimeRegion range,
                                  final long channelNo, final int sourceId, final String transparentVendor,
                                  final String vendorFlag, final TimelineCallback<GetTimelineDataListResult> callback) {

        if(callback == null){
            return;
        }

        // Get all the regionList from server or memory
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                List<RegionInfo> list = getSelectRegions(deviceId, range.getStartTime(), range.getEndTime());
                if(list == null || list.size() <= 0) {
                    callback.onError(-1);
                    ClSdkLog.logError(TAG, "Selected time not in regions");
                    return;
                }

                // request by region one by one
                for(RegionInfo region : list){

                    GetTimelineDataListResult result;
                    // As with events, a forward interval uses an open end (-1) and other intervals
                    // the range end, both on this region's cds url.
                    if(range.getInterval() == TimelineInterval.Timeline_Interval_Foward){
                        GetTimelineSectionListV3Result originalResult = cloudClient.getTimelineSectionListV3(
                                region.getCds_url(),"", "", secondaryType, deviceId, range.getStartTime(), -1,
                                sourceId, null);
                        result = convertSectionListResult(originalResult, region.getCds_url());
                    }else {

                        GetTimelineSectionListV3Result originalResult = cloudClient.getTimelineSectionListV3(
                                region.getCds_url(), "", "", secondaryType, deviceId, range.getStartTime(), range.getEndTime(),
                                sourceId, null);

                        result = convertSectionListResult(originalResult, region.getCds_url());
                    }

                    // error, request return empty result
                    if(result == null){
                        callback.onError(-1);
                        return;
                    }
                    // 上报section信息
                    callback.onResult(result);

                    // shouldContinue is checked before each later page. A stop ends the fetch and
                    // reports only the part fetched so far: from the range start to this region's end.
                    while (result.isHasMore()){

                        if(! callback.shouldContinue()){
                            callback.onRange(range.getStartTime(), region.getEnd_time());
                            return;
                        }

                        if(range.getInterval() == TimelineInterval.Timeline_Interval_Foward){
                            GetTimelineSectionListV3Result originalResult = cloudClient.getTimelineSectionListV3(
                                    region.getCds_url(), "", "", secondaryType, deviceId,
                                    result.getStartTime(), -1,
                                    sourceId, null);
                            result = convertSectionListResult(originalResult , region.getCds_url());

                        }else {

                            // Non-forward paging takes the start time of the last section on the
                            // previous page as the new end bound. A page without sections ends
                            // paging for this region only, and the loop moves on to the next
                            // region.
                            List<SectionInfo> sectionInfoList = result.getSections();
                            if (sectionInfoList == null || sectionInfoList.size() == 0) {
                                break;
                            }
                            SectionInfo sectionInfo = sectionInfoList.get(sectionInfoList.size() - 1);

                            GetTimelineSectionListV3Result originalResult = cloudClient.getTimelineSectionListV3(
                                    region.getCds_url(), "", "", secondaryType, deviceId,
                                    range.getStartTime(), sectionInfo.getStartTime(),
                                    sourceId, null);
                            result = convertSectionListResult(originalResult, region.getCds_url());
                        }

                        // error, request return empty result
                        if(result == null){
                            callback.onError(-1);
                            return;
                        }

                        callback.onResult(result);
                    }
                }

                // Reached only when every region finished or broke out of paging, so the full
                // requested range is reported as done.
                callback.onRange(range.getStartTime(), range.getEndTime());
            }
        });
    }


    /**
     * Maps a time range onto the device's regions, returning clipped copies or null when the range
     * or the region list is unusable. The list is read with index 0 as the newest region: the
     * region holding endTime is found first and the one holding startTime later. Example: regions
     * [0] start 200, end 0; [1] 100 to 200; [2] 50 to 100; range 120 to 250 with the clock past
     * 250 gives stIdx 0 and tmpIdx 1, so the result is [region 0 from 200 to 250, region 1 from
     * 120 to 200].
     */
    private synchronized List<RegionInfo> getSelectRegions(String deviceId, long startTime, long endTime){

        // An end of -1 stands for an open end and is accepted with any start; otherwise start must
        // be before end.
        if((startTime >= endTime) && (endTime != -1)){
            ClSdkLog.logError(TAG, String.format("getSelectRegionList, input start end time illegal, start=[%s], end=[%s]", startTime, endTime));
            return null;
        }

        // 1. Get region list from memory and server if memory is empty
        List<RegionInfo> tmp = getRegionList2(deviceId);
        if(tmp == null || tmp.isEmpty()){
            ClSdkLog.logError(TAG, "getSelectRegionList, region list is null");
            return null;
        }

        List<RegionInfo> regionSelected = new ArrayList<RegionInfo>();

        // 2. request the last region and use local clock as endtime
        if((endTime == -1) || (tmp.size() == 1)){
            regionSelected.add(tmp.get(0));
            ClSdkLog.logDebug(TAG, String.format("getSelectRegionList, only one region = [%s], end = %s", tmp.get(0).toString(), endTime));
            return regionSelected;
        }

        // A start earlier than the last region's start is raised to it, so startTime can still
        // fall inside some region.
        if(startTime < tmp.get(tmp.size() - 1).getStart_time()){
            startTime = tmp.get(tmp.size() - 1).getStart_time();
        }

        // The end is capped at the local clock so it can fall inside the open region.
        if(endTime > System.currentTimeMillis()){
            endTime = System.currentTimeMillis();
        }

        // 3. Get startIndex and endIndex
        int stIdx = 0;
        // Finds the first region whose span (start, end] holds endTime. An end of 0 marks a region
        // that is still open and is read as the current time.
        for(; stIdx < tmp.size(); stIdx++){

            long start = tmp.get(stIdx).getStart_time();
            long end = tmp.get(stIdx).getEnd_time();
            if(end == 0){
                end = System.currentTimeMillis();
            }

            // in this region
            if((endTime > start) && (endTime <= end)) {
                break;
            }
        }

        // -2 marks that no region holds endTime, which makes the method return null below.
        if(stIdx == tmp.size()){
            stIdx = -2;
        }

        int tmpIdx = -1;
        // Scans from the last (oldest) region toward index 0 for the span [start, end) that holds
        // startTime.
        for(int i = tmp.size()-1; i >= 0; i--){
            long start = tmp.get(i).getStart_time();
            long end = tmp.get(i).getEnd_time();
            if(end == 0){
                end = System.currentTimeMillis();
            }

            if((startTime >= start) && (startTime < end)) {
                tmpIdx = i;
                break;
            }
        }

        if((tmpIdx < 0) || (stIdx < 0)){
            return null;
        }

        // When both times fall in the same region, one copy is returned with the region's domain,
        // name and traffic package but the caller's clipped start and end.
        if(tmpIdx == stIdx){
            String domain = tmp.get(tmpIdx).getCds_url();
            String region = tmp.get(tmpIdx).getRegion();
            String traffic_package = tmp.get(tmpIdx).getTraffic_package();
            RegionInfo regionInfo = new RegionInfo(region, domain, traffic_package, startTime, endTime);
            regionSelected.add(regionInfo);

        }else if(tmpIdx > stIdx){

            // 4. Create region list from startIndex to endIndex
            for(int i = stIdx; i <= tmpIdx; i++){

                // The region holding startTime keeps its own end but starts at startTime. The
                // region holding endTime keeps its own start but ends at endTime, and the regions
                // between are copied whole.
                if(i == tmpIdx){
                    long end = tmp.get(i).getEnd_time();
                    String domain = tmp.get(i).getCds_url();
                    String region = tmp.get(i).getRegion();
                    String traffic_package = tmp.get(i).getTraffic_package();
                    RegionInfo regionInfo = new RegionInfo(region, domain, traffic_package, startTime, end);
                    regionSelected.add(regionInfo);

                }else if(i == stIdx){
                    long start = tmp.get(i).getStart_time();
                    String domain = tmp.get(i).getCds_url();
                    String region = tmp.get(i).getRegion();
                    String traffic_package = tmp.get(i).getTraffic_package();
                    RegionInfo regionInfo = new RegionInfo(region, domain, traffic_package, start, endTime);
                    regionSelected.add(regionInfo);
                }else{
                    long start = tmp.get(i).getStart_time();
                    long end = tmp.get(i).getEnd_time();
                    String domain = tmp.get(i).getCds_url();
                    String region = tmp.get(i).getRegion();
                    String traffic_package = tmp.get(i).getTraffic_package();
                    RegionInfo regionInfo = new RegionInfo(region, domain, traffic_package, start, end);
                    regionSelected.add(regionInfo);
                }
            }
        }

        // If the startTime region has a lower index than the endTime region, nothing is added and
        // an empty list is returned; callers treat this the same as null.
        return regionSelected;
    }


    /**
     * Returns the cached region list for a device, or fetches it from the server when the cache
     * has no entry or only an empty list. Shares the instance lock with getSelectRegions, which
     * calls it while holding that lock.
     */
    private synchronized List<RegionInfo> getRegionList2(String deviceId) {

        // 1. device id is invalide
        if (TextUtils.isEmpty(deviceId)) {
            ClSdkLog.logDebug(TAG, "getRegionListSync device is:" + deviceId);
            return null;
        }

        // 2. get region list from memory
        boolean containsKey = regionCache != null && regionCache.containsKey(deviceId);
        boolean isEmptyList = true;
        List<RegionInfo> regionList = null;
        if (containsKey) {
            regionList = regionCache.get(deviceId);
            isEmptyList = regionList == null || regionList.isEmpty();
        }
        String region = "";
        if(!isEmptyList){
            region = describeRegions(regionList);
        }

        ClSdkLog.logDebug(TAG, String.format("getRegionListSync from cache:%s,contained:%s,isEmpty:%s,regionList:%s", deviceId, containsKey, isEmptyList, region));

        // 3. if not in the memory, get region list from server
        if(isEmptyList) {
            // The server call passes a null callback and uses the returned value, so the fetch
            // blocks this pool thread and the lock.
            TimelineRegionResult response = cloudClient.getTimelineRegion(deviceId, "",  null);
            boolean resultIsEmpty = true;

            if(response != null && response.getData() != null)
            {
                resultIsEmpty = false;

                regionList = response.getData().getRegionList();

                // Only non-empty lists are cached. A null or empty server list is still returned,
                // and the next call asks the server again.
                if (regionList != null && !regionList.isEmpty()) {
                    regionCache.put(deviceId, regionList);
                }
                region = describeRegions(regionList);
            }
            ClSdkLog.logDebug(TAG, String.format("getRegionListSync from server:%s,isEmpty:%s,regionList:%s", deviceId, resultIsEmpty, region));
        }
        return regionList;
    }


    /**
     * Builds a log string by concatenating each region's toString; returns null for a null list
     * and is used only for debug logging.
     */
    private String describeRegions(List<RegionInfo> regionList) {
        if (regionList == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (RegionInfo getTimelineRegion : regionList) {
            s.append(getTimelineRegion.toString());
        }
        return s.toString();
    }


    /**
     * Returns true when any event before index has the same download server, ignoring case. This
     * is why each server's group is reported once even when its events are not adjacent.
     */
    private boolean isServerHandled(List<EventInfo> eventInfos, int index) {
        for (int k = 0; k < index; k++) {
            if (eventInfos.get(k).getDownloadServer().equalsIgnoreCase(eventInfos.get(index).getDownloadServer())) {
                return true;
            }
        }
        return false;
    }
}
