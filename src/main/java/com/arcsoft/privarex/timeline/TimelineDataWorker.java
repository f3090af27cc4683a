/*
 * Fetches timeline data for one camera from two sources and hands the batches to a single
 * DataListener. Cloud recording sections and alarm events come through the ClipService client, and
 * SD-card sections come through an SdCardSectionListTask. Each request first builds a log message
 * whose source and data type are set per request; it is sent when the range completes, and only if
 * CLGPTimelineMessage.playId is non-empty. For private-share cameras, each cloud request first
 * exchanges the share id for a token and stores it on the ClipService config before fetching, and
 * release() clears that token. Results arrive in the client and task callbacks, so DataListener
 * methods run on whatever thread those callbacks use.
 */
package com.arcsoft.privarex.timeline;

import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.fulllink.model.CLGPTimelineMessage;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.privarex.analytics.Analytics;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v2.timeline.request.ClipService;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取时间轴数据
 */
public class TimelineDataWorker {

    /**
     * Receives results from this worker. onDataReceived gets a batch whose element type follows
     * the flags: TimelineEventInfo when isEvent, TimelineSection when isSdCard,
     * TimelineSectionInfo when neither. onTimeRange reports the span a request covered, with event
     * true only from the cloud event fetch.
     */
    public interface DataListener {
        <T> void onDataReceived(List<T> data, boolean isEvent, boolean isSdCard);
        void onTimeRange(long startTime, long endTime, boolean event);
    }

    private CameraInfoAdapter sdkClient;
    private DataListener listener;
    private CameraDevice mCameraInfo;
    /**
     * Passed to the SD-card task and to the cloud log events; it stays empty until setSessionId is
     * called.
     */
    private String sessionId = "";
    /**
     * Shared cloud client. verifyConfig("token", ...) changes its config, so a token set for one
     * private-share request stays in place for later calls on this client until release().
     */
    private ClipService apiClient;

    public TimelineDataWorker(ClipService apiClient, CameraInfoAdapter sdkClient, CameraDevice cameraInfo, DataListener listener) {
        this.apiClient = apiClient;
        this.sdkClient = sdkClient;
        this.mCameraInfo = cameraInfo;
        this.listener = listener;
    }

    /**
     * This clears the token on the shared ClipService, so later calls on that client run without a
     * share token. Nulling the listener lets callbacks still in flight finish without delivering
     * anything.
     */
    public void release() {
        apiClient.verifyConfig("token", "");
        listener = null;
    }

    /**
     * 申请云和SD卡的时间轴数据
     * @param startTime
     * @param endTime
     * @param privateShareId
     * @param isInc
     */
    public void requestTimeline(long startTime, long endTime, String privateShareId, boolean isInc) {
        // In incremental mode startTime and privateShareId are not read: only SD-card data is
        // fetched, from endTime up to the end of the current day as computed by TimeFormatUtils.
        if (isInc) {
            requestSdCardData(endTime,  TimeFormatUtils.getEndOfDayMillis(System.currentTimeMillis()).longValue());
        } else {
            requestTimelineRange(startTime, endTime, privateShareId);
        }
    }

    /**
     * Starts two independent cloud requests whose callbacks can arrive in either order. Sections
     * are requested with bInc true, so requestSectionData swaps the region for the last 20 seconds
     * up to the end of today; endTime and the end-of-day value are only echoed back through
     * onTimeRange. Events are requested over startTime to the end of today.
     */
    public void requestTimelineRange(long startTime, long endTime, String privateShareId) {
        requestSectionData(endTime,  TimeFormatUtils.getEndOfDayMillis(System.currentTimeMillis()).longValue(), privateShareId, true);
        requestEventData(startTime,  TimeFormatUtils.getEndOfDayMillis(System.currentTimeMillis()).longValue(),  privateShareId, false);
    }

    /**
     * With no camera this returns before creating the task, so the listener gets neither data nor
     * a time range for this request.
     */
    public void requestSdCardData(final long startTime, final long endTime) {
        if (mCameraInfo == null) {
            Logger.info("CLTimelineDataWorker", "mCameraInfo is null ");
            return;
        }
        // Same log message shape as the cloud requests, but with source 2 and data type 2. The
        // click time set here and the end time set in onFinished bracket the whole SD-card load.
        final CLGPTimelineMessage clApiLogMessage = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        clApiLogMessage.setClackTime(System.currentTimeMillis());
        CLGPDevice clGpDevice = new CLGPDevice();
        clGpDevice.setDeviceId(getDeviceId());
        clGpDevice.setServiceStatus(mCameraInfo.getServiceStatus());
        clApiLogMessage.setDevice(clGpDevice);
        clApiLogMessage.setSourcefrom(2);
        clApiLogMessage.setDataType(2);

        Logger.info("CLTimelineDataWorker", "requestTimelineSDCardData start ");
        // shouldLoadMore returns true, so the worker never asks the task to stop early; completion
        // is signalled through onFinished.
        SdCardSectionListTask task = new SdCardSectionListTask(null, sdkClient, mCameraInfo, startTime, endTime, 500,
                getStreamType(),
                new SdCardSectionListTask.SectionCallback() {
                    @Override
                    public void onSectionsLoaded(List<TimelineSection> sections) {
                        // sections may be null. The log then counts 0, but the null list is still
                        // forwarded to the listener.
                        Logger.info("CLTimelineDataWorker", "requestTimelineSDCardData onReceivedData：" +  (sections == null ? 0: sections.size()));
                        if (listener != null) {
                            listener.onDataReceived(sections, false, true);
                        }
                    }

                    @Override
                    public void onFinished(boolean hasError) {
                        // Reports the requested startTime and endTime rather than what the card
                        // returned, and does so whether or not hasError is set, so a failed load
                        // still closes out the range for the receiver.
                        Logger.info("CLTimelineDataWorker", "requestTimelineSDCardData onCompleted");
                        if (listener != null) {
                            listener.onTimeRange(startTime, endTime, false);
                        }

                        // Unlike the cloud callbacks, this onEvent call passes no session id.
                        if(!TextUtils.isEmpty(CLGPTimelineMessage.playId)){
                            clApiLogMessage.setEndTime(System.currentTimeMillis());
                            CLGPManager.getInstance().onEvent(
                                    IPCamApplication.getAppContext(),
                                    "70014",  clApiLogMessage);
                        }
                    }

                    @Override
                    public boolean shouldLoadMore() {
                        return true;
                    }
                }, sessionId);
        task.execute();
    }

    /**
     * 请求云报警数据
     */
    void requestEventData(long startTime, long endTime, String privateShareId, boolean bInc) {
        // Assumes mCameraInfo is non-null, unlike requestSdCardData, which checks it. The log
        // message is tagged source 1 and data type 1; the section request uses source 1 and data
        // type 2.
        final CLGPTimelineMessage clApiLogMessage = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        clApiLogMessage.setClackTime(System.currentTimeMillis());
        CLGPDevice clGpDevice = new CLGPDevice();
        clGpDevice.setDeviceId(getDeviceId());
        clGpDevice.setServiceStatus(mCameraInfo.getServiceStatus());
        clApiLogMessage.setDevice(clGpDevice);
        clApiLogMessage.setSourcefrom(1);
        clApiLogMessage.setDataType(1);

        TimeRegion region;
        // Incremental mode ignores startTime and endTime and looks back only 20 seconds from now.
        // For example, at now = 1,000,000 ms the region starts at 980,000 ms and ends at the
        // TimeFormatUtils end-of-day value.
        if (bInc) {
            region = new TimeRegion(System.currentTimeMillis() - 20 * 1000, TimeFormatUtils.getEndOfDayMillis(System.currentTimeMillis()));
        } else {
            region = new TimeRegion(startTime, endTime);
        }

        // A private share waits for the share-id-to-token exchange. If the result is null or its
        // code is non-zero, nothing is fetched and the listener hears nothing about this range.
        if (mCameraInfo.isPrivateShare()) {
            final TimeRegion region1 = region;
            CloudApiManager.getInstance().getTokenByShareId(mCameraInfo.getShareId(),
                    new ResultCallback<ShareIdToTokenResult>() {

                        @Override
                        public void onResult(ShareIdToTokenResult result) {
                            if (result != null && result.getCode() == 0) {
                                // The token lives on the shared client config, so it also applies
                                // to any later request on apiClient until release() clears it.
                                apiClient.verifyConfig("token", result.getToken());
                                requestEventList(clApiLogMessage, region1);
                            }
                        }
                    });
        } else {
            requestEventList(clApiLogMessage, region);
        }
    }

    private void requestEventList(final CLGPTimelineMessage clApiLogMessage, TimeRegion region) {
        Logger.debug("CLTimelineDataWorker",  String.format("requestTimelineEventData : start=[%s], end=[%s]",
                region.getStartTime(), region.getEndTime()));

        // getStreamType and getDeviceId return channel-specific values for channel devices and
        // plain camera values otherwise.
        apiClient.fetchTimelineDataByRange(getStreamType(),
                false, getDeviceId(), mCameraInfo.getShareId(), region,
                100, -1L, false, "", "", "", "", "",
                new TimelineCallback<GetTimelineDataListResult>() {

                    @Override
                    public void onResult(GetTimelineDataListResult result) {
                        // A null result or null event list produces only a debug log. A non-null
                        // but empty list still produces an onDataReceived call with an empty list.
                        if (result != null && result.getEvents() != null) {
                            Logger.debug("CLTimelineDataWorker", "requestTimelineEventData GetTimelineDataListResult is not null, size is " + result.getEvents().size());
                            // Each EventInfo is copied into a fresh object with only the fields
                            // set below, so only those fields reach TimelineEventInfo. Each item
                            // is then wrapped together with the result's download server.
                            SectionEventResponse.SectionEventPayload payload = new SectionEventResponse.SectionEventPayload();
                            // Guards against the payload constructor leaving events null, so add()
                            // below has a list to work on.
                            if (payload.events == null) {
                                payload.events = new ArrayList<>();
                            }
                            for (EventInfo info : result.getEvents()) {
                                EventInfo section = new EventInfo();
                                section.setEventType(info.getEventType());
                                section.setStartTime(info.getStartTime());
                                section.setEventId(info.getEventId());
                                section.setEndTime(info.getEndTime());
                                section.setPersonIds(info.getPersonIds());
                                section.setStatus(info.getStatus());
                                section.setTag(info.getTag());
                                payload.events.add(section);
                            }

                            List<TimelineEventInfo> itemsNew = new ArrayList<TimelineEventInfo>();
                            for (EventInfo info : payload.events) {
                                itemsNew.add(new TimelineEventInfo(info, result.getDownloadServer()));
                            }
                            if (listener != null) {
                                listener.onDataReceived(itemsNew, true, false);
                            }
                        } else {
                            Logger.debug("CLTimelineDataWorker", "requestTimelineEventData GetTimelineDataListResult is null");
                        }
                    }

                    // Errors are dropped here: this callback delivers neither data nor a time
                    // range to the listener.
                    @Override
                    public void onError(int code) {
                    }

                    // Logs an analytics event on each range callback. It then forwards the
                    // client's own start and end as an event range, whereas the section fetch
                    // echoes the caller's requested span. The log event is sent only while a
                    // listener is attached, so after release() it is skipped.
                    @Override
                    public void onRange(long start, long end) {
                        Analytics.getInstance().logEvent(IPCamApplication.getAppContext(), "5_GET_TIMELINE_EVENT_DATA",
                                "type", "1");
                        if (listener != null) {
                            listener.onTimeRange(start, end, true);
                            //日志
                            if(!TextUtils.isEmpty(CLGPTimelineMessage.playId)){
                                clApiLogMessage.setEndTime(System.currentTimeMillis());
                                CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(),
                                        "70014", clApiLogMessage, sessionId);
                            }
                        }
                    }

                    @Override
                    public boolean shouldContinue() {
                        // Returns true, so the worker never asks the client to stop.
                        return true;
                    }
                });
    }

    /**
     * Same flow as requestEventData, with data type 2 and mCameraInfo again assumed non-null.
     * start2 and end2 keep the caller's span so onRange can report it even when bInc has replaced
     * the region with the last 20 seconds.
     */
    void requestSectionData(long startTime, long endTime, String privateShareId, boolean bInc) {
        final CLGPTimelineMessage clApiLogMessage = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        clApiLogMessage.setClackTime(System.currentTimeMillis());
        CLGPDevice clGpDevice = new CLGPDevice();
        clGpDevice.setDeviceId(getDeviceId());
        clGpDevice.setServiceStatus(mCameraInfo.getServiceStatus());
        clApiLogMessage.setDevice(clGpDevice);
        clApiLogMessage.setSourcefrom(1);
        clApiLogMessage.setDataType(2);

        final long start2 = startTime;
        final long end2 = endTime;
        final TimeRegion region;

        if (bInc) {
            region = new TimeRegion(System.currentTimeMillis() - 20 * 1000, TimeFormatUtils.getEndOfDayMillis(System.currentTimeMillis()));
        } else {
            region = new TimeRegion(startTime, endTime);
        }
        Logger.debug("CLTimelineDataWorker", String.format("requestTimelineSectionData:start=%s,end=%s,isIncrement=%s", region.getStartTime(), region.getEndTime(), bInc));

        if (mCameraInfo.isPrivateShare()) {
            CloudApiManager.getInstance().getTokenByShareId(mCameraInfo.getShareId(),
                    new ResultCallback<ShareIdToTokenResult>() {

                        @Override
                        public void onResult(ShareIdToTokenResult result) {
                            if (result != null && result.getCode() == 0) {
                                apiClient.verifyConfig("token", result.getToken());
                                requestSectionList(clApiLogMessage, region, start2, end2);
                            }
                        }
                    });
        } else {
            requestSectionList(clApiLogMessage, region, start2, end2);
        }
    }

    /**
     * For a channel device, the digit 2 is appended to the channel number and the result parsed.
     * For example, channel 3 gives "32", which parses to 32. If parsing throws (a non-numeric
     * channel value, or one beyond int range), it falls back to 2, the same value used for
     * ordinary cameras.
     */
    private int getStreamType(){
        if (mCameraInfo.isChannelDevice()) {
            String str = mCameraInfo.getChannelNo() + "2";
            int type = 2;
            try {
                type = Integer.valueOf(str);
            } catch (Exception e) {
            }
            return type;
        } else {
            return 2;
        }
    }

    /**
     * Channel devices are addressed by their relay source id and others by their own source id.
     * The same id goes into the log messages and the cloud requests.
     */
    private String getDeviceId(){
        if (mCameraInfo.isChannelDevice()) {
            return mCameraInfo.getRelaySrcId();
        } else {
            return mCameraInfo.getSrcId();
        }
    }

    private void requestSectionList(final CLGPTimelineMessage clApiLogMessage,
                                    TimeRegion region,
                                    final long start2, final long end2){
        apiClient.fetchTimelineData(
                getStreamType(), getDeviceId(), mCameraInfo.getShareId(),
                region, -1L, 1000, "", "",
                new TimelineCallback<GetTimelineDataListResult>() {
                    @Override
                    public void onResult(GetTimelineDataListResult result) {
                        // Only start time, end time and section id survive the copy into
                        // TimelineSectionInfo. A non-null but empty list still produces an
                        // onDataReceived call with an empty list.
                        if (result != null && result.getSections() != null) {
                            Logger.debug("CLTimelineDataWorker", "requestTimelineSectionData GetTimelineDataListResult is not null, size is " + result.getSections().size());
                            SectionEventResponse.SectionEventPayload payload = new SectionEventResponse.SectionEventPayload();
                            if (payload.sections == null) {
                                payload.sections = new ArrayList<>();
                            }
                            for (SectionInfo info : result.getSections()) {
                                SectionInfo section = new SectionInfo();
                                section.setStartTime(info.getStartTime());
                                section.setEndTime(info.getEndTime());
                                section.setSectionId(info.getSectionId());
                                payload.sections.add(section);
                            }
                            List<TimelineSectionInfo> itemsNew = new ArrayList<TimelineSectionInfo>();
                            for (SectionInfo info : payload.sections) {
                                itemsNew.add(new TimelineSectionInfo(info, result.getDownloadServer()));
                            }

                            if (listener != null) {
                                listener.onDataReceived(itemsNew, false,  false);
                            }
                        } else {
                            Logger.debug("CLTimelineDataWorker", "requestTimelineSectionData GetTimelineDataListResult is null");
                        }
                    }

                    @Override
                    public void onError(int code) {
                    }

                    @Override
                    public void onRange(long start, long end) {
                        if (listener != null) {
                            // Reports start2 and end2, the span requested by the caller, and
                            // ignores the start and end the client passes in. TimelineWorker uses
                            // such non-event ranges to mark time slots as fetched.
                            listener.onTimeRange(start2, end2, false);
                            //日志
                            if(!TextUtils.isEmpty(CLGPTimelineMessage.playId)){
                                clApiLogMessage.setEndTime(System.currentTimeMillis());
                                CLGPManager.getInstance().onEvent(
                                        IPCamApplication.getAppContext(),
                                        "70014",  clApiLogMessage, sessionId);
                            }
                        }
                    }

                    @Override
                    public boolean shouldContinue() {
                        return true;
                    }
                });
    }

    /**
     * Takes effect only for requests started after this call. The SD-card task receives the value
     * when it is constructed, while cloud log events read the field when their range callback
     * runs.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
