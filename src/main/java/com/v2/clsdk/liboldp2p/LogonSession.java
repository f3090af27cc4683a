/*
 * Runs a native P2P session that logs in to an XMPP-style logon server, and sends camera commands
 * over that session. init must run first: it starts a dedicated handler thread, and connect,
 * disconnect and reconnect only post messages to it, so create, login, logout and address
 * refreshes run one at a time in the order posted. The wrapper field is set only after StartP2P
 * returns 0, and most members check it for null before use, returning -1, 0, null or an empty
 * string otherwise. Device commands wrap a request in a CommandExecutor whose send callback routes
 * back into sendMessage, which looks up the device's full peer id and sends the text through the
 * wrapper with a 30-second timeout. The server host and port are re-read from the config's
 * provider before each start, each login attempt and each address refresh.
 */
package com.v2.clsdk.liboldp2p;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.stream.session.CameraManager;
import com.stream.session.CommandExecutor;
import com.stream.session.CommandFactory;
import com.stream.session.PtzDirection;
import com.e.a.camera.CameraDeviceApi;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.ConnectConfig;
import com.camera.app.model.ConnectionOptions;
import com.camera.app.model.HostPort;
import com.camera.app.model.PtzPosition;
import com.camera.app.model.WifiInfo2;
import com.camera.app.model.WifiScanResult;
import com.camera.app.model.XmppMessageResponse;
import com.camera.app.model.XmppResponse;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsRequest;
import com.camera.app.model.XmppSettingsResponse;
import com.camera.app.model.XmppUpdateRequest;
import com.camera.app.stream.StreamUrls;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LibraryLoader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogonSession implements CameraDeviceApi {
    private static final String TAG = "LogonSession";

    /**
     * Codes handled by logonHandler. MSG_LOGIN and MSG_LOGIN_RETRY run the same branch; retries
     * use their own code so MSG_LOGOUT can remove a pending retry without touching other queued
     * messages.
     */
    private static final int MSG_CREATE = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_LOGOUT = 3;
    private static final int MSG_LOGIN_RETRY = 4;
    private static final int MSG_UPDATE_IP = 5;

    private Context context;
    private ConnectConfig param;

    /**
     * Copied from param.uid in init. It is passed as the last three arguments to Login and the
     * last argument to AccessToken, and compared with the 18-character tail of ids in
     * isValidFullResourceId.
     */
    private String selfSrcId;

    /**
     * Volatile for the double-checked locking in getInstance. uninit sets it back to null, so the
     * next getInstance builds a new object that needs init again.
     */
    private static volatile LogonSession instance = null;
    private P2PWrapper wrapper;
    private P2PWrapperCallback mP2PWrapperCallback;

    private HandlerThread logonThread = null;

    /**
     * Created in init and cleared in uninit; while null, postMsg and postMsgDelay drop messages
     * silently.
     */
    private Handler logonHandler = null;
    /**
     * Set true only when a login on the logon thread returns 0 or -2, and set false by logoutP2p
     * and uninit.
     */
    private boolean isConnected = false;

    /**
     * Stays null until the provider supplies a host. The port keeps 5222 until the provider gives
     * a positive port. Both fields keep their last values when a later lookup yields nothing.
     */
    private String logonIpAddress = null;
    private int logonPort = 5222;

    static {
        // Runs once when the class is initialized, so the native libraries are loaded before
        // getInstance can return an object that calls into the wrapper.
        LibraryLoader.loadLibrary("stlport_shared");
        LibraryLoader.loadLibrary("crypto.so");
        LibraryLoader.loadLibrary("ssl.so");
        LibraryLoader.loadLibrary("expat");
        LibraryLoader.loadLibrary("p2p");
        LibraryLoader.loadLibrary("P2PWrapper");
    }

    private LogonSession() {
    }

    public static LogonSession getInstance() {
        if (instance == null) {
            synchronized (LogonSession.class) {
                if (instance == null) {
                    instance = new LogonSession();
                }
            }
        }
        return instance;
    }

    public P2PWrapper getP2pWrapper() {
        return wrapper;
    }

    /**
     * initialize the wrapper, it has to be initialized firstly when the app
     * start up
     *
     * @param context context
     * @param param   ConnectConfig object
     */
    public void init(Context context, ConnectConfig param, P2PWrapperCallback p2PWrapperCallback) {
        this.context = context;
        this.param = param;
        this.selfSrcId = param.uid;
        this.mP2PWrapperCallback = p2PWrapperCallback;


        // The handler uses the new thread's looper, so all handled work runs off the caller's
        // thread and strictly in posting order.
        logonThread = new HandlerThread(TAG);
        logonThread.start();
        logonHandler = new Handler(logonThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int result;
                switch (msg.what) {
                    case MSG_CREATE:
                        create();
                        break;
                    case MSG_LOGIN_RETRY:
                    case MSG_LOGIN:
                        result = loginP2p();
                        // -20 is what both login helpers return when the wrapper call throws, and
                        // -1 is what loginP2p returns while wrapper is null. These codes and the
                        // others listed are reported as P2PLoginError and end the attempt without
                        // a retry.
                        if (result == -20 || result == -1 || result == -5 || result == -8 || result == 0xF000) {
                            CameraManager.getInstance().dispatchEvent(
                                    CameraEventListener.CameraEventType.P2PLoginError, result, null);
                        } else if (result == 0 || result == -2) {
                            isConnected = true;
                        } else {
                            // Any other code repeats the whole login after 3000 ms. For example a
                            // result of -3 queues MSG_LOGIN_RETRY, and this continues until a
                            // listed code, success, or a logout removes the pending retry.
                            postMsgDelay(MSG_LOGIN_RETRY, 3000);
                        }
                        break;
                    case MSG_LOGOUT:
                        // Removing queued retries first keeps a retry that is already scheduled
                        // from logging back in after the logout.
                        removeMessages(MSG_LOGIN_RETRY);
                        logoutP2p();
                        break;
                    case MSG_UPDATE_IP:
                        updateXmppIP();
                        break;
                }
            }
        };
    }

    private void postMsg(int msgId) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessage(msgId);
        }
    }

    private void postMsgDelay(int msgId, long delay) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessageDelayed(msgId, delay);
        }
    }

    /**
     * Runs on the logon thread. It registers the listener that reacts to P2PError, resolves the
     * server address, then starts the native P2P with it. The provider's connection options are
     * applied to w before ret is checked, so they are set even on a failed start. Only ret 0
     * publishes w into wrapper; on failure w is stopped and wrapper keeps its earlier value.
     */
    private void create() {
        CameraManager.getInstance().addListener(messageListener);
        P2PWrapper w = P2PWrapper.getInstance(mP2PWrapperCallback);
        w.SetLogMode(false, false);
        getXmppIpAndPort();
        int ret = w.StartP2P(param.serverKey, param.clientVersion, param.clientName, this.context, 1, false,
                logonIpAddress, logonPort);
        getPrivsInfo(w);
        if (ret == 0) {
            wrapper = w;
            wrapper.HideOtherProductNode(true);
            // getSDKVersion reads wrapper, which was assigned just above, so the logged version
            // comes from the new instance.
            ClSdkLog.logDebug(TAG, "LogOn version: " + getSDKVersion());
            ClSdkLog.logDebug(TAG, "Init P2P successfully");
        } else {
            w.StopP2P();
            ClSdkLog.logDebug(TAG, String.format("Start p2p failed, ret=[%s]", ret));
        }
    }

    /**
     * login the xmpp server by jabberId and password
     */
    public void connect(String account, String password, String unifiedId, String token, String deviceToken) {
        // The fields are written on the caller's thread and read later by create and loginP2p on
        // the logon thread. deviceToken goes into clientName, which the next create passes to
        // StartP2P.
        param.account = account;
        param.password = password;
        param.unifiedId = unifiedId;
        param.token = token;
        param.clientName = deviceToken;
        // This affects only a wrapper left from an earlier successful create; the create posted
        // below calls SetLogMode again itself.
        if (wrapper != null) {
            wrapper.SetLogMode(false, false);
        }
        // CREATE is queued before LOGIN on the same thread, so login always sees the result of
        // this create. If create fails and wrapper was still null, loginP2p returns -1 and a
        // P2PLoginError is dispatched.
        postMsg(MSG_CREATE);
        postMsg(MSG_LOGIN);
    }

    /**
     * log out current jabberId
     */
    public void disconnect() {
        // Only logs out; the thread and the wrapper stay alive, so connect or reconnect can log in
        // again later.
        postMsg(MSG_LOGOUT);
    }

    /**
     * Runs on the logon thread for each attempt and retry. Re-reading the address each time lets a
     * retry use a host the provider has changed since the previous attempt.
     */
    private int loginP2p() {
        if (wrapper == null) {
            ClSdkLog.logError("LogonSession", "wrapper is null");
            return -1;
        }

        getXmppIpAndPort();
        wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        wrapper.SetLogMode(false, false);
        // An empty token selects account login; any non-empty token selects token login. Both
        // helpers get the same four config fields.
        return TextUtils.isEmpty(param.token)
                ? loginViaAccount(param.account, param.unifiedId, param.password, param.token)
                : loginViaToken(param.account, param.unifiedId, param.password, param.token);
    }

    /**
     * Sends type 2 with unifiedId and token; account and password are not used here. If
     * AccessToken throws, result stays -20, which the handler reports as a login error.
     */
    private int loginViaToken(String account, String unifiedId, String password, String token) {
        int result = -20;
        try {
            ClSdkLog.logDebug(TAG, String.format("access token start:self=[%s], unified=[%s], token is empty:[%s]",
                    selfSrcId, unifiedId, TextUtils.isEmpty(token)));
            result = wrapper.AccessToken(2, unifiedId, token, selfSrcId);
            ClSdkLog.logDebug(TAG, "access token end");
        } catch (Exception e) {
            ClSdkLog.logException(TAG, e, "login via token occur unexpected error");
        } finally {
            ClSdkLog.logDebug(TAG, "login via token end, result: " + result);
        }
        return result;
    }

    private int loginViaAccount(String account, String unifiedId, String password, String token) {
        int result = -20;
        try {
            ClSdkLog.logDebug(TAG, String.format("login start: self=[%s], account=[%s], unified=[%s], password is empty:[%s]",
                    selfSrcId, account, unifiedId, TextUtils.isEmpty(password)));

            if (!TextUtils.isEmpty(unifiedId)) {
                result = wrapper.Login(2, unifiedId, password,
                        selfSrcId, selfSrcId, selfSrcId);
            } else if (account.contains("@")) {
                result = wrapper.Login(1, account, password,
                        selfSrcId, selfSrcId, selfSrcId);
            } else {
                result = wrapper.Login(0, account, password,
                        selfSrcId, selfSrcId, selfSrcId);
            }

            ClSdkLog.logDebug(TAG, "login end");
        } catch (Exception e) {
            ClSdkLog.logException(TAG, e, "login via accout occur unexpected error");
        } finally {
            ClSdkLog.logDebug(TAG, "login via account end, result: " + result);
        }
        return result;
    }

    /**
     * Public, so it can also run directly on the caller's thread and not only via MSG_LOGOUT.
     * isConnected is cleared even when Logout throws.
     */
    public void logoutP2p() {
        if (wrapper == null) {
            ClSdkLog.logDebug(TAG, "logout wrapper is null");
            return;
        }
        ClSdkLog.logDebug(TAG, "logout processing");
        try {
            wrapper.Logout(false);
        } catch (Exception e) {
            ClSdkLog.logException(TAG, e, "LogoutTask unknown error");
        }
        isConnected = false;
    }

    /**
     * uninitialize the wrapper
     */
    @Override
    public void uninit() {
        // Clears queued messages before quitting the thread, so no pending create or login retry
        // runs against a wrapper that is being stopped. Dropping the singleton last means
        // getInstance afterwards returns a fresh, uninitialized object.
        if (logonHandler != null) {
            logonHandler.removeCallbacksAndMessages(null);
            logonHandler = null;
        }
        if (logonThread != null) {
            logonThread.quit();
            logonThread = null;
        }
        if (wrapper != null) {
            wrapper.StopP2P();
            wrapper = null;
        }
        if (instance != null) {
            instance = null;
        }
        isConnected = false;
    }

    /**
     * get current jabber id
     *
     * @return the jabber id
     */
    public String getSelfSrcId() {
        return selfSrcId;
    }

    /**
     * whether a jabberId is a friend or not
     *
     * @param fid jabber id
     * @return true or false
     */
    public boolean isFriendFullResouceId(String fid) {
        // Returns true only for a valid full id that does not begin with this account's unifiedId.
        // The "@" in unifiedId is replaced by the escaped form \40 before the comparison, so for
        // unifiedId "u@x" an id starting with "U\40X" (case-insensitive) returns false. With no
        // unifiedId every id returns false.
        if (!isValidFullResourceId(fid)) {
            return false;
        }
        String jabId = param.unifiedId;
        if (TextUtils.isEmpty(jabId)) {
            return false;
        }
        jabId = jabId.replaceAll("@", "\\\\40");
        if (fid.toLowerCase().startsWith(jabId.toLowerCase())) {
            return false;
        }
        return true;
    }

    public boolean isValidFullResourceId(String fid) {
        // The resource part is taken as the last 18 characters, so shorter ids are rejected. The
        // tail is accepted when it passes the stream-name check or equals this client's own srcId,
        // ignoring case.
        if (TextUtils.isEmpty(fid) || fid.length() < 18) {
            return false;
        }
        String srcId = fid.substring(fid.length() - 18);
        if (StreamUrls.isValidStreamName(srcId) || srcId.equalsIgnoreCase(getSelfSrcId())) {
            return true;
        }
        return false;
    }

    public String parseResourceId(String fid) {
        if (isValidFullResourceId(fid)) {
            // Returns the same 18-character tail that isValidFullResourceId checked, or null when
            // that check fails.
            return fid.substring(fid.length() - 18);
        }
        return null;
    }

    /**
     * initialize the peer id
     *
     * @param userId peer id
     * @return session id
     */
    public long createSession(String userId) {
        // Returns the native object handle, or 0 when no full peer id is known for userId or the
        // wrapper is missing.
        String fullPeerId = CameraManager.getInstance().getFullPeerId(userId);
        ClSdkLog.logDebug(TAG, "createSession fullPeerId: " + fullPeerId);
        if (!TextUtils.isEmpty(fullPeerId) && wrapper != null) {
            return wrapper.CreateAppObjByFullId(fullPeerId, false);
        }
        return 0;
    }

    public void destroySession(long peerId) {
        // Values of 0 or below are ignored, so passing back the 0 from a failed createSession does
        // nothing.
        if (wrapper != null && peerId > 0) {
            wrapper.DestroyAppObj(peerId);
        }
    }

    /**
     * whether the login success or not
     *
     * @return boolean object
     */
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void reconnect() {
        // Queued in this order, so the logout also cancels any pending retry before the fresh
        // login. The wrapper is not re-created; if no create has succeeded, loginP2p returns -1
        // and a P2PLoginError is dispatched.
        postMsg(MSG_LOGOUT);
        postMsg(MSG_LOGIN);
    }

    public String getP2pId() {
        if (wrapper != null) {
            return wrapper.Getp2pId();
        }
        return null;
    }

    @Override
    public long getHandle() {
        if (wrapper != null) {
            return wrapper.GetNativeP2PHandle();
        }
        return 0;
    }

    @Override
    public String getSDKVersion() {
        // Empty string until a create has succeeded.
        return wrapper != null ? wrapper.GetSdkVersion() : "";
    }

    @Override
    public int formatSDCard(String srcId) {
        // Like the other device commands, this builds a ClxMsgParam from srcId, sends the command
        // through sendCmdMessage and returns the result's response code.
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        return sendCmdMessage(msgParam, CommandFactory.setMode(
                msgParam.getDeviceId(), msgParam.getChannelNo())).getResponse();
    }

    public int setCameraWiFiInfo(String srcId, WifiInfo2 info) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        return sendCmdMessage(msgParam, CommandFactory.startWithParam(msgParam.getDeviceId(),
                info, msgParam.getChannelNo())).getResponse();
    }

    public int startCameraUpdate(String srcId, String fwUrl, int mainVersion,
                                 String subVersion, String model, int devId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        XmppUpdateRequest streamInfo = new XmppUpdateRequest(fwUrl, mainVersion,
                subVersion, model, msgParam.getChannelNo());
        streamInfo.setTimeout(devId);
        return sendCmdMessage(msgParam, streamInfo).getResponse();
    }

    public WifiScanResult getCameraWiFiList(String srcId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        // The raw command result is handed to WifiScanResult.fromResponse for parsing.
        return WifiScanResult.fromResponse(sendCmdMessage(msgParam, CommandFactory.queryMode(msgParam.getDeviceId(),
                msgParam.getChannelNo())));
    }

    @Override
    public int[] getPtzPosition(String srcId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        XmppResult result = sendCmdMessage(msgParam,
                CommandFactory.queryTimed(msgParam.getDeviceId(), msgParam.getChannelNo()));
        // Returns [pan, tilt] only when the response code is 0 and the result carries a position.
        // A code of 0 is assumed to come with an XmppMessageResponse; every other case returns
        // null.
        int[] position = new int[2];
        if (result.getResponse() == 0) {
            XmppMessageResponse rs = (XmppMessageResponse) result;
            if (rs == null || rs.getPtzPosition() == null) {
                return null;
            }
            position[0] = rs.getPtzPosition().getPan();
            position[1] = rs.getPtzPosition().getTilt();
            return position;
        }
        return null;
    }

    /**
     * 设置之PTZ主本摄像头转动位置
     *
     * @param direction 上下左右键
     * @param speed     转动速度
     * @param args      描述主本摄像头在“左右、上下、索引”方向上的转动角度、转动速度的数组
     * @return 操作结果
     */
    @Override
    public int setPtzPosition(String srcId, PtzDirection direction, int speed, int[] args) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        return sendCmdMessage(msgParam, CommandFactory.forCommand(msgParam.getDeviceId(),
                direction, speed, args, msgParam.getChannelNo())).getResponse();
    }

    @Override
    public String getDeviceLiveCount(String msg) {
        return null;
    }

    @Override
    public String getDoorbellPowerStatus(String srcId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        XmppResult result = sendCmdMessage(msgParam,
                CommandFactory.queryRecord(msgParam.getDeviceId(), msgParam.getChannelNo()));
        // Returns the settings response text as-is. A null result, that one response code, or any
        // other result type gives null.
        if (result == null || result.getResponse() == -1879048194 || !(result instanceof XmppSettingsResponse)) {
            return null;
        }
        try {
            XmppSettingsResponse rs = (XmppSettingsResponse) result;
            return rs.getResponseText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getWifiStrength(String msg) {
        return null;
    }

    public int bindGateway(String srcId, String gateId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        return sendCmdMessage(msgParam, CommandFactory.sendText(msgParam.getDeviceId(), gateId,
                msgParam.getChannelNo())).getResponse();
    }

    public long get4GSIMFlowBytesCurMonth(String srcId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        // The query is built from the raw srcId, not from msgParam's device id.
        XmppResult result = sendCmdMessage(msgParam,
                CommandFactory.queryStatus(srcId));
        // Returns -1 for a missing result, a non-zero response code or a response without params;
        // otherwise it returns the params value.
        if (result == null || result.getResponse() != 0) {
            return -1;
        }
        XmppResponse rs = (XmppResponse) result;
        XmppResponse.ResponseContent.ResponseParams params = rs.getResponseParams();
        return params != null ? params.getValue() : -1;
    }

    @Override
    public long get4GSignalStrength(String srcId) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        // Same result handling as the SIM data query above: -1 on any failure, else the params
        // value.
        XmppResult result = sendCmdMessage(msgParam, CommandFactory.queryInfo(srcId));
        if (result == null || result.getResponse() != 0) {
            return -1;
        }
        XmppResponse rs = (XmppResponse) result;
        XmppResponse.ResponseContent.ResponseParams params = rs.getResponseParams();
        return params != null ? params.getValue() : -1;
    }

    public int setDeviceAlarm(String srcId, int alarm) {
        return 0;
    }

    /**
     * 设置设备的灯和声音
     */
    public int setDeviceAcoustoOptic(String srcId, int status) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        XmppResult result = sendCmdMessage(msgParam, CommandFactory.setValue(status,
                msgParam.getChannelNo()));
        // -1 on a missing result or a non-zero code; otherwise the params value is narrowed to
        // int.
        if (result == null || result.getResponse() != 0) {
            return -1;
        }
        XmppResponse rs = (XmppResponse) result;
        XmppResponse.ResponseContent.ResponseParams params = rs.getResponseParams();
        return params != null ? (int) params.getValue() : -1;
    }

    @Override
    public void setDeviceCall(String srcId, boolean call) {

    }

    public XmppResult setDeviceSelfDef(String srcId, Object payload) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        // Returns the raw executor result so the caller can read the device's reply itself.
        return sendCmdMessage(msgParam, CommandFactory.sendPayload(payload,
                msgParam.getChannelNo()));
    }

    @Override
    public int getSDCardInfo(String srcId, SDCardInfo.SDCardUsage usage) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        XmppResult result = sendCmdMessage(msgParam, CommandFactory.queryDefault());
        if (result != null) {
            // Only a settings response carries the JSON text. Any other non-null result still
            // returns its code and leaves usage unchanged.
            if (result instanceof XmppSettingsResponse) {
                XmppSettingsResponse rs = (XmppSettingsResponse) result;
                String mes = rs.getResponseText();
                try {
                    JSONArray jsonArray = new JSONArray(mes);
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    // The text must be a JSON array whose first element has "total" and "remain"
                    // as numeric strings. A missing key gives an empty string, and Long.valueOf
                    // throws NumberFormatException. That exception and JSONException are
                    // swallowed, and the response code is still returned.
                    usage.totalsize = Long.valueOf(jsonObject.optString("total"));
                    usage.freesize = Long.valueOf(jsonObject.optString("remain"));

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                return result.getResponse();
            }
            return result.getResponse();
        }
        return -1;
    }

    public XmppResult sendMessageTo(String srcId, int mainversion, int subversion, Object obj) {
        ClxMsgParam msgParam = new ClxMsgParam(srcId);
        // Wraps the payload with the given version numbers and a fixed 30000 timeout, and returns
        // the raw result.
        XmppSettingsRequest streamInfo = new XmppSettingsRequest(mainversion, subversion, obj,
                msgParam.getChannelNo());
        streamInfo.setTimeout(30000);
        return sendCmdMessage(msgParam, streamInfo);
    }

    @Override
    public int sendData(byte[] data) {
        return 0;
    }

    public int setDevicePTZAutoCruise(String srcId, boolean enable) {
        return 0;
    }

    public int setDevicePTZAutoCruisePos(String srcId, List<PtzPosition> positions) {
        return 0;
    }

    public int setDeviceSnapshot(String srcId, String value, int option, int mode, boolean enable) {
        return 0;
    }

    @Override
    public int wakeupDevice(String srcId, int mode) {
        return 0;
    }

    public void updateRelayIPAndPort(String ip, int port) {
    }

    public XmppResult captureDeviceLog(String srcId, int type) {
        return null;
    }


    public int gbSendStartPlay(String srcId, String param) {
        return 0;
    }

    public int gbPTZCtrl(String srcId, int command, int speed, String param) {
        return 0;
    }

    public int gbMediaCtrl(String srcId, double mediaScale, String param) {
        return 0;
    }

    public void setLogLevel(int level) {
        if (wrapper != null) {
            wrapper.SetLogMode(false, false);
        }
    }

    /**
     * Last address resolved by getXmppIpAndPort; null until a provider has supplied a host.
     */
    public String getServerHost() {
        return logonIpAddress;
    }

    public int getServerPort() {
        return logonPort;
    }

    /**
     * Returns -1 without sending when the wrapper is missing, the device id is empty, or no full
     * peer id is known for it. The P2P online flag is only logged; it does not change the route.
     * Otherwise it returns the wrapper's SendMessage result, sent with a 30000 timeout.
     */
    public int sendMessage(ClxMsgParam msgParam, String content) {
        if (wrapper == null) {
            ClSdkLog.logDebug(TAG, "Send xmpp message wrapper is null");
            return -1;
        }
        if (TextUtils.isEmpty(msgParam.getDeviceId())) {
            ClSdkLog.logDebug(TAG, "srcId is " + msgParam.getDeviceId());
            return -1;
        }

        String fullPeerId = CameraManager.getInstance().getFullPeerId(msgParam.getDeviceId());
        boolean isP2P = CameraManager.getInstance().isP2POnline(msgParam.getDeviceId());
        ClSdkLog.logDebug(TAG, String.format("Send xmpp message via Logon start: srcId=[%s], fullPeerId=[%s], isP2POnline=[%s]",
                msgParam.getDeviceId(), fullPeerId, isP2P));
        if (TextUtils.isEmpty(fullPeerId)) {
            return -1;
        }
        int result = wrapper.SendMessage(fullPeerId,
                content,
                30000,
                true, false);
        ClSdkLog.logDebug(TAG, String.format("Send xmpp message via Logon end: srcId=[%s], fullPeerId=[%s], result=[%s]",
                msgParam.getDeviceId(), fullPeerId, result));
        return result;
    }

    @Override
    public int sendMessage(ClxMsgParam msgParam, StreamInfo streamInfo) {
        // The stream name carries the message body, so this overload sends that text through the
        // String version.
        String content = streamInfo.getStreamName();
        return sendMessage(msgParam, content);
    }

    @Override
    public boolean sendData(long peerId, byte[] data, int length, boolean encryptflag) {
        return wrapper.SendData(peerId, data, length, encryptflag);
    }

    public byte[] recvData(long handle, int size, int timeout) {
        return wrapper.RecvData(handle, size, timeout);
    }

    public boolean recvDataWithBuf(long handle, byte[] bytes, int size, int timeout) {
        return wrapper.RecvDataWithBuf(handle, bytes, size, timeout);
    }

    @Override
    public void setNetworkStatus(boolean enable) {
        // With no wrapper the requested status is only logged and is not stored for later.
        if (wrapper != null) {
            ClSdkLog.logInfo(TAG, "P2pManager setNetworkStatus: " + enable);
            wrapper.SetNetworkStatus(enable);
        } else {
            ClSdkLog.logInfo(TAG, "P2pManager setNetworkStatus: wrapper is null");
        }
    }

    public int getP2pConnectType(String srcId) {
        if (wrapper != null) {
            // -1 means no wrapper; other values come straight from the wrapper.
            return wrapper.GetP2pConnectType(srcId);
        }
        return -1;
    }

    /**
     * Runs on the logon thread when the listener sees P2PError code 1. It re-resolves the host and
     * pushes it into a running wrapper, without logging in again.
     */
    private void updateXmppIP() {
        getXmppIpAndPort();
        if (wrapper != null) {
            wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        }
    }

    /**
     * Turns the provider's host name into a literal address with a blocking DNS lookup; its
     * callers here all run on the logon thread. If the lookup fails, the raw host name is used
     * instead. With no provider, no HostPort or an empty host, the previous address is kept; a
     * port of 0 or less keeps the previous port, 5222 at first.
     */
    private void getXmppIpAndPort() {
        HostPort hostPort = null;
        if (param.provider != null) {
            hostPort = param.provider.getHostPort();
        }
        if (hostPort != null && !TextUtils.isEmpty(hostPort.host)) {
            try {
                InetAddress iAddr = InetAddress.getByName(hostPort.host);
                logonIpAddress = iAddr.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                logonIpAddress = hostPort.host;
            }
        }

        if (hostPort != null && hostPort.port > 0) {
            logonPort = hostPort.port;
        }
        ClSdkLog.logDebug(TAG, "Use XMPP ip :" + logonIpAddress + ", port:" + logonPort);
    }

    /**
     * The callback ignores its xml argument and sends the stream info through sendMessage, so the
     * stream name is the text that goes out. The method returns whatever the executor's execute
     * returns.
     */
    XmppResult sendCmdMessage(final ClxMsgParam msgParam, StreamInfo streamInfo) {
        CommandExecutor executor = new CommandExecutor(msgParam, 1, null,
                new CommandExecutor.SendCallback() {
                    @Override
                    public int sendMsg(String xml, StreamInfo streamInfo) {
                        return LogonSession.this.sendMessage(msgParam, streamInfo);
                    }
                }, streamInfo);
        return executor.execute();
    }

    /**
     * Registered in create. Only a P2PError event whose status is the Integer 1 has an effect: it
     * queues an address refresh. A status that is not an Integer throws inside the try and is only
     * printed.
     */
    private CameraEventListener messageListener = new CameraEventListener() {
        @Override
        public void onCameraOnline(String srcId, String netType, Object arg) {
        }

        @Override
        public void onCameraOffline(String srcId, String netType, Object arg) {
        }

        @Override
        public void onCameraMessage(CameraEventType type, Object status, Map<String, String> map) {
            if (type == CameraEventType.P2PError) {
                try {
                    int errorCode = (Integer) status;
                    if (errorCode == 1) {
                        ClSdkLog.logDebug(TAG, "receive p2p error, start set xmppIp to p2p");
                        LogonSession.this.postMsg(LogonSession.MSG_UPDATE_IP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Passes the provider's connection options to the given wrapper via SetProductKeyInfo. It is
     * skipped when there is no provider or no options, and the result is only logged.
     */
    private void getPrivsInfo(P2PWrapper wrapper) {
        ConnectionOptions options = null;
        if (param.provider != null) {
            options = param.provider.getConnectionOptions();
        }
        if (options != null && wrapper != null) {
            boolean checkResult = wrapper.SetProductKeyInfo(options.getAddress(),
                    options.getPath(), options.isEnabled(), options.getRetryCount());
            ClSdkLog.logDebug(TAG, String.format("SetProductKeyInfo result = %s ", checkResult));
        }
    }
}
