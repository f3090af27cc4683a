/*
 * Downloads an APK over HTTP on a background thread, checks it by MD5 and hands it to the system
 * package installer. A partial file is resumed with an HTTP Range request when a saved
 * DownloadState matches the same URL and MD5. That state is serialized to a sibling file whose
 * name replaces ".apk" with "_temp.dat". The download thread reports through ProgressListener with
 * the PROGRESS_* codes and records timing and errors on an upgrade event message. The aborted,
 * cancelled and downloading flags are plain fields shared by the caller's thread and the download
 * thread. cancel() ends the read loop and deletes the partial file, while abort() makes the loop
 * return and leaves the file and its state for a later resume.
 */
package com.arcsoft.privarex.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPAPPUpgradeMessage;
import com.arcsoft.util.FileMd5;
import com.v2.clsdk.elk.ProtoLogManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set by abort() and by failures on the download thread, and cleared by startDownload and
     * cancel; the read loop checks it after each chunk and returns without deleting the partial
     * file or its state file.
     */
    private boolean aborted; // 命令中断标志
    private boolean downloading; // 下载中标志
    /**
     * Checked before every read; once set, the loop ends, the partial APK and its state file are
     * deleted and PROGRESS_STOPPED is reported.
     */
    private boolean cancelled = false;
    /**
     * saveDownloadState serializes this field rather than a parameter, so it must be assigned
     * before that call.
     */
    private DownloadState downloadState;

    public boolean isAborted() {
        return aborted;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void abort(){
        aborted = true;
    }

    // 取消
    public void cancel(){
        // Clearing aborted means isAborted() reports false after a cancel.
        cancelled = true;
        downloading = false;
        aborted = false;
    }

    /**
     * 获取文件md5，判断本地文件是否已经正确下载并可用，如果MD5不匹配，需要重新下载
     * @param path 文件完整路径
     * @param srcMd5 文件的MD5
     * @return true/false
     */
    public boolean checkFileMd5(String path, String srcMd5) {
        // Returns false for an empty path, a missing parent directory or a missing file; the
        // comparison ignores case, and any hashing exception is logged and yields false.
        boolean isFileExists = false;
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent == null || !parent.exists()) {
            return false;
        }
        try {
            if (file.exists()) {
                String md5 = FileMd5.getFileMd5(file);
                AppLog.info(TAG, "isFileExists: md5=" + md5 + ", fileMD5=" + srcMd5);
                isFileExists = md5 != null &&  md5.equalsIgnoreCase(srcMd5);
            }
        } catch (Exception e) {
            AppLog.errorWithCause(TAG, "Exception", e);
        }
        return isFileExists;
    }

    /**
     * 开子线程去下载
     * @param url 下载路径
     * @param md5 文件md5码
     * @param directory 文件目录
     * @param fileName 文件名
     * @param listener 下载回调
     */
    public void startDownload(final String url, final String md5, final String directory, final String fileName, ProgressListener listener){
        // Reset before the thread starts, so an earlier abort or cancel does not stop the new
        // download at once.
        aborted = false;
        downloading = true;
        cancelled = false;
        CLGPAPPUpgradeMessage message = CLGPManager.getInstance().getEventMsg("70026", CLGPAPPUpgradeMessage.class);
        // The request id is a static field, generated only when empty and then used by every send
        // below.
        if (TextUtils.isEmpty(CLGPAPPUpgradeMessage.requestId)){
            CLGPAPPUpgradeMessage.requestId = ProtoLogManager.generateRequestId();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                RandomAccessFile accessFile = null;
                InputStream is = null;
                try {
                    // Created empty if absent, so file.length() is 0 for a fresh download.
                    File file = new File(directory, fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    //判断是否下载过
                    downloadState = loadDownloadState(url, md5, file);
                    boolean resumed = downloadState != null;
                    if (listener!=null){
                        int progress1 = 0;
                        if (downloadState!=null){
                            // Starting percent from bytes already on disk, e.g. 3,000,000 of a
                            // saved total of 12,000,000 gives 25.
                            progress1 = (int) (file.length() * 100 / downloadState.totalBytes);
                        }
                        listener.onProgress(PROGRESS_START_NEW, progress1);
                    }
                    message.setClackTime(System.currentTimeMillis());
                    message.setType(2);
                    URL Url = new URL(url);
                    connection = (HttpURLConnection) Url.openConnection();
                    long startPos = 0;
                    if (downloadState == null) {
                        downloadState = new DownloadState();
                        downloadState.md5 = md5;
                        downloadState.url = url;
                    } else {
                        startPos = downloadState.downloadedBytes;
                    }
                    connection.setRequestProperty("Range", "bytes=" + + startPos + "-");// 支持断点续传
                    // On a 206 reply this is the length of the remaining range, so end is the full
                    // size: resuming at 3,000,000 with 9,000,000 left gives 12,000,000; it is -1
                    // when the server sends no length.
                    long totalBytes = connection.getContentLength();
                    long downloadedTmp = file.length();
                    long end = startPos + totalBytes;

                    Log.e("download", "start:"+startPos+",downloaded:"+downloadedTmp+",end:"+end);

                    // A missing length aborts before anything is written or saved.
                    if (totalBytes < 0) {// 未获取到内容长度
                        aborted = true;
                        if (listener!=null) {
                            listener.onProgress(PROGRESS_ABORTED, 0);
                        }
                        return;
                    }

                    // total
                    downloadState.totalBytes = end;
                    // Saved with the full size before any data arrives, so an interruption leaves
                    // a state file for the next call; downloadedBytes is not updated during the
                    // loop, as loadDownloadState takes it from the file length instead.
                    saveDownloadState(file);
                    // In "rwd" mode each write reaches the device synchronously, so the file
                    // length matches the bytes received if the process dies.
                    accessFile = new RandomAccessFile(file, "rwd"); // 读写模式打开缓存文件
                    accessFile.seek(startPos);
                    int responseCode = connection.getResponseCode();
                    // A 200 reply means the server ignored the Range header and sends the whole
                    // file, so the partial data is truncated and totalBytes becomes the full
                    // content length.
                    if (responseCode == 200) { // 返回200，服务器返回完整内容，从头写入
                        startPos = 0;
                        accessFile.setLength(0);
                        accessFile.seek(0);
                        downloadState.totalBytes = totalBytes;
                    }
                    // Any other status skips the loop and falls through to the MD5 check below.
                    if (responseCode == 206 || responseCode == 200) { // 返回206，表明断点支持

                        is = connection.getInputStream(); // 获取输入流，执行更新
                        byte[] data = new byte[1024 * 100];
                        int len;

                        long previous = System.currentTimeMillis();
                        long current = 0;
                        // The 100 KB buffer bounds how much is read after cancel is called.
                        while (!cancelled && (len = is.read(data)) != -1) {
                            accessFile.write(data, 0, len);
                            startPos += len;
                            current = System.currentTimeMillis();
                            long timeSpan  = current - previous;
                            // Progress is reported at most once per 500 ms and uses the absolute
                            // position, e.g. 6,000,000 of 12,000,000 gives 50.
                            if (timeSpan > 500) {
                                previous = current;

                                int progress = (int) (startPos * 100 / downloadState.totalBytes);
                                Log.e("download", "loading:"+progress);
                                if (listener!=null){
                                    listener.onProgress(PROGRESS_UPDATED, progress);
                                }
                            }
                            // Returning here skips deleteDownloadState, keeping the partial file
                            // and state for a resume; finally still closes the streams.
                            if (aborted){
                                return;
                            }
                        }
                    }

                    // The state file is removed on every path that leaves the loop normally,
                    // including cancel and MD5 failure.
                    deleteDownloadState(file);
                    if (cancelled){
                        if (file.exists()){
                            file.delete();
                        }
                        if (listener!=null){
                            listener.onProgress(PROGRESS_STOPPED, 0);
                        }
                    } else {
                        // Unlike checkFileMd5, this comparison is case-sensitive.
                        if (isMd5Matching(md5, file)){
                            message.setEndTime(System.currentTimeMillis());
                            message.send(CLGPAPPUpgradeMessage.requestId);
                            if (listener!=null){
                                listener.onProgress(PROGRESS_DOWNLOADED, 100);
                            }
                        } else if (resumed) { // 续传的文件校验失败，从头重新下载一次
                            // The state file was already deleted, so the new call starts at 0 with
                            // resumed false, and a second mismatch aborts instead of repeating.
                            startDownload(url, md5, directory, fileName, listener);
                        } else {
                            aborted = true;
                            if (listener!=null) {
                                listener.onProgress(PROGRESS_ABORTED, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including from file creation, the connection or a listener
                    // callback, marks the message failed, sends it and reports PROGRESS_ABORTED.
                    message.setStatusCode(-1);
                    message.setError(e.getMessage());
                    message.setEndTime(System.currentTimeMillis());
                    message.send(CLGPAPPUpgradeMessage.requestId);
                    aborted = true;
                    if (listener!=null) {
                        listener.onProgress(PROGRESS_ABORTED, 0);
                    }
                    e.printStackTrace();
                    Log.e("download","error:"+e.getMessage());
                } finally {
                    // Runs on every exit, including the early returns for a missing length and for
                    // abort.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (accessFile != null) {
                            accessFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private boolean isMd5Matching(String md5, File file) {
        return md5.equals(FileMd5.getFileMd5(file));
    }

    private DownloadState loadDownloadState(String url, String md5, File file) {
        // The state path is built the same way here, in deleteDownloadState and in
        // saveDownloadState, so all three touch one file.
        String path = file.getAbsoluteFile().toString().replace(".apk", "_temp.dat");
        File tempFile = new File(path);
        DownloadState state = null;
        if (tempFile.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(tempFile.toString());
                ois = new ObjectInputStream(fis);
                // A corrupt or incompatible state file leaves state null and the download starts
                // fresh.
                state = (DownloadState) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (null != state) {
            // A state for a different URL or MD5 is discarded with its file; on a match,
            // downloadedBytes is refreshed from the current file length, which is where the resume
            // starts.
            if (url.equals(state.url) && md5.equals(state.md5)) {
                state.downloadedBytes = file.length();
            } else {
                deleteDownloadState(file);
                if (tempFile.exists()){
                    tempFile.delete();
                }
                state = null;
            }
        }
        return state;
    }

    private void deleteDownloadState(File file) {
        String path = file.getAbsoluteFile().toString().replace(".apk", "_temp.dat");
        File tempFile = new File(path);
        tempFile.delete();
    }

    private void saveDownloadState(File file) {
        String path = file.getAbsoluteFile().toString().replace(".apk", "_temp.dat");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File tempFile = new File(path);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            fos = new FileOutputStream(tempFile.toString());
            // The descriptor is synced after flushing so the state reaches storage before data is
            // written; failures are only printed and the download goes on without resume data.
            FileDescriptor fd = fos.getFD();
            oos = new ObjectOutputStream(fos);
            oos.writeObject(downloadState);
            oos.flush();
            fos.flush();
            fd.sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 安装apk, 7.0以上需要提供授权,一定先判断7.0权限再安装,
     * 否则7.0手机安装，会出现闪退，提示FileUriExposedException
     * @param context 上下文
     * @param path 文件路径
     */
    public void installApk(Context context, String path) {
        startInstaller(context, path);
    }

    /**
     * A null context does nothing; the FileProvider branch needs a provider declared with the
     * authority package name plus ".provider", and grants the installer read access to the content
     * URI.
     */
    private void startInstaller(Context context, String path) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        //判断当前是否是7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容7.0
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * State codes for onProgress: START_NEW once with the percent already on disk, UPDATED while
     * reading, DOWNLOADED with 100 after an MD5 match, STOPPED after cancel, and ABORTED with 0 on
     * failure.
     */
    private static final int PROGRESS_START_NEW = 1;
    private static final int PROGRESS_UPDATED = 2;
    private static final int PROGRESS_DOWNLOADED = 3;
    private static final int PROGRESS_STOPPED = 4;
    private static final int PROGRESS_ABORTED = 5;
    /**
     * Callbacks run on the download thread, not on the thread that called startDownload.
     */
    public interface ProgressListener {
        /**
         * 下载进度变化回调
         * @param state    下载状态标志，见PROGRESS_XXX的值
         * @param progress 下载进度
         */
        void onProgress(int state, int progress);
    }
}
