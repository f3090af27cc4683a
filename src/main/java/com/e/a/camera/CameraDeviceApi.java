/*
 * Declares the operations of an account-level camera connection: lifecycle (uninit, reconnect),
 * raw and message sending, network status, and per-device queries and controls addressed by device
 * id. Most device calls return the device's response code as an int; results that do not fit one
 * are written into a caller-supplied object or returned as an array or string. Callers pass
 * channelled ids as they are and leave splitting them to ClxMsgParam.
 */
package com.e.a.camera;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.camera.app.model.ClxMsgParam;
import com.stream.session.PtzDirection;

/**
 * A connection that reaches cameras by device id: the P2P logon session and the websocket and TCP
 * buffer sessions. Device ids may carry a channel ("id_channel"), which ClxMsgParam splits.
 */
public interface CameraDeviceApi {
    void uninit();

    void reconnect();

    /**
     * The native handle of the connection, 0 or -1 when there is none.
     */
    long getHandle();

    String getSDKVersion();

    /**
     * Sends a raw buffer over the connection (the full-link log upload uses it).
     */
    int sendData(byte[] data);

    /**
     * Sends data on a P2P session handle created by the logon session.
     */
    boolean sendData(long session, byte[] data, int timeout, boolean reliable);

    /**
     * Sends the request's message to the device; 0 when it was sent.
     */
    int sendMessage(ClxMsgParam param, StreamInfo request);

    void setNetworkStatus(boolean connected);

    int formatSDCard(String deviceId);

    /**
     * Fills usage with the card's total and free size; returns the device's response code.
     */
    int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage usage);

    int wakeupDevice(String deviceId, int type);

    /**
     * Returns {pan, tilt}, or null when the device reports none.
     */
    int[] getPtzPosition(String deviceId);

    int setPtzPosition(String deviceId, PtzDirection direction, int speed, int[] position);

    long get4GSignalStrength(String deviceId);

    String getDoorbellPowerStatus(String deviceId);

    String getDeviceLiveCount(String deviceId);

    String getWifiStrength(String deviceId);

    void setDeviceCall(String deviceId, boolean call);
}
