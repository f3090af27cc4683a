/*
 * Groups the interfaces that split live viewing into device data, device operations, playback and
 * screen control, and has no state or logic of its own. DeviceInfoProvider answers device queries
 * and is the contract DeviceInfoWrapper implements. DeviceController extends it, so a controller
 * answers every device query while adding connection, playback, talk, recording, update, PTZ and
 * setting operations. PlayerControl covers playback and lifecycle calls, and LiveViewControl lists
 * screen-side commands. Asynchronous results return through either the local ResultCallback or the
 * HTTP client library's callback of the same name, depending on the method.
 */
package com.arcsoft.privarex.dhlive;

import android.content.Context;

import com.arcsoft.closeli.data.TimedRecord;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.preview.SnapshotManager;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.timeline.AdItem;
import com.arcsoft.privarex.timeline.AdListLoader;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.UpdateProgress;
import com.stream.session.PtzDirection;
import com.e.a.camera.CameraSessionApi;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clsdk.media.Mp4Recorder;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.player.CLXPlayerContract;

import java.util.List;

public class LiveViewContracts {


    /**
     * Delivers a result together with a success flag, so a receiver should check success before
     * relying on the result; wakeUpBell is the only method here that uses this local type.
     */
    public interface ResultCallback<T> {
        void onResult(T result, boolean success);
    }


    /**
     * DeviceInfoWrapper implements every method here by reading one CameraDevice, so any method
     * added here must also be added there.
     */
    public interface DeviceInfoProvider {
        CameraDevice getCameraInfo();

        String getSrcId();

        String getShareId();

        /**
         * DeviceInfoWrapper returns the relay source id here, which differs from getSrcId.
         */
        String getDeviceId();

        int getChannelNo();

        boolean isChannelDevice();

        boolean isGateway();

        boolean isOpticalZoomEnabled();

        int getOpticalZoomValue();

        boolean isSupportPtzFeature();

        /**
         * For channel devices the wrapper also treats an uncovered channel as expired, so this can
         * be true while the device's own expiry flag is false.
         */
        boolean isExpired();

        String getTimeZone();

        boolean isPrivateShare();

        boolean isPlaySDCard();

        boolean isLiveOnly();

        boolean isServiceStatusStopped();

        boolean isServiceStatusExpired();

        int getServiceDays();

        /**
         * The wrapper returns the newer status field for channel devices and the older one
         * otherwise, so callers comparing codes cannot assume a single field.
         */
        int getServiceStatus();

        int getRemainingDaysToBeExpire();

        boolean isForceUpdate();

        boolean isUpgradeMode();

        boolean isOnline();

        boolean isTurnedOn();

        /**
         * The wrapper takes this from the cloud client's live channel, not from the device.
         */
        int getPlayerViewMode();

        String getName();

        boolean allowFullRelay();

        boolean isSupportPtzPano();

        boolean isAudioTalkEnabled();

        boolean hasMicrophone();

        boolean isFullDuplexTalk();

        boolean isDoorbell();

        boolean isSleeping();

        boolean isUpgrading();

        boolean isFisheyeMode();

        boolean isSupportPtzPosition();

        boolean isSupportNoPTZPreset();

        boolean isPtzFishEyeImage();

        String getFisheyeInstallPos();

        boolean isSupportLightControl();

        boolean isLocalStorage();

        /**
         * 是否支持声光报警
         */
        boolean isSupportAcoustoOptic();

        int getLightControlFeature();

        int getAcoustoOpticFeature();

        int getLightControlValue();

        int getAcoustoOpticValue();

        boolean isSupportLightIntensity();

        int getLightIntensity();

        boolean isNewP2P();

        boolean needsUpdate();

        boolean isWaitingUpdate();

        /**
         * This method and setOpticalZoomValue are the only ones here that change state; all others
         * are queries.
         */
        void setCameraFocusOff(boolean off);

        /**
         * After setting the value, the wrapper also passes the device to DeviceManager.
         */
        void setOpticalZoomValue(int value);

        boolean isSupportTimeOSD();

        boolean getTimeOSDFeature();

        boolean isHdVideoOn();

        boolean isSupportHdVideo();

        /**
         * The wrapper derives this from the IOTManager gateway list rather than from the device.
         */
        boolean isDefenceOn();

        boolean isApMode();

        int getPrivPTZ();

        int getPrivView();

        boolean isDoorbellOffline();

        boolean isSupportHeartBeat();

        boolean isSupportPushAlert();

        float getBrightness();

        boolean isSupportLocalRecord();
    }

    /**
     * Because it extends DeviceInfoProvider, an implementation must provide every device query as
     * well as these operations.
     */
    public interface DeviceController extends DeviceInfoProvider {

        List<EventInfo.EventType> getEventTypes(long measureTime);

        /**
         * Uses the HTTP client library's ResultCallback, a different type from the local
         * ResultCallback that wakeUpBell takes; getMissedEventCount uses the library type too.
         */
        void sendEsdRequest(int operateInterval, Object args, com.v2.clhttpclient.api.request.ResultCallback<EsdRequestResult> cb);

        void setPlayDuration(long duration, boolean foreceOneDevice);

        void attachContext(Context context);

        /**
         * Each listener added here has a matching removeTimelineListener, and addUpdateListener
         * pairs with removeUpdateListener in the same way.
         */
        void addTimelineListener(TimelineDataManager.TimelineListener timelineListener);

        void setPositionCallback(PtzQuickLocationView.PositionCallback cb);

        void wakeUpBell(ResultCallback<BellWakeUpResult> cb);

        void loadAdList(AdListLoader.AdListCallback adListLoader);

        void addUpdateListener(UpdateProgress.UpdateListener listener);

        void movePtz(PtzDirection direction, int duration, int[] presetArray);

        /**
         * PlayerControl declares this with the same parameters, so one class implementing both
         * interfaces satisfies both with a single method.
         */
        void setCameraSession(CameraSessionApi session, long startTm);

        void getMissedEventCount(com.v2.clhttpclient.api.request.ResultCallback<GetMissedEventCountResult> callback);

        void startDeviceUpdate(DeviceUpdateInfo updateInfo);

        /**
         * Starting takes an Mp4Recorder callback while stopRecording takes none, and the output
         * location goes through setRecordFilePath and getRecordFilePath.
         */
        void startRecording(Mp4Recorder.RecordCallback listener);

        void setRecordFilePath(String filePath);

        String getRecordFilePath();

        long getRecordStartTime();

        UpdateProgress getUpdateProgress();

        void checkUpdate();

        int getUpdateState();

        void cancelUpdate();

        boolean hasNewVersion();

        String getFirmwareVersion();

        void refreshDeviceInfo();

        void connect();

        void disconnect();

        void startPlay();

        void stopPlay();

        void startTalk();

        void stopTalk();

        long getPlayTime();

        boolean isConnected();

        boolean isTalking();

        void stopRecording();

        void takeSnapshot();

        void release();

        String getSnapshotPath();

        void setZoom(int value);

        void removeTimelineListener(TimelineDataManager.TimelineListener timelineListener);

        void removeUpdateListener(UpdateProgress.UpdateListener listener);

        void setMute(boolean flag);

        void setLightValue(int value);

        void setHdVideo(boolean flag);

        void initSession();

        void setAcoustoOpticValue(int value);

        void setDefense(boolean flag);

        void setLightIntensity(int value);
    }

    /**
     * Several methods share exact signatures with DeviceController: startPlay, stopPlay,
     * startTalk, stopTalk, takeSnapshot, release, getEventTypes, setCameraSession and
     * setPositionCallback.
     */
    public interface PlayerControl {
        void startPlay();

        void stopPlay();

        void pausePlay();

        void resumePlay();

        void replay();

        void startTalk();

        void stopTalk();

        void startRecord();

        void stopRecord();

        void takeSnapshot();

        void release();

        List<EventInfo.EventType> getEventTypes(long measureTime);

        void setVolume(int percent);

        void updateProgress(int progress, int duration);

        void showControlHint(int controlType, int hintTextId, String logMark);

        void init(Context context);

        void setPlayer(Context context, CLXPlayerContract playerImplement, String warnString);

        /**
         * Record playback comes in two forms: a TimelineRecord with an offset here, and a
         * TimedRecord from another package in playTimedRecord.
         */
        void playRecord(TimelineRecord record, long offsetTime);

        void playTimedRecord(TimedRecord record);

        void setPositionCallback(PtzQuickLocationView.PositionCallback cb);

        /**
         * Takes the CameraDevice itself, not a DeviceInfoProvider, together with a default
         * duration.
         */
        void setDevice(CameraDevice device, int defaultDuration);

        void setCameraSession(CameraSessionApi session, long startTm);

        void showToast(String message);

        void onFrameInfo(String frameInfo, int position);

        void onConnectResult(boolean result);

        void switchRecord(boolean isManual, TimelineRecord newRecord, long measureDuration);

        void setAudioState(boolean isRealAudtion, boolean isCurrentStateMute);

        boolean isPlaying();

        void performAction(int action);

        void setSeekProgress(int progress, int max);

        void seekBy(long offsetTime);

        void setSource(String source);

        void toggleMute(boolean byUser);

        boolean isMute();

        void refresh();

        void jump(int operateInterval);

        void seekToOffset(long offsetTm);

        void playRange(long startTime, long endTime);

        void setFullMode(boolean isFullMode);

        void reconnect();

        void setViewMode(int viewMode);

        void setRecording(boolean operateInterval);

        TimelineRecord getCurrentRecord();

        void setMaxValue(int defaultMaxValue);

        void toggleTalk(boolean byUser);

        void goLive();

        void showPlayer(boolean show);

        /**
         * The lifecycle hooks onResume, onPause and onDestroy take no arguments, so
         * implementations must hold whatever state they need themselves.
         */
        void onResume();

        void setPtzMode(boolean operateInterval);

        void onPause();

        void toggleHd(boolean byUser);

        void onDestroy();

        void applyMute(boolean isMute);

        void showEvents();

        void hideEvents();

        void loadTimeline();

        void refreshTimeline();

        void wakeUpDevice();

        void sleepDevice();

        void checkService();

        boolean isLive();

        void resetZoom();

        void zoomIn();

        void zoomOut();

        boolean isRecording();

        void startPano();

        void stopPano();

        void showPreset();

        void hidePreset();

        void onNetworkChanged();
    }

    /**
     * Screen-side commands; isTimelineShown, isScrolling, isTalking, getViewMode, isRecording and
     * getSelectedOffset are its only methods that return values, and all the rest are void.
     */
    public interface LiveViewControl {
        void showLoadingView();

        void hideLoadingView();

        void showOfflineView();

        void showSleepView();

        void showErrorView();

        boolean isTimelineShown();

        boolean isScrolling();

        void showPtzPanel();

        void hidePtzPanel();

        void refreshPtzPanel();

        void showTalkPanel();

        void hideTalkPanel();

        void setVolumeLevel(int value);

        void showOperationHint(int operateInterval, int operateType);

        void scrollTimeline(long value, boolean isExecute);

        void showSnapshotResult(SnapshotManager.SnapshotResult result);

        void showUpdateStatus(UpdateProgress.UpdateStatus status);

        /**
         * Accepts a Runnable that the implementation runs.
         */
        void runOnUi(Runnable runnable);

        void showAds(List<AdItem> adList);

        void setEventState(boolean flag, int event);

        void setOperateState(boolean operateInterval, int operateType, String from);

        /*
       创建本地文件时使用
        */
        void onRecordFileCreated(boolean b, String directory, boolean firstCreateFile);

        /*
         当水平滑动操作时需要去获取判断是否有录制
         */
        void updateRecordMarks(long[] hasRecords, String operateAction, boolean idLocalFile);

        void setBrightnessLevel(int value);

        void addDuration(long offsetTm);

        void setOption(String type, int value);

        void setTalkState(boolean target);

        void setZoomLevel(int value);

        void setStartTime(long startTime);

        void setRecordState(boolean b);

        void setLightLevel(int value);

        void setLightState(boolean b);

        void setAlarmLevel(int value);

        void setAlarmVisible(boolean visible);

        void showUpdateView();

        void setPlaySpeed(int operateInterval);

        void setMirror(boolean flag);

        void hideUpdateView();

        void setTimelineScale(int operateInterval);

        void setHdState(boolean b);

        void showExpiredView();

        void setPtzSpeed(int value);

        void setPrivacyState(boolean b);

        void hideExpiredView();

        void setCountdown(int operateInterval);

        void setStatusBarVisible(boolean visible);

        void resetView();

        void setPresetIndex(int operateInterval);

        void setUpdating(boolean updating);

        void startTimer();

        void setDefenseState(boolean b);

        void stopTimer();

        void showGuide();

        void setGuideVisible(boolean visible);

        void hideGuide();

        void refreshView();

        void setFishEyeMode(boolean b);

        void clearView();

        void setLastActionStatus(boolean lastActionStatus);

        void setPlayState(boolean lastActionStatus);

        void showTimeline();

        void setTimelineVisible(boolean visible);

        boolean isTalking();

        int getViewMode();

        boolean isRecording();

        long getSelectedOffset();

        void startLive();

        void stopLive();
    }

}
