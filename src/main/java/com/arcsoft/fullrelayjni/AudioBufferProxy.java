/*
 * Java binding to a native audio buffer. The native init returns a long, and the start, stop,
 * recorder, conversion and uninit natives take it back as obj. Native code reports audio data
 * through a private method that forwards it to one shared listener.
 */
package com.arcsoft.fullrelayjni;

public class AudioBufferProxy {
    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("mv3_platform");
        System.loadLibrary("mv3_common");
        System.loadLibrary("audiobuffer");
    }

    /**
     * Static, so a callback set through any instance replaces it for every instance; null disables
     * forwarding.
     */
    public static AudioBufferCallback cbAudioBuffer;

    public void SetAudioBufferCB(AudioBufferCallback cb) {
        cbAudioBuffer = cb;
    }

    private void JNICBAudioBuffer(byte[] data, int contentType, int usageType, int length) {
        if (null != cbAudioBuffer) {
            cbAudioBuffer.HandleAudioBufferCB(data, contentType, usageType, length);
        }
    }

    public static native String AM_Audio_Buffer_Get_Version();

    public native long AM_Audio_Buffer_Init(String audioBufferNickname, int sampleRate, long frameNum, long flag);

    public native int AM_Audio_Buffer_Start(long obj, String deviceHash);

    public native int AM_Audio_Buffer_Stop(long obj);

    public native void AM_Audio_Buffer_Add_Recorder_Callback(long obj, boolean isCallbackPCM);

    public native long AM_Audio_Buffer_Get_Recorder_Audio_Decibel(long obj);

    public native long AM_Audio_Buffer_Get_Recorder_Audio_Sessionid(long obj);

    public native long AM_Audio_Buffer_Voice_Conversion(long obj, float pitch);

    public native int AM_Audio_Buffer_Uninit(long obj);
}
