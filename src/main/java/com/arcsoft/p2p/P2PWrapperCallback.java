/*
 * Lists the events native P2P code raises through the wrapper: connections, data, files, friends,
 * group rooms, presence, messages and local errors. Each call passes the wrapper so the handler
 * can answer through it.
 */
package com.arcsoft.p2p;

/**
 * Events the native P2P library raises; P2PWrapper hands each one to the callback it was created
 * with.
 */
public interface P2PWrapperCallback {
    void CBHandleConnectionEvent(P2PWrapper wrapper, String peerId, int event);

    /**
     * A peer opened a data connection; remoteHandle is its session handle.
     */
    void CBHandleRemoteConnect(P2PWrapper wrapper, long remoteHandle);

    /**
     * Only the length is passed, so the bytes themselves must be read through the wrapper's
     * receive calls with remoteHandle.
     */
    void CBHandleRemoteData(P2PWrapper wrapper, long remoteHandle, int length);

    /**
     * The only callback that returns a value, a TransSessionEvent, which goes back to the native
     * side.
     */
    TransSessionEvent CBHandleFileEvent(P2PWrapper wrapper, long handle, String peerId, long size, int event,
                                        String fileName, boolean incoming);

    void CBHandleFriendEvent(P2PWrapper wrapper, String peerId, int event, String message);

    void CBHandleMUCEvent(P2PWrapper wrapper, String room, String peerId, String message, int event);

    /**
     * A user or camera changed presence; fullId is its full peer id.
     */
    void CBHandleUserEvent(P2PWrapper wrapper, String fullId, int status);

    void CBHandleMessageEvent(P2PWrapper wrapper, String from, String message, boolean cached, int handle);

    /**
     * A local error code together with the stream handle it belongs to.
     */
    void CBHandleLocalEvent(P2PWrapper wrapper, int errorCode, long streamHandle);
}
