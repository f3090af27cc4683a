/*
 * Drives a native audio buffer through AudioBufferProxy and can attach the platform acoustic echo
 * canceler to its recorder. init creates the proxy and a native handle. start registers the
 * optional recorder callback, starts the buffer and, when given a non-zero output pointer, enables
 * echo cancelling on the recorder's audio session. stop undoes this, and uninit frees the handle.
 * The proxy and handle are shared by every method; each method except startEchoCanceler logs and
 * does nothing while the proxy is null or the handle is 0. The expected call order is init, start,
 * stop, uninit.
 */
package com.v2.clsdk.media;

import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

import com.arcsoft.fullrelayjni.AudioBufferCallback;
import com.arcsoft.fullrelayjni.AudioBufferProxy;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LibraryLoader;
import com.v2.clsdk.core.util.PathUtils;

public class AudioTalker {
    /**
     * When true, init picks the 48000 rate for every talk type.
     */
    private static boolean useWideband;
    /**
     * Native buffer handle returned by init; the value 0 is treated everywhere as "no buffer".
     */
    private long handle;

    /**
     * Recorder session id read in startEchoCanceler; 0 means no canceler is created.
     */
    private long audioSessionId  = 0;
    /**
     * Set by startEchoCanceler and cleared by releaseEchoCanceler, so a non-null value means a
     * canceler is currently held.
     */
    private AcousticEchoCanceler echoCanceler = null;
    private AudioBufferProxy proxy;
    /**
     * start registers this with the proxy only when it is non-null, and stop unregisters it under
     * the same condition.
     */
    private AudioBufferCallback callback = null;

    static {
        // Loads the native library once, when the class is first used, before any proxy call can
        // run.
        LibraryLoader.loadLibrary("audiobuffer");
    }

    /**
     * Builds the proxy and handle only when no proxy exists, so calling init again before uninit
     * keeps the old rate; AudioOutputPointer is passed to the native init unchanged.
     */
    public void init(int AudioTalkType, long AudioOutputPointer) {
        String configFullName = PathUtils.getFilesDirPath() + "ArcPlugin.ini";
        ClSdkLog.logDebug("AUDIOTALKER", "AudioTalk init enter: " + configFullName);

        if (proxy == null) {
            proxy = new AudioBufferProxy();
            // Rate choice: wideband gives 48000; otherwise talk type 2 gives 8000 and any other
            // type gives 16000, e.g. type 1 with wideband off gives 16000.
            if (useWideband) {
                this.handle = proxy.AM_Audio_Buffer_Init(configFullName, 48000,  1633772320L,AudioOutputPointer);
            } else {
                if (AudioTalkType == 2) {
                    this.handle = proxy.AM_Audio_Buffer_Init(configFullName, 8000, 925970785L, AudioOutputPointer);
                }else{
                    this.handle = proxy.AM_Audio_Buffer_Init(configFullName, 16000,  926037536L,  AudioOutputPointer);
                }
            }
            ClSdkLog.logDebug("AUDIOTALKER", "init AudioBufferHandle: " + this.handle);
        }

        ClSdkLog.logDebug("AUDIOTALKER", "AudioTalk leave");
    }

    /**
     * Frees the native buffer only if a handle exists, then drops the proxy so that a later init
     * creates a fresh one.
     */
    public void uninit() {
        ClSdkLog.logDebug("AUDIOTALKER", "AudioTalk uninit enter");

        if (proxy != null) {
            if (this.handle != 0) {
                ClSdkLog.logDebug("AUDIOTALKER", "uninit AudioBufferHandle: " + this.handle);
                proxy.AM_Audio_Buffer_Uninit(this.handle);
            }
            proxy = null;
        }

        ClSdkLog.logDebug("AUDIOTALKER", "AudioTalk uninit leave");
    }

    /**
     * The argument only decides whether echo cancelling starts; a value of 0 starts the buffer
     * without a canceler.
     */
    public void start(long getAudioOutputPointer) {
        ClSdkLog.logDebug("AUDIOTALKER", "AudioBufferProxy start enter");
        if (proxy != null) {
            if (this.handle != 0) {
                ClSdkLog.logDebug("AUDIOTALKER", "start AudioBufferHandle: " + this.handle);
                ClSdkLog.logDebug("AUDIOTALKER", "EchoCanceler getAudioOutputPointer():" + getAudioOutputPointer);

                // The callback is attached before the buffer starts.
                if(callback != null) {
                    proxy.SetAudioBufferCB(callback);
                    proxy.AM_Audio_Buffer_Add_Recorder_Callback(this.handle, true);
                }

                // The start result is only logged; the echo canceler step below runs whatever it
                // returns.
                long ret = proxy.AM_Audio_Buffer_Start(this.handle, null);
                ClSdkLog.logDebug("AUDIOTALKER", "AM_Audio_Buffer_Start: " + ret);

                if(0 != getAudioOutputPointer) {
                    ClSdkLog.logDebug("AUDIOTALKER", "EchoCanceler: system AcousticEchoCanceler start");
                    startEchoCanceler();
                }
            } else {
                ClSdkLog.logDebug("AUDIOTALKER", "start AudioBufferHandle: " + this.handle);
            }
        } else {
            ClSdkLog.logDebug("AUDIOTALKER", "AudioBufferProxy == null");
        }
        ClSdkLog.logDebug("AUDIOTALKER", "AudioBufferProxy start leave");
    }

    /**
     * Uses proxy and handle without checking them, so init must have run first. A canceler is
     * created only on API 16 or later, with a non-zero session id, and when the platform reports
     * it available. If it is already enabled it is left as is; otherwise it is enabled and the
     * result code is logged.
     */
    public void startEchoCanceler() {
        this.audioSessionId = proxy.AM_Audio_Buffer_Get_Recorder_Audio_Sessionid(this.handle);
        ClSdkLog.logDebug("AUDIOTALKER", "EchoCanceler start on audioSessionId:" + audioSessionId);
        if (Build.VERSION.SDK_INT >= 16 && this.audioSessionId != 0) {
            if (AcousticEchoCanceler.isAvailable()) {
                this.echoCanceler = AcousticEchoCanceler.create((int) audioSessionId);
                if(this.echoCanceler != null) {
                    if (this.echoCanceler.getEnabled()) {
                        ClSdkLog.logDebug("AUDIOTALKER", "EchoCanceler getEnabled(): already enabled");
                    } else {
                        int setEnable = this.echoCanceler.setEnabled(true);
                        ClSdkLog.logDebug("AUDIOTALKER", String.format("EchoCanceler setEnable(true): %s[0:success,-5:invalid operation,-7:dead object]", setEnable));
                        ClSdkLog.logDebug("AUDIOTALKER", String.format("EchoCanceler getEnabled() after setEnable(true): %s", this.echoCanceler.getEnabled()));
                    }
                } else {
                    ClSdkLog.logDebug("AUDIOTALKER", "EchoCanceler create() failed!");
                }
            }
        }
    }

    /**
     * Disables the canceler if it is enabled, releases it and clears the field. A second call
     * finds null and does nothing, so stop can call this every time.
     */
    public void releaseEchoCanceler() {
        if (echoCanceler !=  null) {
            ClSdkLog.logDebug("AUDIOTALKER", String.format("EchoCanceler getEnabled() before release: %s", this.echoCanceler.getEnabled()));
            ClSdkLog.logDebug("AUDIOTALKER", "EchoCanceler release!");
            if(this.echoCanceler.getEnabled()){
                int setEnable = this.echoCanceler.setEnabled(false);
                ClSdkLog.logDebug("AUDIOTALKER", String.format("EchoCanceler setEnable(false): %s[0:success,-5:invalid operation,-7:dead object]", setEnable));
            }
            ClSdkLog.logDebug("AUDIOTALKER", String.format("EchoCanceler getEnabled() after release: %s", this.echoCanceler.getEnabled()));
            this.echoCanceler.release();
            echoCanceler = null;
        }
    }

    /**
     * Order on stop: release the echo canceler, stop the native buffer, then remove the recorder
     * callback if one was registered.
     */
    public void stop() {
        ClSdkLog.logDebug("AUDIOTALKER", "AudioBufferProxy stop enter");
        if (proxy != null) {
            if (this.handle != 0) {
                releaseEchoCanceler();
                ClSdkLog.logDebug("AUDIOTALKER", "stop AudioBufferHandle: " + this.handle);
                proxy.AM_Audio_Buffer_Stop(this.handle);
                if(callback != null) {
                    proxy.AM_Audio_Buffer_Add_Recorder_Callback(this.handle, false);
                }
            } else {
                ClSdkLog.logDebug("AUDIOTALKER", "stop AudioBufferHandle: " + this.handle);
            }
        } else {
            ClSdkLog.logDebug("AUDIOTALKER", "AudioBufferProxy == null");
        }
        ClSdkLog.logDebug("AUDIOTALKER", "AudioBufferProxy stop leave");
    }

    public long getHandle() {
        ClSdkLog.logDebug("AUDIOTALKER", "getAudioTalkerHandle: " + this.handle);
        return this.handle;
    }

    /**
     * Returns 0 both for silence and when there is no proxy or handle, so callers cannot tell
     * these cases apart.
     */
    public long getDecibel() {
        long decibelCount = 0;
        ClSdkLog.logDebug("AUDIOTALKER", "getDecibel start enter");

        if (proxy != null) {
            if (this.handle != 0) {
                ClSdkLog.logDebug("AUDIOTALKER", "start getDecibel: " + this.handle);
                decibelCount = proxy.AM_Audio_Buffer_Get_Recorder_Audio_Decibel(this.handle);
            } else {
                ClSdkLog.logWarn("AUDIOTALKER", "start getDecibel: " + this.handle);
            }
        } else {
            ClSdkLog.logWarn("AUDIOTALKER", "getDecibelAudioBufferProxy == null");
        }
        ClSdkLog.logDebug("AUDIOTALKER", "getDecibel start leave");
        return decibelCount;
    }
}
