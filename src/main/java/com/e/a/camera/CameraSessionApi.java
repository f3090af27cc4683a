/*
 * Declares one camera stream session's operations across its life: attachStreamBuffer has to come
 * before the start, stop and release work that the buffer's thread runs, endpoint and peer setup
 * follows, notifyStatus starts playback, disconnect stops it and uninit ends the session. In
 * between, the same session serves SD card queries, thumbnail reads, PTZ and AP-mode settings,
 * most of them returning the device's response code.
 */
package com.e.a.camera;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.camera.app.model.ClxMsgParam;
import com.stream.session.PtzDirection;
import com.stream.session.SessionBuffer;

/**
 * A stream session to one camera (TcpBufferSession over the relay/P2P tcpbuffer, P2PSession over
 * the old P2P link), as SessionRouter hands it out for live view, playback, SD card and AP-mode
 * settings.
 */
public interface CameraSessionApi {
    /**
     * Gives the session the buffer whose thread runs its start, stop and release work.
     */
    void attachStreamBuffer(SessionBuffer buffer);

    void uninit();

    long getHandle();

    String getSDKVersion();

    /**
     * Bit flags of the session: 1 relay, 2 old P2P, 4 new P2P channel, 8 AP mode.
     */
    int getFeatureFlags();

    /**
     * True once the session runs over a P2P channel.
     */
    boolean isReady();

    boolean isConnected();

    /**
     * The camera time of the stream, -1 while unknown.
     */
    long getTimestamp();

    /**
     * Starts playback in the given channel mode from startTime (0 for live).
     */
    void notifyStatus(int channelMode, long startTime, String key, String videoMode);

    /**
     * Stops playback; the session stays open.
     */
    void disconnect();

    /**
     * Removes the talk-back audio buffer from the session.
     */
    void start();

    /**
     * Adds the talk-back audio buffer (the AudioTalker's native handle) to the session.
     */
    void setTimeout(long audioBufferHandle);

    void setRelayEndpoint(String address, int port);

    void setApModeParams(String serverName, int port, String iv, String key, String desKey);

    /**
     * Sets up the new P2P channel to the peer (hole punching).
     */
    void setPeerId(String peerId);

    /**
     * Reads a thumbnail; the buffer is handed back through sendRawData.
     */
    byte[] readData(int gopIndex, int reserved, String fileName);

    /**
     * Releases a buffer returned by readData.
     */
    void sendRawData(byte[] data);

    /**
     * Queries the SD card's recorded sections into out.
     */
    int queryTimeline(TimelineDef.InTimeLineParam in, TimelineDef.OutTimeLineParam out, String query);

    /**
     * Stops a running SD card section query.
     */
    int getState();

    /**
     * Queries the SD card usage over the stream session.
     */
    int configureSdCard(SDCardInfo.SDCardUsage usage, String nonce);

    /**
     * Same contract as CameraDeviceApi.sendMessage, but carried over this stream session instead
     * of the account connection.
     */
    int sendMessage(ClxMsgParam param, StreamInfo request);

    int formatSDCard(String deviceId);

    int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage usage);

    int[] getPtzPosition(String deviceId);

    int setPtzPosition(String deviceId, PtzDirection direction, int speed, int[] position);

    String getDeviceLiveCount(String deviceId);

    /**
     * AP-mode settings; each returns the device's response code.
     */
    int getStreamInfo(String deviceId, int sdRecordDuration);

    int queryStreamStatus(String deviceId, int imageRotate);

    int sendCommand(String deviceId, int pirSensitivity);

    int setAudioMode(String deviceId, int pirStatus);

    int setVideoMode(String deviceId, int antiFlickerFrequency);

    int setPlaybackSpeed(String deviceId, int ledStatus);

    int requestIFrame(String deviceId, int sdRecordMode);
}
