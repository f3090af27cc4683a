/*
 * Declares the three contracts of the live screen as nested interfaces, so each layer sees the
 * others only through them: the screen calls Presenter, and the presenter drives the screen
 * through LiveViewControl and the camera through DeviceController. DeviceController extends
 * LiveViewContracts.DeviceInfoProvider, so an implementation must supply those members too.
 * Several calls appear on more than one layer with matching or near-matching shapes
 * (releaseMp4Mux, startTalk, stopTalk, getEventTypes, queryPtzPosition, loadTimeline,
 * setReportTag, setContext, cancelRequests), and each layer's implementation supplies its own
 * version.
 */
package com.arcsoft.closeli.dhlive;

import android.content.Context;

import com.arcsoft.closeli.data.TimedRecord;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.dhlive.LiveViewContracts;
import com.arcsoft.privarex.dhlive.PtzQuickLocationView;
import com.arcsoft.privarex.preview.SnapshotManager;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.timeline.AdItem;
import com.arcsoft.privarex.timeline.AdListLoader;
import com.e.a.camera.CameraSessionApi;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.UpdateProgress;
import com.stream.session.PtzDirection;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.media.Mp4Recorder;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.player.CLXPlayerContract;

import java.util.List;

/**
 * The live screen's three layers: the screen (LiveViewControl, DHRefactorPlayerActivity), the
 * presenter (Presenter, LivePresenter) and the camera model (DeviceController,
 * LiveModelAdapter).
 * <p>
 * LivePresenter and LiveModelAdapter once named these LiveViewContracts.PlayerControl,
 * LiveViewControl and DeviceController. Those declare other members: of their 70, 68 and 47 only
 * 6, 2 and 8 are here with the same signature. Nothing calls the rest, so they stay unimplemented.
 */
public interface LiveContract {

    /**
     * What the presenter asks of the screen.
     */
    interface LiveViewControl {
        /**
         * Declared on all three interfaces under the same name, so each layer has its own release
         * of the MP4 muxer.
         */
        void releaseMp4Mux();

        void stopPlayer();

        void pausePlayer();

        /**
         * The player is rebuilt for another codec, so the render view is renewed.
         */
        void onCodecChanged();

        /**
         * newState is the battery status (1 is low) and newReason the percent, -1 when unknown.
         */
        void setBatteryValue(int newState, int newReason);

        void showLiveCount(int count);

        void showUpdateProgress(int progress);

        void showCameraOffView(boolean show);

        void showRefreshPlayView(boolean show);

        void showProgressDialog(String title, int resId);

        void dismissProgressDialog();

        void showToast(int resId);

        void updateLiveState(boolean isLive);

        void showDoorbellSleepView();

        void showNoNetwork();

        void showDoorbellWakingView();

        void showReplayView(boolean show);

        void showOfflineView();

        void showReachMaxCount();

        /**
         * Called just before live or timeline playback starts.
         */
        void stopUpdateTimelineStatus();

        void onPlaySuccess(boolean isLive);

        void updateTimelineEvents(boolean isEventRange);

        void updateTimelineSections(boolean isEventRange);

        void onSessionRestart(boolean isNewSession);

        void resetTimeline();

        boolean isPlaying();

        int getPlayerState();

        boolean isRendering();

        void updatePlayDuration(long duration);

        long getCurrentPlayTime();

        void showNoVideoHint(int resId);

        void updateTimelinePosition(long timestamp, boolean isLive);

        void refreshTimeline();

        void showPlayError(int resId);

        void onLoadRetry();

        void setMuteState(boolean isMuted);

        void showTalkView(boolean show);

        void hideTalkView();

        void setControlsVisible(boolean visible);

        void showTalkVolume(long decibel);

        void setRecordingState(boolean recording);

        /**
         * Success, file path and the duration flag arrive as separate values, so an implementation
         * must decide what to show when success is false but a path is still given.
         */
        void onRecordStopped(boolean success, String path, boolean isBadDuration);

        void onSnapshotResult(SnapshotManager.SnapshotResult result);

        void showUpdateFailed();

        void showUpdateComplete();

        void onIotOperateSuccess();

        void showLocalMissedCount(int count);

        void showPtzHint();

        void showUpdateStatus(UpdateProgress.UpdateStatus status);

        /**
         * Starts live playback.
         */
        void showConnecting();

        /**
         * timestamps is {1, start, end}.
         */
        void startTimelinePlay(long[] timestamps, String url, boolean isRestart);

        void showAdList(List<AdItem> list);

        void setWifiStrength(int level);

        void showMissedEventCount(int count);

        void setEventListVisible(boolean visible);

        boolean isControlsVisible();

        void showSwitchTip(boolean show);

        void showPtzTip(boolean show);

        boolean shouldRetryRtsp();

        void showRetryDialog();

        void setTalkButtonEnabled(boolean enabled);

        void showDoorbellSleepHint();

        void onShareCancelled();

        void showUpgradeView();

        void onClipResult(boolean success, int code, String name);

        void onDeleteResult(boolean success, int code);

        void set4GStrength(int level);

        void updateDoorbellBattery();

        /**
         * 1 is normal speed; any other mode is shown muted.
         */
        void setPlayModeView(int mode);

        /**
         * runOnMainThread and runOnUiThread take the same Runnable and nothing here ties them
         * together; whether they behave alike is left to the implementation.
         */
        void runOnMainThread(Runnable runnable);

        void runOnUiThread(Runnable runnable);
    }

    /**
     * What the screen asks of the presenter.
     */
    interface Presenter {
        boolean isLive();

        boolean isPlaySDCard();

        void onNetworkDisconnected();

        void onNetworkReconnect();

        TimelineRecord getCurrentRecord();

        /**
         * Same shape as DeviceController.getEventTypes, one long time in and a list of
         * EventInfo.EventType out.
         */
        List<EventInfo.EventType> getEventTypes(long startTime);

        void startTimeline(long startTimeMillis);

        void onResume(boolean isRefresh);

        void onFocusChanged(boolean isFocused);

        void pausePlayback(boolean toSetting);

        void onDestroy();

        void onTimelineScrollStart();

        void onTimelineRecordSelected(TimelineRecord record, long startTimeMillis);

        void onPlayEvent(boolean clickPlayButton, TimelineRecord record, long eventTime);

        void onGotoLivePressed();

        void onTimelineReachNow(boolean isNearEnd);

        void onRenderStarted(boolean isAudioSwitched, boolean isPlaying);

        void onPlayError(int errorCode);

        void onPlayCompleted();

        void onPlayTimelineNearEnd();

        void onPlayVCodec();

        void onPlayStopped();

        /**
         * Takes no callback, while DeviceController.startRecord needs an
         * Mp4Recorder.RecordCallback, so the presenter must provide that callback itself; the
         * screen-side outputs are setRecordingState and onRecordStopped.
         */
        void startRecord();

        void stopRecording();

        void releaseMp4Mux();

        void resetPtzPosition();

        /**
         * PTZ directions reach the presenter as plain ints, but DeviceController.ptzControl takes
         * a PtzDirection, a step and an int array, so converting between them is the presenter's
         * job.
         */
        void ptzContinuous(int direction);

        void ptzMove(int direction, int step);

        void ptzZoom(int level);

        void queryPtzPosition(PtzQuickLocationView.PositionCallback callback);

        void ptzSetPosition(int x, int y);

        void retryPlay(boolean discoverAndAuth);

        void cancelShare();

        /**
         * One int here, while DeviceController.updateSetting needs a command, an Object value and
         * an EsdRequestResult callback.
         */
        void updateSetting(int value);

        void onTimelineReset();

        void onPlayerAreaTouched();

        void stopTimelinePlay();

        void onPlayerPrepared();

        void toggleMute();

        boolean isTalking();

        /**
         * Same parameter types as DeviceController.startTalk; the long is named bufferTimeMs here
         * and timeout there, and Java parameter names carry no meaning across the two.
         */
        void startTalk(CameraSessionApi session, long bufferTimeMs);

        void stopTalk();

        void hideTalkView();

        void cancelRequests();

        /**
         * Returns nothing and gets its Context as an argument rather than from setContext; the
         * screen's onSnapshotResult takes a SnapshotManager.SnapshotResult, the type such a result
         * would arrive in.
         */
        void captureSnapshot(Context context, CLXPlayerContract playerContract, String deviceName);

        void refreshDeviceState();

        boolean dismissTips();

        void replayEvent();

        void skipToEventEnd();

        void onRefreshPlay();

        void turnOnCamera(boolean isChecked);

        void onDevicePowerChanged(boolean turnOn);

        void onDeviceOnline();

        void onDeviceOffline();

        void onDeviceStatusChanged(CameraDevice device, int newStatus);

        void onStorageSwitched();

        void onFormatSDCardSuccess();

        void onFormatSDCardFail();

        void onPlayerMessage(int msgType, int value1, String msgData);

        void onTCPBufferAudioTalkStatusChanged(String deviceId, int talkStatus);

        void onTcpBufferStatus(String tcpBufferStatus);

        void onUserActive();

        void onWakeUpDoorBellClick(boolean justWakeup);

        void toggleControls();

        void setPlayMode(int type);

        void setAutoHideControls(boolean show);

        void makeClip(TimedRecord record);

        void deleteRecords(long start, long end);

        void setContext(Context context);

        /**
         * Takes one time, while DeviceController.loadTimeline also takes a finish flag that the
         * presenter has to choose.
         */
        void loadTimeline(long time);

        void setReportTag(String tag);

        void stopTalkAndRecord();
    }

    /**
     * What the presenter asks of the camera model.
     */
    interface DeviceController extends LiveViewContracts.DeviceInfoProvider {
        void fetchTimeline();

        void release();

        void setReportTag(String tag);

        void loadTimeline(long position, boolean finish);

        void startLivePlay();

        void onPause();

        void onResume();

        void clearTimeline();

        /**
         * Pairs with unregisterListener, which takes the same TimelineDataManager.TimelineListener
         * type.
         */
        void registerListener(TimelineDataManager.TimelineListener listener);

        void unregisterListener(TimelineDataManager.TimelineListener listener);

        List<EventInfo.EventType> getEventTypes(long time);

        void startTalk(CameraSessionApi session, long timeout);

        void stopTalk();

        /**
         * Returns a long, matching the long that LiveViewControl.showTalkVolume takes.
         */
        long getTalkVolume();

        boolean isMuted();

        void setMuted(boolean muted);

        /**
         * Related by name to Presenter.retryPlay(boolean discoverAndAuth) and isRetryConfirmed,
         * though the parameter here is named noRemind.
         */
        void setDiscoverAndAuth(boolean noRemind);

        boolean isRetryConfirmed();

        void cancelRequests();

        void startRecord(Mp4Recorder.RecordCallback listener);

        void stopRecord();

        void releaseMp4Mux();

        void registerUpdateListener(UpdateProgress.UpdateListener listener);

        void unregisterUpdateListener(UpdateProgress.UpdateListener listener);

        UpdateProgress getUpdateProgress();

        void startUpdate();

        void setRecordState(int status);

        int getRecordState();

        void setUpdateInfo(DeviceUpdateInfo info);

        boolean usePrimarySetting();

        /**
         * Battery and Wi-Fi come back as Strings, yet setBatteryValue and setWifiStrength on the
         * screen take ints, so the parsing lies between the two layers.
         */
        String getBatteryInfo();

        String getWifiStrengthInfo();

        /**
         * Returns a long while set4GStrength takes an int, so the value has to be narrowed on the
         * way to the screen.
         */
        long get4GStrength();

        /**
         * Uses LiveViewContracts.ResultCallback, while getMissedEventCount and updateSetting use
         * the imported com.v2 ResultCallback; the two share a simple name but are different types.
         */
        void wakeUpDoorbell(LiveViewContracts.ResultCallback<BellWakeUpResult> callback);

        void loadAdList(AdListLoader.AdListCallback callback);

        void getMissedEventCount(ResultCallback<GetMissedEventCountResult> callback);

        /**
         * The boolean check pairs with getLocalMissedCount, whose int can go to
         * showLocalMissedCount.
         */
        boolean hasLocalMissedCount();

        int getLocalMissedCount();

        void queryPtzPosition(PtzQuickLocationView.PositionCallback callback);

        void ptzControl(PtzDirection type, int step, int[] param);

        void updateSetting(int cmd, Object value, ResultCallback<EsdRequestResult> callback);

        void setPrimaryValue(int value);

        void setSecondaryValue(int value);

        void setLightIntensity(int intensity);

        void setOnline(boolean online);

        void updatePlayUrl();

        boolean needShowPtzHint();

        void refreshDeviceInfo();

        void setContext(Context context);

        /**
         * Returns a String, while the screen's showLiveCount takes an int.
         */
        String getLiveCountInfo();
    }
}
