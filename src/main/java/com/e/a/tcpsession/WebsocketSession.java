/*
 * Drives a native TCP buffer proxy in websocket mode as a singleton CameraDeviceApi. init stores
 * the session config and callback and starts a HandlerThread. On that thread, message 1 creates
 * the native session and message 2 destroys it, so reconnect and setAccountInfo post 2 then 1 and
 * the looper runs them in that order. A session is usable only while proxy is non-null and handle
 * is non-zero; sendMessage, sendBuffer and wakeupDevice return -1 otherwise. Device queries build
 * a command with CommandFactory, run it through CommandExecutor, whose send callback loops back
 * into sendMessage, and then read the typed XmppResult. uninit drops queued messages, stops the
 * thread, destroys the session on the calling thread and clears the singleton.
 */
package com.e.a.tcpsession;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TCPBufferConfig;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.stream.session.CommandExecutor;
import com.stream.session.CommandFactory;
import com.stream.session.PtzDirection;
import com.e.a.camera.CameraDeviceApi;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.ConfigParam;
import com.camera.app.model.XmppMessageResponse;
import com.camera.app.model.XmppResponse;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsResponse;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.elk.ProtoLogQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketSession implements CameraDeviceApi {


    /**
     * Volatile for the double-checked getInstance. uninit sets it to null, so the next getInstance
     * builds a fresh object that needs init again.
     */
    private static volatile WebsocketSession instance = null;

    private TCPBufferProxy proxy = null;

    /**
     * Native session handle, where 0 means none; together with proxy it decides isSessionValid.
     */
    private long handle = 0;

    /**
     * Null before init and after uninit, and postMessage then drops messages silently.
     */
    private Handler handler = null;

    private HandlerThread handlerThread = null;

    /**
     * Set by init, changed in place by setAccountInfo on the caller's thread, and read by
     * startSession on the handler thread.
     */
    private ConfigParam sessionInfo;

    private TCPBufferCallback callback;

    public static WebsocketSession getInstance(){

        if(instance == null){

            synchronized (WebsocketSession.class){

                if(instance == null){

                    instance = new WebsocketSession();
                }
            }
        }
        return instance;
    }

    public void init(ConfigParam sessionInfo, TCPBufferCallback callback) {

        this.sessionInfo = sessionInfo;

        this.callback = callback;

        handlerThread = new HandlerThread("WebsocketSessionHandlerThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()){

            @Override
            public void handleMessage(Message msg){

                // 1 starts the session, 2 destroys it
                switch (msg.what){

                    case 1:
                        startSession();
                        break;

                    case 2:
                        destroySession();
                        break;
                }

            }
        };

    }

    /**
     * Messages reach the handler thread in posting order, so a 2 posted before a 1 runs first.
     */
    private void postMessage(int messageId) {

        if (handler != null) {
            handler.sendEmptyMessage(messageId);
        }
    }

    /**
     * Synchronized with destroySession and sendMessage, so sendMessage never overlaps creation. It
     * replaces proxy without destroying an earlier handle, which is why callers post 2 first. If
     * creation returns 0, proxy stays set but the session counts as invalid, and no callback is
     * registered and no log queue is started.
     */
    private synchronized void startSession() {

        ClSdkLog.logDebug("WebsocketSession", String.format("init websocket start tcpbuffer=[%s], handle=[%s], isValid=[%s]",
                sessionInfo.token, handle, isSessionValid()));

        String type = "websocket";

        TCPBufferConfig tcpbuffer = new TCPBufferConfig(0, true,
                sessionInfo.token, type, sessionInfo.type,
                true, "YOUR_LICENSE_KEY");

        tcpbuffer.setClientInfo( sessionInfo.deviceName, sessionInfo.sessionToken, sessionInfo.uid, sessionInfo.uid);
        tcpbuffer.setPrivateIdConf( null, sessionInfo.clientVersion, sessionInfo.clientName);
        tcpbuffer.setPurchaseInfo( sessionInfo.serverKey, sessionInfo.region);

        tcpbuffer.setProductInfo(sessionInfo.password);

        proxy = new TCPBufferProxy();
        // Native logging is set to level 1 whenever ClSdkLog's level is above zero, otherwise to
        // 0.
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(ClSdkLog.getLevel() > 0 ? 1 : 0);
        handle = proxy.AM_Tcp_Buffer_Create(tcpbuffer, sessionInfo.getCommandCode());

        if(isSessionValid()) {

            proxy.SetWebSocketCB(callback);

            ProtoLogQueue.getInstance().start();

        }

        ClSdkLog.logDebug("WebsocketSession", String.format("init websocket end tcpbuffer=[%s], handle=[%s], isValid=[%s]",
                sessionInfo.token, handle, isSessionValid()));
    }

    /**
     * Clearing queued messages first keeps a pending create from running after teardown. The
     * destroy then runs here on the calling thread, since the handler thread has been quit.
     */
    @Override
    public void uninit() {

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);

            handler = null;
        }

        if (handlerThread != null) {

            handlerThread.quit();

            handlerThread = null;
        }

        destroySession();

        if(instance != null) {

            instance = null;
        }

    }

    /**
     * The new values take effect only when the queued create (message 1) rebuilds the session;
     * this method returns before that happens.
     */
    public void setAccountInfo(String deviceName, String sessionToken, String version, String clientName, String password) {

        sessionInfo.deviceName = deviceName;
        sessionInfo.sessionToken = sessionToken;
        sessionInfo.clientVersion = version;
        sessionInfo.clientName = clientName;
        sessionInfo.password = password;

        postMessage(2);

        postMessage(1);
    }

    public void scheduleDestroy(){

        postMessage(2);
    }

    /**
     * With no valid session it only clears proxy, which also discards a proxy left behind by a
     * create that returned 0.
     */
    private synchronized void destroySession() {

        ClSdkLog.logDebug("WebsocketSession", String.format("uninit websocket start,isValid=[%s]," +
                        "tcpbuffer=[%s],handle=[%s],instance=[%s]", isSessionValid(),
                (sessionInfo != null ? sessionInfo.token : "null"), handle, this));

        if(isSessionValid()) {

            // The handle is zeroed before the native destroy, so isSessionValid already reports
            // false while the destroy runs.
            long temp = handle;

            handle = 0;

            proxy.AM_Tcp_Buffer_Destroy(temp);

            // Stopped only here, matching startSession, which starts the log queue only for a
            // valid handle.
            ProtoLogQueue.getInstance().stop();
        }

        proxy = null;

        ClSdkLog.logDebug("WebsocketSession", String.format("uninit websocket end,tcpbuffer=[%s],handle=[%s],instance=[%s]",
                (sessionInfo != null ? sessionInfo.token : "null"), handle, this));
    }

    /**
     * Uses the stream name as the message text and returns the native result, or -1 without a
     * valid session.
     */
    @Override
    public synchronized int sendMessage(ClxMsgParam msg, StreamInfo streamInfo) {

        String message = streamInfo.getStreamName();

        ClSdkLog.logDebug("WebsocketSession", String.format("send Message, message detail = %s", message));

        int result = 0;
        if(isSessionValid()) {
            // The channel argument is -2 for device type 1; otherwise it is the channel number
            // when that is 0 or more, else -1. For example, type 0 with channel 3 gives 3, and
            // channel -5 gives -1.
            result = proxy.AM_Tcp_Buffer_Send_Xmpprelaymsg(handle, msg.getDeviceId(), message,
                    true,
                    (int)streamInfo.getBitrate(),
                    streamInfo.isPlaying(),
                    streamInfo.getFrameRate(),
                    msg.getDeviceType() == 1? -2 : msg.getChannelNo() >= 0? msg.getChannelNo() : -1,
                    false, 0, "",
                    streamInfo.getVideoCodec(),
                    2);
        } else {

            ClSdkLog.logDebug("WebsocketSession", "sendMessage WebsocketSession is not initialized");

            result = -1;
        }

        return result;
    }


    @Override
    public boolean sendData(long handle, byte[] data, int timeout, boolean onlyTest) {

        return false;
    }

    /**
     * A size of 0 or less returns -1 without calling the native send. sendData passes data.length,
     * so an empty array yields -1.
     */
    private int sendBuffer(byte[] data, int timeout, int size) {

        int result = 0;

        if(isSessionValid()){

            result = size > 0 ? proxy.AM_Tcp_Buffer_Send_Buffermsg(handle, data, timeout, size) : -1;

        } else {

            ClSdkLog.logDebug("WebsocketSession", "sendBufferMsg WebsocketSession is not initialized");

            result = -1;
        }

        return result;

    }

    @Override
    public int sendData(byte[] data) {

        // Fixed 30000 timeout, passed as is to the native send.
        return sendBuffer(data, 30000, data.length);
    }

    /**
     * Ignored without a valid session, as is setNetworkStatus below.
     */
    public void updateRelayAddress(String address, int port) {

        if(isSessionValid()) {

            proxy.AM_Tcp_Buffer_Update_Relay_Address(handle, address, port);
        }

    }

    @Override
    public void setNetworkStatus(boolean convert) {

        if(isSessionValid()) {

            proxy.AM_Tcp_Buffer_Set_NetworkStatus(convert);
        }

    }

    /**
     * Asynchronous: returns before the handler thread has destroyed and recreated the session, and
     * does nothing before init or after uninit.
     */
    @Override
    public void reconnect() {

        postMessage(2);

        postMessage(1);

    }


    @Override
    public int formatSDCard(String deviceId) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        XmppResult result = sendRequest(msgParam, CommandFactory.setMode(msgParam.getDeviceId(), msgParam.getChannelNo()));
        return result.getResponse();
    }

    /**
     * Returns -1 when there is no result, the response code is non-zero, or the response carries
     * no params. The cast assumes a successful reply is an XmppResponse.
     */
    @Override
    public long get4GSignalStrength(String deviceId) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);

        XmppResult xmppResult = sendRequest(msgParam, CommandFactory.queryInfo(deviceId));
        if(xmppResult != null && xmppResult.getResponse() == 0) {

            XmppResponse.ResponseContent.ResponseParams responseParam = ((XmppResponse)xmppResult).getResponseParams();
            if(responseParam != null) {
                return responseParam.getValue();
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Returns -1 only when no result comes back; otherwise it returns the response code, whether
     * or not the size fields were filled.
     */
    @Override
    public int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage info) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        XmppResult xmppResult = sendRequest(msgParam, CommandFactory.queryDefault());
        if(xmppResult != null) {
            if(xmppResult instanceof XmppSettingsResponse){
                String strSdcardInfo = ((XmppSettingsResponse)xmppResult).getResponseText();
                try {
                    JSONArray array = new JSONArray(strSdcardInfo);
                    JSONObject obj = (JSONObject) array.get(0);
                    // optString yields "" for a missing key, which makes Long.valueOf throw. Both
                    // values are parsed before either field is written, so info is never half
                    // updated. For example, [{"total":"1000","remain":"400"}] gives totalsize 1000
                    // and freesize 400.
                    long total = Long.valueOf(obj.optString("total"));
                    long free = Long.valueOf(obj.optString("remain"));
                    info.totalsize = total;
                    info.freesize = free;

                    return xmppResult.getResponse();

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                return xmppResult.getResponse();
            }else {
                return xmppResult.getResponse();
            }
        }

        return -1;
    }

    /**
     * Sent straight through the native app-message call with a 50000 timeout, bypassing
     * CommandExecutor; type carries channelId as a string. Returns -1 without a valid session.
     */
    @Override
    public int wakeupDevice(String deviceId, int channelId) {

        int result = -1;
        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        if(isSessionValid()){

            JSONObject object = new JSONObject();
            // A JSONException is only logged, and the object built so far is still sent.
            try {

                object.put("wake_up", msgParam.getDeviceId());
                object.put("channel_no", msgParam.getChannelNo());
                object.put("type", channelId + "");

            } catch (JSONException e) {

                e.printStackTrace();
            }

            ClSdkLog.logDebug("WebsocketSession", object.toString());

            result = proxy.AM_Tcp_Buffer_Send_APP_Message(handle, object.toString(),
                    50000, "");

        }

        return result;
    }

    /**
     * Returns {pan, tilt} when the response code is 0 and a position is present, otherwise null.
     */
    @Override
    public int[] getPtzPosition(String deviceId) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        int[] position = new int[2];
        XmppResult xmppResult = sendRequest(msgParam, CommandFactory.queryTimed(msgParam.getDeviceId(), msgParam.getChannelNo()));
        if(xmppResult.getResponse() == 0) {
            XmppMessageResponse response = (XmppMessageResponse)xmppResult;
            if(response != null && response.getPtzPosition() != null) {

                position[0] = response.getPtzPosition().getPan();
                position[1] = response.getPtzPosition().getTilt();

                return position;
            }
        }

        return null;
    }

    @Override
    public int setPtzPosition(String deviceId, PtzDirection direction, int level, int[] positions) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        XmppResult xmppResult = sendRequest(msgParam,
                CommandFactory.forCommand(msgParam.getDeviceId(), direction, level, positions, msgParam.getChannelNo()));

        return xmppResult.getResponse();
    }

    @Override
    public String getDoorbellPowerStatus(String deviceId) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        XmppResult xmppResult = sendRequest(msgParam, CommandFactory.queryRecord(msgParam.getDeviceId(), msgParam.getChannelNo()));

        // No result, a code equal to -1879048194, or a result that is not a settings response all
        // give null; only a settings response yields its text.
        if(xmppResult != null && xmppResult.getResponse() != -1879048194) {

            if(xmppResult instanceof XmppSettingsResponse) {

                try {

                    return ((XmppSettingsResponse) xmppResult).getResponseText();

                } catch (Exception e) {

                    return null;
                }
            }

            return null;
        }

        return null;
    }

    @Override
    public void setDeviceCall(String deviceId, boolean enabled) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        // The XmppResult is discarded, so callers get no success or failure indication.
        sendRequest(msgParam, CommandFactory.setEnabled(enabled, msgParam.getChannelNo()));

    }

    @Override
    public String getDeviceLiveCount(String deviceId) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        XmppResult xmppResult = sendRequest(msgParam, CommandFactory.syncTime(msgParam.getChannelNo()));

        // Same filtering as getDoorbellPowerStatus: the text is returned only for a settings
        // response whose code is not -1879048194.
        if(xmppResult != null && xmppResult.getResponse() != -1879048194) {
            if (xmppResult instanceof XmppSettingsResponse){

                XmppSettingsResponse rsps = (XmppSettingsResponse)xmppResult;

                ClSdkLog.logDebug("WebsocketSession", "getDeviceLiveCount response is " + rsps.getResponseText());
                return rsps.getResponseText();
            }

            return null;
        }

        return null;

    }

    @Override
    public String getWifiStrength(String deviceId) {

        ClxMsgParam msgParam = new ClxMsgParam(deviceId);
        XmppResult xmppResult = sendRequest(msgParam, CommandFactory.queryConfig(msgParam.getChannelNo()));

        // Same rule again, and any other outcome returns null.
        if(xmppResult != null && xmppResult.getResponse() != -1879048194) {

            if (xmppResult instanceof XmppSettingsResponse) {

                XmppSettingsResponse rsps = (XmppSettingsResponse)xmppResult;

                ClSdkLog.logDebug("WebsocketSession", "getWifiStrength response is " + rsps.getResponseText());
                return rsps.getResponseText();
            }
            
            return null;
        }

        return null;
    }

    /**
     * Both checks matter: destroySession zeroes handle before clearing proxy, and a create that
     * returned 0 leaves proxy set with handle 0.
     */
    private boolean isSessionValid(){

        return proxy != null && handle != 0;
    }

    @Override
    public long getHandle() {
        return handle;
    }

    @Override
    public String getSDKVersion() {

        // Static native call, so it needs neither init nor a session.
        return TCPBufferProxy.AM_Tcp_Buffer_Get_Version();
    }

    /**
     * The executor calls back with the StreamInfo to send. The callback's info parameter shadows
     * the outer one, and each send goes through the synchronized sendMessage with this param.
     * Returns whatever execute produces.
     */
    XmppResult sendRequest(final ClxMsgParam param, StreamInfo info) {

        return new CommandExecutor(param, 2, null, new CommandExecutor.SendCallback() {

            @Override
            public int sendMsg(String data, StreamInfo info) {

                return sendMessage(param, info);
            }
        }, info).execute();
    }

}
