/*
 * Binding to a native relay and peer-to-peer transport library. The static natives act on the
 * whole library, with init taking a TCPBufferInit. AM_Tcp_Buffer_Create returns a long that the
 * other instance natives take as obj. Native events come back through private forwarding methods
 * that route to one of three static TCPBufferCallback listeners, so all instances share the same
 * receivers. The constants define Error_OK as 0 and error codes as negatives spanning -1 to -39.
 */
package com.arcsoft.fullrelayjni;

import java.net.InetAddress;

public class TCPBufferProxy {
    /**
     * Error codes, all negative and distinct, sorted by name rather than by value; e.g. -19 is
     * SOCKETERRORSELECT and -20 is SOCKETERRORSELECTTIMEOUT.
     */
    public static final int ALLOCATEMEMERROR = -3;
    public static final int ATTACHLINEERROR = -9;
    public static final int CLOUDDEVICESTATUSERROR = -27;
    public static final int CONNECTSOCKETERROR = -7;
    public static final int CONNECTSSLERROR = -10;
    public static final int CREATECTXERROR = -5;
    public static final int CREATEMUTEXERROR = -4;
    public static final int CREATESOCKETERROR = -6;
    public static final int CREATESSLERROR = -8;
    public static final int CREATETHREADERROR = -1;
    public static final int CURRENTTRIALVERSION = -29;
    public static final int EQUIPMENTEXPIRED = -31;
    /**
     * Error_OK and TCPBUFFER_ASSIGN_RELAY_IP share the value 0, so a bare 0 needs context to
     * interpret.
     */
    public static final int Error_OK = 0;
    public static final int FILEPLAYBACKFINISHED = -32;
    public static final int GET_DEVICELIST_ERROR = -38;
    public static final int GET_THUMBNAIL_ERROR = -36;
    public static final int HEADLENERROR = -30;
    public static final int INVALIDPARAMS = -33;
    public static final int LOOKUPSERVERERROR = -25;
    public static final int NO_IPCAM_ONLINE_2009 = -28;
    public static final int OAUTHERROR = -26;
    public static final int PACKAGEHEADERERROR = -16;
    public static final int PARSEMSGERROR = -15;
    public static final int QUERY_DATA_TIME_OUT = -37;
    public static final int RAW_FILE_END = -35;
    public static final int RESPONSEERROR = -14;
    public static final int SDCARD_TIMEOUT = -34;
    public static final int SDCARD_UNPLUGGED = -39;
    public static final int SERIALIZEMSGERROR = -11;
    public static final int SERVERMAXCONNECTION = -22;
    public static final int SOCKETBLOCKINGERROR = -21;
    public static final int SOCKETERRORNOTZERO = -18;
    public static final int SOCKETERRORSELECT = -19;
    public static final int SOCKETERRORSELECTTIMEOUT = -20;
    public static final int SOCKETNONBLOCKINGERROR = -17;
    public static final int SSLREADERROR = -13;
    public static final int SSLWRITEERROR = -12;
    public static final int STATEBUFFEREND = -24;
    public static final int STATEBUFFERSTART = -23;
    /**
     * Relay request kinds, 0 and 1, in a value space separate from the error codes.
     */
    public static final int TCPBUFFER_ASSIGN_RELAY_IP = 0;
    public static final int TCPBUFFER_GET_RELAY_IP_LIST = 1;
    public static final int TSPARAMERROR = -2;

    static {
        // Runs once when the class initializes and loads the libraries in this order. If any load
        // throws, class initialization fails and no member of this class can be used afterwards.
        System.loadLibrary("c++_shared");
        System.loadLibrary("protobuf");
        System.loadLibrary("mv3_platform");
        System.loadLibrary("mv3_common");
        System.loadLibrary("audiobuffer");
        System.loadLibrary("p2p");
        System.loadLibrary("P2PWrapper");
        System.loadLibrary("privarexP2P");
        System.loadLibrary("tcpbuffer");
    }

    /**
     * The listeners are static. One setter call replaces the receiver for every instance and every
     * handle, and null makes the matching forwarders drop events silently.
     */
    public static TCPBufferCallback cbTCPBuffer;
    public static TCPBufferCallback cbWebSocket;
    public static TCPBufferCallback cbVideoCall;

    /**
     * Receives the general, typed, common and type-1 internal events.
     */
    public static void SetTCPBufferCB(TCPBufferCallback cb) {
        cbTCPBuffer = cb;
    }

    /**
     * Receives the type-0 internal events and the websocket account events.
     */
    public static void SetWebSocketCB(TCPBufferCallback cb) { cbWebSocket = cb;}

    /**
     * Receives only the video-call account events.
     */
    public static void SetVideoCallCB(TCPBufferCallback cb) {
        cbVideoCall = cb;
    }

    /**
     * Private and without a Java caller here. JNI can invoke private methods, so native code
     * delivers events through this method and the forwarders below, on whichever thread makes the
     * call.
     */
    private void JNICBTCPBuffer(int type, String body, long userdata) {
        if (null != cbTCPBuffer) {
            cbTCPBuffer.HandleTCPBufferCB(type, body, userdata);
        }
    }

    /**
     * Typed events with a binary payload also go to cbTCPBuffer.
     */
    private void JNICBTypeTCPBuffer(int type, int subType, String dstdeviceid, byte[] data, long userdata) {
        if (null != cbTCPBuffer) {
            cbTCPBuffer.HandleTCPBufferCBType(type, subType, dstdeviceid, data, userdata);
        }
    }
    /**
     * Common account events go to cbTCPBuffer, while the websocket and video-call account events
     * below call the same handler method on other listeners.
     */
    private void JNICBCommonTCPBuffer(String account, long userdata) {
        if (null != cbTCPBuffer) {
            cbTCPBuffer.HandleTCPBufferCBCommon(account, userdata);
        }
    }
    /**
     * Routes by type: 0 goes to cbWebSocket, 1 goes to cbTCPBuffer, and any other value, such as
     * 2, is dropped without notice.
     */
    private void JNICBInternalTCPBuffer(int type, String cmd, long userdata) {
        if (0 == type) {
            if (null != cbWebSocket) {
                cbWebSocket.HandleTCPBufferCBInternal(type, cmd, userdata);
            }
        } else if (1 == type) {
            if (null != cbTCPBuffer) {
                cbTCPBuffer.HandleTCPBufferCBInternal(type, cmd, userdata);
            }
        }

    }

    private void JNICBWebsocketTCPBuffer(String account, long userdata) {
        if (null != cbWebSocket) {
            cbWebSocket.HandleTCPBufferCBCommon(account, userdata);
        }
    }

    private void JNICBVideoCallTCPBuffer(String account, long userdata) {
        if (null != cbVideoCall) {
            cbVideoCall.HandleTCPBufferCBCommon(account, userdata);
        }
    }

    public String getHostByNameTCPBuffer(String hostname)
    {
        String addr = null;
        try{
            InetAddress address = InetAddress.getByName(hostname);
            addr = address.getHostAddress();
        } catch (Exception e) {

        }
        return addr;
    }

    public static native void AM_Tcp_Buffer_Set_Loglevel(int srclevel);

    /**
     * The TCPBufferInit arrives with 0 for unset ports and null for unset hosts.
     */
    public static native int AM_Tcp_Buffer_Init(TCPBufferInit tcpSetting);

    public static native int AM_Tcp_Buffer_Uninit();

    public static native String AM_Tcp_Buffer_Get_Version();

    /**
     * Returns the long that the instance natives below take as obj; the config object supplies
     * every connection field.
     */
    public native long AM_Tcp_Buffer_Create(TCPBufferConfig wavecfg, int scaleType);

    /**
     * All thirteen parameters are positional. bodylen is passed apart from buffer and is not
     * derived from the string here.
     */
    public native int AM_Tcp_Buffer_Send_Xmpprelaymsg(long obj,
                                                      String dstdeviceid,
                                                      String buffer,
                                                      boolean forward,
                                                      int service,
                                                      boolean priority,
                                                      int stream,
                                                      int bodylen,
                                                      boolean relay,
                                                      int videochannelid,
                                                      String payloadtype,
                                                      String flowinfo,
                                                      int timeout);

    /**
     * dataLen travels alongside extensionData rather than being taken from the array's length, so
     * the caller supplies both.
     */
    public native int AM_Tcp_Buffer_Send_Message_Cmd(long obj,
                                                      int buffertype,
                                                      int msgType,
                                                      String userName,
                                                      byte[] extensionData,
                                                      int dataLen,
                                                      int timeout);

    public native int AM_Tcp_Buffer_Send_EGB_Message(long obj,
                                                     String egbMsg,
                                                     String account,
                                                     int bodylen);

    public native int AM_Tcp_Buffer_Send_Buffermsg(long obj, byte[] msg, int type, int timeout);

    public native int AM_Tcp_Buffer_Send_APP_Message(long obj, String message, int channel_id, String account);

    public native long AM_P2P_Buffer_Init(long obj, int channel);

    public native int AM_P2P_Buffer_Uninit(long obj);

    /**
     * audioBufferObj is a long, the same type that AudioBufferProxy.AM_Audio_Buffer_Init returns.
     */
    public native int AM_P2P_Buffer_Add_AudioBuffer(long obj, long audioBufferObj, String devicename);

    public native void AM_P2P_Buffer_Remove_AudioBuffer(long obj);

    public native void AM_Tcp_Buffer_AudioTalk_NoticeStatus(long obj, int status);

    public native void AM_Tcp_Buffer_Pre_Setup_P2P_Channel(long obj, String dstdeviceid);

    /**
     * This array and the one from AM_Tcp_Buffer_Get_Thumbnail each have a paired release native
     * that takes the array back.
     */
    public native byte[] AM_Tcp_Buffer_Get_Devicelist(long obj, String extends_str);

    public native void AM_Tcp_Buffer_Release_Devicelist(long obj, byte[] devicelist);

    public native byte[] AM_Tcp_Buffer_Get_Thumbnail(long obj, int thumbType, int thumbTime, String miscData, String firendId);

    public native void AM_Tcp_Buffer_Relase_Thumbnail(long obj, byte[] imgData);

    /**
     * The listener and user data are typed Object, so the compiler checks nothing about what
     * native code expects; the section-list query below has the same shape.
     */
    public native int AM_Tcp_Buffer_Get_Timeline_Event_List(long obj, String szSharedDeviceID, boolean bMoreEvent, Object pstTCPBufferListener, Object pUserData, String szDirection);

    public native int AM_Tcp_Buffer_Get_Timeline_Section_List(long obj, String szSharedDeviceID, boolean bMoreSection, Object pstTCPBufferListener, Object pUserData, String szDirection);

    public native int AM_Tcp_Buffer_Send_Servermsg(long obj, String message, int serverid, int timeout);

    public native void AM_Tcp_Buffer_Start_Playback(long obj, boolean playmode, long time, int event_id, String friend_id, String file_data);

    /**
     * Same arguments as AM_Tcp_Buffer_Start_Playback plus a speed value.
     */
    public native void AM_Tcp_Buffer_Start_Playback_Speed(long obj, boolean playmode, long time, int event_id, String friend_id, String file_data, int playSpeedValue);

    public native int AM_Tcp_Buffer_Send_Playback_Ctrl(long obj, boolean playmode, int Speed);

    public native int AM_Tcp_Buffer_Remote_Suspend(long obj);

    public native void AM_Tcp_Buffer_Add_Audiobuffer(long obj, long audiobufferobj);

    public native void AM_Tcp_Buffer_Remove_Audiobuffer(long obj);

    public native long AM_Tcp_Buffer_Get_IPCameTime(long obj);

    public native void AM_Tcp_Buffer_Update_Relay_Address(long obj, String clientip, int relayport);

    /**
     * Takes an APModeParam, not a TCPBufferConfig, for the AP-mode update.
     */
    public native int AM_Tcp_Buffer_Update_APMode_Param(long obj, APModeParam wavecfg);

    public native int AM_Tcp_Buffer_Set_Callback_UserData(long obj, long userdata);

    public native void AM_Tcp_Buffer_Set_Callback(long obj, boolean assigned);

    public native int AM_Tcp_Buffer_Destroy(long obj);

    public native int AM_Tcp_Buffer_Try_Reconnect(long obj);

    /**
     * An instance native that takes no handle, unlike its neighbours.
     */
    public native void AM_Tcp_Buffer_Set_NetworkStatus(boolean available);

    public native void AM_Tcp_Buffer_Set_FlowInfo(long obj, String flowinfo);

    public native int AM_Tcp_Buffer_Query_SDCardInfo(long obj, Object pstTCPBufferListener, String frienId, String evID);

    public native int AM_Tcp_Buffer_Stop_SDCard_Query(long obj);

    public native boolean AM_Tcp_Buffer_Add_Ext_CommonCb(long obj, int subtype);
}
