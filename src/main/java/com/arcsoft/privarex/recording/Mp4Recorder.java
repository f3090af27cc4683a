/*
 * Wraps the native Mp4MuxProxy. A static block loads its native libraries, init creates a muxer
 * handle, and that handle is passed to the stop-recording, raw-to-MP4 conversion and uninit calls.
 * init must run before any other method, because proxy stays null until then. The recording flag
 * decides whether stopRecord reaches the native layer and whether release stops a recording first.
 */
package com.arcsoft.privarex.recording;

import android.text.TextUtils;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.fullrelayjni.Mp4MuxProxy;
import com.arcsoft.fullrelayjni.TCPBufferCallback;

public class Mp4Recorder {

    static {
        // An Exception thrown while loading is only logged, so class initialization still
        // completes.
        try {
            Logger.info("Mp4MuxProxy", "Load libraries start");
            SystemUtils.loadLibrary("mv3_platform");
            SystemUtils.loadLibrary("mv3_common");
            SystemUtils.loadLibrary("crypto.so");
            SystemUtils.loadLibrary("gnustl_shared");
            SystemUtils.loadLibrary("ssl.so");
            SystemUtils.loadLibrary("audiobuffer");
            SystemUtils.loadLibrary("tcpbuffer");
            Logger.info("Mp4MuxProxy", "Load libraries end");
        } catch (Exception e) {
            Logger.info("Mp4MuxProxy", "Load library exception: " + e.getMessage());
        }
    }

    private Mp4MuxProxy proxy;
    private long handle;
    private boolean recording = false;
    private String outputPath;
    private RecordCallback callback;

    public void init() {
        proxy = new Mp4MuxProxy();
        // The returned handle identifies this native muxer, and every later native call needs it.
        handle = proxy.AM_Mp4mux_Proxy_Init(0);
        outputPath = "";
    }

    public void release() {
        // An active recording is stopped first, so its callback fires before the handle is
        // uninitialized.
        if ( recording )
            this.stopRecord();

        outputPath = "";
        proxy.AM_mp4mux_proxy_uninit(handle);
        callback = null;
    }

    public String stopRecord() {
        if ( !recording )
            return "";

        // The flag is cleared before the native stop, so a repeated call returns "" at once.
        recording = false;
        String outputPath = proxy.AM_mp4mux_proxy_stoprecord(handle);

        if ( callback != null ) {
            // Success means the native layer returned a non-empty path; the callback is dropped
            // afterwards, so it fires at most once.
            boolean ok = !TextUtils.isEmpty(outputPath);
            callback.onRecordStopped(ok, outputPath);
            callback = null;
        }

        return outputPath;
    }

    public boolean startRawToMp4(String sourceFilePath, String targetFilePath, TCPBufferCallback tcpBufferCallback) {
        // A null argument leaves whatever buffer callback the proxy already has in place.
        if(tcpBufferCallback != null) {
            proxy.SetTCPBufferCB(tcpBufferCallback);
        }

        // Returns the native start result for the conversion; cancelRawToMp4 aborts it through the
        // same handle.
        return proxy.AM_mp4mux_proxy_startraw2mp4(handle, sourceFilePath, targetFilePath);
    }

    public void cancelRawToMp4() {
        proxy.AM_mp4mux_proxy_cancelraw2mp4(handle);
    }

    public interface RecordCallback {
        void onRecordStopped(boolean isOk, String targetPath);
    }
}
