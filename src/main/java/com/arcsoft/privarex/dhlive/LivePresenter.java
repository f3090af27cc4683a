/*
 * Runs the live-view and playback screen for one camera. It receives callbacks from the view, from
 * the device controller, from the timeline data source, from the camera event bus and from the
 * upgrade checker, and turns them into calls on the view and the device. Most view-facing work
 * goes through one Handler whose message codes work as a small command set. The posting helpers
 * drop any pending copy of a code before queuing it again. Playback mode is held in flags such as
 * isLive, isPlayingEvent, isPlaySDCard and isShown, together with currentRecord and playTimeMs.
 * Worker threads and tasks fetch battery, Wi-Fi, 4G and viewer-count data and report back by
 * posting messages, and release undoes the registrations made by the constructor and
 * startTimeline.
 */
package com.arcsoft.privarex.dhlive;

import com.arcsoft.closeli.dhlive.LiveContract;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.ProductInfoManager;
import com.arcsoft.privarex.doorbell.SettingSaver;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPCaptureFrameMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.fulllink.model.CLGPRecordMessage;
import com.arcsoft.privarex.fulllink.model.CLGPSetMuteMessage;
import com.arcsoft.privarex.fulllink.model.CLGPTimelineMessage;
import com.arcsoft.privarex.fulllink.model.CLGPTurnOnOffMessage;
import com.arcsoft.privarex.iot.model.IOTOperateWrapper;
import com.arcsoft.closeli.data.TimedRecord;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.preview.SnapshotManager;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.request.TimelineMakeClipTask;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.stats.TimelineAnalytics;
import com.arcsoft.privarex.timeline.AdItem;
import com.arcsoft.privarex.timeline.AdListLoader;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.update.CameraUpdateChecker;
import com.arcsoft.privarex.update.UpdateManager;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.arcsoft.privarex.utils.WeakHandler;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.UpdateProgress;
import com.stream.session.CameraManager;
import com.stream.session.PtzDirection;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.CameraSessionApi;
import com.camera.app.model.SleepMessage;
import com.camera.app.model.TaggedValue;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.apdevice.ApDeviceManager;
import com.v2.clsdk.apdevice.model.CLXApDeviceBattery;
import com.v2.clsdk.media.Mp4Recorder;
import com.v2.clsdk.model.BatteryStatus;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.Net4GStatus;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v2.clsdk.player.CLXPlayerContract;
import com.v2.timeline.request.ClipService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * Implements both the timeline data listener and the presenter contract, so one object receives
 * data-manager callbacks (onEventsUpdated, onRangeAdded, onSectionsUpdated, onRangeRemoved) as
 * well as every user-driven call from the view.
 */
public class LivePresenter implements TimelineDataManager.TimelineListener, LiveContract.Presenter {
    private LiveContract.DeviceController device;
    private LiveViewContracts.DeviceInfoProvider settings;
    private LiveContract.LiveViewControl view;
    /**
     * Makes sure the GetTimeLine Step2 analytics record is written once per presenter, by
     * whichever of onEventsUpdated or onSectionsUpdated runs first.
     */
    private boolean timelineReported = false;
    /**
     * Set only inside the missed-count callback when a response arrives, so a failed request is
     * tried again on a later onResume through loadLiveExtras.
     */
    private boolean missedCountLoaded = false;
    /**
     * Set only when the ad list callback delivers, and checked by loadLiveExtras so the list is
     * requested until one result has arrived.
     */
    private boolean alertListLoaded = false;
    /**
     * True for the live stream and false while a timeline position or an event is playing. Most
     * retry and restart paths branch on it to pick message 6 (live) or message 11 (timeline).
     */
    private boolean isLive = true;
    /**
     * True from onResume until pausePlayback. Reconnect, error and online handlers check it so
     * they do not restart playback while the screen is not visible.
     */
    private boolean isShown = false;

    /**
     * Holds the record being played back, trimmed so that its start equals the chosen position.
     * Null means nothing playable is known at playTimeMs, and resumePlayTimeline then shows a
     * no-video hint or waits for a pending seek.
     */
    private TimelineRecord currentRecord = null;
    /**
     * Filled by findPlayEndTime with the first following record from a different server.
     * onPlayTimelineNearEnd switches playback to it.
     */
    private TimelineRecord nextRecord;
    /**
     * Playback position in epoch milliseconds. -1 means no position has been chosen. It is saved
     * from the view whenever timeline playback is stopped or paused so that it can be resumed
     * later.
     */
    private long playTimeMs = -1L;
    /**
     * True when event playback was started from the play button (including replayEvent).
     * onPlayCompleted then shows the replay view instead of returning to live.
     */
    private boolean fromEventPlay = false;
    private boolean isPlayingEvent = false;
    private boolean isPlaySDCard = false;
    private boolean talkStarted = false;
    private boolean isTalking = false;
    private boolean isRecording = false;
    private boolean showPtzTip = false;
    private boolean showSwitchTip = false;
    /**
     * Captured in startTimeline from view.shouldRetryRtsp(). onNetworkReconnect shows the retry
     * dialog instead of restarting only when this is false.
     */
    private boolean wasPlaying = false;
    /**
     * Both flags are raised by startTimeline when the start time lies in the past. Message 4
     * clears them once a loaded range covers playTimeMs, and it also tries to pick currentRecord
     * there.
     */
    private boolean needTimelineSeek = false;
    private boolean timelineSeekPending = false;

    /**
     * Counts playback time for the on-screen duration. Each tick of message 12 adds 1000, and
     * restartPlayTimer sets it back to zero.
     */
    private int elapsedMs = 0;
    /**
     * Mode 1 is the normal mode. Any other mode forces the mute icon on in setPlayMode and
     * onResume, and resetPlayMode returns to 1 before a playback switch.
     */
    private int playMode = 1;
    private BackgroundTask<Void, Void, Void> timelineLoadTask;
    private ConfigResetTask relayTask;

    /**
     * Bounds the loop in loadDoorbellBattery: at most three getBatteryInfo calls until one returns
     * a non-empty string.
     */
    private static int maxRetryCount = 3;
    private int retryCount = 0;

    /**
     * Idle timeout in ms before message 10 stops playback and shows the refresh view. It uses the
     * product idle time in seconds when positive and the app refresh interval otherwise, times
     * 1000, so 60 becomes 60000. The constructor computes it again and stores it in this static
     * field, so the most recently built presenter sets the value for all.
     */
    private static long refreshTimeoutMs = (ProductInfoManager.getInstance().getPlayIdleTime() > 0
            ? ProductInfoManager.getInstance().getPlayIdleTime()
            : AppConfig.getRefreshInterval()) * 1000;

    private final int pollInterval = 1000;
    boolean bSwitch = false;
    private String reportTag;
    private ClipService cloudApi;
    private LiveCountTask liveCountTask;
    /**
     * Runs each posted message code on the handler's thread. Every branch returns false, so with
     * the standard Handler contract the handler's own handleMessage is still called afterwards.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Result posted by makeClip: arg1 is 1 when the clip was made, arg2 is the error
                // code and obj is the record label.
                case 201:
                    boolean hasAvailableRecords = (message.arg1 == 1);
                    int errorCode = message.arg2;
                    String label = (String) message.obj;
                    view.onClipResult(hasAvailableRecords, errorCode, label);
                    break;
                // Codes 1 to 4 come from the timeline listener methods: 1 from onEventsUpdated, 2
                // from onRangeAdded, 3 from onSectionsUpdated and 4 from onRangeRemoved. Each
                // refreshes the view's event or section layer with the boolean shown.
                case 1:
                    view.updateTimelineEvents(true);
                    break;
                case 2:
                    view.updateTimelineSections(true);
                    break;
                case 3:
                    view.updateTimelineEvents(false);
                    break;
                case 4:
                    view.updateTimelineSections(false);
                    // Resolves the seek requested by startTimeline only when the reported range
                    // covers playTimeMs. For example, a range [1000, 5000] with playTimeMs 3000
                    // gives inTime true, and with a null obj inTime stays false.
                    if (needTimelineSeek) {
                        boolean inTime = false;
                        if (message.obj != null) {
                            long[] limit = (long[]) message.obj;
                            inTime = playTimeMs >= limit[0] && playTimeMs <= limit[1];
                            Logger.info("LivePresenter", String.format("startPlayTime=[%s], start=[%s], end=[%s], inTime=[%s]", playTimeMs, limit[0], limit[1], inTime));
                        }
                        // Only fills currentRecord if nothing has been chosen yet, so a record
                        // picked by the user in the meantime is kept.
                        if (currentRecord == null && inTime) {
                            currentRecord = TimelineDataManager.getInstance().findEventAt(playTimeMs);
                            if (currentRecord != null) {
                                // Copies the found record so that trimming does not change the
                                // data manager's entry. For example, start 10000 and duration
                                // 60000 with playTimeMs 25000 becomes start 25000 and duration
                                // 45000.
                                currentRecord = currentRecord.copy();
                                currentRecord.setDuration(currentRecord.getDuration() - (playTimeMs - currentRecord.getStartTime()));
                                currentRecord.setStartTime(playTimeMs);
                            }

                            // fall back to the nearest following record if it starts within 10s
                            if (currentRecord == null && timelineSeekPending) {
                                currentRecord = TimelineDataManager.getInstance().findEventBefore(playTimeMs);
                                Logger.info("LivePresenter", "onTimelineLoadDone right nearest:" + (currentRecord == null ? "null" : TimeFormatUtils.formatSlashDateTime(currentRecord.getStartTime())));
                                // Keeps the fallback record only when it starts less than 10000 ms
                                // after playTimeMs. A start 5000 ms later is kept, while one 12000
                                // ms later is dropped and currentRecord stays null.
                                if (currentRecord != null && (currentRecord.getStartTime() - playTimeMs) >= 10000L) {
                                    currentRecord = null;
                                }
                            }
                            Logger.info("LivePresenter", "MSG_SECTION_DATA_COMPLETED" + currentRecord);
                            // Both flags are cleared whether or not a record was found, so this
                            // resolution runs once. In timeline mode, message 11 then plays
                            // currentRecord or shows the no-video hint when it is null.
                            timelineSeekPending = false;
                            needTimelineSeek = false;
                            if (!isLive) {
                                sendMessageNow(11);
                            }
                        }
                    }
                    break;
                case 5:
                    break;
                case 6:
                    // Code 6 is the common live start or restart request, posted by onResume,
                    // reconnect, error, online and power-on handlers.
                    resumePlayLive();
                    break;
                case 7:
                    // arg1 carries the battery status and arg2 the percent. Senders use -1 for an
                    // unknown percent.
                    int doorbellStatus = message.arg1;
                    int batteryValue = message.arg2;
                    Logger.debug("LivePresenter", String.format("setDoorbellBatteryValue:(%s, %s)", doorbellStatus, batteryValue));
                    view.setBatteryValue(doorbellStatus, batteryValue);
                    Logger.debug("LivePresenter", String.format("MSG_UPDATE_BATTERY_VALUE, isDoorbell:%s,online:%s,status:%s,waitUpdate:%s", device.isDoorbell(), device.isOnline(), doorbellStatus, device.isWaitingUpdate()));
                    // Asks the view to refresh the doorbell battery only for a doorbell that is
                    // not live-only, is online and is waiting for an update, with status 0 or
                    // above 1. Status 1 never triggers it.
                    if (!device.isLiveOnly() && device.isDoorbell() && device.isOnline() && (doorbellStatus > 1 || doorbellStatus == 0) && device.isWaitingUpdate()) {
                        view.updateDoorbellBattery();
                    }
                    break;
                case 8:
                    // Code 8 hides the controls and code 9 shows them. Code 8 is mostly posted
                    // with a 6000 ms delay as the auto-hide timer.
                    view.setControlsVisible(false);
                    break;
                case 9:
                    view.setControlsVisible(true);
                    break;
                case 10:
                    // Code 10 is the idle timeout armed by onRenderStarted and onUserActive. For
                    // other devices it stops the timer, recording and talk. Timeline playback on a
                    // device that is not new P2P is only paused so the player keeps its position,
                    // while other cases stop the player and save the SD card position. Doorbells
                    // only get the refresh view.
                    if (!device.isDoorbell()) {
                        stopPlayTimer();
                        stopRecording();
                        endTalk();
                        if (!isLive && !device.isNewP2P()) {
                            view.pausePlayer();
                        } else {
                            view.stopPlayer();
                            if (isPlaySDCard()) {
                                playTimeMs = view.getCurrentPlayTime();
                            }
                        }
                        // Clears pending restarts so they cannot start playback again behind the
                        // refresh view.
                        handler.removeMessages(6);
                        handler.removeMessages(5);
                        handler.removeMessages(11);
                    }
                    view.showRefreshPlayView(true);
                    Logger.debug("LivePresenter", "showRefreshPlayView");
                    break;
                case 11:
                    // Code 11 starts timeline playback from currentRecord and playTimeMs. arg1
                    // equal to 1 marks a restart, and sendMessageNow posts arg1 as 0.
                    boolean isRestart = message.arg1 == 1;
                    resumePlayTimeline(isRestart);
                    break;
                case 12:
                    // Code 12 is the duration tick. updatePlayTimer schedules the next tick
                    // itself, so the loop runs until stopPlayTimer removes it.
                    updatePlayTimer();
                    break;
                case 13:
                    // Code 13 is the delayed stop that pausePlayback arms when a doorbell opens
                    // settings. onResume removes it if the screen comes back first.
                    view.stopPlayer();
                    break;
                case 14:
                    // Code 14 polls the talk volume every 500 ms while a talk session is active.
                    // endTalk removes it, and a tick that finds talkStarted false does not
                    // schedule another.
                    if (talkStarted) {
                        view.showTalkVolume(device.getTalkVolume());
                        handler.sendEmptyMessageDelayed(14, 500L);
                    }
                    break;
                case 15:
                    int strength = message.arg1;
                    Logger.debug("LivePresenter", "GetDoorbellWifiStrength strength handler:" + strength);
                    int value;
                    // Maps signal strength in dBm to a display level using strict comparisons. For
                    // example, -50 gives 70, -45 itself gives 70, -75 gives 40 and -90 gives 20.
                    if (strength > -45) {
                        value = 90;
                    } else if (strength > -60) {
                        value = 70;
                    } else if (strength > -80) {
                        value = 40;
                    } else {
                        value = 20;
                    }
                    view.setWifiStrength(value);
                    break;
                case 16:
                    int g4Status = message.arg1;
                    view.set4GStrength(g4Status);
                    break;
                case 100:
                    // Codes 100 to 102 come from the upgrade listeners: 100 on download or install
                    // stop, 101 with progress in arg1, and 102 after an update check. The
                    // completion view is shown only when the device no longer needs an update.
                    view.showUpdateStatus(device.getUpdateProgress().getStatus());
                    view.showUpdateFailed();
                    break;
                case 101:
                    int progress = message.arg1;
                    view.showUpdateStatus(device.getUpdateProgress().getStatus());
                    view.showUpdateProgress(progress);
                    break;
                case 102:
                    view.showUpdateStatus(device.getUpdateProgress().getStatus());
                    if (!device.needsUpdate()) {
                        view.showUpdateComplete();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Every message and Runnable posted in this class goes through this handler. release clears
     * all of them with removeCallbacksAndMessages(null).
     */
    private Handler handler = new WeakHandler(messageCallback);
    /**
     * Handles update-check results. It finds this device by source id, ignoring case, stores the
     * update info and reloads the timeline unless the device is in upgrade mode. Message 102 is
     * posted even when the lists are null or nothing matched.
     */
    private final CameraUpdateChecker.UpdateCallback deviceUpdateListener = new CameraUpdateChecker.UpdateCallback() {
        @Override
        public void onUpdateResult(List<String> failIds, List<DeviceUpdateInfo> deviceUpdateInfoList, boolean listEmpty, boolean isFirstUpdate) {
            if (failIds != null && deviceUpdateInfoList != null) {
                for (int i = 0; i < deviceUpdateInfoList.size(); i++) {
                    if (deviceUpdateInfoList.get(i).getSrcId().equalsIgnoreCase(device.getSrcId())) {
                        device.setUpdateInfo(deviceUpdateInfoList.get(i));
                        if (!device.isUpgradeMode()) {
                            device.clearTimeline();
                            device.fetchTimeline();
                        }
                    }
                }
            }
            handler.sendEmptyMessage(102);
        }
    };
    /**
     * Each callback ignores events whose device id is empty or belongs to another device. Progress
     * becomes message 101, stop and cancel become message 100, and completion starts a new update
     * check whose listener posts 102.
     */
    private final UpdateProgress.UpdateListener progressListener = new UpdateProgress.UpdateListener() {
        @Override
        public void onProgress(String deviceId, int progress) {
            Logger.info("TestUpdate", "onProgressChanged progress is " + progress);
            if (!TextUtils.isEmpty(deviceId)) {
                if (!deviceId.equalsIgnoreCase(device.getSrcId())) {
                    return;
                }
            } else {
                return;
            }
            Message message = handler.obtainMessage(101, progress, 0);
            handler.sendMessage(message);
        }

        @Override
        public void onStop(String deviceId) {
            Logger.info("TestUpdate", "downloading timeout");
            if (!TextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(device.getSrcId())) {
                sendMessageNow(100);
            }
        }

        @Override
        public void onCancel(String deviceId) {
            Logger.info("TestUpdate", "installing timeout");
            if (!TextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(device.getSrcId())) {
                sendMessageNow(100);
            }
        }

        @Override
        public void onComplete(String deviceId) {
            Logger.info("TestUpdate", "onCompleted");
            if (!TextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(device.getSrcId())) {
                CameraUpdateChecker.checkUpdate(device.getSrcId(), deviceUpdateListener);
            }
        }

        @Override
        public void onError(String deviceId, int errorCode) {
        }

        @Override
        public void onEvent(String deviceId, int event, String version, String versionStatus) {
        }
    };
    private Mp4Recorder.RecordCallback recordListener = new Mp4Recorder.RecordCallback() {
        @Override
        public void onRecordStopped(final boolean result, final String path, final boolean isBadDuration) {
            // The stop result is posted through the handler so the view update and the result
            // report run on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("LivePresenter", "record result = " + result);
                    view.onRecordStopped(result, path, isBadDuration);
                    reportRecordResult(result);
                }
            });
        }

        @Override
        public void onTimeUpdate(long duration) {
            Logger.info("LivePresenter", "onRecordTime : " + duration);
            // Stops a running recording once free storage falls under 100 MB, the same limit that
            // startRecord checks before starting.
            if (isRecording && SystemUtils.getAvailableStorageMb() < 100L) {
                stopRecording();
            }
        }
    };

    /**
     * Registers this presenter for device and upgrade callbacks. It fetches the timeline now
     * unless the device is in upgrade mode or is a doorbell playing from SD card. For that
     * doorbell case, onRenderStarted fetches it once after the first live render instead.
     */
    public LivePresenter(ClipService cloudApi, LiveContract.DeviceController device, LiveViewContracts.DeviceInfoProvider settings, LiveContract.LiveViewControl view) {
        this.cloudApi = cloudApi;
        this.device = device;
        this.view = view;
        this.settings = settings;
        if (!this.device.isUpgradeMode() && (!this.device.isDoorbell() || !this.device.isPlaySDCard())) {
            this.device.fetchTimeline();
        }
        this.device.registerListener(this);
        this.device.registerUpdateListener(progressListener);
        long timeout;
        if (this.settings.isDoorbell()) {
            timeout = (ProductInfoManager.getInstance().getPlayIdleTime() > 0
                    ? ProductInfoManager.getInstance().getPlayIdleTime()
                    : AppConfig.getRefreshInterval()) * 1000;
        } else {
            timeout = (ProductInfoManager.getInstance().getPlayIdleTime() > 0
                    ? ProductInfoManager.getInstance().getPlayIdleTime()
                    : AppConfig.getRefreshInterval()) * 1000;
        }
        refreshTimeoutMs = timeout;
        Logger.info("LivePresenter", "REFRESH_PLAY_OVER_TIME = " + timeout);
    }

    /**
     * Sends the end-of-record event with status 0 on success and -1 on failure, together with the
     * device id and service status.
     */
    private void reportRecordResult(boolean result) {
        CLGPRecordMessage event = CLGPManager.getInstance().getEventMsg("70024", CLGPRecordMessage.class);
        event.setEndTime(System.currentTimeMillis());
        event.setStatusCode(result ? 0 : -1);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(device.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        event.setDevice(clgpDevice);
        event.send();
    }

    /**
     * Shared formatter used only to make timestamps readable in log lines.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    /**
     * Registered in startTimeline and removed in release. Each branch checks that the event
     * belongs to this device before acting, except the IoT branch.
     */
    private CameraEventListener cameraListener = new CameraEventListener() {
        @Override
        public void onCameraMessage(CameraEventListener.CameraEventType eventType, Object data, Map<String, String> map) {
            if (eventType == CameraEventListener.CameraEventType.CameraMessage && data instanceof TaggedValue) {
                TaggedValue message = (TaggedValue) data;
                // For camera messages of type 1819 from this device, the value is parsed as a
                // long, logged, and the duration timer is restarted. A value that does not parse
                // is only printed.
                if (device.getSrcId().equalsIgnoreCase(message.getSrcId())
                        && 1819 == message.getType()) {
                            try {
                                long newStubTime = Long.parseLong(String.valueOf(message.getValue()));
                                Logger.info("LivePresenter", String.format("CameraMessage：srcId:%s, stubBaseTime = %s, %s", message.getSrcId(), newStubTime, timeFormat.format(newStubTime)));
                                restartPlayTimer();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
            } else if (eventType == CameraEventListener.CameraEventType.BatteryStatusNotify) {
                BatteryStatus batteryStatus = (BatteryStatus) data;
                // Reads the JSON fields "battery" and "percent". It falls back to status 0 and
                // percent -1 when the string is empty or malformed. For example,
                // {"battery":2,"percent":80} posts message 7 with (2, 80).
                if (batteryStatus != null && batteryStatus.getDeviceId().equalsIgnoreCase(device.getCameraInfo().getSrcId())) {
                    Logger.info("LivePresenter", String.format("BatteryStatusNotify:srcId:%s, batteryStatus:%s", batteryStatus.getDeviceId(), batteryStatus.getBatteryStatus()));
                    String statusString = batteryStatus.getBatteryStatus();
                    int doorbellStatus = 0;
                    int batteryValue = -1;
                    if (!TextUtils.isEmpty(statusString)) {
                        try {
                            JSONObject object = new JSONObject(statusString);
                            doorbellStatus = object.optInt("battery");
                            batteryValue = object.optInt("percent", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message message = handler.obtainMessage(7, doorbellStatus, batteryValue);
                    handler.sendMessage(message);
                }
            } else if (eventType == CameraEventListener.CameraEventType.Net4GStatusNotify) {
                Net4GStatus net4GStatus = (Net4GStatus) data;
                if (net4GStatus != null && device.getSrcId().equalsIgnoreCase(net4GStatus.getDeviceId())) {
                    int g4Value = -1;
                    String status = net4GStatus.getStatus();
                    Logger.info("LivePresenter", String.format("Net4GStatusNotify:srcId:%s, 4gStatus:%s", net4GStatus.getDeviceId(), net4GStatus.getStatus()));
                    // Reads the JSON field "value" and posts message 16 only when a value other
                    // than -1 was found.
                    if (!TextUtils.isEmpty(status)) {
                        try {
                            JSONObject obActual = new JSONObject(status);
                            g4Value = obActual.optInt("value", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (g4Value != -1) {
                        Message message = handler.obtainMessage(16, g4Value, 0);
                        handler.sendMessage(message);
                    }
                }
            } else if (eventType == CameraEventListener.CameraEventType.IotDeviceOperation) {
                String xmppmessage = String.valueOf(data);
                Logger.info("LivePresenter", "xmppmessge = " + xmppmessage);
                // The IoT payload is parsed with JsonUtils, and the view is told only when the
                // operation result equals "success".
                IOTOperateWrapper iotOperateWrapper = JsonUtils.fromJson(xmppmessage, IOTOperateWrapper.class);
                if ("success".equals(iotOperateWrapper.getOperateInfo().getResult())) {
                    view.onIotOperateSuccess();
                }
            } else if (eventType == CameraEventListener.CameraEventType.DoorbellSleepOn && data != null) {
                SleepMessage message = (SleepMessage) data;
                if (!TextUtils.isEmpty(message.getDeviceId()) && message.getDeviceId().equalsIgnoreCase(device.getSrcId())) {
                    Logger.debug("LivePresenter", String.format("wakeup when DoorbellSleepOn:%s", message.getDeviceId()));
                    // When this doorbell reports going to sleep during live view and nothing is
                    // rendering, a full wake-and-play is started.
                    if (isLive() && !view.isRendering()) {
                        onWakeUpDoorBellClick(false);
                    }
                }
            }
        }

        @Override
        public void onCameraOffline(String srcId, String sessionUrl, Object data) {
        }

        @Override
        public void onCameraOnline(String srcId, String state, Object extra) {
        }
    };

    /**
     * Each tick adds 1000 ms, schedules the next tick and shows the total. restartPlayTimer posts
     * the first tick at once, so the view shows 1000 right away, then 2000 one second later.
     */
    private void updatePlayTimer() {
        elapsedMs += 1000;
        handler.sendEmptyMessageDelayed(12, 1000L);
        view.updatePlayDuration((long) elapsedMs);
    }

    @Override
    public boolean isLive() {
        return isLive;
    }

    @Override
    public boolean isPlaySDCard() {
        return isPlaySDCard;
    }

    /**
     * Cancels pending idle, restart and timeline messages before stopping. The timeline position
     * is saved only for range playback, not event playback, so it can be resumed on reconnect.
     */
    @Override
    public void onNetworkDisconnected() {
        handler.removeMessages(10);
        handler.removeMessages(6);
        handler.removeMessages(5);
        handler.removeMessages(11);
        stopPlayTimer();
        stopRecording();
        endTalk();
        if (!isLive() && !isPlayingEvent) {
            playTimeMs = view.getCurrentPlayTime();
        }
        view.stopPlayer();
        view.showNoNetwork();
    }

    /**
     * Reconnects the session and then either asks the user or restarts. The retry dialog appears
     * only when playback was not running at startTimeline, the view asks for an RTSP retry and the
     * device has not confirmed a retry. Otherwise a visible screen restarts live or re-selects the
     * current record.
     */
    @Override
    public void onNetworkReconnect() {
        Logger.debug("LivePresenter", String.format("onNetworkReconnect, isShown:%s, isLive:%s", isShown, isLive()));
        SessionRouter.getInstance().getConnection().reconnect();
        boolean shouldRetryRtsp = view.shouldRetryRtsp();
        if (!wasPlaying && shouldRetryRtsp && !device.isRetryConfirmed()) {
            view.showRetryDialog();
        } else if (isShown) {
            if (isLive) {
                sendMessageNow(6);
            } else {
                onTimelineRecordSelected(currentRecord, playTimeMs);
            }
        }
        resetPlayMode();
        // The live edge is taken as 30000 ms before now. The timeline reload uses playTimeMs when
        // one is set and this edge otherwise.
        long liveStreamMax = System.currentTimeMillis() - 30000L;
        device.loadTimeline(playTimeMs >= 0L ? playTimeMs : liveStreamMax, true);
    }

    @Override
    public TimelineRecord getCurrentRecord() {
        return currentRecord;
    }

    /**
     * Tears down in order: listener, timer, recording, talk, player. The MP4 muxers are released
     * only when the player state is 0 or less. Then pending handler work is dropped, device
     * callbacks are unregistered, and worker threads and tasks are interrupted or cancelled.
     */
    public void release() {
        CameraManager.getInstance().removeListener(cameraListener);
        stopPlayTimer();
        stopRecording();
        endTalk();
        view.stopPlayer();
        if (view.getPlayerState() <= 0) {
            Logger.debug("LivePresenter", "releaseMP4Mux, when activity destroy");
            view.releaseMp4Mux();
            device.releaseMp4Mux();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        device.unregisterUpdateListener(progressListener);
        device.unregisterListener(this);
        device.clearTimeline();
        device.release();

        if (batteryThread != null) {
            batteryThread.interrupt();
            batteryThread = null;
        }

        if (wifiStrengthThread != null) {
            wifiStrengthThread.interrupt();
            wifiStrengthThread = null;
        }

        if (relayTask != null) {
            relayTask.cancel(true);
            relayTask = null;
        }

        if (timelineLoadTask != null) {
            timelineLoadTask.cancel(true);
            timelineLoadTask = null;
        }

        if (g4StrengthThread != null) {
            g4StrengthThread.interrupt();
            g4StrengthThread = null;
        }

        // The field is cleared before unsubscribing, so a repeated release does not unsubscribe
        // twice.
        if (apBatteryCallback != null) {
            apBatteryCallback = null;
            ApDeviceManager.getInstance().unsubscribeBattery();
        }
    }

    /**
     * Used after storage changes. It refreshes the play URL and timeline, stops the player and
     * forces live mode.
     */
    private void resetPlaySource() {
        // update url
        device.updatePlayUrl();
        device.clearTimeline();
        device.fetchTimeline();
        view.resetTimeline();
        view.stopPlayer();
        isLive = true;
    }

    /**
     * Removes the pending tick and passes -1 to the view as the duration.
     */
    public void stopPlayTimer() {
        handler.removeMessages(12);
        view.updatePlayDuration(-1L);
    }

    private void restartPlayTimer() {
        stopPlayTimer();
        elapsedMs = 0;
        handler.sendEmptyMessage(12);
    }

    @Override
    public List<EventInfo.EventType> getEventTypes(long startTime) {
        return device.getEventTypes(startTime);
    }

    /**
     * Chooses live mode when the start is negative, is later than 30000 ms before now, or the
     * device is live-only. For example, with now at 1,000,000, a start of 980,000 is live, while
     * 900,000 is playback and raises both seek flags.
     */
    @Override
    public void startTimeline(long startTimeMillis) {
        long liveStreamMax = System.currentTimeMillis() - 30000L;
        isLive = startTimeMillis < 0L || startTimeMillis > liveStreamMax || device.isLiveOnly();
        Logger.info("LivePresenter", String.format("start timeline, start=[%s], max=[%s], live=[%s]", startTimeMillis, liveStreamMax, isLive));
        playTimeMs = startTimeMillis;
        timelineSeekPending = !isLive;
        needTimelineSeek = !isLive;
        device.loadTimeline(playTimeMs >= 0L ? playTimeMs : liveStreamMax, false);
        // Remembers whether the view wanted an RTSP retry at start. onNetworkReconnect reads this
        // value.
        wasPlaying = view.shouldRetryRtsp();
        CameraManager.getInstance().addListener(cameraListener);
    }

    @Override
    public void onResume(boolean isRefresh) {
        // A refresh for a non-doorbell device using local storage and not the SD card only updates
        // the live indicator and leaves playback as it is.
        if (!device.isDoorbell() && isRefresh && !device.isPlaySDCard() && device.isLocalStorage()) {
            view.updateLiveState(isLive);
            return;
        }
        boolean curIsSDCard = device.isPlaySDCard();
        Logger.debug("LivePresenter", String.format("onResume(), isLive:%s,isOnline:%s,curIsSDCard:%s,lastIsSDCard:%s,isLowPower:%s", isLive(), device.isOnline(), curIsSDCard, isPlaySDCard, device.isDoorbell()));
        isPlaySDCard = curIsSDCard;
        isShown = true;

        device.onResume();
        view.updateLiveState(isLive);
        // A pending message 13 means pausePlayback deferred the stop for a doorbell. Removing it
        // keeps the stream alive, and a doorbell that is still rendering then skips restarting.
        boolean hasMessage = handler.hasMessages(13);
        handler.removeMessages(13);
        if (!NetworkUtil.isNetworkConnected()) {
            view.showNoNetwork();
        } else if (device.isUpgradeMode()) {
            Logger.debug("LivePresenter", "update view onResume");
            if (device.isUpgrading()) {
                view.showUpdateStatus(device.getUpdateProgress().getStatus());
            } else {
                view.showUpgradeView();
            }
        } else if (isLive) {
            load4GStrength();
            if (device.isApMode()) {
                loadApDeviceBattery();
            }
            // For doorbells, an offline bell only gets a wake request. A reachable bell gets a
            // waking, camera-off or battery refresh, followed by a full wake-and-play.
            if (device.isDoorbell()) {
                boolean skip = false;
                if (view.isRendering() && hasMessage) {
                    skip = true;
                }
                Logger.debug("LivePresenter", String.format("skip startPlayer from setting for doorbell:%s, isRendering:%s, playerState:%s, hasMsg:%s", skip, view.isRendering(), view.getPlayerState(), hasMessage));
                if (!skip) {
                    if (device.isDoorbellOffline()) {
                        view.showOfflineView();
                        onWakeUpDoorBellClick(true);
                    } else {
                        if (!device.isOnline()) {
                            view.showDoorbellWakingView();
                        } else if (!device.isTurnedOn()) {
                            view.showCameraOffView(true);
                        } else {
                            loadDoorbellBattery();
                        }
                        onWakeUpDoorBellClick(false);
                    }
                }
            } else if (!device.isOnline()) {
                view.showOfflineView();
            } else if (device.needsUpdate() && !device.isDoorbell()) {
                view.showUpdateStatus(device.getUpdateProgress().getStatus());
            } else if (!device.isTurnedOn()) {
                view.showCameraOffView(true);
            } else {
                sendMessageNow(6);
                // For other live devices, battery data is fetched only when the camera supports
                // battery mode.
                if (device.getCameraInfo().isSupportBatteryMode()) {
                    loadDoorbellBattery();
                }
            }
        } else {
            if (device.isDoorbell()) {
                boolean skip = false;
                // Grouped as (rendering and a deferred stop was pending) or not playing from SD
                // card. Either condition resumes timeline playback with restart instead of waking
                // the bell into live.
                if (view.isRendering() && hasMessage || !curIsSDCard) {
                    skip = true;
                }
                Logger.debug("LivePresenter", String.format("sdcard skip startPlayer from setting for doorbell:%s, isRendering:%s, playerState:%s, hasMsg:%s", skip, view.isRendering(), view.getPlayerState(), hasMessage));
                if (!skip) {
                    isLive = true;
                    onWakeUpDoorBellClick(false);
                } else {
                    sendMessageWithArg(11, 1);
                }
            } else {
                // An SD card on a new P2P device resumes with arg 0, meaning no restart. Every
                // other case passes 1.
                int refreshType = (isPlaySDCard() && device.isNewP2P()) ? 0 : 1;
                sendMessageWithArg(11, refreshType);
            }
        }
        view.setMuteState(device.isMuted() || playMode != 1);
        if (device.needShowPtzHint()) {
            view.showPtzHint();
        }
        showControls();
        // Missed counts and ads are requested only in live mode and only while neither has been
        // loaded yet.
        if (isLive && !alertListLoaded && !missedCountLoaded) {
            loadLiveExtras();
        }
    }

    /**
     * Any focus change restarts the control timers, and gaining focus also closes an open switch
     * or PTZ tip.
     */
    @Override
    public void onFocusChanged(boolean isFocused) {
        showControls();
        if (isFocused) {
            if (showSwitchTip) {
                showSwitchTip = false;
                view.showSwitchTip(false);
            }
            if (showPtzTip) {
                showPtzTip = false;
                view.showPtzTip(false);
            }
        }
    }

    @Override
    public void pausePlayback(boolean toSetting) {
        Logger.debug("LivePresenter", String.format("onPause toSetting:%s,isLive:%s,isPlaying:%s,isNewP2P:%s", toSetting, isLive(), view.isPlaying(), device.isNewP2P()));
        isShown = false;
        SnapshotManager.getInstance().close();
        stopPlayTimer();
        stopRecording();
        endTalk();
        // Timeline playback that is running and not from SD card is paused so the player keeps its
        // position.
        if (!isLive() && view.isPlaying() && !isPlaySDCard()) {
            if (!isLive()) {
                playTimeMs = view.getCurrentPlayTime();
            }
            if (device.isDoorbell() && toSetting && isPlaySDCard()) {
                sendMessageDelayedOnce(13, 120000L);
                playTimeMs = view.getCurrentPlayTime();
            } else {
                view.pausePlayer();
            }
        } else {
            // A doorbell leaving for settings is not stopped now. Message 13 stops it after 120000
            // ms unless onResume cancels it first, and any other case stops the player
            // immediately.
            if (device.isDoorbell() && toSetting) {
                sendMessageDelayedOnce(13, 120000L);
            } else {
                view.stopPlayer();
            }
            if (isPlaySDCard()) {
                playTimeMs = view.getCurrentPlayTime();
            }
        }
        // After the player is handled, device requests are cancelled and all pending restart, idle
        // and auto-hide messages are removed.
        device.onPause();
        cancelRequests();
        handler.removeMessages(10);
        handler.removeMessages(6);
        handler.removeMessages(5);
        handler.removeMessages(11);
        handler.removeMessages(8);
    }

    @Override
    public void onDestroy() {
        Logger.debug("LivePresenter", "onDestroy()");
        cancelRequests();
        release();
    }

    @Override
    public void onTimelineScrollStart() {
        Logger.info("LivePresenter", "onTimelineScrollStart");
    }

    @Override
    public void onTimelineRecordSelected(TimelineRecord record, long startTimeMillis) {
        Logger.info("LivePresenter", "onTimelineRecordSelected");
        // Switching to a record first cancels pending live and timeline work and ends timer, talk,
        // recording and play mode, so nothing from the previous mode outlives the switch.
        handler.removeMessages(10);
        handler.removeMessages(5);
        handler.removeMessages(11);
        stopPlayTimer();
        endTalk();
        stopRecording();
        resetPlayMode();
        isLive = false;
        isPlayingEvent = false;
        view.updateLiveState(false);

        // Without a record, the chosen time becomes the position. If data for that time is already
        // loaded, there is simply no video there. Otherwise needTimelineSeek lets message 4 pick
        // the record once the range arrives.
        if (record == null) {
            boolean hasLoad = TimelineDataManager.getInstance().hasDataAt(startTimeMillis);
            Logger.debug("LivePresenter", "record hasLoad : " + hasLoad);
            playTimeMs = startTimeMillis;
            Logger.debug("LivePresenter", "Current play time is : " + playTimeMs);
            currentRecord = null;
            view.updateTimelinePosition(playTimeMs, isLive);
            view.refreshTimeline();
            view.pausePlayer();
            if (hasLoad) {
                view.showNoVideoHint(R.string.live_no_video_available);
            } else {
                needTimelineSeek = true;
                view.stopUpdateTimelineStatus();
            }
            return;
        }
        // For events, a tap within eventSeekOffset of the event start plays the whole event.
        // Otherwise playback starts eventSeekOffset before the tap. For example, with offset 5000,
        // an event at 100000 lasting 30000 and a tap at 120000, playback starts at 115000 and
        // lasts 15000.
        boolean needContinue = startTimeMillis - record.getStartTime() <= AppConfig.eventSeekOffset;
        if (record.isEvent()) {
            currentRecord = new TimelineRecord(needContinue ? record.getStartTime() : startTimeMillis - AppConfig.eventSeekOffset,
                                    needContinue ? record.getDuration() : (record.getStartTime() + record.getDuration() - (startTimeMillis - AppConfig.eventSeekOffset)),
                                    record.getEventInfo(),
                                    record.getServer());
        } else {
            // Sections start exactly at the tapped time with the remaining length. For example, a
            // section at 0 lasting 60000 tapped at 20000 gives start 20000 and duration 40000.
            currentRecord = new TimelineRecord(startTimeMillis,
                    record.getStartTime() + record.getDuration() - startTimeMillis,
                    record.getSectionInfo(),
                    record.getServer());
        }
        playTimeMs = currentRecord.getStartTime();
        // Blocked states are checked in this order: updating, off by face recognition, off
        // manually or by schedule, and deleted event. The first match clears currentRecord and
        // shows its hint. Only a record passing all checks is played through message 11.
        if (currentRecord.isUpdating()) {
            currentRecord = null;
            view.showNoVideoHint(R.string.live_no_video_update);
        } else if (currentRecord.isOffByFr()) {
            currentRecord = null;
            view.showNoVideoHint(R.string.live_no_video_recognized_person);
        } else if (currentRecord.isOffByManual() || currentRecord.isOffBySchedule()) {
            currentRecord = null;
            view.showNoVideoHint(R.string.live_no_video_schedule_off);
        } else if (currentRecord.isEvent() && EventInfo.EventType.Deleted == currentRecord.getEventInfo().getEventType()) {
            currentRecord = null;
            view.showNoVideoHint(R.string.live_recorded_video_deleted);
        } else {
            sendMessageNow(11);
        }
        view.updateTimelinePosition(playTimeMs, isLive);
        view.refreshTimeline();
    }

    @Override
    public void onPlayEvent(boolean clickPlayButton, TimelineRecord record, long eventTime) {
        handler.removeMessages(10);
        fromEventPlay = clickPlayButton;
        isPlayingEvent = true;
        isLive = false;
        view.updateLiveState(false);
        // A null record only moves the timeline to eventTime and shows the no-video hint.
        if (record == null) {
            currentRecord = null;
            playTimeMs = eventTime;
            Logger.debug("LivePresenter", "onPlayEvent , record is null, time is " + eventTime);
            view.showNoVideoHint(R.string.live_no_video_available);
            view.updateTimelinePosition(playTimeMs, isLive);
            view.refreshTimeline();
        } else {
            currentRecord = record;
            playTimeMs = currentRecord.getStartTime();
            long[] recordInfo;
            // Builds the play request as [1, start, end]. The end comes from the event's own end
            // time when event info exists and from start plus duration otherwise.
            recordInfo = new long[] {
                    1L,
                    record.getStartTime(),
                    record.getEventInfo() != null ? record.getEventInfo().getEndTime() : record.getStartTime() + record.getDuration()
            };

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < recordInfo.length; i++) {
                builder.append(String.format("%s=%s;", i, recordInfo[i]));
            }
            Logger.info("LivePresenter", "TimelineInfo: " + builder.toString());
            Logger.debug("LivePresenter", "change timeline status : stopUpdateTimelineStatus");
            view.stopUpdateTimelineStatus();
            view.startTimelinePlay(recordInfo, record.getServer(), false);
            view.updateTimelinePosition(playTimeMs, isLive());
            view.refreshTimeline();
            view.setEventListVisible(false);
        }
    }

    @Override
    public void onGotoLivePressed() {
        // Going to live is skipped only when already live and the player state is above 0. A live
        // player in state 0 or below is restarted.
        boolean toLive = !isLive() || view.getPlayerState() <= 0;
        Logger.debug("LivePresenter", String.format("onGotoLivePressed skip=%s,isLive=%s,playStatus:%s", !toLive, isLive(), view.getPlayerState()));
        if (!toLive) {
            return;
        }
        stopRecording();
        resetPlayMode();
        handler.removeMessages(10);
        handler.removeMessages(11);
        isLive = true;
        // Doorbells go through the same state checks as resumePlayLive and may need a wake request
        // before playing. Other devices just post message 6.
        if (device.isDoorbell()) {
            Logger.debug("LivePresenter", "stopUpdateTimelineStatus isDoorbell");
            stopPlayTimer();
            view.updateLiveState(isLive);
            if (!NetworkUtil.isNetworkConnected()) {
                view.showNoNetwork();
            } else if (device.isUpgradeMode()) {
                Logger.debug("LivePresenter", "update view onGotoLivePressed");
                if (device.isUpgrading()) {
                    view.showUpdateStatus(device.getUpdateProgress().getStatus());
                } else {
                    view.showUpgradeView();
                }
            } else if (device.isDoorbellOffline()) {
                view.showOfflineView();
                onWakeUpDoorBellClick(true);
            } else if (!device.isOnline()) {
                view.showDoorbellWakingView();
                onWakeUpDoorBellClick(false);
            } else if (!device.isTurnedOn()) {
                view.showCameraOffView(true);
            } else {
                sendMessageNow(6);
            }
        } else {
            sendMessageNow(6);
        }

        view.updateTimelinePosition(System.currentTimeMillis(), isLive);
        view.refreshTimeline();
    }

    @Override
    public void onTimelineReachNow(boolean isNearEnd) {
        // Reaching the live edge while playing back behaves like pressing the live button.
        if (isNearEnd && !isLive()) {
            onGotoLivePressed();
        }
    }

    @Override
    public void onRenderStarted(final boolean isAudioSwitched, boolean isPlaying) {
        Logger.debug("LivePresenter", String.format("onPlaySuccess isLive:%s, isOnline:%s, isPlaySDCard:%s, liveChannel:%s", isLive(), device.isOnline(), isPlaySDCard, device.getPlayerViewMode()));
        // A successful render cancels every pending start and retry so none of them can restart
        // the stream.
        handler.removeMessages(5);
        handler.removeMessages(11);
        handler.removeMessages(6);
        if (device.isUpgrading() || device.isUpgradeMode()) {
            // upgrading
        } else {
            // The timer restarts for live playback and for timeline playback that is not from SD
            // card. SD card playback restarts it only when the audio was switched.
            if (isLive() || (!isLive() && (!isPlaySDCard || isAudioSwitched))) {
                restartPlayTimer();
            }
            view.setTalkButtonEnabled(!isTalking && isLive());
            if (!isPlayingEvent) {
                // The idle timeout is armed once per render and is skipped for event playback.
                // onUserActive pushes it later.
                if (!handler.hasMessages(10)) {
                    sendMessageDelayedOnce(10, refreshTimeoutMs);
                }
            }
            boolean reportForeverRealTimeDataFlow = AppConfig.reportForeverRealTimeDataFlow;
            if (!reportForeverRealTimeDataFlow && isPlaying && isLive()) {
                queryLiveCount();
            }
        }
        // Rendering live video from a doorbell marked offline shows it is reachable, so it is
        // marked online unless it is live-only, and its battery is refreshed.
        if (device.isDoorbell() && isLive() && !device.isOnline()) {
            if (!device.isLiveOnly()) {
                device.setOnline(true);
            }
            loadDoorbellBattery();
            view.updateLiveState(true);
        }

        // The one timeline fetch that the constructor skipped for an SD card doorbell happens on
        // its first live render.
        if (device.isDoorbell() && device.isPlaySDCard() && isLive() && firstTimelineFetch) {
            Logger.debug("LivePresenter", "onPlaySuccess to get tf timeline");
            firstTimelineFetch = false;
            device.fetchTimeline();
        }
        view.onPlaySuccess(isLive());
        if (!device.isDoorbell() && isLive() && device.getCameraInfo().isSupportBatteryMode()) {
            loadDoorbellBattery();
        }
    }

    /**
     * Cleared after that single fetch, so later renders do not fetch again.
     */
    private boolean firstTimelineFetch = true;
    @Override
    public void onPlayError(int errorCode) {
        Logger.debug("LivePresenter", "onPlayError code:" + errorCode);
        // Errors are handled in order. 12897 goes to onReachMaxClient. In timeline mode a visible
        // screen saves the position and retries in 5000 ms. In live mode 100005 restarts in 5000
        // ms. Otherwise, without full relay, product info is reloaded in the background when it
        // has not been loaded, and 12898 is only logged.
        if (errorCode == 12897) {
            onReachMaxClient();
        } else if (!isLive) {
            Logger.debug("LivePresenter", String.format("stopPlayer when playing SDCard with onPlayError code:%s", errorCode));
            stopPlayTimer();
            view.stopPlayer();
            Logger.debug("LivePresenter", String.format("has MSG_START_PLAY_TIMELINE %s, isShown:%s", handler.hasMessages(11), isShown));
            if (!handler.hasMessages(11)) {
                if (isShown) {
                    playTimeMs = view.getCurrentPlayTime();
                    sendMessageDelayedOnce(11, 5000L);
                }
            }
            Logger.debug("LivePresenter", String.format("has MSG_START_PLAY_TIMELINE %s, isShown:%s", handler.hasMessages(11), isShown));
        } else if (errorCode == 100005) {
            boolean hasRestartPlayMsg = handler.hasMessages(6);
            Logger.debug("LivePresenter", String.format("Error MEDIA_ERROR_TIMEOUT Restart Player. hasMsg:%s, isShown:%s", hasRestartPlayMsg, isShown));
            if (isShown && !hasRestartPlayMsg) {
                sendMessageDelayedOnce(6, 5000L);
            }
        } else if (!device.allowFullRelay()) {
            if (errorCode == 12898) {
                Logger.info("LivePresenter", "should via full relay error");
            } else if (!ProductInfoManager.getInstance().isLoaded()) {
                if (relayTask != null) {
                    relayTask.cancel(true);
                    relayTask = null;
                }
                // A running reload is cancelled before a new one starts, so at most one
                // ConfigResetTask runs at a time.
                relayTask = new ConfigResetTask();
                relayTask.execute(new Void[0]);
            }
        }
    }

    /**
     * Static so the background task holds no reference to the presenter. It only reloads product
     * info.
     */
    private static class ConfigResetTask extends BackgroundTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            ProductInfoManager.getInstance().loadProductInfo();
            return null;
        }
    }

    @Override
    public void onPlayCompleted() {
        Logger.debug("LivePresenter", "onPlayCompleted");
        if (!isLive) {
            // An event started from the play button ends on the replay view. Any other finished
            // playback returns to live, doorbells going through the same state checks as
            // onGotoLivePressed.
            if (currentRecord != null && fromEventPlay && isPlayingEvent) {
                stopRecording();
                resetPlayMode();
                stopPlayTimer();
                view.showReplayView(true);
            } else {
                stopRecording();
                resetPlayMode();
                stopPlayTimer();
                isLive = true;
                if (device.isDoorbell()) {
                    Logger.debug("LivePresenter", "stopUpdateTimelineStatus isDoorbell");
                    stopPlayTimer();
                    view.updateLiveState(isLive);
                    if (!NetworkUtil.isNetworkConnected()) {
                        view.showNoNetwork();
                    } else if (device.isUpgradeMode()) {
                        Logger.debug("LivePresenter", "update view onPlayCompleted");
                        if (device.isUpgrading()) {
                            view.showUpdateStatus(device.getUpdateProgress().getStatus());
                        } else {
                            view.showUpgradeView();
                        }
                    } else if (device.isDoorbellOffline()) {
                        view.showOfflineView();
                        onWakeUpDoorBellClick(true);
                    } else if (!device.isOnline()) {
                        view.showDoorbellWakingView();
                        onWakeUpDoorBellClick(false);
                    } else if (!device.isTurnedOn()) {
                        view.showCameraOffView(true);
                    } else {
                        sendMessageNow(6);
                    }
                } else {
                    sendMessageNow(6);
                }
                view.updateTimelinePosition(System.currentTimeMillis(), isLive);
                view.refreshTimeline();
            }
        }
    }

    @Override
    public void onPlayTimelineNearEnd() {
        // Continues into the record from another server that findPlayEndTime remembered. Event
        // playback and a missing current or next record only log. Message 11 then computes a new
        // end and nextRecord for cloud playback.
        if (!isPlayingEvent && nextRecord != null && currentRecord != null) {
            long curPlayEndTime = currentRecord.getStartTime() + currentRecord.getDuration();
            Logger.info("LivePresenter", "onPlayTimelineNearEnd curPlayEndTime is " + timeFormat.format(new Date(curPlayEndTime)));
            currentRecord = nextRecord;
            playTimeMs = currentRecord.getStartTime();
            sendMessageNow(11);
        } else {
            Logger.info("LivePresenter", String.format("onPlayTimelineNearEnd mCurrentRecord=%s, mNextPlayRecord=%s, playEvent=%s", currentRecord, nextRecord, isPlayingEvent));
        }
    }

    @Override
    public void onPlayVCodec() {
        Logger.debug("LivePresenter", "onPlayVCodec");
        // A codec change stops the player, lets the view react, then restarts in the current mode
        // after cancelling pending starts.
        handler.removeMessages(5);
        handler.removeMessages(11);
        handler.removeMessages(6);
        bSwitch = true;
        view.stopPlayer();
        view.onCodecChanged();
        if (isLive) {
            sendMessageNow(6);
        } else {
            sendMessageNow(11);
        }
    }

    @Override
    public void onPlayStopped() {
        Logger.debug("LivePresenter", "onPlayStopped, bSwitch:" + bSwitch);
    }

    @Override
    public void startRecord() {
        // Low storage blocks only starting a recording. For example, 80 MB free shows the no-space
        // toast, while a stop is always allowed.
        if (!isRecording && SystemUtils.getAvailableStorageMb() < 100L) {
            view.showToast(R.string.live_recorded_video_no_space);
            return;
        }
        isRecording = !isRecording;

        if (isRecording) {
            reportRecordStart(device.getSrcId());
            device.startRecord(recordListener);
        } else {
            device.stopRecord();
        }
        view.setRecordingState(isRecording);
    }

    /**
     * Safe to call when not recording, which is why every stop and switch path calls it freely.
     */
    public void stopRecording() {
        if (isRecording) {
            isRecording = false;
            view.setRecordingState(false);
            device.stopRecord();
        }
    }

    /**
     * Fills a record event with the click time, device id and service status.
     */
    private void reportRecordStart(String deviceId) {
        CLGPRecordMessage event = CLGPManager.getInstance().getEventMsg("70024", CLGPRecordMessage.class);
        event.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(deviceId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        event.setDevice(clgpDevice);
    }

    @Override
    public void releaseMp4Mux() {
        // Null checks let this run even after the view or device reference is gone.
        if (view != null) {
            view.releaseMp4Mux();
        }
        if (device != null) {
            device.releaseMp4Mux();
        }
    }

    @Override
    public void resetPtzPosition() {
        // Each PTZ call passes through to the device. Reset and set-position pass -1 as the
        // direction, and position and step values travel in the int array.
        device.ptzControl(PtzDirection.CLXPTZTypeResetPosition, -1, null);
    }

    @Override
    public void ptzContinuous(int direction) {
        device.ptzControl(PtzDirection.CLXPTZTypeDoContinuos, direction, null);
    }

    @Override
    public void ptzMove(int v, int h) {
        device.ptzControl(PtzDirection.CLXPTZTypeDoStep, v, new int[]{h});
    }

    @Override
    public void ptzZoom(int level) {
        device.setOpticalZoomValue(level);
    }

    @Override
    public void queryPtzPosition(PtzQuickLocationView.PositionCallback callback) {
        device.queryPtzPosition(callback);
    }

    @Override
    public void ptzSetPosition(final int x, final int y) {
        device.ptzControl(PtzDirection.CLXPTZTypeSetPosition, -1, new int[]{x, y});
    }

    @Override
    public void retryPlay(boolean discoverAndAuth) {
        // Discover-and-auth is only switched on, never off, before retrying in the current mode.
        if (discoverAndAuth) {
            device.setDiscoverAndAuth(true);
        }
        if (isLive) {
            sendMessageNow(6);
        } else {
            onTimelineRecordSelected(currentRecord, playTimeMs);
        }
    }

    @Override
    public void cancelShare() {
        view.showProgressDialog(null, R.string.common_connecting_msg);
        CloudApiManager.getInstance().cancelShare(device.getSrcId(), device.getShareId(), 5, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult esdRequestResult) {
                view.dismissProgressDialog();
                // A null result or a non-zero failflag counts as failure. Success removes the
                // device from DeviceManager and tells the view.
                if (esdRequestResult == null || esdRequestResult.getFailflag() != 0) {
                    view.showToast(R.string.setting_share_cancel_failed_et);
                } else {
                    DeviceManager.getInstance().removeDevice(device.getSrcId());
                    view.onShareCancelled();
                }
            }
        });
    }

    @Override
    public void updateSetting(final int value) {
        // Setting 99 goes to the primary value and 100 to the secondary. The local value changes
        // only after a result with failflag 0.
        if (device.usePrimarySetting()) {
            device.updateSetting(99, Integer.valueOf(value), new ResultCallback<EsdRequestResult>() {
                @Override
                public void onResult(EsdRequestResult result) {
                    if (result != null && result.getFailflag() == 0) {
                        try {
                            device.setPrimaryValue(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            device.updateSetting(100, Integer.valueOf(value), new ResultCallback<EsdRequestResult>() {
                @Override
                public void onResult(EsdRequestResult result) {
                    if (result != null && result.getFailflag() == 0) {
                        try {
                            device.setSecondaryValue(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onTimelineReset() {
        // While playing, only the duration is redrawn. When stopped, the timeline returns to the
        // saved position unless none was set (-1).
        if (view.isPlaying()) {
            view.updatePlayDuration((long) elapsedMs);
        } else if (-1L != playTimeMs) {
            Logger.debug("LivePresenter", "Current play time onTimelineReset is : " + playTimeMs);
            view.updateTimelinePosition(playTimeMs, isLive);
            view.refreshTimeline();
        }
    }

    @Override
    public void onPlayerAreaTouched() {
        // Each touch pushes the auto-hide back to a full 6000 ms.
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 6000L);
    }

    @Override
    public void stopTimelinePlay() {
        // Only timeline playback saves its position before stopping. Live has no position to keep.
        if (!isLive()) {
            playTimeMs = view.getCurrentPlayTime();
            view.stopPlayer();
        }
    }

    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void toggleMute() {
        // Reports type 0 when muting and 1 when unmuting, then stores and shows the new state.
        boolean mute = !device.isMuted();
        reportMute(device.getSrcId(), mute ? 0 : 1);
        device.setMuted(mute);
        view.setMuteState(mute);
    }

    private void reportMute(String srcId, int muteType) {
        CLGPSetMuteMessage clgpSetMuteMessage = CLGPManager.getInstance().getEventMsg("70017", CLGPSetMuteMessage.class);
        clgpSetMuteMessage.setClackTime(System.currentTimeMillis());
        clgpSetMuteMessage.setRequestID(CLGPManager.REQUEST_ID);
        clgpSetMuteMessage.setType(muteType);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(srcId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        clgpSetMuteMessage.setDevice(clgpDevice);
        clgpSetMuteMessage.send();
    }

    @Override
    public boolean isTalking() {
        return isTalking;
    }

    @Override
    public void startTalk(CameraSessionApi session, long bufferTimeMs) {
        // Starts only when no talk is active on either flag. Half-duplex devices mute playback
        // during talk, and the volume poll starts 500 ms later.
        if (!isTalking && !talkStarted) {
            talkStarted = true;
            device.startTalk(session, bufferTimeMs);
            view.showTalkView(talkStarted);
            if (!device.isFullDuplexTalk()) {
                view.setMuteState(true);
            }

            handler.sendEmptyMessageDelayed(14, 500L);
        }
    }

    // Only hides the talk view; the talk session itself keeps running.
    public void hideTalkView() {
        if (talkStarted) {
            view.hideTalkView();
        }
    }

    @Override
    public void stopTalk() {
        endTalk();
    }

    @Override
    public void cancelRequests() {
        device.cancelRequests();
    }

    private void endTalk() {
        // Does nothing unless a talk was started. Half-duplex devices get their stored mute state
        // back, and the volume poll is removed.
        if (talkStarted) {
            hideTalkView();
            view.showTalkView(false);
            device.stopTalk();
            talkStarted = false;
            if (!device.isFullDuplexTalk()) {
                view.setMuteState(device.isMuted());
            }

            handler.removeMessages(14);
        }
    }

    /**
     * Unlike the record-start event, this capture event is handed to CLGPManager.onEvent with the
     * app context.
     */
    private void reportCapture(String deviceId) {
        CLGPCaptureFrameMessage clgpCaptureFrameMessage = CLGPManager.getInstance().getEventMsg("70015", CLGPCaptureFrameMessage.class);
        clgpCaptureFrameMessage.setClackTime(System.currentTimeMillis());
        clgpCaptureFrameMessage.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(deviceId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        clgpCaptureFrameMessage.setDevice(clgpDevice);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70015", clgpCaptureFrameMessage);
    }

    @Override
    public void captureSnapshot(Context context, CLXPlayerContract playerContract, String deviceName) {
        reportCapture(device.getSrcId());
        // The snapshot result is posted through the handler so the view update runs on the
        // handler's thread.
        SnapshotManager.getInstance().capture(context, playerContract, deviceName, new SnapshotManager.SnapshotCallback() {
            @Override
            public void onResult(final SnapshotManager.SnapshotResult snapshotResult) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onSnapshotResult(snapshotResult);
                    }
                });
            }
        });
    }

    @Override
    public void refreshDeviceState() {
        // Starts the device update and shows its current status at once.
        device.startUpdate();
        view.showUpdateStatus(device.getUpdateProgress().getStatus());
    }

    @Override
    public boolean dismissTips() {
        // Closes one tip per call, switch tip first, and returns whether a tip was closed.
        if (showSwitchTip) {
            showSwitchTip = false;
            view.showSwitchTip(false);
            return true;
        } else if (showPtzTip) {
            showPtzTip = false;
            view.showPtzTip(false);
            return true;
        }
        return false;
    }

    @Override
    public void replayEvent() {
        onPlayEvent(true, currentRecord, playTimeMs);
    }

    @Override
    public void skipToEventEnd() {
        // Builds a zero-length record that starts at the event's end and selects it, so playback
        // continues from just after the event. Without a current record it returns to live.
        if (currentRecord != null) {
            long curEventTime;
            if (currentRecord.getEventInfo() != null) {
                curEventTime = currentRecord.getEventInfo().getEndTime();
            } else {
                curEventTime = currentRecord.getStartTime() + currentRecord.getDuration();
            }
            TimelineRecord next = new TimelineRecord(curEventTime, 0L, currentRecord.getEventInfo(), currentRecord.getServer());
            onTimelineRecordSelected(next, curEventTime);
        } else {
            sendMessageNow(6);
        }
    }

    @Override
    public void onRefreshPlay() {
        // Hides the refresh view and restarts in the current mode. SD card playback on a new P2P
        // device uses arg 0, meaning no restart.
        view.showRefreshPlayView(false);
        if (isLive) {
            sendMessageNow(6);
        } else {
            int liveMode = (isPlaySDCard() && device.isNewP2P()) ? 0 : 1;
            sendMessageWithArg(11, liveMode);
        }
    }

    @Override
    public void turnOnCamera(boolean isChecked) {
        if (isChecked) {
            view.showProgressDialog(null, R.string.common_connecting_msg);
            reportTurnOnOff(device.getSrcId(), isChecked);
            // Channel devices save the setting under their device id and other devices under their
            // source id. The result is reported in both branches before the view is updated.
            SettingSaver.saveSetting(device.isChannelDevice() ? device.getDeviceId() : device.getSrcId(),
                    device.getChannelNo(),
                    1815,
                    "On",
                    new ResultCallback<EsdRequestResult>() {
                        @Override
                        public void onResult(EsdRequestResult esdRequestResult) {
                            reportTurnOnOffResult(esdRequestResult == null ? -1 : esdRequestResult.getFailflag());
                            view.dismissProgressDialog();
                            // The reply is ignored when the record state is already 1. Otherwise
                            // success sets it to 1, hides the camera-off view and restarts live
                            // play.
                            if (1 != device.getRecordState()) {
                                if (esdRequestResult != null && esdRequestResult.getFailflag() == 0) {
                                    device.setRecordState(1);
                                    view.showCameraOffView(false);
                                    if (isLive) {
                                        sendMessageNow(6);
                                    }
                                } else {
                                    view.showToast(R.string.common_fail_et);
                                    view.showCameraOffView(true);
                                }
                            }
                        }
                    });
        } else {
            view.showProgressDialog(null, R.string.common_connecting_msg);
            reportTurnOnOff(device.getSrcId(), isChecked);
            // Off is saved as the camera list's switch saves it: off by hand, status 4.
            SettingSaver.saveSetting(device.isChannelDevice() ? device.getDeviceId() : device.getSrcId(),
                    device.getChannelNo(),
                    1815,
                    "OffByManual",
                    new ResultCallback<EsdRequestResult>() {
                        @Override
                        public void onResult(EsdRequestResult esdRequestResult) {
                            reportTurnOnOffResult(esdRequestResult == null ? -1 : esdRequestResult.getFailflag());
                            view.dismissProgressDialog();
                            if (esdRequestResult != null && esdRequestResult.getFailflag() == 0) {
                                device.setRecordState(4);
                                if (isLive) {
                                    view.stopPlayer();
                                }
                                view.showCameraOffView(true);
                            } else {
                                view.showToast(R.string.common_fail_et);
                            }
                        }
                    });
        }
    }

    /**
     * Fills a turn-on/off event with type 1 for on and 0 for off.
     */
    private void reportTurnOnOff(String channelId, boolean turnOn) {
        CLGPTurnOnOffMessage clgpTurnOnOffMessage = CLGPManager.getInstance().getEventMsg("70022", CLGPTurnOnOffMessage.class);
        clgpTurnOnOffMessage.setClackTime(System.currentTimeMillis());
        clgpTurnOnOffMessage.setType(turnOn ? 1 : 0);
        clgpTurnOnOffMessage.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(channelId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        clgpTurnOnOffMessage.setDevice(clgpDevice);
    }

    /**
     * Reports the save result, using -1 when there was no reply and the failflag otherwise.
     */
    private void reportTurnOnOffResult(int statusCode) {
        CLGPTurnOnOffMessage clgpTurnOnOffMessage = CLGPManager.getInstance().getEventMsg("70022", CLGPTurnOnOffMessage.class);
        clgpTurnOnOffMessage.setEndTime(System.currentTimeMillis());
        clgpTurnOnOffMessage.setStatusCode(statusCode);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(device.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        clgpTurnOnOffMessage.setDevice(clgpDevice);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70022", clgpTurnOnOffMessage);
    }

    @Override
    public void onDevicePowerChanged(boolean turnOn) {
        Logger.debug("LivePresenter", String.format("onTurnOnOff, turnOn:%s, isShown:%s", turnOn, isShown));
        // Power changes are ignored while upgrading. Turning on restarts live only on a visible
        // live screen, and turning off stops playback in live mode or for doorbells.
        if (device.isUpgrading()) {
        } else if (turnOn) {
            view.showCameraOffView(false);
            if (isLive && isShown) {
                sendMessageNow(6);
            }
        } else if (isLive || device.isDoorbell()) {
            handler.removeMessages(10);
            handler.removeMessages(6);
            handler.removeMessages(5);
            handler.removeMessages(11);
            stopPlayTimer();
            endTalk();
            stopRecording();
            view.stopPlayer();
            if (device.isUpgradeMode()) {
                Logger.debug("LivePresenter", "update view onTurnOnOff");
                if (device.isUpgrading()) {
                    view.showUpdateStatus(device.getUpdateProgress().getStatus());
                } else {
                    view.showUpgradeView();
                }
            } else {
                view.showCameraOffView(true);
            }
            if (isPlaySDCard()) {
                playTimeMs = view.getCurrentPlayTime();
            }
        }
    }

    @Override
    public void onDeviceOnline() {
        Logger.debug("LivePresenter", String.format("onDeviceOnline, isShown:%s, isLive:%s", isShown, isLive()));
        // The update status is shown unless this is a doorbell still waiting for an update.
        if (!device.isDoorbell() || device.getUpdateProgress().getStatus() != UpdateProgress.UpdateStatus.WaitingUpdate) {
            view.showUpdateStatus(device.getUpdateProgress().getStatus());
        }
        handler.removeMessages(10);
        if (isShown) {
            if (device.isDoorbell()) {
                loadDoorbellBattery();
            }
            if (isLive()) {
                boolean skip = false;
                // A doorbell that is already rendering or has a player state above 0, with a start
                // pending, only gets its live label back instead of another start.
                if (device.isDoorbell() && (view.isRendering() || view.getPlayerState() > 0) && handler.hasMessages(6)) {
                    skip = true;
                }
                Logger.debug("LivePresenter", String.format("skip onDeviceOnline for doorbell:%s, isLowPower:%s, isRendering:%s, playerState:%s, hasMsg:%s", skip, device.isDoorbell(), view.isRendering(), view.getPlayerState(), handler.hasMessages(6)));
                if (skip) {
                    view.updateLiveState(true);
                } else {
                    sendMessageNow(6);
                }
            } else if (isPlaySDCard()) {
                sendMessageNow(11);
            }
            // Device info is refreshed only when the screen is shown.
            device.refreshDeviceInfo();
        }
    }

    @Override
    public void onDeviceOffline() {
        boolean hasStartPlayMsg = handler.hasMessages(6);
        // A doorbell on a visible live screen that has not started rendering but has a start
        // pending is expected to drop offline while waking, so the event is ignored.
        boolean needSkip = device.isDoorbell() && !view.isRendering() && isLive() && hasStartPlayMsg && isShown;
        Logger.info("LivePresenter", String.format("Doorbell onDeviceOffline,needSkip:%s,isLowPower:%s,isRendering:%s,isLive:%s,hasMsg:%s,isOnline:%s,isShow:%s", needSkip, device.isDoorbell(), view.isRendering(), isLive(), hasStartPlayMsg, device.isOnline(), isShown));
        if (device.isUpgrading() || device.isUpgradeMode() || needSkip) {
            return;
        }

        if (isLive() || isPlaySDCard()) {
            handler.removeMessages(10);
            handler.removeMessages(6);
            handler.removeMessages(5);
            handler.removeMessages(11);
            stopPlayTimer();
            stopRecording();
            endTalk();
            view.stopPlayer();
            if (!device.isUpgrading()) {
                // A doorbell that is not fully offline is shown as asleep. Every other device gets
                // the offline view.
                if (device.isDoorbell() && !device.isDoorbellOffline()) {
                    view.showDoorbellSleepView();
                } else {
                    view.showOfflineView();
                }
            }

            if (isPlaySDCard()) {
                playTimeMs = view.getCurrentPlayTime();
            }
        }
    }

    @Override
    public void onDeviceStatusChanged(CameraDevice device, int newStatus) {
        // Status 0 starts an update check. Note that the parameter shadows the field, so the
        // parameter's source id is used.
        if (newStatus == 0) {
            CameraUpdateChecker.checkUpdate(device.getSrcId(), deviceUpdateListener);
        }
    }

    @Override
    public void onStorageSwitched() {
        // Reloads the timeline around the saved position, or 30000 ms before now when none is set.
        resetPlaySource();
        long liveStreamMax = System.currentTimeMillis() - 30000L;
        device.loadTimeline(playTimeMs >= 0L ? playTimeMs : liveStreamMax, false);
    }

    @Override
    public void onFormatSDCardSuccess() {
        Logger.info("LivePresenter", "receive eventbus: format sd card success, isPlaySDCard:" + device.isPlaySDCard());
        if (device.isPlaySDCard()) {
            resetPlaySource();
        }
    }

    @Override
    public void onFormatSDCardFail() {
        Logger.info("LivePresenter", "receive eventbus: format sd card success, isPlaySDCard:" + device.isPlaySDCard());
        if (!device.isPlaySDCard()) {
            resetPlaySource();
        }
    }

    @Override
    public void onPlayerMessage(int msgType, int value1, String msgData) {
        // Message 15 carries JSON with a "basetime". Only a positive value moves playTimeMs, and
        // the duration timer restarts in every case.
        if (msgType == 15) {
            long newP2PStartTime = -1L;
            if (!TextUtils.isEmpty(msgData)) {
                try {
                    newP2PStartTime = new JSONObject(msgData).optLong("basetime", -1L);
                    if (newP2PStartTime > 0L) {
                        playTimeMs = newP2PStartTime;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.info("LivePresenter", "CameraMessage：MessageType_NewP2P_StartTime " + newP2PStartTime);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restartPlayTimer();
                }
            });
        } else if (msgType == 16) {
            // Message 16 is handled as the maximum client count being reached, and it is logged to
            // statistics.
            onReachMaxClient();

            Properties properties = new Properties();
            properties.put("FullRelayProxyCallback", msgType);
            MtaStatisticUtils.trackEvent("378_reach_max_count", properties);
        } else if (7 == msgType) {
            // Message 7 stops the player at once and shows the sleep hint 500 ms later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.stopPlayer();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showDoorbellSleepHint();
                }
            }, 500L);
        }
    }

    @Override
    public void onTCPBufferAudioTalkStatusChanged(String deviceId, int talkStatus) {
        Logger.debug("LivePresenter", String.format("onTCPBufferAudioTalkStatusChanged,deviceId:%s,status:%s", deviceId, talkStatus));
        if (TextUtils.isEmpty(deviceId) || !deviceId.equalsIgnoreCase(device.getSrcId())) {
            return;
        }

        // Status 2 marks the device as busy talking, which ends any local talk. Status 1 clears
        // the flag, and other values leave it unchanged.
        if (talkStatus == 2) {
            isTalking = true;
        } else if (talkStatus == 1) {
            isTalking = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isTalking) {
                    endTalk();
                }
                // The talk button is enabled only when no talk is active elsewhere, video is
                // rendering and no upgrade is running.
                view.setTalkButtonEnabled(!isTalking && view.isRendering() && !device.isUpgrading() && !device.isUpgradeMode());
            }
        });
    }

    @Override
    public void onTcpBufferStatus(String tcpBufferStatus) {
        try {
            // Reads the fields deviceid, type and data. A matching doorbell with type 1 and data 0
            // is only logged while connected and live.
            JSONObject jsonObject = new JSONObject(tcpBufferStatus);
            String deviceId = jsonObject.optString("deviceid");
            int type = jsonObject.optInt("type", -1);
            int data = jsonObject.optInt("data", -1);
            if (type == 1 && data == 0 && device.isDoorbell() && !TextUtils.isEmpty(deviceId) && deviceId.equals(device.getSrcId())) {
                if (NetworkUtil.isNetworkConnected()) {
                    if (isLive) {
                        Logger.debug("LivePresenter", "receive tcpbuffer re-wakeup doorbell msg");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventsUpdated(List<TimelineEventInfo> recordInfo) {
        // Updates are ignored while an online device is in upgrade mode.
        if (device.isUpgradeMode() && device.isOnline()) {
            return;
        }

        if (!timelineReported) {
            TimelineAnalytics.record(TimelineAnalytics.TimelineEventType.GetTimeLine, TimelineAnalytics.TimelineStep.Step2);
            timelineReported = true;
        }

        sendMessageNow(1);
    }

    @Override
    public void onRangeAdded(long startTime, long endTime) {
        sendMessageNow(2);
    }

    @Override
    public void onSectionsUpdated(List<TimelineSectionInfo> timelineSectionInfos) {
        if (device.isUpgradeMode() && device.isOnline()) {
            return;
        }
        if (!timelineReported) {
            TimelineAnalytics.record(TimelineAnalytics.TimelineEventType.GetTimeLine, TimelineAnalytics.TimelineStep.Step2);
            timelineReported = true;
        }

        sendMessageNow(3);
    }

    @Override
    public void onRangeRemoved(long periodStart, long periodEnd) {
        // The removed range travels as long[]{start, end}, which message 4 reads as the seek
        // window.
        sendMessageWithObject(4, new long[]{periodStart, periodEnd});
    }

    private void sendMessageNow(int eventType) {
        // Dropping the pending copy first means repeated calls collapse into one delivery.
        handler.removeMessages(eventType);
        handler.sendEmptyMessage(eventType);
    }

    private void sendMessageWithArg(int eventType, int arg) {
        handler.removeMessages(eventType);
        Message message = handler.obtainMessage(eventType, arg, 0);
        handler.sendMessage(message);
    }

    private void sendMessageWithObject(int eventType, Object obj) {
        handler.removeMessages(eventType);
        Message message = handler.obtainMessage(eventType, 0, 0, obj);
        handler.sendMessage(message);
    }

    private void sendMessageDelayedOnce(int eventType, long delay) {
        // Each call moves the deadline later. This is how onUserActive keeps the idle timeout from
        // firing during use.
        handler.removeMessages(eventType);
        handler.sendEmptyMessageDelayed(eventType, delay);
    }

    private void resumePlayLive() {
        // Leaves any playback mode for live. The checks run in order: network, upgrade, online,
        // update needed, camera off.
        isPlayingEvent = false;
        isLive = true;
        Logger.debug("LivePresenter", "stopUpdateTimelineStatus");
        stopPlayTimer();
        view.updateLiveState(true);
        if (!NetworkUtil.isNetworkConnected()) {
            view.showNoNetwork();
        } else if (device.isUpgradeMode()) {
            Logger.debug("LivePresenter", "update view resumePlayLive");
            if (device.isUpgrading()) {
                view.showUpdateStatus(device.getUpdateProgress().getStatus());
            } else {
                view.showUpgradeView();
            }
        } else if (!device.isOnline()) {
            view.stopPlayer();
            if (device.isDoorbell() && !device.isDoorbellOffline()) {
                view.showDoorbellSleepView();
            } else {
                view.showOfflineView();
            }
        } else if (device.needsUpdate() && !device.isDoorbell()) {
            view.showUpdateStatus(device.getUpdateProgress().getStatus());
        } else if (!device.isTurnedOn()) {
            view.stopPlayer();
            view.showCameraOffView(true);
        } else {
            // The ready case shows connecting, arms message 5 to fire after 10000 ms, and cancels
            // the idle timeout.
            view.stopUpdateTimelineStatus();
            view.showConnecting();
            sendMessageDelayedOnce(5, 10000L);
            handler.removeMessages(10);
        }
    }

    @Override
    public void onUserActive() {
        // Activity pushes the idle timeout out only when idle mode is on or the device is a
        // doorbell, and never during event playback.
        if ((AppConfig.idleTimeoutMode > 0 || device.isDoorbell()) && !isPlayingEvent) {
            sendMessageDelayedOnce(10, refreshTimeoutMs);
        }
    }

    private void resumePlayTimeline(boolean isRestart) {
        // The idle timeout is cancelled for timeline playback. onRenderStarted arms it again once
        // playback starts.
        handler.removeMessages(10);
        view.updateLiveState(false);
        if (!NetworkUtil.isNetworkConnected()) {
            view.showNoNetwork();
        } else if (device.isUpgradeMode()) {
            Logger.debug("LivePresenter", "update view resumePlayTimeline");
            if (device.isUpgrading()) {
                view.showUpdateStatus(device.getUpdateProgress().getStatus());
            } else {
                view.showUpgradeView();
            }
        } else if (!device.isOnline() && isPlaySDCard() && !device.isSupportLocalRecord()) {
            if (currentRecord == null) {
                view.showNoVideoHint(R.string.live_no_video_available);
            } else {
                view.showOfflineView();
            }
        } else if (device.needsUpdate() && !device.isDoorbell()) {
            view.showUpdateStatus(device.getUpdateProgress().getStatus());
        } else if (currentRecord == null) {
            if (needTimelineSeek) {
                view.stopUpdateTimelineStatus();
            } else {
                view.showNoVideoHint(R.string.live_no_video_available);
            }
        } else {
            // The request is [1, position, end]. Events end at record start plus duration, local
            // or SD card playback passes the position as its own end, and cloud playback ends
            // where the same-server run ends.
            long[] recordInfo = new long[3];
            recordInfo[0] = 1L;
            recordInfo[1] = playTimeMs;
            if (isPlayingEvent) {
                recordInfo[2] = (currentRecord.getStartTime() + currentRecord.getDuration());
            } else {
                if (device.isLocalStorage() || device.isPlaySDCard()) {
                    recordInfo[2] = recordInfo[1];
                } else {
                    recordInfo[2] = findPlayEndTime(currentRecord);
                }
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < recordInfo.length; i++) {
                builder.append(String.format("%s=%s;", i, recordInfo[i]));
            }
            Logger.info("LivePresenter", "resumePlayTimeline TimelineInfo: " + builder.toString());
            view.stopUpdateTimelineStatus();
            view.startTimelinePlay(recordInfo, currentRecord.getServer(), isRestart);
            // A restart keeps the timeline where it is. A fresh start moves it to playTimeMs.
            if (!isRestart) {
                view.updateTimelinePosition(playTimeMs, isLive());
                view.refreshTimeline();
            }
        }
    }

    // Returns the end time of the run of records from the same server; remembers the first record from another server.
    private long findPlayEndTime(TimelineRecord lastRecord) {
        if (lastRecord == null) {
            return 0L;
        }
        // nextRecord is reset before the scan. For example, with the last record on server S
        // ending at 10000, a following record on S from 10000 to 20000 and then one on T, the
        // method returns 20000 and remembers the T record. An empty list returns the last record's
        // own end.
        nextRecord = null;
        long playTimeCursor = lastRecord.getStartTime() + lastRecord.getDuration();
        List<TimelineRecord> records = TimelineDataManager.getInstance().getEventsEndingAfter(playTimeCursor);
        TimelineRecord nextRecordToPlay = lastRecord;
        for (int i = 0; i < records.size(); i++) {
            if (!lastRecord.getServer().equalsIgnoreCase(records.get(i).getServer())) {
                nextRecord = records.get(i);
                break;
            }
            nextRecordToPlay = records.get(i);
        }

        if (nextRecordToPlay != null) {
            return nextRecordToPlay.getStartTime() + nextRecordToPlay.getDuration();
        }
        return 0L;
    }

    @Override
    public void onWakeUpDoorBellClick(final boolean justWakeup) {
        // Only a visible doorbell screen reacts.
        if (!device.isDoorbell() || !isShown) {
            return;
        }
        Logger.info("LivePresenter", "onWakeUpDoorBellClick start, justWakeup:" + justWakeup);
        // A full wake also starts live play, shows connecting and schedules a message 6 retry
        // after 30000 ms. justWakeup sends only the wake request.
        if (!justWakeup) {
            view.stopUpdateTimelineStatus();
            device.startLivePlay();
            view.showConnecting();
            view.updateTimelinePosition(System.currentTimeMillis(), isLive);
            view.refreshTimeline();
            sendMessageDelayedOnce(6, 30000L);
        }
        device.wakeUpDoorbell(new LiveViewContracts.ResultCallback<BellWakeUpResult>() {
            @Override
            public void onResult(BellWakeUpResult bellWakeUpModel, boolean needSkip) {
                // After the wake reply, live play is started again unless the reply asks to skip
                // or video is already rendering.
                boolean needUpdate = !needSkip && !view.isRendering();
                Logger.info("LivePresenter", String.format("onWakeUpDoorBellClick success needUpdate:%s,skip:%s,isRendering:%s,isOnline:%s,isShow:%s, justWakeup:%s",
                        needUpdate, needSkip, view.isRendering(), device.isOnline(), isShown, justWakeup));
                if (needUpdate) {
                    device.startLivePlay();
                }
            }
        });
    }

    @Override
    public void toggleControls() {
        if (view.isControlsVisible()) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void setPlayMode(int type) {
        // A mode other than 1 forces the mute icon on. Setting the same mode again does nothing.
        if (playMode != type) {
            playMode = type;
            view.setPlayModeView(type);
            view.setMuteState(type != 1 || device.isMuted());
        }
    }

    private void resetPlayMode() {
        // Returns to mode 1 and shows the device's stored mute state.
        if (1 != playMode) {
            playMode = 1;
            view.setPlayModeView(1);
            view.setMuteState(device.isMuted());
        }
    }

    private void showControls() {
        // Auto-hide after 6000 ms is armed only for devices without heartbeat support. The
        // controls are shown at once either way.
        if (!device.isSupportHeartBeat()) {
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 6000L);
        }

        handler.removeMessages(9);
        handler.sendEmptyMessage(9);
    }

    @Override
    public void setAutoHideControls(boolean show) {
        // Any pending auto-hide is dropped. A new 6000 ms auto-hide is scheduled only when asked
        // to.
        handler.removeMessages(8);
        if (show) {
            handler.sendEmptyMessageDelayed(8, 6000L);
        }
    }

    private void hideControls() {
        handler.removeMessages(8);
        handler.sendEmptyMessage(8);
    }

    private void loadLiveExtras() {
        // The ad list is requested only while the missed count has not been loaded, and only until
        // one ad list has arrived.
        if (missedCountLoaded) {
            return;
        }
        loadMissedEventCount();
        if (alertListLoaded) {
            return;
        }
        device.loadAdList(new AdListLoader.AdListCallback() {
            @Override
            public void onAdsLoaded(List<AdItem> list, String cameraId) {
                view.showAdList(list);
                alertListLoaded = true;
            }
        });
    }

    public void loadMissedEventCount() {
        // With push alerts, data0 is parsed as the count, falling back to 0 when it is not a
        // number. Only a non-null response marks the count as loaded. Otherwise a locally kept
        // count is shown when available.
        if (device.isSupportPushAlert()) {
            device.getMissedEventCount(new ResultCallback<GetMissedEventCountResult>() {
                @Override
                public void onResult(GetMissedEventCountResult response) {
                    if (response != null) {
                        int missedCount = 0;
                        try {
                            missedCount = Integer.valueOf(response.getData0());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        view.showMissedEventCount(missedCount);
                        missedCountLoaded = true;
                    }
                }
            });
        } else if (device.hasLocalMissedCount()) {
            view.showLocalMissedCount(device.getLocalMissedCount());
        }
    }

    /**
     * Static task that holds only the device and a listener. It fetches the count off the main
     * thread and reports in onPostExecute.
     */
    private static class LiveCountTask extends BackgroundTask<Void, Void, String> {
        private LiveContract.DeviceController device;
        private LiveCountModel.CountListener callback;

        public LiveCountTask(LiveContract.DeviceController device, LiveCountModel.CountListener callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return device.getLiveCountInfo();
        }

        @Override
        protected void onPostExecute(String liveCountString) {
            if (!TextUtils.isEmpty(liveCountString)) {
                LiveCountModel liveCount = JsonUtils.fromJson(liveCountString, LiveCountModel.class);
                if (liveCount != null) {
                    // Adds P2P and relay viewers and reports the maximum as reached only when the
                    // sum is over Max_count. For example, 3 plus 2 against a maximum of 4 reports
                    // true with 5.
                    int currentCount = liveCount.P2P_live_count + liveCount.Relay_live_count;
                    Properties properties = new Properties();
                    properties.put("tcpbuffer_max_count_current", currentCount + "_service_" + device.getServiceStatus() + "_p2p_" + liveCount.P2P_live_count + "_relay_" + liveCount.Relay_live_count);
                    MtaStatisticUtils.trackEvent("378_reach_max_count", properties);

                    if (currentCount > liveCount.Max_count) {
                        callback.onCountChanged(true, currentCount);
                    } else {
                        callback.onCountChanged(false, currentCount);
                    }

                }
            }
        }
    }

    public void queryLiveCount() {
        // AP-mode devices are skipped. An earlier query is cancelled so only the newest result is
        // shown.
        if (device.isApMode()) {
            return;
        }

        if (liveCountTask != null) {
            liveCountTask.cancel(true);
            liveCountTask = null;
        }
        liveCountTask = new LiveCountTask(device, new LiveCountModel.CountListener() {
            @Override
            public void onCountChanged(boolean isMax, int currentCount) {
                // Results are dropped once the screen leaves live mode or is hidden.
                if (!isLive() || !isShown) {
                    return;
                }
                Logger.debug("LivePresenter", "currentCount,  " + currentCount);
                if (isMax) {
                    view.showReachMaxCount();
                } else {
                    view.showLiveCount(currentCount);
                }
            }
        });
        liveCountTask.execute(new Void[0]);
    }

    private void onReachMaxClient() {
        Logger.info("LivePresenter", String.format("reach max client:%s, name:%s, isShown:%s", device.getSrcId(), device.getName(), isShown));
        // Live on a visible screen schedules message 5 in 500 ms. Timeline playback stops and
        // shows the maximum-connection error.
        if (isLive) {
            if (isShown) {
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 500L);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.stopPlayer();
                    view.showPlayError(R.string.live_device_reach_max_connection_count);
                }
            });
        }
    }

    /**
     * Worker threads are kept so that release can interrupt them.
     */
    private Thread batteryThread;
    private Thread wifiStrengthThread;
    private Thread g4StrengthThread;
    private void loadDoorbellBattery() {
        // Wi-Fi strength is loaded together with the battery. The battery thread calls
        // getBatteryInfo up to maxRetryCount times until it gets a non-empty reply.
        loadWifiStrength();

        batteryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int batteryStatus = 0;
                retryCount = 0;
                String deviceServerInfo = null;
                while (retryCount < maxRetryCount && TextUtils.isEmpty(deviceServerInfo)) {
                    deviceServerInfo = device.getBatteryInfo();
                    Logger.debug("LivePresenter", "GetDoorbellBatteryValue:" + deviceServerInfo);
                    retryCount++;
                }
                // Posts message 7 only after a non-empty reply, with percent -1 when the JSON
                // fails to parse.
                if (!TextUtils.isEmpty(deviceServerInfo)) {
                    int percent;
                    try {
                        JSONObject object = new JSONObject(deviceServerInfo);
                        batteryStatus = object.optInt("battery");
                        percent = object.optInt("percent", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        percent = -1;
                    }
                    Message message = handler.obtainMessage(7, batteryStatus, percent);
                    handler.sendMessage(message);
                }
            }
        });
        batteryThread.start();
    }

    private void loadApDeviceBattery() {
        if (device.getCameraInfo().isSupportBatteryMode()) {
            // An AP camera keeps its battery state on the AP item and its charge percent as
            // record quality (see CameraApDeviceItem.applyDeviceInfo).
            int current = ((CameraApDeviceItem) device.getCameraInfo()).getApBatteryStatus();
            int percent = device.getCameraInfo().getRecordQuality();
            // The cached values are posted at once, then a subscription posts each non-null
            // battery update as message 7. release unsubscribes it.
            Message message = handler.obtainMessage(7, current, percent);
            handler.sendMessage(message);

            apBatteryCallback = new com.v2.clsdk.apdevice.ResultCallback<CLXApDeviceBattery>() {
                @Override
                public void onResult(CLXApDeviceBattery battery) {
                    if (battery == null) {
                        return;
                    }
                    Message message = handler.obtainMessage(7, battery.getBatteryStatus(), battery.getPercent());
                    handler.sendMessage(message);
                }
            };
            ApDeviceManager.getInstance().subscribeBattery(device.getCameraInfo().getApKey2(), device.getCameraInfo().getApIv2(), apBatteryCallback);
        }
    }

    /**
     * Kept so that release can tell whether a subscription is active.
     */
    private com.v2.clsdk.apdevice.ResultCallback<CLXApDeviceBattery> apBatteryCallback;
    private void loadWifiStrength() {
        wifiStrengthThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes a single request with no retry.
                String deviceServerInfo = device.getWifiStrengthInfo();

                Logger.debug("LivePresenter", "GetDoorbellWifiStrength:" + deviceServerInfo);
                if (!TextUtils.isEmpty(deviceServerInfo)) {
                    int strength = -1;
                    try {
                        JSONObject object = new JSONObject(deviceServerInfo);
                        strength = object.optInt("strength", -1);
                        Logger.debug("LivePresenter", "GetDoorbellWifiStrength strength:" + strength);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posts message 15 only for values below -1, so the -1 default never reaches
                    // the view. For example, -55 is shown as 70.
                    if (strength < -1) {
                        Message message = handler.obtainMessage(15, strength, 0);
                        handler.sendMessage(message);
                    }
                }
            }
        });
        wifiStrengthThread.start();
    }

    private void load4GStrength() {
        CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, device.getSrcId());
        // Runs only for a known device that supports 4G and is not a private share.
        if (cameraDevice == null || !cameraDevice.isSupportG4NetWork() || cameraDevice.isPrivateShare()) {
            return;
        }
        g4StrengthThread = new Thread(() -> {
            long strength = device.get4GStrength();
            // Negative strengths are dropped. Others are narrowed to int for arg1 of message 16.
            if (strength < 0L) {
                return;
            }
            Message message = handler.obtainMessage(16, (int) strength, 0);
            handler.sendMessage(message);
        });
        g4StrengthThread.start();
    }

    @Override
    public void makeClip(final TimedRecord record) {
        // An unknown device fails at once with error -1 and an empty label.
        CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, device.getSrcId());
        if (cameraDevice == null) {
            view.onClipResult(false, -1, "");
            return;
        }

        // A statistics event of type 1 is prepared now and sent with the result code and end time
        // from the clip callback.
        final CLGPTimelineMessage timelineMessage = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        timelineMessage.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(cameraDevice.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        timelineMessage.setDevice(clgpDevice);

        timelineMessage.setType(1);
        timelineMessage.setSourcefrom(1);
        timelineMessage.setDataType(2);
        timelineMessage.setSourcefrom(cameraDevice.getPlayRecordMode());

        new TimelineMakeClipTask(this.cloudApi, record, cameraDevice, new TimelineMakeClipTask.MakeClipCallback() {
            @Override
            public void onClipResult(TimelineMakeClipTask task, boolean result, int errorCode) {
                Logger.debug("LivePresenter", "makeClipTaskExecute error is " + errorCode);

                timelineMessage.setStatusCode(errorCode);
                timelineMessage.setEndTime(System.currentTimeMillis());
                CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70014", timelineMessage, reportTag);

                // The result is sent to the handler as message 201 so that the view sees it on the
                // handler's thread.
                Message message = new Message();
                message.what = 201;
                message.arg1 = result ? 1 : 0;
                message.arg2 = errorCode;
                message.obj = record.getLabel();
                handler.sendMessage(message);
            }
        }).makeClip();
    }

    private String getRequestDeviceId() {
        // Channel devices address requests by device id and other devices by source id, the same
        // choice turnOnCamera makes.
        return device.isChannelDevice() ? device.getDeviceId() : device.getSrcId();
    }

    @Override
    public void deleteRecords(final long start, final long end) {
        // An unknown device fails at once with error -1.
        CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, device.getSrcId());
        if (cameraDevice == null) {
            view.onDeleteResult(false, -1);
            return;
        }
        final CLGPTimelineMessage timelineMessage = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        timelineMessage.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(cameraDevice.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        timelineMessage.setDevice(clgpDevice);

        timelineMessage.setType(2);
        timelineMessage.setSourcefrom(1);
        timelineMessage.setDataType(2);
        timelineMessage.setSourcefrom(cameraDevice.getPlayRecordMode());

        view.showProgressDialog(null, R.string.common_connecting_msg);
        // The request type is "2", prefixed with the channel number for channel devices. For
        // example, channel 3 gives "32".
        String type = "2";
        if (device.isChannelDevice()) {
            type = device.getChannelNo() + "2";
        }
        cloudApi.sendCloudRequestPaged(getRequestDeviceId(), type, false, start, end, new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(final CloudRequestResult cloudRequestResult) {
                // The reply is handled on the UI thread. A code of 0 removes the range from the
                // local timeline data, while any other code or a null reply reports failure.
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissProgressDialog();
                        if (cloudRequestResult != null) {
                            timelineMessage.setStatusCode(cloudRequestResult.getCode());
                            if (cloudRequestResult.getCode() == 0) {
                                TimelineDataManager.getInstance().removeRange(start, end);
                                view.onDeleteResult(true, 0);
                            } else {
                                view.onDeleteResult(false, -1);
                            }
                        } else {
                            timelineMessage.setStatusCode(-1);
                            view.onDeleteResult(false, -1);
                        }

                        timelineMessage.setEndTime(System.currentTimeMillis());
                        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70014", timelineMessage, reportTag);
                    }
                });
            }
        });
    }

    @Override
    public void setContext(Context context) {
        device.setContext(context);
    }

    @Override
    public void loadTimeline(long time) {
        if (device != null) {
            device.loadTimeline(time, false);
        }
    }

    @Override
    public void setReportTag(String tag) {
        // The tag is also forwarded to the device and is attached to the clip and delete
        // statistics events.
        reportTag = tag;
        if (device != null) {
            device.setReportTag(tag);
        }
    }


    @Override
    public void stopTalkAndRecord() {
        // Ends any talk first and then any recording.
        endTalk();
        stopRecording();
    }
}
