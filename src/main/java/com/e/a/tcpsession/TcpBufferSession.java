/*
 * Wraps one native TCP buffer session to a camera behind the CameraDeviceApi and CameraSessionApi
 * interfaces. The constructor builds a TCPBufferConfig from a TcpConnectParam and creates a native
 * handle. Every later call goes through that handle while isSessionValid holds. Playback start and
 * stop, and teardown in uninit, are posted to the attached SessionBuffer when there is one, and
 * run on the caller's thread otherwise. Device commands are built by CommandFactory and run by a
 * CommandExecutor, whose send callback packs StreamInfo fields into a single relay message through
 * sendMessage and sendXmppRelayMsg.
 */
package com.e.a.tcpsession;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.APModeParam;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TCPBufferConfig;
import com.arcsoft.fullrelayjni.TCPBufferInit;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.TcpConnectParam;
import com.camera.app.model.XmppMessageResponse;
import com.camera.app.model.XmppResponse;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsResponse;
import com.camera.app.stream.StreamUrls;
import com.e.a.camera.CameraDeviceApi;
import com.e.a.camera.CameraSessionApi;
import com.e.a.camera.StreamInfo;
import com.stream.session.CommandExecutor;
import com.stream.session.CommandFactory;
import com.stream.session.PtzDirection;
import com.stream.session.SessionBuffer;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.LogFlags;
import com.v2.clsdk.core.util.LibraryLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every native call is guarded by isSessionValid, so once stopTcpBuffer clears handle and
 * tcpBufferProxy, later calls become no-ops that return -1, false, null or an empty array.
 */
public class TcpBufferSession implements CameraDeviceApi, CameraSessionApi {
    /**
     * Optional queue set by attachStreamBuffer; when it is non-null, start, stop and uninit work
     * is posted to it instead of running inline.
     */
    private SessionBuffer handler = null;
    private String srcId;
    /**
     * Native session handle returned by AM_Tcp_Buffer_Create; 0 means destroyed, and it is reset
     * to 0 before the destroy call.
     */
    private long handle;
    private String deviceSerial;
    private int port;

    /**
     * Stays -1 until notifyStatus stores the ordinal of a StreamUrls.ChannelMode, so isReady is
     * false and getFeatureFlags adds no channel bit before the first status.
     */
    private int channelMode = -1;

    /**
     * Chosen once in the constructor by TcpConnectParam.selectResolution and passed to the config
     * as its second address; it is also printed in the teardown logs.
     */
    private String relayAddress;
    /**
     * Copied from connectParam.iv2; getFeatureFlags only checks whether it is empty.
     */
    private String apModeServer;
    /**
     * Set to null during teardown, which together with handle 0 makes isSessionValid false for
     * good.
     */
    private TCPBufferProxy tcpBufferProxy;


    static {
        // The dependency libraries are loaded before audiobuffer and tcpbuffer. Any Exception
        // thrown is logged and not rethrown, so the class still initialises and the version log
        // line may be skipped.
        try {
            // for tcpbuffer dependency
            LibraryLoader.loadLibrary("mv3_platform");
            LibraryLoader.loadLibrary("mv3_common");
            LibraryLoader.loadLibrary("crypto.so");
            LibraryLoader.loadLibrary("c++_shared");
            LibraryLoader.loadLibrary("protobuf");
            LibraryLoader.loadLibrary("ssl.so");

            LibraryLoader.loadLibrary("audiobuffer");
            LibraryLoader.loadLibrary("tcpbuffer");
            ClSdkLog.logDebug("TcpBufferSession","TCPBUFFER version: " + TCPBufferProxy.AM_Tcp_Buffer_Get_Version());
        } catch (Exception tr) {
            ClSdkLog.logException("TcpBufferSession",tr,"load libs for tcpbuffer error");
        }
    }

    /**
     * Maps the connection parameters onto a TCPBufferConfig, creates the native session and
     * enables its callback. There is no separate start step: the handle is live when the
     * constructor returns.
     */
    public TcpBufferSession(TcpConnectParam connectParam) {
        this.srcId = connectParam.srcId;
        int shareFlag = connectParam.getShareFlag();
        String clientId1 = connectParam.uid;
        this.deviceSerial = connectParam.relayHost2;
        this.port = connectParam.relayPort2;
        // The resolved address is stored in relayAddress and passed to the config as its second
        // address in both branches below.
        relayAddress = TcpConnectParam.selectResolution(connectParam.multi, connectParam.cameraModel);
        TCPBufferConfig config;
        // With no key3, the host string is relayHost2 with lookupServer appended, and client info
        // uses clientName and clientVersion. With key3, the host is relayHost2 alone, key3 is the
        // key, and uid fills all four client-info fields.
        if (TextUtils.isEmpty(connectParam.key3)) {
            config = new TCPBufferConfig(shareFlag, true, connectParam.relayHost2 + connectParam.lookupServer, relayAddress,
                    connectParam.relayPort2, true, "YOUR_TCPBUFFER_LICENSE_KEY");
            config.setClientInfo(connectParam.clientName,connectParam.clientVersion,clientId1, clientId1);
        } else {
            config = new TCPBufferConfig(shareFlag, true, connectParam.relayHost2, relayAddress,
                    connectParam.relayPort2, true, connectParam.key3);
            config.setClientInfo(clientId1,clientId1,clientId1,clientId1);
        }

        config.setPrivateIdConf(srcId, connectParam.clientVersion, connectParam.clientName);
        config.setPurchaseInfo(connectParam.serverKey, connectParam.region);
        config.setProductInfo(connectParam.password);
        config.setShareid(connectParam.shareId);
        config.setFlowinfo(connectParam.flowInfo);
        // A channelNo of 0 or more turns on multichannel and passes that number; any negative
        // value is sent as -1 with multichannel left as configured by default.
        if(connectParam.channelNo >= 0){
            config.setMultichannel(true);
            config.setChannelno(connectParam.channelNo);
        }else{
            config.setChannelno(-1);
        }


        // The AP-mode parameters are applied only when iv2 is non-empty, and the same emptiness
        // test drives the flag value 8 in getFeatureFlags.
        apModeServer = connectParam.iv2;
        if(!TextUtils.isEmpty(connectParam.iv2)){
            config.setAPModeParam(connectParam.key2, connectParam.iv2);
        }

        tcpBufferProxy = new TCPBufferProxy();
        // Native logging gets 1 whenever the SDK log level is above 0, and 0 otherwise; the same
        // mapping is used in initTcpBuffer.
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(ClSdkLog.getLevel() > 0 ? 1 : 0);
        handle = tcpBufferProxy.AM_Tcp_Buffer_Create(config, connectParam.buildFlags());
        ClSdkLog.logDebug("TcpBufferSession","init tcpbuffer " + srcId + " handle = " + handle);
        // Must come after handle is assigned, because setCallback does nothing while handle is 0.
        setCallback(true);
    }

    /**
     * Static, process-wide setup: installs the shared TCPBufferCallback and passes the STUN and
     * TURN settings to AM_Tcp_Buffer_Init. The result code is only logged.
     */
    public static void initTcpBuffer(String stunServerAddr, int stunServerPort, String turnServerAddr, int turnServerPort,TCPBufferCallback callback) {
        TCPBufferInit init = new TCPBufferInit();
        // When LogFlags.enabledSecond is set, both server addresses are replaced with empty
        // strings, but the ports are still passed unchanged.
        if (LogFlags.enabledSecond) {
            stunServerAddr = "";
            turnServerAddr = "";
        }
        init.setStunServer(stunServerAddr);
        init.setStunServerPort(stunServerPort);
        init.setTurnServer(turnServerAddr);
        init.setTurnServerPort(turnServerPort);

        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(ClSdkLog.getLevel() > 0 ? 1 : 0);

        // The callback is registered before AM_Tcp_Buffer_Init runs.
        TCPBufferProxy.SetTCPBufferCB(callback);
        ClSdkLog.logDebug("TcpBufferSession","initTcpbuffer start");
        int result = TCPBufferProxy.AM_Tcp_Buffer_Init(init);
        ClSdkLog.logDebug("TcpBufferSession","initTcpbuffer end, ret=" + result);
    }

    @Override
    public void attachStreamBuffer(SessionBuffer handler){
        this.handler = handler;
    }

    /**
     * Teardown runs through the handler queue when one is attached, so it is ordered after any
     * start or stop already posted there; otherwise it runs synchronously here.
     */
    @Override
    public void uninit() {

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ClSdkLog.logDebug("TcpBufferSession","post 2 handler uninit:" + this);
                    stopTcpBuffer();
                }
            });
        }else {
            ClSdkLog.logDebug("TcpBufferSession","Uninit streamBuffer is null");
            stopTcpBuffer();
        }
    }

    /**
     * Stops playback first, while the handle is still valid, then disables the callback and
     * destroys the session. Returns the destroy result, or -1 if the session was already torn
     * down.
     */
    private int stopTcpBuffer() {
        int ret = -1;
        stopPlayback();
        ClSdkLog.logDebug("TcpBufferSession",String.format("Uninit start srcId=[%s], channel=[%s], handle=[%s], session:[%s]", srcId, relayAddress, handle, this));
        // handle is copied and zeroed before the native calls, so a second call finds 0 and only
        // logs. tcpBufferProxy is nulled even when it was already null.
        if (handle != 0) {
            long tmpHandle = handle;
            handle = 0;
            if (tcpBufferProxy != null) {
                tcpBufferProxy.AM_Tcp_Buffer_Set_Callback(tmpHandle, false);
                ret = tcpBufferProxy.AM_Tcp_Buffer_Destroy(tmpHandle);
            }
            tcpBufferProxy = null;
        }
        ClSdkLog.logDebug("TcpBufferSession",String.format("Uninit end  ret=[%s], srcId=[%s], channel=[%s], session=[%s]",ret, srcId, relayAddress, this));
        return ret;
    }

    public String getSrcId() {
        return srcId;
    }

        /**
         * Returns 0 after teardown or if AM_Tcp_Buffer_Create returned 0.
         */
        @Override
        public long getHandle() {
            return handle;
        }

    /**
     * Both the proxy and a non-zero handle are required; every native call in this class checks
     * this first.
     */
    public boolean isSessionValid() {
        return tcpBufferProxy != null &&
                handle != 0;
    }

    /**
     * Builds the flags from channelMode and apModeServer. The three P2P modes OR in 4, the relay
     * mode assigns 1, and a non-empty apModeServer ORs in 8. For example, relay with an AP server
     * gives 1 | 8 = 9, and P2P_DIRECT without one gives 4.
     */
    @Override
    public int getFeatureFlags() {
        int streamFlag = 0;
        if (channelMode == StreamUrls.ChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal() || channelMode == StreamUrls.ChannelMode.CHANNELMODE_P2P_DIRECT.ordinal()
                || channelMode == StreamUrls.ChannelMode.CHANNELMODE_P2P_RETURN.ordinal()) {
            streamFlag |= 4;
        } else if (channelMode == StreamUrls.ChannelMode.CHANNELMODE_RELAY.ordinal()) {
            streamFlag = 1;
        }
        if(!TextUtils.isEmpty(apModeServer)){
            streamFlag |= 8;
        }
        return streamFlag;
    }

    /**
     * True only for the same three P2P modes that set 4 in getFeatureFlags; relay and the initial
     * -1 both return false.
     */
    @Override
    public boolean isReady() {
        return channelMode == StreamUrls.ChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal() || channelMode == StreamUrls.ChannelMode.CHANNELMODE_P2P_DIRECT.ordinal()
                || channelMode == StreamUrls.ChannelMode.CHANNELMODE_P2P_RETURN.ordinal();
    }

    @Override
    public void setDeviceCall(String call, boolean isVideo){

    }

    /**
     * Ignored when the session is not valid, so calling it after teardown cannot re-enable a
     * destroyed handle.
     */
    public void setCallback(boolean flag) {
        if (isSessionValid()) {
            tcpBufferProxy.AM_Tcp_Buffer_Set_Callback(handle, flag);
        }
    }

    /**
     * The relay update is skipped on an invalid session, but the log line is always written.
     */
    @Override
    public void setRelayEndpoint(String address, int port) {
        if (isSessionValid()) {
            tcpBufferProxy.AM_Tcp_Buffer_Update_Relay_Address(handle, address, port);
        }
        ClSdkLog.logDebug("TcpBufferSession",String.format("updateRelayIPAndPort srcId:[%s], streamSession:[%s], handle=[%s], tcpBufferProxy [%s]",
                getSrcId(), this, handle, tcpBufferProxy));
    }

    @Override
    public void setNetworkStatus(boolean wifi) {

     }

    /**
     * The native result stays -1 when the session is invalid; it is logged and not returned.
     */
    @Override
    public void setApModeParams(String servername, int port, String iv, String key, String deskey) {
        int ri = -1;
        if (isSessionValid()) {
            APModeParam param = new APModeParam();
            param.servername = servername;
            param.port = port;
            param.iv = iv;
            param.key = key;
            param.deskey = deskey;
            ri = tcpBufferProxy.AM_Tcp_Buffer_Update_APMode_Param(handle, param);
        }
        ClSdkLog.logDebug("TcpBufferSession",String.format("updateApModeParam ret=[%s],srcId=[%s], streamSession=[%s], handle=[%s], tcpBufferProxy [%s]",
                ri, getSrcId(), this, handle, tcpBufferProxy));
    }

    /**
     * Returns -1 when the session is not valid; otherwise the native value is returned as is.
     */
    @Override
    public long getTimestamp() {
        if (!isSessionValid()) {
            return -1;
        }

        return tcpBufferProxy.AM_Tcp_Buffer_Get_IPCameTime(handle);
    }

    /**
     * channelMode is stored at once on the calling thread, so isReady and getFeatureFlags change
     * before the posted start runs. startPlayback reads the field when it runs, so a later
     * notifyStatus can change the mode it uses.
     */
    @Override
    public void notifyStatus(final int channelMode, final long startTime, final String key, final String videoMode) {
        this.channelMode = channelMode;
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ClSdkLog.logDebug("TcpBufferSession","post 2 handler start:" + this);
                    startPlayback(startTime, key, videoMode);
                }
            });
        }else{
            ClSdkLog.logDebug("TcpBufferSession","startLiveStream streamBuffer is null");
            startPlayback(startTime, key, videoMode);
        }

    }

    /**
     * Starts playback by passing true, the given start time, the current channelMode, key and
     * videoMode to AM_Tcp_Buffer_Start_Playback; nothing happens on an invalid session.
     */
    private void startPlayback(long startTime, String key, String videoMode) {
            ClSdkLog.logDebug("TcpBufferSession",String.format("startLiveStream start [%s] channel [%d], start=[%s], handle=[%s],pbParam=[%s],streamSession:[%s]",
                    getSrcId(), channelMode, startTime, handle, videoMode, this));
            if (isSessionValid()) {
                tcpBufferProxy.AM_Tcp_Buffer_Start_Playback(handle, true, startTime, channelMode, key,
                    videoMode);
            }
            ClSdkLog.logDebug("TcpBufferSession",String.format("startLiveStream end [%s] channel [%d],handle=[%s], streamSession:[%s]",
                    getSrcId(), channelMode, handle, this));
    }

    /**
     * Stops playback through the handler when one is attached, keeping it in order with starts
     * posted by notifyStatus.
     */
    @Override
    public void disconnect() {
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ClSdkLog.logDebug("TcpBufferSession","post 2 handler stop:" + this);
                    stopPlayback();
                }
            });
        }else{
            ClSdkLog.logDebug("TcpBufferSession","stopLiveStream streamBuffer is null");
            stopPlayback();
        }

    }

     /**
      * Stops by calling the same native start function with false, start time 0 and null key and
      * mode. It also runs at the start of stopTcpBuffer, before the handle is cleared.
      */
     private void stopPlayback() {
         ClSdkLog.logDebug("TcpBufferSession",String.format("stopLiveStream start.[%s], streamSession:[%s], handle=[%s], tcpBufferProxy [%s]",
                 getSrcId(), this, handle, tcpBufferProxy));
         if(isSessionValid()){
             tcpBufferProxy.AM_Tcp_Buffer_Start_Playback(handle, false, 0, channelMode,null,null);
         }
         ClSdkLog.logDebug("TcpBufferSession",String.format("stopLiveStream end.[%s], streamSession:[%s],channel [%d]", getSrcId(), this,channelMode));
     }

     @Override
    public int sendData(byte[] data){
        return 0;
    };

    @Override
    public boolean sendData(long timestamp, byte[] data, int Type, boolean key){
        return false;
    }


    @Override
    public void reconnect() {

    }


    /**
     * Fetches a thumbnail through the native session. The returned array can be handed back to
     * sendRawData, which passes it to the native release call; an invalid session gives an empty
     * array.
     */
    @Override
    public byte[] readData(int gopIndex, int reserved, String filename) {
        if(!isSessionValid()){
            return new byte[0];
        }
        ClSdkLog.logDebug("TcpBufferSession","getThumbnail tcpbuffer " + getSrcId() + " handle = " + handle);
        return tcpBufferProxy.AM_Tcp_Buffer_Get_Thumbnail(handle, gopIndex, reserved, null, filename);
    }

    @Override
    public void sendRawData(byte[] data){
        // A null array or an invalid session skips the release.
        if (isSessionValid() && data != null) {
            tcpBufferProxy.AM_Tcp_Buffer_Relase_Thumbnail(handle, data);
        }
    }

    /**
     * Passes timeout to AM_Tcp_Buffer_Add_Audiobuffer; start below makes the matching remove call.
     */
    @Override
    public void setTimeout(long timeout) {
        if (isSessionValid()) {
            tcpBufferProxy.AM_Tcp_Buffer_Add_Audiobuffer(handle, timeout);
        }
    }

    @Override
    public void start() {
        if (isSessionValid()) {
            tcpBufferProxy.AM_Tcp_Buffer_Remove_Audiobuffer(this.handle);
        }
    }

    /**
     * Returns the native result, or -1 on an invalid session; param, callback and query are handed
     * to the native list call unchanged.
     */
    @Override
    public int queryTimeline(TimelineDef.InTimeLineParam param, TimelineDef.OutTimeLineParam callback, String query) {
        int ret = -1;
        if (isSessionValid()) {
            ret = tcpBufferProxy.AM_Tcp_Buffer_Get_Timeline_Section_List(handle, null, false, param, callback, query);
        }

        ClSdkLog.logDebug("TcpBufferSession",String.format("getSDCardTimeLineSectionList tcpbuffer=[%s],handle=[%s],ret=[%s]", getSrcId(), handle, ret));

        return ret;
    }

    /**
     * Passes the caller's SDCardUsage to the native query and returns its code, or -1 when the
     * session is not valid.
     */
    @Override
    public int configureSdCard(SDCardInfo.SDCardUsage info, String nonce) {
        int ret = -1;
        if (isSessionValid()) {
            ret = tcpBufferProxy.AM_Tcp_Buffer_Query_SDCardInfo(handle, info, null, nonce);
        }

        ClSdkLog.logDebug("TcpBufferSession",String.format("getSDCardInfo tcpbuffer=[%s],handle=[%s],ret=[%s]", getSrcId(), handle, ret));

        return ret;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int wakeupDevice(String batteryCamera, int timeout) {
        return 0;
    }

    /**
     * Unpacks the StreamInfo built by CommandFactory into relay-message arguments: stream name as
     * the message, bitrate cast to int as channel number, isPlaying as the ack flag, frame rate as
     * message id, video codec as nonce and resolution as delta.
     */
    @Override
    public int sendMessage(ClxMsgParam msgParam, StreamInfo param) {
        String deviceSerial = msgParam.getDeviceId();
        String message = param.getStreamName();
        int channelNo = (int) param.getBitrate();
        boolean isRequest = param.isPlaying();
        int frameRate = param.getFrameRate();
        String nonce = param.getVideoCodec();
        int delta = param.getResolution();
        return sendXmppRelayMsg(deviceSerial, message, channelNo, isRequest, frameRate, nonce, delta);

    }

    /**
     * Builds the command for the device's id and channel and returns the code from
     * CommandExecutor.execute.
     */
    @Override
    public int formatSDCard(String deviceSerial) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceSerial);
        StreamInfo bitrate = CommandFactory.setMode(clxMsgParam.getDeviceId(), clxMsgParam.getChannelNo());
        return sendRequest(clxMsgParam, bitrate).getResponse();
    }


    /**
     * Returns pan at index 0 and tilt at index 1 only for response code 0 with an
     * XmppMessageResponse that carries a position; every other outcome returns null.
     */
    @Override
    public int[] getPtzPosition(String deviceSerial) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceSerial);
        int[] ptzPosition = new int[2];
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.queryTimed(clxMsgParam.getDeviceId(), clxMsgParam.getChannelNo()));
        if (response.getResponse() == 0 && response instanceof XmppMessageResponse) {
            XmppMessageResponse pos = (XmppMessageResponse)response;
            if (pos != null && pos.getPtzPosition() != null) {
                ptzPosition[0] = pos.getPtzPosition().getPan();
                ptzPosition[1] = pos.getPtzPosition().getTilt();
                return ptzPosition;
            }
        }
        return null;
    }



    @Override
    public int setPtzPosition(String param, PtzDirection direction, int speed, int[] reserved) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.forCommand(clxMsgParam.getDeviceId(), direction, speed, reserved, clxMsgParam.getChannelNo()));
        return response.getResponse();
    }

    @Override
    public String getDeviceLiveCount(String param) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.syncTime(clxMsgParam.getChannelNo()));
        // Any of three cases gives null: no response, the response code 0x8ffffffe, or a response
        // that is not an XmppSettingsResponse.
        if (response == null || response.getResponse() == 0x8ffffffe || !(response instanceof XmppSettingsResponse)) {
            //invalid or request failed;
            return null;
        }
        XmppSettingsResponse resp = (XmppSettingsResponse)response;
        ClSdkLog.logDebug("TcpBufferSession","getDeviceLiveCount response is " + resp.getResponseText());
        return resp.getResponseText();
    }

    @Override
    public int queryStreamStatus(String param, int code) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.gotoPreset(code));
        return response.getResponse();
    }

    @Override
    public int getStreamInfo(String param, int state) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.clearPreset(state));
        return response.getResponse();
    }

    @Override
    public int requestIFrame(String param, int mode) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.setPatrol(mode));
        return response.getResponse();
    }

    @Override
    public int sendCommand(String param, int enable) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.stopPatrol(enable));
        return response.getResponse();
    }

    @Override
    public int setAudioMode(String param, int volume) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.setTour(volume));
        return response.getResponse();
    }

    @Override
    public int setVideoMode(String param, int quality) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.stopTour(quality));
        return response.getResponse();
    }


    @Override
    public String getWifiStrength(final String key) {
        return null;
    }

    /**
     * Returns -1 when there is no response or the code is non-zero; otherwise returns the value
     * from the response params, or -1 when there are no params.
     */
    @Override
    public long get4GSignalStrength(String param) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.queryInfo(param));
        if (response == null || response.getResponse() != 0) {
            return -1;
        }
        XmppResponse pos = (XmppResponse)response;
        XmppResponse.ResponseContent.ResponseParams params = pos.getResponseParams();
        return params != null ? params.getValue() : -1;
    }

    @Override
    public String getDoorbellPowerStatus(String deviceSerial) {
        return  null;
    }


    @Override
    public int getSDCardInfo(String param, SDCardInfo.SDCardUsage info) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.queryDefault());
        // A null response gives -1. A non-settings response, or JSON that fails to parse, still
        // returns the device response code, and info is left unchanged.
        if (response != null) {
            if (response instanceof XmppSettingsResponse) {
                String resp = ((XmppSettingsResponse) response).getResponseText();
                try {
                    // Only the first element of the array is read; any further entries are
                    // ignored.
                    JSONArray sdcardInfo = new JSONArray(resp);
                    //{"total":"1073741824","remain":"973741824"}
                    JSONObject sd = (JSONObject)sdcardInfo.get(0);
                    // Long.valueOf throws NumberFormatException when a field is missing (optString
                    // gives "") or is not numeric; it is caught and info is left unchanged.
                    long total = Long.valueOf(sd.optString("total"));
                    long free = Long.valueOf(sd.optString("remain"));
                    info.totalsize = total;
                    info.freesize = free;
                    return response.getResponse();
                } catch (JSONException | NumberFormatException je) {
                    je.printStackTrace();
                }
            }
            return response.getResponse();
        }
        return -1;
    }


    @Override
    public int setPlaybackSpeed(String param, int count) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(param);
        XmppResult response = sendRequest(clxMsgParam, CommandFactory.queryTour(count));
        return response.getResponse();
    }

        /**
         * Sends one relay message with fixed extras: true before the channel, then -1, false, 0
         * and an empty string before nonce and delta. Returns the native result, or -1 and a log
         * line when the session is not valid.
         */
        public int sendXmppRelayMsg(String deviceserial,String msg,int channelno, boolean ack,int msgid, String nonce, int delta){
            if (isSessionValid()) {
                return tcpBufferProxy.AM_Tcp_Buffer_Send_Xmpprelaymsg(handle, deviceserial, msg,true, channelno, ack, msgid, -1, false, 0, "", nonce, delta);
            }else {
                ClSdkLog.logDebug("TcpBufferSession","TcpBufferSession is not initialized");
            }
            return -1;
        }

    @Override
    public String getSDKVersion() {
        return TCPBufferProxy.AM_Tcp_Buffer_Get_Version();
    }

    /**
     * Runs one command through a CommandExecutor created with the value 3 and this session. Its
     * send callback routes each message back through sendMessage with the captured clxMsgParam, so
     * every command uses sendXmppRelayMsg.
     */
    XmppResult sendRequest(final ClxMsgParam clxMsgParam, StreamInfo streamInfo) {
        CommandExecutor executor = new CommandExecutor(clxMsgParam, 3, this, new CommandExecutor.SendCallback() {
            @Override
            public int sendMsg(String deviceSerial, StreamInfo param) {
                return TcpBufferSession.this.sendMessage(clxMsgParam, param);
            }
        }, streamInfo);

        return executor.execute();
    }

    /**
     * Passes peerId to the native P2P pre-setup only on a valid session; otherwise it only logs.
     */
    @Override
    public void setPeerId(String peerId) {
        if (isSessionValid()) {
            ClSdkLog.logDebug("TcpBufferSession",String.format("HolePunch start newP2P,srcId=[%s],handle=[%s]", getSrcId(), handle));
            tcpBufferProxy.AM_Tcp_Buffer_Pre_Setup_P2P_Channel(handle, peerId);
        }else {
            ClSdkLog.logDebug("TcpBufferSession","TcpBufferSession is invalid");
        }
    }

    /**
     * Calls AM_Tcp_Buffer_Stop_SDCard_Query and returns its result, or -1 on an invalid session.
     */
    @Override
    public int getState() {
        int ret = -1;
        if (isSessionValid()) {
            ret = tcpBufferProxy.AM_Tcp_Buffer_Stop_SDCard_Query(handle);
        }

        ClSdkLog.logDebug("TcpBufferSession",String.format("stopSDCardSectionQuery tcpbuffer=[%s],handle=[%s],ret=[%s]", getSrcId(), handle, ret));

        return ret;
    }
}
