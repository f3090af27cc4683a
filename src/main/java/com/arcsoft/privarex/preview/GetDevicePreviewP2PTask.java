/*
 * Repeatedly fetches one device's thumbnail bytes through the SDK adapter on a pool thread. Each
 * fetch is written to a per-device cache file; a non-empty fetch is then decoded into
 * ThumbnailManager and announced with a local broadcast. Each round lasts at least
 * AppConfig.connectTimeoutMs, because the remaining time is spent waiting on lock. release sets
 * cancelled and wakes that wait, so the loop ends after its current step. prepare must run before
 * the task is submitted so that cancelled is cleared.
 */
package com.arcsoft.privarex.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.ControllableTask;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.privarex.utils.FileUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.common.BitmapDecoder;
import com.privarex.devicecomponents.CameraDevice;
import com.e.a.tcpsession.HolePunchManager;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.LogFlags;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通过p2p的方式获取设备缩略图
 */
public class GetDevicePreviewP2PTask implements ControllableTask {

    private final String logTag = "GetDevicePreviewP2PTask";

    private Context context;
    private CameraDevice device;
    /**
     * Created once and used only for openLive; each round reads its data through a new adapter
     * instead.
     */
    private CameraInfoAdapter p2pRequest;

    /**
     * Written by release from another thread and checked at several points in each round; prepare
     * clears it.
     */
    private boolean cancelled = false;
    /**
     * The timed wait between rounds happens on this monitor, and release notifies it.
     */
    private Object lock = new Object();

    public GetDevicePreviewP2PTask(Context context, CameraDevice device) {
        this.context = context;
        this.device = device;
        p2pRequest = new CameraInfoAdapter(device);
    }

    @Override
    public void prepare() {
        cancelled = false;
    }

    /**
     * 具体的任务代码，可以包含循环，不断的检查设备的状态是否发送变化
     */
    @Override
    public void run() {

        // The cache path is derived from the srcId. If none is returned, the task ends without
        // fetching or broadcasting anything.
        String imagePath = SystemUtils.createCacheFile(device.getSrcId());
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Logger.info(logTag, String.format("P2PThumbnail imagePath = [%s]", imagePath));

        while (!cancelled) {
            long beginTime = System.currentTimeMillis();
            byte[] thumbnailData = new CameraInfoAdapter(device).readData(0, 0);
            // This call is skipped for privately shared devices and when LogFlags.enabledSecond is
            // set. New-P2P devices post openLive's result, and other devices punch a hole under
            // their srcId.
            if (!device.isPrivateShare() && !LogFlags.enabledSecond) {
                if (device.isSupportNewP2P()) {
                    HolePunchManager.getInstance().postCallback(p2pRequest.openLive(false, false, false), "");
                } else {
                    HolePunchManager.getInstance().punchHole(getName());
                }
            }

            // The return value is ignored. Nothing is written for empty data, so the file keeps
            // its previous content.
            saveThumbnail(device.getSrcId(), imagePath, thumbnailData);
            String tmp = String.format("P2PThumbnail result = [%s]", thumbnailData != null && thumbnailData.length > 0);
            Logger.info(logTag, tmp);
            boolean result = thumbnailData != null && thumbnailData.length > 0;
            if (result) {
                // The file is unlocked here because notifyResult locks it again while decoding.
                FileUtils.unlockFile(imagePath);
                // This re-check keeps a task released during the fetch from broadcasting.
                if (!cancelled) {
                    SystemClock.sleep(200);
                    notifyResult(true, imagePath);
                }
            }

            long endTime = System.currentTimeMillis();
            // For example, with a 5000 ms timeout and a 1200 ms round, the task waits 3800 ms. A
            // round longer than the timeout gives no wait, and the next fetch starts at once.
            long waitTime = AppConfig.connectTimeoutMs - (endTime - beginTime);
            if (waitTime > 0 && !cancelled) {
                try {
                    synchronized (lock) {
                        // release's notifyAll ends this wait early. An interruption is only
                        // logged, and the loop condition decides whether to continue.
                        lock.wait(waitTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates missing parent directories and the file, then writes only non-empty data. It returns
     * true only after a successful write, and I/O or null-path errors are logged instead of
     * thrown.
     */
    private boolean saveThumbnail(String key, String srcPath, byte[] thumbnailData) {
        boolean result = false;
        try {
            File file = new File(srcPath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                ClSdkLog.logDebug("GETCAMERATHUMBNAILTASK", "create thumbnail cache directory success:" + file.getParentFile().mkdirs());
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            String logTmp = String.format("GetThumbnail via fullRelay srcId=[%s],size=[%s]", key, thumbnailData != null ? thumbnailData.length : thumbnailData);
            ClSdkLog.logDebug("GETCAMERATHUMBNAILTASK", logTmp);
            if (thumbnailData != null && thumbnailData.length > 0) {
                FileOutputStream fos = new FileOutputStream(srcPath);
                fos.write(thumbnailData);
                fos.flush();
                fos.close();
                result = true;
            }
        } catch (FileNotFoundException e) {
            ClSdkLog.logException("GETCAMERATHUMBNAILTASK", e, "getThumbnailDataByFullrelay FileNotFound");
        } catch (IOException e) {
            ClSdkLog.logException("GETCAMERATHUMBNAILTASK", e, "getThumbnailDataByFullrelay IO:path" + srcPath);
        } catch (NullPointerException e) {
            ClSdkLog.logException("GETCAMERATHUMBNAILTASK", e, "getThumbnailDataByFullrelay path is null");
        } catch (Throwable e) {
            throw e;
        }

        return result;
    }

    /**
     * An empty path returns without broadcasting. On success, the bitmap is decoded under the file
     * lock and cached by srcId. The broadcast carries the srcId, the result, the type "P2P" and
     * the path.
     */
    private void notifyResult(boolean result, String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }

        if (result) {
            FileUtils.lockFile(srcPath);
            Logger.debug(logTag, "test decode time, before " + System.currentTimeMillis());
            Bitmap bitmap = BitmapDecoder.decodeFile(context, srcPath);
            Logger.debug(logTag, "test decode time, after " + System.currentTimeMillis());
            ThumbnailManager.getInstance().putBitmap(device.getSrcId(), bitmap);
            FileUtils.unlockFile(srcPath);
        }

        // 发送广播
        Intent intent = new Intent(".GetDevicePreview");
        intent.putExtra(".src", device.getSrcId());
        intent.putExtra(".OperationResult", result);
        intent.putExtra(".GetDevicePreviewType", "P2P");
        intent.putExtra(".path", srcPath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 释放任务，此时需要结束任务所有的相关工作
     */
    @Override
    public void release() {
        // cancelled is set before the notify, so the woken loop sees it and exits.
        cancelled = true;
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回任务命用于唯一标识，默认情况下为设备的srcId
     *
     * @return string
     */
    @Override
    public String getName() {
        return device.getSrcId();
    }

    /**
     * 用于表示该设备的tag，一般返回该设备的某个唯一标识，当该标识发生改变后停止该任务的执行
     *
     * @return string
     */
    @Override
    public String getTag() {
        return device.getThumbnailURL();
    }
}
