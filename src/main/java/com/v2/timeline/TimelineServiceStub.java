/*
 * Acts as a blank ClipService whose class lends the proxy its class loader and interface list;
 * create never builds an instance, so calls made through the proxy reach the storage-specific
 * object and never these bodies.
 */
package com.v2.timeline;

import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.timeline.request.ClipService;

import java.util.List;

/**
 * Does nothing and returns false from both boolean methods. Its class is handed to
 * ServiceProxyHandler.create, which takes the proxy's interfaces from it, so this class must
 * implement ClipService directly.
 */
public class TimelineServiceStub implements ClipService {
    /**
     * Empty: the callback gets no onResult, onError or onRange, and no thread is started.
     */
    @Override
    public void fetchTimelineData(int appId, String token, String localId, TimeRegion timeRegion, long minIntervalMs, int maxCount, String includeTypes, String excludeTypes, TimelineCallback<GetTimelineDataListResult> callback) {

    }

    /**
     * Likewise empty; none of its fourteen arguments are read.
     */
    @Override
    public void fetchTimelineDataByRange(int appId, boolean useCdn, String token, String localId, TimeRegion timeRegion, int maxCount, long minIntervalMs, boolean delayIntervalMs, String includeTypes, String excludeTypes, String extType, String extId, String extApi, TimelineCallback<GetTimelineDataListResult> callback) {

    }

    /**
     * Declares NoSuchMethodException but never throws it, unlike LegacyDeviceTimeline, whose
     * version always does.
     */
    @Override
    public void reportEvents(String token, List<EventInfo> eventInfoList, TimelineCallback<CloudRequestResult> callback) throws NoSuchMethodException {

    }

    /**
     * Never calls the callback, so no onRange follows as it does in LegacyDeviceTimeline.
     */
    @Override
    public void fetchTimelineClip(int appId, String localId, long rangeStart, long rangeEnd, boolean isAdd, String fromId, boolean needContent, TimelineCallback<TimelineClipResult> callback) {

    }

    @Override
    public void sendCloudRequest(String token, String localId, long itemId, String sign, ResultCallback<CloudRequestResult> resultCallback) {

    }

    @Override
    public void sendCloudRequestByKey(String token, String localId, String timelineId, String sign, ResultCallback<CloudRequestResult> resultCallback) {

    }

    /**
     * Empty here as in LegacyDeviceTimeline.
     */
    @Override
    public void sendCloudRequestPaged(String token, String localId, boolean useFilter, long timeFilterStart, long timeFilterEnd, ResultCallback<CloudRequestResult> resultCallback) {

    }

    /**
     * Never calls its ResultCallback.
     */
    @Override
    public void fetchClipStorage(String localId, ResultCallback<ClipStorageResult> callback) {

    }

    /**
     * Empty, without the error log LegacyDeviceTimeline writes.
     */
    @Override
    public void fetchClipFileList(String clipId, long timeFilterStart, int mediaCount, TimelineCallback<GetClipFileListResult> callback) {

    }

    @Override
    public boolean verifyConfig(String locId, String sign) {
        return false;
    }

    @Override
    public boolean accept(String requestSign, String inputSign) {
        return false;
    }
}
