/*
 * Repeatedly fetches one camera's preview image until released, writes it to a cache file, decodes
 * it into the shared thumbnail cache and announces every attempt by local broadcast. prepare
 * clears the stop flag, run blocks in downloadThumbnail's loop, and release sets the flag and
 * wakes the wait between passes so the loop ends promptly. Each pass either downloads from url
 * with FileDownloader when there is no camera object, or reads the image bytes through the camera
 * client after an optional peer-connection setup. Passes are spaced so that a new one starts no
 * sooner than AppConfig.connectTimeoutMs after the previous one began.
 */
package com.arcsoft.privarex.request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.ControllableTask;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.stats.ShowTimeTracker;
import com.arcsoft.privarex.stats.TimelineAnalytics;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.privarex.utils.FileDownloader;
import com.arcsoft.privarex.utils.FileUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.common.BitmapDecoder;
import com.privarex.ptz.PtzUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.e.a.tcpsession.HolePunchManager;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.LogFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Description: periodically fetches the camera thumbnail and broadcasts the result
 */
public class DevicePreviewTask implements ControllableTask {
    private final String tag = "GetDevicePreviewFromCloudTask";
    /**
     * srcId is copied from the camera once, here in the constructor; url feeds the download branch
     * and is what getTag returns.
     */
    private String srcId, url;
    private final CameraDevice camera;
    /**
     * Shared between the loop thread, cancelChecker and release: prepare sets it false, release
     * sets it true.
     */
    private boolean stopped = false;
    /**
     * Monitor used only for the timed wait between passes and for release's notifyAll.
     */
    private Object lock = new Object();
    private Context context;
    /**
     * Wraps the camera and serves both the image reads and the live channel used for peer setup
     * and sendRawData.
     */
    private CameraInfoAdapter cloudClient;

    public DevicePreviewTask(Context context, CameraDevice camera, String url) {
        this.context = context;
        this.camera = camera;
        this.url = url;
        srcId = camera.getSrcId();

        cloudClient = new CameraInfoAdapter(camera);
    }

    /**
     * 下载线程检测
     */
    private FileDownloader.ContinueChecker cancelChecker = new FileDownloader.ContinueChecker() {

        // Polled by FileDownloader during a download; it turns false as soon as release sets
        // stopped, so a running download stops early.
        @Override
        public boolean shouldContinue(FileDownloader downloader) {
            return !stopped;
        }
    };

    /**
     * Resetting the flag lets the same task object run again after an earlier release.
     */
    @Override
    public void prepare() {
        Logger.info(tag, "Pre Run the thumbnail task " + srcId);
        stopped = false;

    }

    /**
     * Returns only after release has ended the loop, so the "do job" line is logged at the end,
     * not at the start.
     */
    @Override
    public void run() {
        downloadThumbnail();
        Logger.info(tag, "do job " + srcId);
    }

    /**
     * 获取视频缩略图
     */
    private void downloadThumbnail() {
        Logger.info(tag, "GetDevicePreviewFromCloudTask start, srcId=" + srcId);
        // The same cache path is used on every pass, so each successful write replaces the
        // previous image.
        String path = SystemUtils.createCacheFile(srcId);
        // The flag is checked once per pass; a release during a pass lets that pass finish but
        // skips its notification.
        while (!stopped) {
            TimelineAnalytics.recordDeviceStep(srcId, TimelineAnalytics.TimelineEventType.UpdateCameraThumbnail, TimelineAnalytics.TimelineStep.Step1, String.format("via full relay, srcId=[%s]", srcId));
            long startTime = System.currentTimeMillis();
            boolean success = false;
            try {
                if (camera == null) {
                    FileDownloader downloader = new FileDownloader(url, 0, new File(path), null, cancelChecker);
                    Logger.info(tag, "GetDevicePreviewFromCloudTask Download: " + url + "," + stopped);
                    success = downloader.download();
                } else {
                    Logger.info(tag, "GetDevicePreviewFromCloudTask from TcpBuffer: " + url);

                    // Peer setup is skipped for privately shared cameras and when
                    // LogFlags.enabledSecond is set; newer-P2P cameras post a callback on the live
                    // channel, others punch a hole keyed by getName, which is the srcId.
                    if (!camera.isPrivateShare() && !LogFlags.enabledSecond) {
                        if (camera.isSupportNewP2P()) {
                            HolePunchManager.getInstance().postCallback(cloudClient.openLive(false, false, false), "");
                        } else {
                            HolePunchManager.getInstance().punchHole(getName());
                        }
                    }

                    byte[] result;
                    Logger.info(tag, String.format("get Thumbnail start time = %s, camera srcid = %s", com.arcsoft.privarex.utils.SystemUtils.getTimestampString(), camera.getSrcId()));
                    // The readData arguments depend only on whether the camera reports a PTZ
                    // feature.
                    if (PtzUtils.hasPtzFeature(camera.getPtzFeature()))
                        result = cloudClient.readData(1, 1);
                    else
                        result = cloudClient.readData(0, 0);
                    Logger.info(tag, String.format("get Thumbnail end time = %s, camera srcid = %s，result=[%s]", com.arcsoft.privarex.utils.SystemUtils.getTimestampString(), camera.getSrcId(), result));
                    Properties properties = new Properties();
                    Logger.debug(tag, String.format("get Thumbnail fullRelay srcId=[%s],size=[%s]", srcId, result != null ? result.length : 0));
                    // A null or empty read counts as a failure and reports status 0 without
                    // touching the cache file.
                    if (result != null && result.length > 0) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(path);
                            fos.write(result);
                            fos.flush();
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        } finally {
                            // The stream is closed whether or not the write worked, and the bytes
                            // go to sendRawData in both cases; an exception from close is caught
                            // by the outer handler.
                            if (fos != null)
                                fos.close();
                            cloudClient.openLive(false, false, false).sendRawData(result);
                        }
                        properties.setProperty("getThumbnailStatus", "1");
                        MtaStatisticUtils.reportEvent("0_Get_Thumbnail_Count", properties);
                    } else {
                        properties.setProperty("getThumbnailStatus", "0");
                        MtaStatisticUtils.reportEvent("0_Get_Thumbnail_Count", properties);
                        success = false;
                    }
                }
            } catch (Exception e) {
                // An exception in a pass is printed and the pass is judged by success as last set,
                // so one thrown after a good write still counts as a success.
                e.printStackTrace();
            } finally {
                if (success) {
                    Logger.info(tag, "GetDevicePreviewFromCloudTask success, srcId=" + srcId);
                    TimelineAnalytics.recordDeviceStep(srcId, TimelineAnalytics.TimelineEventType.UpdateCameraThumbnail, TimelineAnalytics.TimelineStep.Step2, String.format("via full relay, srcId=[%s]", srcId));
                    TimelineAnalytics.recordStep(TimelineAnalytics.TimelineEventType.GetFirstThumbnail, TimelineAnalytics.TimelineStep.Step2);
                    ShowTimeTracker.reportStage(context, ShowTimeTracker.ShowTimeStage.GetFirstThumbnail, true); // 定位耗时
                    FileUtils.unlockFile(path);
                } else {
                    Logger.info(tag, "GetDevicePreviewFromCloudTask failed , srcId=" + srcId);
                }
                // After release no broadcast is sent; otherwise the result is announced after a
                // 200 ms sleep.
                if (!stopped) {
                    SystemClock.sleep(200);
                    notifyResult(success, path); // 取完缩略图做显示
                }
            }
            long spendTime = System.currentTimeMillis() - startTime;
            // With a 10000 ms timeout and a 3000 ms pass the loop waits 7000 ms; a pass longer
            // than the timeout starts the next one at once.
            long waitTime = AppConfig.connectTimeoutMs - spendTime;
            if (waitTime > 0 && !stopped) {
                try {
                    // The wait ends on timeout or on release's notifyAll; an interrupt is printed
                    // and the loop goes on.
                    synchronized (lock) {
                        lock.wait(waitTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.info(tag, "GetDevicePreviewFromCloudTask stopped, srcId=" + srcId);
    }

    /**
     * On success the file is locked while it is decoded into ThumbnailManager under the camera's
     * srcId; the broadcast with source, result, path and type "Relay" is sent for failures too.
     */
    private void notifyResult(boolean success, String path) {
        if (success) {
            FileUtils.lockFile(path);
            Logger.debug(tag, "test decode time, before " + System.currentTimeMillis());
            Bitmap commonBitmap = BitmapDecoder.decodeFile(context, path);
            Logger.debug(tag, "test decode time, after " + System.currentTimeMillis());
            ThumbnailManager.getInstance().putBitmap(camera.getSrcId(), commonBitmap);

            FileUtils.unlockFile(path);
        }
        Intent intent = new Intent(".GetDevicePreview");
        intent.putExtra(".src", srcId);
        intent.putExtra(".OperationResult", success);
        intent.putExtra(".path", path);
        intent.putExtra(".GetDevicePreviewType", "Relay");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Also the key passed to punchHole.
     */
    @Override
    public String getName() {
        return srcId;
    }

    @Override
    public String getTag() {
        return url;
    }

    /**
     * Sets stopped and wakes a waiting loop immediately; a download in progress stops through
     * cancelChecker, while a camera read in progress completes first.
     */
    @Override
    public void release() {
        Logger.info(tag, "stop" + srcId);
        stopped = true;
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
