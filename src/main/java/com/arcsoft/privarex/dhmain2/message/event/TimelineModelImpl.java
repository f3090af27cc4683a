/*
 * Fetches timeline events for one camera from the cloud service, one page per call, and hands them
 * to the presenter's EventListener. loadEvents builds a time range from startTime and either the
 * day's cap or the endTime set after the previous page, filters what comes back, and posts the
 * result through messageDispatcher as codes 0 to 3 that the handler maps to listener calls. The
 * device and listener must be set before loading, and loadEvents returns quietly when there is no
 * device. Each fetch is wrapped by startEventReport and endEventReport, which work on the same
 * notification message looked up by one key.
 */
package com.arcsoft.privarex.dhmain2.message.event;

import android.os.Handler;
import android.os.Message;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.fulllink.model.CLGPNotificationMessage;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.WeakHandler;
import com.privarex.analytics.Analytics;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.timeline.request.ClipService;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineModelImpl implements TimelineContract.TimelineModel{
    private ClipService cloudService;
    private long startTime;
    /**
     * Upper bound for the next page. It is only set through setEndTime.
     */
    private long endTime;
    /**
     * The end of the start day or the current time, whichever is earlier. It is refreshed each
     * time computeMaxEndTime runs, and isTimelineEvent uses it to drop later events.
     */
    private long maxEndTime;
    private CameraDevice device;
    private TimelineContract.EventListener listener;
    /**
     * Starts false, so a loadFlag of 1 before any response has reported more results only signals
     * completion.
     */
    private boolean hasMoreEvents;

    private WeakHandler messageDispatcher;

    /**
     * Codes 0 and 1 carry the event list for a first page and a further page, 2 signals completion
     * and 3 failure. The loadFlag given to loadEvents is used directly as the code.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //初始化数据
                    listener.onEventsLoaded((List<EventInfo>) msg.obj);
                    break;
                case 1:
                    //加载更多
                    listener.onMoreEventsLoaded((List<EventInfo>) msg.obj);
                    break;
                case 2:
                    listener.onLoadComplete();
                    break;
                case 3:
                    listener.onLoadFailed();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public TimelineModelImpl() {
        // The timeline begins at the start of today until setStartTime moves it.
        startTime = SystemUtils.getStartOfDay(System.currentTimeMillis());
        cloudService = CloudApiManager.getInstance().getCloudApi();
        messageDispatcher = new WeakHandler(messageCallback);
        maxEndTime = computeMaxEndTime();
    }

    @Override
    public void setListener(TimelineContract.EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDevice(CameraDevice device) {
        this.device = device;
    }

    @Override
    public void setStartTime(long timelineStartTime) {
        startTime = timelineStartTime;
    }

    @Override
    public void setEndTime(long timelineEndTime) {
        // Subtracting one keeps the next page from returning the event the previous page ended on:
        // an event starting at 1,000,000 gives an end of 999,999.
        endTime = timelineEndTime - 1;
    }

    @Override
    public void deleteEvents(List<EventInfo> events, TimelineCallback<CloudRequestResult> callback) {
        try {
            cloudService.verifyConfig("token",CloudManager.getInstance().getToken());
            cloudService.reportEvents(device.getSrcId(), events, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadEvents(final int loadFlag, EventType eventType) {
        if (device == null) {
            return;
        }
        // The current token is set on the service before every fetch, as deleteEvents does before
        // its request.
        cloudService.verifyConfig("token",CloudManager.getInstance().getToken());
        final ArrayList<EventInfo> loadedEvents;
        TimeRegion range;
        loadedEvents = new ArrayList<>();
        boolean isLoadAll = false;
        // && binds tighter than ||, so a first page always loads, and a further page loads only
        // when the last response said more remain; otherwise completion is posted at once.
        if (loadFlag == 0 || loadFlag == 1 && hasMoreEvents) {
            // one request covers at most one week (604800000 ms)
            if (loadFlag == 0) {
                // With startTime 0 and a day cap of 86,399,999 the span is under a week, so the
                // range ends at the cap. Calling computeMaxEndTime here also refreshes maxEndTime
                // for isTimelineEvent.
                range = new TimeRegion(startTime,
                        (computeMaxEndTime() - startTime < 604800000L) ? computeMaxEndTime()
                                : (startTime + 604800000L));
            } else {
                // Later pages end at endTime, again capped at one week past startTime.
                range = new TimeRegion(startTime,
                        (endTime - startTime < 604800000L) ? endTime
                                : (startTime + 604800000L));
            }

            startEventReport(device.getSrcId());
            String eventTypeCode;
            final EventType typeFilter;
            // A null filter or all events sends an empty type; a filter with several type codes
            // also sends an empty type and is matched on the results; otherwise its type code is sent.
            if(eventType==null||eventType == EventType.EVENT_ALL) {
                eventTypeCode="";
                typeFilter = null;
            }else if (eventType.getTypes().length > 1) {
                eventTypeCode="";
                typeFilter = eventType;
            }else {
                eventTypeCode=String.valueOf(eventType.getTypes()[0]);
                typeFilter = null;
            }

            // Channel devices send their channel number with the digit 2 appended, so channel "3"
            // gives 32; other devices send 2.
            cloudService.fetchTimelineDataByRange(device.isChannelDevice() ? Integer
                            .parseInt(String.format(Locale.getDefault(), "%s%d", device
                                    .getChannelNo(), 2)) :
                            2, isLoadAll,
                    device.getSrcId(),
                    "", range, 100, -1L, false,eventTypeCode, "", "", "", "", new
                    TimelineCallback<GetTimelineDataListResult>() {
                        @Override
                        public void onResult(GetTimelineDataListResult result) {
                            endEventReport(result == null ? -1 : result.getCode());
                            Analytics.getInstance().logEvent(IPCamApplication.getAppContext(), "5_GET_TIMELINE_EVENT_DATA", "type", "1");
                            // Only events that pass isTimelineEvent are kept, and with a
                            // multi-type filter also matchesType. hasMoreEvents is taken from this
                            // result. A null result or event list posts completion without any
                            // list.
                            if (result != null && result.getEvents() != null) {
                                for (EventInfo event : result.getEvents()) {
                                    if (isTimelineEvent(event) && (typeFilter == null || matchesType(event, typeFilter))) {
                                        loadedEvents.add(event);
                                    }
                                }
                                hasMoreEvents = result.isHasMore();
                            }else{
                                messageDispatcher.sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public void onRange(long startTime, long endTime) {
                            // A failed request ends with the range -1, -1 after its onError.
                            if (startTime < 0) {
                                return;
                            }
                            // Posts the list filled in onResult under the loadFlag code, then
                            // completion, so the presenter gets the page callback before
                            // onLoadComplete.
                            Message message = messageDispatcher.obtainMessage();
                            message.what = loadFlag;
                            message.obj = loadedEvents;
                            messageDispatcher.sendMessage(message);
                            messageDispatcher.sendEmptyMessage(2);
                        }

                        @Override
                        public void onError(int errorCode) {
                            AppLog.info("MessageModel", "onDataError code = " + errorCode);
                            // Code 3 reaches the presenter as onLoadFailed.
                            messageDispatcher.sendEmptyMessage(3);
                        }

                        @Override
                        public boolean shouldContinue() {
                            return false;
                        }
                    });
        } else {
            messageDispatcher.sendEmptyMessage(2);
        }
    }

    /**
     * Gets the shared notification message by key and fills it: a fresh request id in the static
     * field that endEventReport reads, the start timestamp through setClackTime, and a device
     * record for the source id. Nothing is sent here.
     */
    public void startEventReport(String srcIDorRelayId) {
        CLGPNotificationMessage eventMsg = null;
        eventMsg = CLGPManager.getInstance().getEventMsg("70020",CLGPNotificationMessage.class);
        CLGPNotificationMessage.requestId = ProtoLogManager
                .generateRequestId();
        eventMsg.setClackTime(System.currentTimeMillis());
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(srcIDorRelayId);
        SystemUtils.updateDeviceStatus(device, srcIDorRelayId);
        eventMsg.setRequestID(CLGPManager.REQUEST_ID);
        eventMsg.setDevice(device);
    }

    /**
     * Completes the same message with the end time and the status code, -1 when there was no
     * result. It then submits it with the request id stored by startEventReport.
     */
    public void endEventReport(int statusCode) {
        CLGPNotificationMessage eventMsg = null;
        eventMsg = CLGPManager.getInstance().getEventMsg("70020",CLGPNotificationMessage.class);
        eventMsg.setEndTime(System.currentTimeMillis());
        eventMsg.setStatusCode(statusCode);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70020", eventMsg,
                CLGPNotificationMessage.requestId);
    }

    /**
     * Capping at the current time keeps a range for today from reaching into the future. The
     * result is also stored in maxEndTime.
     */
    private long computeMaxEndTime() {
        maxEndTime = SystemUtils.getEndOfDay(startTime);
        if (maxEndTime > System.currentTimeMillis()) {
            maxEndTime = System.currentTimeMillis();
        }
        return maxEndTime;
    }

    // keeps only events inside the loaded time span and of a type shown on the timeline
    private boolean isTimelineEvent(EventInfo event) {
        // Both bounds are inclusive. maxEndTime comes from the latest computeMaxEndTime call,
        // which only the constructor and first-page loads make.
        if (event.getStartTime() >= startTime && event.getStartTime() <= maxEndTime) {
            return 1 == event.getEventType() ||
                    2 == event.getEventType() ||
                    3 == event.getEventType() ||
                    4 == event.getEventType() ||
                    13 == event.getEventType() ||
                    18 == event.getEventType() ||
                    15 == event.getEventType() ||
                    19 == event.getEventType() ||
                    28 == event.getEventType() ||
                    38 == event.getEventType() ||
                    58 == event.getEventType();
        }
        return false;
    }

    // true when the event's type is one of the filter's type codes
    private static boolean matchesType(EventInfo event, EventType filter) {
        for (int type : filter.getTypes()) {
            if (event.getEventType() == type) {
                return true;
            }
        }
        return false;
    }
}
