/*
 * Declares the timeline and cloud-clip calls offered for a device. Every method except
 * verifyConfig returns void and reports through a callback. Timeline data, clips, clip file lists
 * and event reports use TimelineCallback, while clip storage and cloud requests use
 * ResultCallback.
 */
package com.v2.timeline.request;

import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;

import java.util.List;

/**
 * Also carries the PairChecker methods, so an implementation must provide both sets.
 */
public interface ClipService extends PairChecker
{
    void fetchTimelineData(int category, String deviceId, String region_id, TimeRegion range, long mFilterOut,
                           int count, String order, String filter, TimelineCallback<GetTimelineDataListResult> cb);

    void fetchTimelineDataByRange(int category, boolean isMostThumbnail, String deviceId, String region_id,
                                  TimeRegion range, int maxCount, long mFilterOut, boolean selectByTimelineV2,
                                  String subChannelID, String beginOffset, String endOffset, String prevRegion,
                                  String nextRegion, TimelineCallback<GetTimelineDataListResult> cb);

    /**
     * The clip for startTime to endTime arrives as a TimelineClipResult through callback.
     */
    void fetchTimelineClip(int sdSize, String deviceId, long startTime, long endTime, boolean isNVR, String serial,
                           boolean isPlayBack, TimelineCallback<TimelineClipResult> callback);

    void fetchClipFileList(String deviceId, long activeTime, int userServiceId, TimelineCallback<GetClipFileListResult> callback);

    void fetchClipStorage(String deviceId, ResultCallback<ClipStorageResult> callback);

    void sendCloudRequest(String deviceId, String productURL, long timeout, String products, ResultCallback<CloudRequestResult> callback);

    void sendCloudRequestPaged(String deviceId, String productURL, boolean getTotal, long aligned_time, long page_size,
                               ResultCallback<CloudRequestResult> callback);

    /**
     * Unlike sendCloudRequestPaged, the aligned time, timeout and page size arrive here as
     * strings.
     */
    void sendCloudRequestByKey(String deviceId, String aligned_time, String timeout, String page_size,
                               ResultCallback<CloudRequestResult> callback);

    /**
     * The only method here that declares a checked exception, so callers must catch or rethrow
     * NoSuchMethodException.
     */
    void reportEvents(String deviceId, List<EventInfo> eventsInfo, TimelineCallback<CloudRequestResult> callback) throws NoSuchMethodException;

    /**
     * The only synchronous method here, answering with a boolean instead of through a callback.
     */
    boolean verifyConfig(String key, String value);
}
