/*
 * Represents one download and does its work. download() fetches the URL into token.tmp in the
 * service's download directory, resuming from doneSize. A type 0 task then waits for conversion;
 * other types are moved into the user's download folder as name.mp4. convert() turns the raw
 * temporary file into MP4 with Mp4Recorder and moves the result the same way. Every transition
 * goes through setState, which informs the dispatcher and every observer. bind must run before
 * download or convert, because setState and the progress callbacks use notifier.
 */
package com.arcsoft.privarex.download;

import android.content.Intent;
import android.os.SystemClock;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.recording.Mp4Recorder;
import com.arcsoft.privarex.utils.FileDownloader;
import com.arcsoft.privarex.utils.FileUtils;
import com.arcsoft.fullrelayjni.TCPBufferCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ordering is by token string. compareTo casts its argument, so comparing with a non-task throws
 * ClassCastException.
 */
public class DownloadTask implements Comparable {

    public final String url;
    String token;
    final int taskType;
    String name;
    String serverName;
    public long speed;

    volatile boolean stopRequested = false;
    public volatile int step = 0;
    public volatile int status = 1;
    String savePath;
    long doneTime;
    long convertSize = 0;
    private DownloadManager2 manager;
    private DownloadDispatcher notifier;
    private DownloadObservable observers = new DownloadObservable();
    public long doneSize = 0;
    /**
     * Stays at -2 until onLength reports a size. Percent is computed only when this is positive.
     */
    public long totalSize = -2;
    public int progress = 0;
    String thumbPath;
    String serverId;


    @Override
    public int compareTo(Object another) {
        return compareByToken((DownloadTask) another);
    }

    public DownloadTask(int taskType, String name, String url, String serverName) {
        this.taskType = taskType;
        this.name = name;
        this.url = url;
        this.serverName = serverName;
    }

    void bind(DownloadManager2 manager, DownloadDispatcher notifier) {
        this.manager = manager;
        this.notifier = notifier;
    }

    void addObserver(DownloadObserver observer) {
        observers.registerObserver(observer);
    }

    boolean isDownloadable() {
        return step == 1 &&
                (status == 1 || status == 3);
    }

    boolean isConvertible() {
        return step == 2 &&
                (status == 1 || status == 3);
    }

    // step 9 marks a task whose output file is complete
    boolean isFinished() {
        return step == 9;
    }

    /**
     * Keeps the step and sets status 8, holding the same monitor that download() uses for its
     * status checks. During a download, shouldContinue then returns false. The unfinished result
     * falls to the final branches and sets step 1, status 8, unless stopRequested is set.
     */
    public synchronized void cancel() {
        setState(step, 8);
    }

    /**
     * The download runs only when status is exactly 1 at entry. Otherwise it returns at once; this
     * includes status 3, which isDownloadable also accepts.
     */
    public void download() {
        AppLog.info("Request", "doDown");
        progress = 0;

        synchronized (this) {
            if (status != 1) {
                return;
            }
            setState(1, 2);
        }

        File root = DownloadService.getDownloadDir();
        File downloadFile = new File(root, token + ".tmp");
        // A recorded offset with no temporary file left restarts the download from byte 0.
        if (doneSize > 0 && !downloadFile.exists()) {
            doneSize = 0;
        }
        DownloadListener listener = new DownloadListener();
        FileDownloader downloader = new FileDownloader(url, doneSize, downloadFile, listener, listener);
        downloader.setPauseListener(this);
        boolean done = downloader.download();
        synchronized (this) {
            if (done) {
                // Status 1 or 2 counts as success. Status 7 only deletes the temporary file. Any
                // other status moves to step 2, status 5.
                if (status == 1 || status == 2) {
                    // type 0 is raw data that still has to be converted to mp4
                    if (this.taskType == 0) {
                        doneTime = System.currentTimeMillis();
                        setState(2, 1);
                    } else {
                        File mp4File = createOutputFile();
                        // Other task types are already mp4, so the temporary file is just moved
                        // into the user folder with no conversion.
                        if (!moveFile(downloadFile, mp4File)) {
                            // The temporary file is kept and the task is marked step 1, status 8.
                            setState(1, 8);
                            return;
                        }
                        doneTime = System.currentTimeMillis();
                        savePath = mp4File.getAbsolutePath();
                        convertSize = mp4File.length();
                        setState(9, 0);
                        manager.onTaskRemoved(this);
                        FileUtils.scanFile(savePath);
                        Intent intent = new Intent(".CLOUD_DOWNLOAD");
                        intent.putExtra(".CLOUD_DOWNLOAD_PATH", mp4File.getAbsolutePath());
                        android.support.v4.content.LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(intent);
                    }
                } else if (status == 7) {
                    downloadFile.delete();
                } else {
                    setState(2, 5);
                }
            } else {
                // Status 7 deletes the partial file. Status 4 becomes step 1, status 5. Otherwise,
                // unless status is 6 or stopRequested is set, it becomes step 1, status 8. The
                // remaining case resets to step 1, status 1, which is downloadable again.
                if (status == 7) {
                    downloadFile.delete();
                } else if (status == 4) {
                    setState(1, 5);
                } else if (status != 6 && !stopRequested) {
                    setState(1, 8);
                } else {
                    setState(1, 1);
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads token.tmp and writes token.tmp2 in the same directory. The converter is released
     * before the result is examined.
     */
    public void convert() {
        progress = 0;

        setState(2, 2);
        File root = DownloadService.getDownloadDir();
        File videoFile = new File(root, token + ".tmp");

        File mp4File = new File(root, token + ".tmp2");

        Mp4Recorder converter = new Mp4Recorder();
        ConvertCallback callback = new ConvertCallback(converter);
        converter.init();
        boolean result = converter.startRawToMp4(videoFile.getAbsolutePath(), mp4File.getAbsolutePath(), callback);
        converter.release();
        if (!result) {
            mp4File.delete();
            // getResultCode(false) returns 3 if stopRequested is set, 7 for status 7, 5 for status
            // 4 and 8 otherwise.
            setState(2, callback.getResultCode(false));
        } else {
            File destFile = createOutputFile();
            if (!moveFile(mp4File, destFile)) {
                mp4File.delete();
                progress = 0;
                setState(2, 8);
                return;
            }
            // The raw file is deleted only after the MP4 has reached its destination.
            videoFile.delete();
            doneTime = System.currentTimeMillis();
            savePath = destFile.getAbsolutePath();
            convertSize = destFile.length();
            // getResultCode(true) returns 0 and sets progress to 100. Status 0 makes the queue's
            // DbObserver also store the done time and save path.
            setState(9, callback.getResultCode(true));
            manager.onTaskRemoved(this);
            FileUtils.scanFile(savePath);
            Intent intent = new Intent(".CLOUD_DOWNLOAD");
            intent.putExtra(".CLOUD_DOWNLOAD_PATH", savePath);
            android.support.v4.content.LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(intent);
        }
    }


    private class ConvertCallback implements TCPBufferCallback {

        final Mp4Recorder converter;

        public ConvertCallback(Mp4Recorder converter) {
            this.converter = converter;
        }

        public void HandleTCPBufferCBInternal(int msgId, String logInfo, long userData) {
        }

        public void HandleTCPBufferCBCommon(String msg, long userData) {
        }

        public void HandleTCPBufferCB(int nChannel, String Msg, long userData) {
        }

        /**
         * progress takes the raw byteRead value, not a percentage. Conversion is cancelled once
         * status leaves 2, for example after cancel() sets 8.
         */
        public void HandleTCPBufferCBUserData(int byteRead, long userData) {
            progress = byteRead;

            notifier.startTask(DownloadTask.this);
            if (stopRequested || status != 2)  {
                converter.cancelRawToMp4();
            }
        }

        public void HandleTCPBufferCBType(int cType, int nChannel, String sserverId, byte[] pBitmapBuf, long userData) {
        }

        public int getResultCode(boolean result) {
            if (result) {
                progress = 100;
                return 0;
            } else {
                progress = 0;
                if (stopRequested) {
                    return 3;
                } else if (status == 7) {
                    return 7;
                } else if (status == 4) {
                    return 5;
                }
                return 8;
            }
        }
    }

    /**
     * Tries name.mp4, then name(1).mp4, name(2).mp4 and so on until the name is free. The class
     * lock serializes this search across tasks.
     */
    private File createOutputFile() {
        File dir = new File(StoragePaths.getDownloadDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String[] strs = new String[] { name, ".mp4" };
        synchronized (DownloadTask.class) {
            File file = new File(dir, strs[0] + strs[1]);
            int count = 1;
            while (file.exists()) {
                file = new File(dir, strs[0] + "(" + (count++) + ")" + strs[1]);
            }
            return file;
        }
    }


    /**
     * Tries a rename first and falls back to copying in 8 KB chunks. On an IOException the partial
     * destination is deleted and false is returned. The source is deleted only after a complete
     * copy.
     */
    private static boolean moveFile(File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            to.delete();
            return false;
        }
        from.delete();
        return true;
    }

    /**
     * Returns without notifying when both values are unchanged. Observers are called even when
     * only the step changed, in which case oldStatus equals status.
     */
    void setState(int step, int status) {
        AppLog.info("vvvvvvvv", "old status = " + this.status + "--- will set status = " + status);
        if (this.status == status && this.step == step) {
            return;
        }
        int oldStatus = this.status;
        this.status = status;
        this.step = step;
        notifier.removeTask(this);
        observers.dispatchStatusChanged(this, oldStatus, status);
    }

    private class DownloadListener implements FileDownloader.ContinueChecker,
            FileDownloader.ProgressListener {
        private long lastTickTime;
        private int lastPercent;
        private long lastElapsed;
        private long lastDone;
        int retries = 2;

        @Override
        public boolean shouldContinue(FileDownloader downloader) {
            // Stops the transfer once status leaves 2, for example after cancel().
            return !stopRequested && status == 2;
        }

        @Override
        public void onLength(long all) {
            totalSize = all;
            lastTickTime = System.currentTimeMillis();
            lastPercent = 0;
            notifier.startTask(DownloadTask.this);
        }

        @Override
        public void onProgress(long done) {
            AppLog.info("Request", "notifyDone:" + done);
            doneSize = done;
            long elapsed = SystemClock.elapsedRealtime();
            // Speed is sampled at most every 500 ms and smoothed as (3 × old + new) / 4: old 400
            // and sample 800 give 500. lastElapsed starts at 0, so the first sample spans the
            // whole time since boot.
            long delta = elapsed - lastElapsed;
            if (delta > 500) {
                long speed1 = ((done - lastDone) * 1000) / delta;
                if (speed == 0) {
                    speed = speed1;
                } else {
                    speed = (speed * 3 + speed1) / 4;
                }
                lastElapsed = elapsed;
                lastDone = done;
            }
            boolean changed = false;
            if (totalSize > 0) {
                // For example, 250 of 1000 bytes gives 25.
                int percent = (int) (doneSize * 100.0F / totalSize);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress = percent;
                    changed = true;
                }
            }
            long time = System.currentTimeMillis();
            // The dispatcher is told on a percent change, or when more than a second has passed
            // since the last notice.
            if (changed || time - lastTickTime > 1000L) {
                lastTickTime = time;
                notifier.startTask(DownloadTask.this);
            }
        }

        @Override
        public void onFinished(FileDownloader downloader, boolean interrupted, int totalTime) {
            speed = 0;
            if (notifier != null) {
                progress = 100;
                notifier.startTask(DownloadTask.this);
            }
        }

        @Override
        public void onError(int error) {
        }
    }

    ;


    /**
     * Both tokens must be non-null. Tokens are set by insertTask or read from the stored row.
     */
    public int compareByToken(DownloadTask another) {
        return this.token.compareTo(another.token);
    }

}
