/*
 * Asks the clip service to cut a clip for a timed record of a camera and reports a success flag
 * with the code to a MakeClipCallback. The constructor copies the record's time and duration and
 * builds a file name ending in .mp4; makeClip chooses channel id and camera id by whether the
 * camera is a channel device. Every response except a null result with no callback is reported,
 * errors included.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.data.TimedRecord;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.timeline.request.ClipService;
import com.v2.timeline.TimelineCallback;

/**
 * 为时光记录事件生成切片
 */
public class TimelineMakeClipTask {
    private ClipService clipApi;
    private long startTime, endTime;
    private CameraDevice cameraInfo;
    private String fileName = "";
    /**
     * May be null; every report checks it first.
     */
    private MakeClipCallback callback;

    public interface MakeClipCallback {
        void onClipResult(TimelineMakeClipTask task, boolean success, int code);
    }

    public TimelineMakeClipTask(ClipService clipApi, TimedRecord timedRecord,
                                CameraDevice cameraInfo, MakeClipCallback callback) {
        this.clipApi = clipApi;
        this.cameraInfo = cameraInfo;
        this.callback = callback;

        this.startTime = timedRecord.getTime();
        this.endTime = timedRecord.getDuration();
        // Label "a" becomes "a.mp4" and "a.mp4" stays as it is; the check is case-sensitive, so
        // "a.MP4" becomes "a.MP4.mp4".
        fileName = timedRecord.getLabel().endsWith(".mp4") ?
                timedRecord.getLabel() : timedRecord.getLabel() + ".mp4";
    }

    private int getChannelId() {
        if (cameraInfo.isChannelDevice()) {
            // The channel number and the digit 2 are joined as text and parsed, so channel 3 gives
            // 32 and channel 12 gives 122.
            return Integer.valueOf(cameraInfo.getChannelNo() + "2");
        } else {
            return 2;
        }
    }

    private String getCameraId() {
        // Channel devices are addressed by their relay source id, others by their own source id.
        return cameraInfo.isChannelDevice()
                ? cameraInfo.getRelaySrcId() : cameraInfo.getSrcId();
    }

    public void makeClip() {
        // The constructor does not touch cameraInfo, so a null camera reaches this point; then no
        // request is sent and no callback is made.
        if (cameraInfo == null) {
            Logger.info("TimeLineMakeClipTask", "mCameraInfo is null");
            return;
        }

        clipApi.fetchTimelineClip(getChannelId(), getCameraId(),
                startTime, endTime, true, fileName,
                false,
                new TimelineCallback<TimelineClipResult>() {

            @Override
            public void onResult(TimelineClipResult clipResult) {
                boolean success = false;
                if (clipResult != null) {
                    Logger.info("TimeLineMakeClipTask", "timelineMakeClip result : "
                            + clipResult.getCode());
                    int errorCode = clipResult.getCode();
                    // Only code 0 counts as success; any other code is passed on together with
                    // false.
                    if (errorCode == 0) {
                        success = true;
                    }
                    if (callback != null) {
                        callback.onClipResult(TimelineMakeClipTask.this, success, errorCode);
                    }
                } else if (callback != null) {
                    success = false;
                    callback.onClipResult(TimelineMakeClipTask.this, success, -1);
                }
            }

            @Override
            public boolean shouldContinue() {
                return false;
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onClipResult(TimelineMakeClipTask.this, false, errorCode);
                }
            }

            @Override
            public void onRange(long min, long max) {
            }
        });
    }
}
