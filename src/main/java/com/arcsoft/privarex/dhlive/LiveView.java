/*
 * Defines both halves of the live-viewing screen contract and holds no behaviour of its own.
 * LiveView lists what a screen can be told to do. This covers switching between loading, offline,
 * sleep, expired, privacy, error and update states, driving the timeline, and toggling talk,
 * recording, PTZ, zoom, fish-eye, light and alarm controls, plus queries such as isPlaying and
 * getCurrentTime. The nested LiveViewListener lists what flows back: clicks, timeline selections,
 * and drag or scale state changes.
 */
package com.arcsoft.privarex.dhlive;

import android.graphics.Bitmap;

import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.preview.SnapshotManager;
import com.arcsoft.privarex.timeline.AdItem;
import com.arcsoft.closeli.widget.LayoutForTouch;
import com.privarex.devicecomponents.UpdateProgress;
import com.v2.clsdk.model.EventInfo;

import java.util.List;

public interface LiveView {
    //直播界面交互层面
    void showLoading();

    void hideLoading();

    void refreshView();

    /**
     * Looks up a timeline record from a time and a video length, returning the same record type
     * that the listener's onRecordSelected receives.
     */
    TimelineRecord findRecord(long time, long videoLength);

    /**
     * Takes a range width and a free-form debug string; onTimeSelected carries a similar debug
     * argument back.
     */
    TimelineRecord findRecordInRange(long rangeWidth, String debug);

    void initView();

    void setZoomScale(float value);

    void setProgress(int value);

    void setDisplaySize(int disPlayHeight, int disPlayWidth);

    void setItemState(int itemIndex, boolean isOn);

    /**
     * Carries the timeline position, range start, a start flag, a play flag, the event types to
     * show and a source string in one call.
     */
    void updateTimeline(long time, long rangeStart, boolean isStart, boolean play, List<EventInfo.EventType> eventTypeList, String source);

    void seekTo(long time, boolean play);

    void showSnapshot(Bitmap bitmap);

    void setTouchState(LayoutForTouch.TouchState state);

    void showUpdateStatus(UpdateProgress.UpdateStatus updateStatus);

    void showMessage(String message);

    void showAds(List<AdItem> list);

    void setFullScreen(boolean isFullMode);

    void showPlayer(boolean show, boolean startPlaying);

    void resizeView(int[] newSize);

    /**
     * Touch down, move and up take float coordinates and return a boolean, whereas onClickAt takes
     * int positions and returns nothing.
     */
    boolean onTouchDown(float x, float y);

    /**
     * Snapshot outcomes arrive as SnapshotManager results and are answered with a boolean.
     */
    boolean onSnapshotResult(SnapshotManager.SnapshotResult result);

    void releaseView();

    void setVolume(float value);

    void setDuration(int duration);

    void showOperation(int operateInterval, int operateType);

    void setOffsetTime(long second);

    void setTalkOn(boolean isOn);

    boolean onTouchMove(float x, float y);

    void resetView();

    void setTimelineDuration(int timelineDuration);

    /**
     * 发生一次点击事件
     *
     * @param positionX
     * @param positionY
     **/
    void onClickAt(int positionX, int positionY);

    void setControlBarShown(boolean isShown);

    void showErrorView();

    void setMaxValue(int defaultMaxValue);

    boolean onTouchUp(float x, float y);

    void showOfflineView();

    void setZoomLevel(int level);

    void setPtzVisible(boolean visible);

    void selectItem(int index);

    void setMirror(boolean isMirror);

    void showExpiredView();

    void setRecording(boolean isRecording);

    void showSleepView();

    void setLightOn(boolean isOn);

    void setAlarmOn(boolean isOn);

    boolean isFullScreen();

    void startTalk();

    void stopTalk();

    void showTalkView(boolean show);

    void startRecordView();

    void setMute(boolean mute);

    void stopRecordView();

    void showPtzView(boolean show);

    void showUpdateView();

    void hideUpdateView();

    void showZoomView(boolean show);

    void showTimeline();

    void setTimelineVisible(boolean visible);

    void hideTimeline();

    void setHdVideo(boolean b);

    long getCurrentTime();

    void showStatusBar(boolean isShown);

    void showPrivacyView();

    void setPrivacyMode(boolean isOn);

    void showWakeUpView();

    void setSleeping(boolean b);

    void setDefenseOn(boolean b);

    boolean isPlaying();

    int getViewMode();

    void showFishEyeView();

    void hideFishEyeView();

    void updateDeviceInfo();

    /**
     * Every method here is a void notification except getCurrentRecord, isLive and isAdVisible,
     * the three queries a screen can put to its listener.
     */
    interface LiveViewListener {
        TimelineRecord getCurrentRecord();

        boolean isLive();

        void onPlayClicked();

        void onScrollY(float distanceY);

        void onTimelineDurationChanged(int timelineDuration);

        void onStartTimeSelected(long startTime);

        /**
         * Reports both ends of a range at once, while onStartTimeSelected and onEndTimeSelected
         * each report one end.
         */
        void onRangeSelected(long startTime, long endTime);

        /**
         * One selection reports both an absolute time and an offset, plus a debug string.
         */
        void onTimeSelected(long absoluteTime, long offset, String debug);

        void onRecordSelected(TimelineRecord record, long offsetTime);

        void onAdClicked(AdItem item, int itemIndex);

        void onFullModeChanged(boolean isFullMode);

        void onPauseClicked();

        void onTimelineDurationUpdated(int timelineDuration);

        void onTimelineStart(long startTm);

        /**
         * Drag changes, like scale changes in onScaleStateChanged, are reported as start or end
         * through a boolean.
         */
        void onDragStateChanged(boolean isStart);

        void onSnapshotClicked();

        void onTimelineRefresh(int timelineDuration);

        void onEndTimeSelected(long endTime);

        void onScaleStateChanged(boolean isStart);

        void onRecordClicked();

        void onZoomChanged(int level);

        void onMuteChanged(boolean mute);

        void onTalkClicked();

        void onPtzMove(int direction);

        void onTalkStateChanged(boolean isOn);

        void onBackClicked();

        void onSettingsClicked();

        void onShareClicked();

        void onEventsClicked();

        void onLightClicked();

        void onAlarmClicked();

        void onHdClicked();

        void onPtzClicked();

        void onPresetClicked();

        void onFishEyeClicked();

        void onRetryClicked();

        void onUpgradeClicked();

        void onWakeUpClicked();

        void onPrivacyClicked();

        void onDefenseClicked();

        void onCloudServiceClicked();

        void onDownloadClicked();

        void onMirrorClicked();

        void onZoomClicked();

        boolean isAdVisible();

        void onLiveClicked();
    }
}
