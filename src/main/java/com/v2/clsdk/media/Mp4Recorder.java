/*
 * Records a stream into an MP4 file through the native Mp4MuxProxy. The calls run createMuxer,
 * then configureMuxer to set the output directory and audio type and get the muxer's callback
 * value, then start, stopRecord and finally release. The recording flag keeps start and stop from
 * running twice. A RecordCallback receives time updates at most once per whole second and a single
 * stop notification, after which it is dropped.
 */
package com.v2.clsdk.media;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.Mp4MuxProxy;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LibraryLoader;

import java.io.File;

public class Mp4Recorder {
    private Mp4MuxProxy muxer;
    private boolean recording = false;
    private RecordCallback callback;
    private String path;
    private long muxerHandle;

    /**
     * Static, so it is shared by every recorder instance; start resets it to 0.
     */
    private static long lastRecordTimeMs = 0;
    /**
     * Only the user-data callback does any work; every other buffer event is ignored.
     */
    private TCPBufferCallback tcpCallback = new TCPBufferCallback() {
        @Override
        public void HandleTCPBufferCB(int errorId, String desc, long userdata) {

        }

        @Override
        public void HandleTCPBufferCBCommon(String strCommon, long userdata) {

        }

        @Override
        public void HandleTCPBufferCBType(int iFindType, int iFindData, String strFindInfo, byte[] data, long userdata) {

        }

        @Override
        public void HandleTCPBufferCBInternal(int type, String account, long userdata) {

        }

        @Override
        public void HandleTCPBufferCBUserData(int iPreviewTimeMS, long pUserData)
        {
            // Integer division keeps only whole seconds. If the last value was 2100 ms and 2900 ms
            // arrives, 2 <= 2 and the update is skipped; 3000 ms gives 3 > 2, so onTimeUpdate(3)
            // fires.
            long recordTimeSecond = iPreviewTimeMS / 1000;
            if (recordTimeSecond <= lastRecordTimeMs / 1000) {
                return;
            }
            lastRecordTimeMs = iPreviewTimeMS;
            ClSdkLog.logDebug("Mp4MuxProxy", "mp4 record time = " + iPreviewTimeMS);
            if (callback != null) {
                callback.onTimeUpdate(recordTimeSecond);
            }
        }
    };

    static {
        // Native libraries load in this fixed order; an exception is logged and not rethrown, so
        // the class still loads.
        try {
            ClSdkLog.logDebug("Mp4MuxProxy", "Load libraries start");
            LibraryLoader.loadLibrary("mv3_platform");
            LibraryLoader.loadLibrary("mv3_common");
            LibraryLoader.loadLibrary("crypto.so");
            LibraryLoader.loadLibrary("c++_shared");
            LibraryLoader.loadLibrary("protobuf");
            LibraryLoader.loadLibrary("ssl.so");
            LibraryLoader.loadLibrary("audiobuffer");
            LibraryLoader.loadLibrary("tcpbuffer");
            ClSdkLog.logDebug("Mp4MuxProxy", "Load libraries end");
        } catch (Exception e) {
            ClSdkLog.logException("Mp4MuxProxy", e, "Load library exception");
        }
    }

    /**
     * Must run before any other instance method, because they all use muxer and muxerHandle
     * directly; path is reset to empty until configureMuxer sets it.
     */
    public void createMuxer() {
        muxer = new Mp4MuxProxy();
        muxerHandle = muxer.AM_Mp4mux_Proxy_Init(0);
        path = "";
        ClSdkLog.logDebug("Mp4MuxProxy", "mp4mux version:" + getVersion());
    }

    public static String getVersion() {
        return Mp4MuxProxy.AM_mp4mux_proxy_Get_Version();
    }

    /**
     * Stops an active recording first, so the callback still gets its stop notification with
     * isNotify true, and then uninitialises the native muxer.
     */
    public void release() {
        if (recording) {
            stopRecord();
        }
        path = "";
        muxer.AM_mp4mux_proxy_uninit(muxerHandle);
        callback = null;
    }

    /**
     * Stores path, which start later treats as a directory, and sets the mapped audio type
     * together with a fixed second argument of 1. Returns the muxer's callback value from
     * AM_mp4mux_proxy_getcb.
     */
    public long configureMuxer(int audioType, String path) {
        this.path = path;
        muxer.AM_mp4mux_proxy_setlibrary(muxerHandle, path);
        int mp4AudioType = mapAudioType(audioType);
        muxer.AM_mp4mux_proxy_setavtype(muxerHandle, mp4AudioType, 1);
        return muxer.AM_mp4mux_proxy_getcb(muxerHandle);
    }

    /**
     * The time baseline is reset before the recording check, so even a repeated start restarts
     * time updates from 0.
     */
    public void start(RecordCallback callback) {
        lastRecordTimeMs = 0;
        if (recording) {
            return;
        }
        this.callback = callback;
        File file = new File(path);
        boolean result = true;
        if (!file.exists()) {
            result = file.mkdirs();
        }
        // Recording is refused when the directory cannot be created or has under 1048576 bytes
        // free; for example, 512 KB free calls onRecordStopped(false, path, false) and leaves
        // recording false.
        long free = file.getFreeSpace();
        ClSdkLog.logDebug("Mp4MuxProxy", String.format("path:%s, mkdir:%s, freeSpace:%d MB", file, result, free / (1024 * 1024)));
        //空间不足1M不录
        if (!result || free < 1024 * 1024) {
            if (this.callback != null) {
                this.callback.onRecordStopped(false, path, false);
            }
            return;
        }
        // The time-update hook is installed only when a callback was given, so without one no time
        // updates are produced.
        if (this.callback != null) {
            muxer.SetTCPBufferCB(tcpCallback);
        }
        this.recording = true;
        muxer.AM_mp4mux_proxy_startrecord(muxerHandle);
    }

    /**
     * Types 0 and 2 pass through unchanged; -1, 1 and any other value map to 1, so for example 5
     * becomes 1.
     */
    private int mapAudioType(int audioType) {
        int result;
        switch (audioType) {
            case -1:
            case 1:
                result = 1;
                break;
            case 0:
                result = 0;
                break;
            case 2:
                result = 2;
                break;
            default:
                result = 1;
        }
        ClSdkLog.logDebug("Mp4MuxProxy", String.format("set audio type=[%s]", result));
        return result;
    }

    public String stopRecord() {
        return stopRecordInternal(true);
    }

    /**
     * Returns "" when nothing is recording. Success means the native stop returned a non-empty
     * path. The callback is cleared after it is notified, so each recording produces only one
     * onRecordStopped.
     */
    private String stopRecordInternal(boolean notify) {
        if (!recording) {
            return "";
        }
        recording = false;
        String filePath = muxer.AM_mp4mux_proxy_stoprecord(muxerHandle);
        if (callback != null) {
            callback.onRecordStopped(!TextUtils.isEmpty(filePath), filePath, notify);
            callback = null;
        }
        return filePath;
    }

    public interface RecordCallback {
        void onTimeUpdate(long t);

        void onRecordStopped(boolean success, String path, boolean isNotify);
    }
}
