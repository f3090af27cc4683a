/*
 * Receiver for native events. TCPBufferProxy calls every method except HandleTCPBufferCBUserData,
 * which only Mp4MuxProxy calls.
 */
package com.arcsoft.fullrelayjni;

public interface TCPBufferCallback {
    public void HandleTCPBufferCB(int type, String body, long userdata);
    public void HandleTCPBufferCBUserData(int type, long object);
    public void HandleTCPBufferCBType(int type, int subtype, String dstdeviceId, byte[] data, long userdata);
    public void HandleTCPBufferCBCommon(String account, long userdata);
    public void HandleTCPBufferCBInternal(int type, String account, long userdata);
}
