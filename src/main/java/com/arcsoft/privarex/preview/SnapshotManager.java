/*
 * Grabs the current frame from a player and saves it as a JPEG, reporting the outcome through
 * SnapshotCallback with a status code. capture works on the calling thread: savePic compresses the
 * frame, asks the media scanner to index the file, and builds a display path from storage labels.
 * close shuts down the handler threads and shutter player when started is set. While either
 * handler still has a pending message, close only sends message 2 to the capture handler;
 * otherwise it releases everything at once.
 */
package com.arcsoft.privarex.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.utils.MediaFileScanner;
import com.v2.clsdk.player.CLXPlayerContract;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tosee.tocoding.com.en.R;

public class SnapshotManager {

    private static boolean handlerReady;

    private static SnapshotManager instance;

    /**
     * Creates the single instance on the first call.
     */
    public static SnapshotManager getInstance() {
        if (instance == null) {
            instance = new SnapshotManager();
        }
        return instance;
    }

    /**
     * Guards releaseThreads, which resets it first so that repeated calls do nothing.
     */
    private boolean started = false;

    private HandlerThread saveThread;
    private Handler saveHandler;
    private MediaPlayer shutterPlayer;
    private HandlerThread captureThread;
    private Handler captureHandler;


    private SnapshotManager() {
    }

    /**
     * Saving runs synchronously, so the callback fires before capture returns. The time taken to
     * grab the frame is logged.
     */
    public void capture(Context mContext, CLXPlayerContract player, String pictureFilePath, SnapshotCallback callback) {
        long begin = System.currentTimeMillis();
        Bitmap bmp = player.captureFrame();
        Logger.info("captureBitmap", "used:" + (System.currentTimeMillis() - begin));
        savePic(mContext, pictureFilePath, bmp, callback);
    }

    public void close() {
        Logger.info("SnapshotManager", "close");
        if (started) {
            // A pending message 0 on the capture handler or 1 on the save handler defers the
            // shutdown to a message 2 instead of quitting now.
            if (captureHandler.hasMessages(0) || saveHandler.hasMessages(1)) {
                captureHandler.sendEmptyMessage(2);
            } else {
                releaseThreads();
            }
        }
    }

    private synchronized void releaseThreads() {
        Logger.info("SnapshotManager", "closing thread...");
        if (started) {
            started = false;
            captureHandler = null;
            saveHandler = null;
            final HandlerThread capture = captureThread;
            final HandlerThread save = saveThread;
            // HandlerThread.quit ends the looper without processing messages still queued.
            capture.quit();
            save.quit();
            if (shutterPlayer != null) {
                shutterPlayer.release();
                shutterPlayer = null;
            }
        }
        Logger.info("SnapshotManager", "closing thread end.");
    }

    /**
     * Reports status 0 for a saved file, 1 for a null bitmap or a write failure, and 2 when a
     * failure occurs with a null or empty path. The bitmap is recycled in every case, so callers
     * cannot use it afterwards.
     */
    private void savePic(Context context, String file, Bitmap bmp, SnapshotCallback callback) {
        SnapshotResult result = null;
        try {
            if (bmp == null) {
                Logger.info("SnapshotManager", "captureBitmap---img == null");
                result = new SnapshotResult(1);
            } else {
                long beginTime = System.currentTimeMillis();
                File fp = new File(file);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fp));
                // The frame is written as a JPEG at the maximum quality of 100.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                Logger.info("SnapshotManager", "captureBitmap---compress used : " + (System.currentTimeMillis() - beginTime));
                try {
                    bos.flush();
                    bos.close();

                    try {
                        // On a SecurityException, the file is handed to MediaFileScanner instead.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fp)));
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        MediaFileScanner scanner = new MediaFileScanner(context, fp);
                    }

                    String showPath;
                    // The display path is "/" plus either the internal-storage label or the
                    // SD-card label, followed by the snapshot folder.
                    if (!(Environment.isExternalStorageRemovable())) {
                        showPath = "/" + context.getString(R.string.live_snapshot_internal_storage) + StoragePaths.getSnapshotPath(context);
                    } else {
                        showPath = "/" + context.getString(R.string.live_snapshot_sdcard) + StoragePaths.getSnapshotPath(context);
                    }
                    // The display path goes into the thumbnailPath field.
                    result = new SnapshotResult(0, file, showPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = new SnapshotResult(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // For example, a null path makes new File throw and yields 2, while an unwritable
            // non-empty path yields 1.
            if (!TextUtils.isEmpty(file)) {
                result = new SnapshotResult(1);
            } else {
                result = new SnapshotResult(2);
            }
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * The no-argument and status-only constructors leave path and thumbnailPath as empty strings.
     */
    public static class SnapshotResult {
        // 0 成功，1 失败，2 路径为空
        public int status = 1;
        public String path;
        public String thumbnailPath;

        public SnapshotResult(int status, String path, String thumbnailPath) {
            this.status = status;
            this.path = path;
            this.thumbnailPath = thumbnailPath;
        }

        public SnapshotResult() {
            this(1, "", "");
        }

        public SnapshotResult(int status) {
            this(status, "", "");
        }
    }

    public interface SnapshotCallback {
        void onResult(SnapshotResult result);
    }
}
