/*
 * Wraps a native TCPBufferProxy buffer built over a P2P session handle and exposes it through
 * CameraSessionApi. The constructor opens the buffer and registers a CameraManager listener. That
 * listener stores a start time from matching camera messages, which getTimestamp returns, and
 * releaseBuffer removes it and frees the buffer. uninit runs the release on the attached
 * SessionBuffer when there is one, so attachStreamBuffer must come first for the release to be
 * queued there. Only the buffer-backed methods do real work; most others return fixed values or
 * just log.
 */
package com.e.a.tcpsession;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.TaggedValue;
import com.stream.session.CameraManager;
import com.stream.session.PtzDirection;
import com.stream.session.SessionBuffer;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.CameraSessionApi;
import com.e.a.camera.StreamInfo;
import com.v2.clsdk.core.ClSdkLog;

import java.util.Map;

public class P2PSession implements CameraSessionApi {
    private static final String TAG = "P2PSession";
    /**
     * releaseBuffer sets this to null, and each use checks it first, so calls after release do
     * nothing or return -1.
     */
    private TCPBufferProxy streamBuffer;
    private String srcId;
    private String channel;
    /**
     * The runner that uninit queues the release on; null until attachStreamBuffer.
     */
    private SessionBuffer taskRunner = null;
    /**
     * Native handle returned by AM_P2P_Buffer_Init; 0 means not open, which isBufferReady tests.
     */
    private long bufferHandle;
    /**
     * -1 until a matching camera message supplies a value.
     */
    private long p2pStartTime = -1;
    private CameraEventListener cameraMessageListener = new CameraEventListener() {
        @Override
        public void onCameraOnline(String deviceId, String channel, Object body) {
        }

        @Override
        public void onCameraOffline(String deviceId, String channel, Object body) {
        }

        @Override
        public void onCameraMessage(CameraEventType msgType, Object tagValueList, Map<String, String> head) {
            // Only CameraMessage events whose payload is a TaggedValue are examined; other events
            // and payload types are ignored.
            if (msgType == CameraEventType.CameraMessage && TaggedValue.class.isInstance(tagValueList)) {
                TaggedValue tagValue = (TaggedValue)tagValueList;

                // The match ignores case, so srcId "CAM1" accepts a message from "cam1"; a message
                // with a null source id fails the match and is dropped.
                if (!getSrcId().equalsIgnoreCase(tagValue.getSrcId())) {
                    ClSdkLog.logDebug(TAG, String.format("SrcId:%s, doesn't match %s)", getSrcId(), tagValue.getSrcId()));
                    return;
                }

                switch (tagValue.getType()) {
                    // The value of type 1819 is read as text and parsed as a long, so "1234" sets
                    // p2pStartTime to 1234; text that does not parse is logged and leaves the
                    // previous value in place.
                    case 1819:
                        try {
                            p2pStartTime = Long.parseLong(String.valueOf(tagValue.getValue()));
                            ClSdkLog.logDebug(TAG, String.format("Receive camera p2p start time: [%s]", tagValue.getValue()));
                        } catch (NumberFormatException e) {
                            ClSdkLog.logDebug(TAG, String.format("Can not parse p2p start time: msg=[%s]", e.getMessage()));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public P2PSession(long handle, String srcId, String channel) {
        this.srcId = srcId;
        this.channel = channel;
        this.streamBuffer = new TCPBufferProxy();
        // If this returns 0, the buffer counts as not ready and release skips the native uninit.
        this.bufferHandle = streamBuffer.AM_P2P_Buffer_Init(handle, 0);
        // Any SDK log level above 0 turns native buffer logging on.
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(ClSdkLog.getLevel() > 0 ? 1 : 0); // 1 enable, 0 disable
        // Registered here and removed only in releaseBuffer, so a session that is never
        // uninitialized keeps receiving camera messages.
        CameraManager.getInstance().addListener(cameraMessageListener);

        ClSdkLog.logDebug(TAG, "add cameraMessageListener");
    }

    @Override
    public void attachStreamBuffer(SessionBuffer buffer) {
        taskRunner = buffer;
    }

    @Override
    public String getSDKVersion() {
        return TCPBufferProxy.AM_Tcp_Buffer_Get_Version();
    }

    // P2P sessions report feature flag 2
    @Override
    public int getFeatureFlags() {
        int ret = 2;
        return  ret;
    }

    @Override
    public void start() {
        // Calls the native remove-audio-buffer routine on this buffer; does nothing once released.
        if (streamBuffer != null) {
            streamBuffer.AM_P2P_Buffer_Remove_AudioBuffer(bufferHandle);
        }
    }

    @Override
    public void setTimeout(long waitTime) {
        // Passes waitTime and this session's channel to the native add-audio-buffer routine.
        if (streamBuffer != null) {
            streamBuffer.AM_P2P_Buffer_Add_AudioBuffer(bufferHandle, waitTime, getChannel());
        }
    }

    @Override
    public void uninit() {
        // With a runner, the release happens later on that runner and uninit returns at once;
        // without one, it happens on the caller's thread.
        if (taskRunner != null) {
            taskRunner.post(new Runnable() {
                @Override
                public void run() {
                    releaseBuffer();
                }
            });
        } else {
            ClSdkLog.logDebug(TAG, "Uninit streamBuffer is null");
            releaseBuffer();
        }
    }

    /**
     * Clears bufferHandle before the native uninit, so isBufferReady is false from then on. A
     * second call skips the native step and returns -1, while the first returns the native result.
     * The listener is removed in either case.
     */
    private int releaseBuffer() {
        int ret = -1;
        CameraManager.getInstance().removeListener(cameraMessageListener);
        ClSdkLog.logDebug(TAG, String.format("Uninit start srcId=[%s], channel=[%s], handle=[%s], session=[%s]", srcId, "OldP2P", bufferHandle, this));
        if (isBufferReady()) {
            long handle = bufferHandle;
            bufferHandle = 0;
            ret = streamBuffer.AM_P2P_Buffer_Uninit(handle);
            streamBuffer = null;
        }
        ClSdkLog.logDebug(TAG, String.format("Uninit end, ret=[%s], srcId=[%s], channel=[%s],  session=[%s]", ret, srcId, "OldP2P", this));
        return ret;
    }

    public String getSrcId() {
        return srcId;
    }

    @Override
    public long getHandle() {
        return bufferHandle;
    }

    /**
     * Needs both the proxy object and a non-zero handle; release clears both.
     */
    public boolean isBufferReady() {
        return streamBuffer != null && bufferHandle != 0;
    }

    @Override
    public int getStreamInfo(String deviceId, int channelId) {
        return 0;
    }

    @Override
    public int requestIFrame(String deviceId, int channelId) {
        return 0;
    }

    @Override
    public int setVideoMode(String deviceId, int videoMode) {
        return 0;
    }

    @Override
    public int setAudioMode(String deviceId, int audioMode) {
        return 0;
    }

    @Override
    public void sendRawData(byte[] bytes) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setRelayEndpoint(String ip, int port) {
        ClSdkLog.logDebug(TAG, String.format("updateRelayIPAndPort of P2PSession %s, should be a mistake call", getSrcId()));
    }

    @Override
    public int sendCommand(String channelNo, int command) {
        return 0;
    }

    @Override
    public void setApModeParams(String channelNo, int command, String s2, String s3, String s4) {
        ClSdkLog.logDebug(TAG, String.format("updateApModeParam of P2PSession %s, should be a mistake call", getSrcId()));
    }

    @Override
    public byte[] readData(int i, int i1, String s2) {
        return new byte[0];
    }

    @Override
    public int queryTimeline(TimelineDef.InTimeLineParam inTimeLineParam, TimelineDef.OutTimeLineParam outTimeLineParam, String deviceId) {
        ClSdkLog.logDebug(TAG, "getTimeLineSectionList via p2p");
        // Before the buffer opens or after release, returns -1 without calling native code;
        // otherwise queries with this session's channel and the flag true.
        if (!isBufferReady()) {
            return -1;
        }
        return streamBuffer.AM_Tcp_Buffer_Get_Timeline_Section_List(bufferHandle, getChannel(), true, inTimeLineParam, outTimeLineParam, deviceId);
    }

    @Override
    public void setPeerId(String peerId) {
        ClSdkLog.logInfo(TAG, "preSetupP2PChannel via p2pSession, it may be a mistake call");
    }

    @Override
    public void disconnect() {

    }

    @Override
    public String getDeviceLiveCount(String deviceId) {
        return null;
    }

    @Override
    public int formatSDCard(String deviceId) {
        return 0;
    }

    @Override
    public int setPlaybackSpeed(String deviceId, int playbackSpeed) {
        return 0;
    }

    @Override
    public int queryStreamStatus(String deviceId, int value) {
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns -1 until the camera reports a start time, then the parsed value.
     */
    @Override
    public long getTimestamp() {
        return p2pStartTime;
    }

    @Override
    public int sendMessage(ClxMsgParam m, StreamInfo i) {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public int[] getPtzPosition(String deviceId) {
        return new int[0];
    }

    @Override
    public int setPtzPosition(String deviceId, PtzDirection direction, int param, int[] pos) {
        return 0;
    }

    @Override
    public int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage usage) {
        return 0;
    }

    @Override
    public int configureSdCard(SDCardInfo.SDCardUsage usage, String deviceId) {
        return -1;
    }

    @Override
    public void notifyStatus(int authStatus, long timeStamp, String availPeriodTs, String status) {

    }

    /**
     * Reports true whatever the buffer state.
     */
    @Override
    public boolean isConnected() {
        return true;
    }
}
