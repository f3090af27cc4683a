/*
 * Binding to a native MP4 muxer whose natives take a long as obj. A private method forwards native
 * events to a shared TCPBufferCallback, and only through HandleTCPBufferCBUserData.
 */
package com.arcsoft.fullrelayjni;

public class Mp4MuxProxy {
    static {
        System.loadLibrary("mp4mux");
        System.loadLibrary("mv3_platform");
        System.loadLibrary("mp4muxproxy");
    }

    /**
     * A static field separate from TCPBufferProxy.cbTCPBuffer, so each proxy class needs its own
     * registration; the last value set wins across instances.
     */
    public static TCPBufferCallback cbTCPBuffer;

    public void SetTCPBufferCB(TCPBufferCallback cb) {
        cbTCPBuffer = cb;
    }

    /**
     * Forwards only (type, object) pairs; this class never invokes the other callback methods.
     */
    private void JNICBTCPBuffer(int type, long object) {
        if (null != cbTCPBuffer) {
            cbTCPBuffer.HandleTCPBufferCBUserData(type, object);
        }
    }

    public static native String AM_mp4mux_proxy_Get_Version();

    public static native String AM_mp4mux_Get_Version();

    public native boolean AM_mp4mux_proxy_setlibrary(long obj, String libpath);

    public native boolean AM_mp4mux_proxy_setavtype(long obj, int vtype, int atype);

    public native void AM_mp4mux_proxy_startrecord(long obj);

    public native void AM_mp4mux_proxy_cancelraw2mp4(long obj);

    public native String AM_mp4mux_proxy_stoprecord(long obj);

    public native boolean AM_mp4mux_proxy_startraw2mp4(long obj, String srcRaw, String dstMp4);

    public native long AM_mp4mux_proxy_getcb(long obj);

    public native long AM_Mp4mux_Proxy_Init(long obj);

    public native int AM_mp4mux_proxy_uninit(long obj);
}
