/*
 * Declares the timeline, clip and clip-storage requests of the client. Two calling styles appear:
 * generic void methods that hand back a subtype of the named result class only through the
 * callback, and methods that return a result object and also take a callback typed to that same
 * class. Only isTimelineEnabled takes no callback and answers synchronously. Several methods share
 * parameter types position for position, so the compiler cannot catch swapped arguments between
 * them.
 */
package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipStorageUsedTime;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

public interface TimelineApi extends PairChecker {

    /**
     * clipId and left are longs but right is an int, and photoCount is a String here while
     * getTimelineSectionListV3 takes it as an int.
     */
    GetTimelineEventListV5Result listTimelineEventsV5(String deviceNo, String deviceId, int requestId,
                                                      boolean selfId, String cmdId, String photoCount,
                                                      long clipId, long left, int right,
                                                      String s,
                                                      String up, String timelineEvents,
                                                      String args,
                                                      ResultCallback<GetTimelineEventListV5Result> callback);

    /**
     * page is an int but size is a String; cmdId is a long here, whereas the event and data list
     * calls take it as a String.
     */
    GetTimelineSectionListV3Result getTimelineSectionListV3(String targetId, String deviceId, String deviceNo,
                                                          int page, String size, long clipId, long cmdId,
                                                          int photoCount,
                                                          ResultCallback<GetTimelineSectionListV3Result> callback);

    /**
     * Filter variant of getTimelineSectionListV3 with the same leading parameters in the same order.
     */
    GetTimelineSectionListV3Result listTimelineSectionsByKey(String targetId, String deviceId, String deviceNo,
                                                                  int page, String size, long clipId, long cmdId,
                                                                  String filter, String extra,
                                                                  ResultCallback<GetTimelineSectionListV3Result> callback);

    /**
     * Parameter types match syncTimelineData in the same order and the return type is the same, so
     * only the method name tells the two calls apart.
     */
    GetTimelineDataListResult listTimelineDataByRange(String deviceId, String asset, int count,
                                                      boolean isSelfId, String cmdId, long clipId, long left,
                                                      int right, long s, ResultCallback<GetTimelineDataListResult> callback);

    /**
     * Takes no callback; the result comes back synchronously as a boolean for the given target and
     * device.
     */
    boolean isTimelineEnabled(String targetId, String deviceId);

    GetTimelineDataListResult syncTimelineData(String deviceId, String asset, int count, boolean isSelfId,
                                               String cmdId, long clipId, long left, int right, long s,
                                               ResultCallback<GetTimelineDataListResult> callback);

    <T extends CloudRequestResult> void syncTimelineEntry(String deviceNo, String uniqueId, String startDate, ResultCallback<T> callback);

    <T extends CloudRequestResult> void removeTimelineEntry(String appId, String fileId, String ymd, ResultCallback<T> callback);

    /**
     * The long s comes before the int right here, the reverse of listTimelineDataByRange, and
     * status is an int rather than a boolean flag.
     */
    GetTimelineDataListResult listTimelineData(String deviceId, int status, String up, long clipId, long left, long s, int right, String timelineEvents, ResultCallback<GetTimelineDataListResult> callback);

    /**
     * Parameter types match listTimelineDataByRange position for position, although this call
     * returns GetTimelineEventListV5Result instead.
     */
    GetTimelineEventListV5Result getTimelineEventListV5(String deviceNo, String deviceId, int requestId,
                                                    boolean isSelfId, String cmdId, long clipId, long left,
                                                    int right, long s, ResultCallback<GetTimelineEventListV5Result> callback);

    /**
     * startDate and expireDays are longs here, whereas syncTimelineEntry takes its startDate as a
     * String.
     */
    CloudRequestResult syncTimelineState(String deviceNo, String uniqueId, boolean force, long startDate,
                                         long expireDays, String inCludeTimeline,
                                         ResultCallback<CloudRequestResult> callback);

    /**
     * Parameter types match getTimelineClip in the same order, but the booleans are named include
     * and withClip here and withClip and flag there, so withClip sits in a different position.
     */
    TimelineClipResult syncTimelineClip(int position, String startDate, long startEpochSecond,
                                        long endEpochSecond, boolean include, String size, boolean withClip,
                                        String quality, ResultCallback<TimelineClipResult> callback);

    /**
     * Takes a deviceNo and an endDate, while getTimelineRegion takes an endDate and an item type;
     * both return TimelineRegionResult.
     */
    TimelineRegionResult syncTimelineRegion(String deviceNo, String endDate, ResultCallback<TimelineRegionResult> callback);

    <T extends CloudRequestResult> void syncTimelineItem(String targetId, long expireDays, String expiryTime,
                                                         ResultCallback<T> callback);

    /**
     * Parameter list and return type are identical to reportEvents, so only the method name
     * separates the two calls.
     */
    CloudRequestResult uploadTimelineIds(String value, String lockOwner, List<String> folderNames,
                                         ResultCallback<CloudRequestResult> callback);

    CloudRequestResult reportEvents(String value, String lockOwner, List<String> folderNames,
                                       ResultCallback<CloudRequestResult> callback);

    <T extends CloudRequestResult> void deleteTimelineItem(String appId, long timelineItemId, String expireAt,
                                                           ResultCallback<T> callback);

    TimelineClipResult getTimelineClip(int what, String startDate,
                                       long startEpochSecond, long endEpochSecond,
                                       boolean withClip, String size, boolean flag,
                                       String quality, ResultCallback<TimelineClipResult> callback);

    <T extends ClipStorageResult> void getClipStorage(String deviceId, ResultCallback<T> callback);

    <T extends ClipStorageUsedTime> void getClipStorageUsedTime(String deviceId, ResultCallback<T> callback);

    /**
     * recordId is a long and perPage an int, so a page size cannot be passed where a record id is
     * expected without a cast.
     */
    GetClipFileListResult listClipFiles(String endpoint, long recordId, int perPage,
                                        ResultCallback<GetClipFileListResult> callback);

    /**
     * version and expectedVersion are adjacent longs, so their order must be kept by every caller.
     */
    CloudRequestResult updateTimelineState(String folderName, String bucketName, boolean forceOverwrite,
                                           long version, long expectedVersion,
                                           String destinationPath, ResultCallback<CloudRequestResult> callback);

    TimelineRegionResult getTimelineRegion(String endDate, String itemType,
                                           ResultCallback<TimelineRegionResult> callback);
}
