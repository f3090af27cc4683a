/*
 * Keeps one login session to a message server open through a native P2P wrapper, and sends device
 * commands over that session. Callers must call init first: it stores the config and starts a
 * handler thread. After that, connect queues a create step (start the wrapper) and then a login,
 * while disconnect and reconnect queue logout and login. So every wrapper start, login and logout
 * runs in order on that one thread. The login result decides one of three outcomes: mark the
 * session connected, report a login error event, or retry three seconds later. Device commands are
 * built as StreamInfo objects and run by a CommandExecutor, whose callback sends their text
 * through sendMessage to the device's full peer id.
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
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsRequest;
import com.camera.app.model.XmppSettingsResponse;
import com.camera.app.model.XmppUpdateRequest;
import com.camera.app.stream.StreamUrls;
import com.e.a.tcpsession.LogonSession;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LibraryLoader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogonSessionImpl implements LogonSession {
    private static String TAG = "LogonSessionImpl";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object. uninit
     * sets this back to null, so the next getInstance call builds a fresh session.
     */
    private static volatile LogonSession instance;

    static {
        // Runs once, when the class is first initialized, so these native libraries are in place
        // before this class makes any P2PWrapper call.
        LibraryLoader.loadLibrary("stlport_shared");
        LibraryLoader.loadLibrary("crypto.so");
        LibraryLoader.loadLibrary("ssl.so");
        LibraryLoader.loadLibrary("expat");
        LibraryLoader.loadLibrary("p2p");
        LibraryLoader.loadLibrary("P2PWrapper");
    }

    /**
     * Set only when StartP2P returns 0 in create, and cleared in uninit. Most methods check it for
     * null and return a fallback such as -1, 0, null or "".
     */
    private P2PWrapper wrapper;
    private Context context;
    /**
     * The same object is shared with connect, which writes credentials into it. The login steps
     * later read those fields on the handler thread.
     */
    private ConnectConfig param;
    private P2PWrapperCallback mP2PWrapperCallback;
    private String selfSrcId;
    /**
     * Set to true only when a login returns 0 or -2. Cleared by a logout that reaches the wrapper
     * and by uninit.
     */
    private boolean isConnected = false;

    private Handler logonHandler = null;
    private HandlerThread logonThread = null;

    /**
     * MSG_LOGIN and MSG_LOGIN_RETRY are handled the same way. They stay separate codes so that
     * logout can remove pending delayed retries without touching a freshly queued login.
     */
    private static final int MSG_CREATE = 0x01;
    private static final int MSG_LOGIN = 0x02;
    private static final int MSG_LOGOUT = 0x03;
    private static final int MSG_LOGIN_RETRY = 0x04;
    private static final int MSG_UPDATE_IP = 0x05;

    /**
     * Default server port. It and the address below are replaced only when the provider supplies a
     * usable host or a positive port; otherwise earlier values are kept.
     */
    private int logonPort = 5222;
    private String logonIpAddress = null;

    private LogonSessionImpl() {
        ClSdkLog.logDebug(TAG, "construct init<>");
    }

    /**
     * Double-checked locking: the unlocked null check avoids taking the lock once an instance
     * exists, and the second check inside the lock stops two threads from each building one.
     */
    public static LogonSession getInstance() {
        if (instance == null) {
            synchronized (LogonSession.class) {
                if (instance == null) {
                    instance = new LogonSessionImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context ctx, ConnectConfig param, P2PWrapperCallback callback) {
        this.context = ctx;
        this.param = param;
        this.selfSrcId = param.uid;
        this.mP2PWrapperCallback = callback;

        logonThread = new HandlerThread("LogonSession");
        logonThread.start();
        logonHandler = new Handler(logonThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int result = -20;
                switch (msg.what) {
                    case MSG_CREATE: {
                        create();
                        break;
                    }
                    case MSG_LOGIN:
                    case MSG_LOGIN_RETRY: {
                        result = loginP2p();

                        // 0 and -2 count as success. The listed codes send a P2PLoginError event
                        // with the code and stop. Any other code queues a retry after 3000 ms. For
                        // example, a result of 3 posts MSG_LOGIN_RETRY, which runs loginP2p again;
                        // this repeats until a success, a listed error, or a logout clears the
                        // retry.
                        if (result == 0 || result == -2) {
                            isConnected = true;
                        }
                        // 连接失败
                        else if (result == -8 || result == -1 || result == -5 || result == -20
                                || result == 61440) {
                            CameraManager.getInstance().dispatchEvent(CameraEventListener.CameraEventType.P2PLoginError, result, null);
                        } else {
                            postMsgDelay(MSG_LOGIN_RETRY, 3000L);
                        }
                        break;
                    }
                    case MSG_LOGOUT: {
                        // Without this removal, a delayed retry queued before the logout could log
                        // the session back in afterwards.
                        removeMessages(MSG_LOGIN_RETRY);
                        logoutP2p();
                        break;
                    }
                    case MSG_UPDATE_IP: {
                        updateXmppIP();
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs on the handler thread. It registers the P2P error listener, resolves the server address
     * so StartP2P gets the provider's host and port, then starts the wrapper. getPrivsInfo runs
     * whatever StartP2P returned. If the start fails, the wrapper is stopped and the field is left
     * unchanged; on a first connect it stays null, so the queued login returns -1 and a
     * P2PLoginError event follows.
     */
    private void create() {
        CameraManager.getInstance().addListener(messageListener);
        P2PWrapper p2pWrapper = P2PWrapper.getInstance(mP2PWrapperCallback);
        p2pWrapper.SetLogMode(false, false);
        getXmppIpAndPort();

        // param.secret holds the serverKey passed to connect.
        int result = p2pWrapper.StartP2P(param.serverKey, param.region, param.secret, context, 1, false, logonIpAddress, logonPort);
        getPrivsInfo(p2pWrapper);

        if (result == 0) {
            wrapper = p2pWrapper;
            wrapper.HideOtherProductNode(true);
            ClSdkLog.logDebug(TAG, "LogOn version: " + getSDKVersion());
            ClSdkLog.logDebug(TAG, "Init P2P successfully");
        } else {
            p2pWrapper.StopP2P();
            ClSdkLog.logDebug(TAG, String.format("Start p2p failed, ret=[%s]", result));
        }
    }

    /**
     * Hands the provider's connection options to the wrapper. Nothing happens when there is no
     * provider, the provider returns no options, or the wrapper is null. The boolean result is
     * only logged.
     */
    private void getPrivsInfo(P2PWrapper p2PWrapper) {
        ConnectionOptions options = null;
        if (param.provider != null) {
            options = param.provider.getConnectionOptions();
        }
        if (options != null && p2PWrapper != null) {
            boolean result = p2PWrapper.SetProductKeyInfo(
                    options.getAddress(),
                    options.getPath(),
                    options.isEnabled(),
                    options.getRetryCount()
            );
            ClSdkLog.logDebug(TAG, String.format("SetProductKeyInfo result = %s ",result));
        }
    }

    /**
     * Resolves the host again on every attempt, so each retry uses whatever host and port the
     * provider currently reports. A non-empty token selects token login; otherwise account login
     * is used.
     */
    private int loginP2p() {
        if (wrapper == null) {
            ClSdkLog.logError(TAG, "wrapper is null");
            return -1;
        }
        getXmppIpAndPort();
        wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        wrapper.SetLogMode(false, false);

        return !TextUtils.isEmpty(this.param.token)
                ? loginViaToken(param.account, param.unifiedId, param.password, param.token)
                : loginViaAccount(param.account, param.unifiedId, param.password, param.token);
    }

    /**
     * Logs in with login type 2 and the unified id. If the wrapper throws, result stays -20, which
     * the handler treats as a login error and does not retry.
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
                result = wrapper.Login(2, unifiedId, password, selfSrcId, selfSrcId, selfSrcId);
            } else if (account.contains("@")) {
                result = wrapper.Login(1, account, password, selfSrcId, selfSrcId, selfSrcId);
            } else {
                result = wrapper.Login(0, account, password, selfSrcId, selfSrcId, selfSrcId);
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
     * Public, but it is reached through MSG_LOGOUT on the handler thread. If the wrapper is null,
     * it returns before clearing isConnected. A Logout exception is logged, and isConnected is
     * cleared anyway.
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
     * Queued when the listener sees a P2P error with state 1. It pushes the freshly resolved
     * address into a running wrapper and does nothing when there is none.
     */
    private void updateXmppIP() {
        getXmppIpAndPort();
        if (wrapper != null) {
            wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        }
    }

    /**
     * Turns the provider's host into a numeric address with InetAddress.getByName, which can block
     * on DNS. All the callers shown run on the handler thread. If the lookup fails, the raw host
     * string is kept. An empty host or a port of 0 or less leaves the earlier value in place; for
     * example, host "" with port 0 keeps the last address and port 5222.
     */
    private void getXmppIpAndPort() {
        HostPort port = null;
        if( param.provider  != null ) {
            port = param.provider.getHostPort();
        }

        if (port != null && !TextUtils.isEmpty(port.host)) {
            String ipAddr = port.host;
            try {
                InetAddress xmppServerAddr = InetAddress.getByName(port.host);
                ipAddr = xmppServerAddr.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            logonIpAddress = ipAddr;
        }

        if(port != null && port.port > 0){
            logonPort = port.port;
        }
        ClSdkLog.logDebug(TAG, "Use XMPP ip :" + logonIpAddress + ", port:" + logonPort);
    }

    @Override
    public long getHandle() {
        // 0 means there is no native handle because the wrapper has not started.
        if(wrapper != null){
            return  wrapper.GetNativeP2PHandle();
        }
        return  0;
    }
    @Override
    public boolean sendData(long clientHandle, byte[] dataToSend, int offset, boolean forcePath) {
        return wrapper.SendData(clientHandle, dataToSend, offset, forcePath);
    }


    @Override
    public void setNetworkStatus(boolean isInnerNet) {
        if(wrapper!= null){
            ClSdkLog.logInfo(TAG, "P2pManager setNetworkStatus: "+  isInnerNet);
            wrapper.SetNetworkStatus(isInnerNet);
        }else{
            ClSdkLog.logInfo(TAG, "P2pManager setNetworkStatus: wrapper is null");
        }

    }


    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void reconnect() {
        postMsg(MSG_LOGOUT);
        postMsg(MSG_LOGIN);
    }

    public int startCameraUpdate(
            String deviceId,
            String version,
            int cmsId,
            String downloadUrl,
            String firmwareInfo,
            int timeout
    ) {
        // ClxMsgParam is built from the device id and supplies the channel number carried by each
        // request below.
        ClxMsgParam param = new ClxMsgParam(deviceId);
        XmppUpdateRequest mXmppUpdateRequest = new XmppUpdateRequest(version, cmsId, downloadUrl, firmwareInfo, param.getChannelNo());
        mXmppUpdateRequest.setTimeout(timeout);
        // The request's own timeout is set before sending. getResponse returns the response code
        // from the executor's result.
        return sendCmdMessage(param, mXmppUpdateRequest).getResponse();
    }

    public int setCameraWiFiInfo(String deviceId, WifiInfo2 info) {
        ClxMsgParam param = new ClxMsgParam(deviceId);
        StreamInfo request = CommandFactory.startWithParam(param.getDeviceId(), info, param.getChannelNo());
        return this.sendCmdMessage(param, request).getResponse();
    }

    public WifiScanResult getCameraWiFiList(String deviceId) {
        ClxMsgParam param = new ClxMsgParam(deviceId);
        // The whole XmppResult goes to WifiScanResult.fromResponse, which builds the scan list
        // from it.
        return WifiScanResult.fromResponse(
                this.sendCmdMessage(
                        param,
                        CommandFactory.queryMode(param.getDeviceId(), param.getChannelNo())
                )
        );
    }

    @Override
    public int[] getPtzPosition(String deviceId) {
        ClxMsgParam param = new ClxMsgParam(deviceId);
        // Filled as {pan, tilt} only on success.
        int[] ptzPosition = new int[2];
        XmppResult result = sendCmdMessage(param,
                CommandFactory.queryTimed(param.getDeviceId(), param.getChannelNo()));

        // The result is cast without an instanceof check. A response code of 0 is trusted to mean
        // the result is an XmppMessageResponse. Returns {pan, tilt}, or null on any failure.
        if (result.getResponse() == 0) {
            XmppMessageResponse ptzResult = ((XmppMessageResponse) result);
            if (ptzResult != null && ptzResult.getPtzPosition() != null) {
                ptzPosition[0] = ptzResult.getPtzPosition().getPan();
                ptzPosition[1] = ptzResult.getPtzPosition().getTilt();
                return ptzPosition;
            }
            return null;
        }
        return null;
    }

    @Override
    public int setPtzPosition(
            String deviceId,
            PtzDirection direction,
            int type,
            int[] pos
    ) {
        ClxMsgParam param = new ClxMsgParam(deviceId);
        return sendCmdMessage(param, CommandFactory.forCommand(param.getDeviceId(), direction, type, pos, param.getChannelNo())).getResponse();
    }

    @Override
    public int formatSDCard(String deviceId) {
        ClxMsgParam param = new ClxMsgParam(deviceId);
        return this.sendCmdMessage(
                param,
                CommandFactory.setMode(param.getDeviceId(), param.getChannelNo())
        ).getResponse();
    }

    @Override
    public String getDoorbellPowerStatus(String deviceId) {
        ClxMsgParam param = new ClxMsgParam(deviceId);
        XmppResult xmppResult = sendCmdMessage(param,
                CommandFactory.queryRecord(param.getDeviceId(), param.getChannelNo()));
        String power = null;
        // Returns the response text only when the result is non-null, its code is not this
        // specific value, and it is a settings response. Any other result, or an exception from
        // getResponseText, gives null.
        if (xmppResult != null && xmppResult.getResponse() != -1879048194
                && xmppResult instanceof XmppSettingsResponse) {
            XmppSettingsResponse powerResponse = (XmppSettingsResponse) xmppResult;
            try {
                power = powerResponse.getResponseText();
            } catch (Exception e) {
                power = null;
            }
        }
        return power;
    }

    public int bindGateway(String deviceId, String param) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceId);
        StreamInfo xmppSettingsRequest = CommandFactory.sendText(clxMsgParam.getDeviceId(), param, clxMsgParam.getChannelNo());
        return this.sendCmdMessage(clxMsgParam, xmppSettingsRequest).getResponse();
    }

    public long get4GSIMFlowBytesCurMonth(String devId) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(devId);
        StreamInfo xmppSettingsRequest = CommandFactory.queryStatus(devId);
        XmppResult resp = this.sendCmdMessage(clxMsgParam, xmppSettingsRequest);
        // -1 when there is no result, the code is non-zero, or the message response has no params.
        // Otherwise the params value is returned.
        if(resp != null && resp.getResponse() == 0) {
            XmppMessageResponse.ResponseContent.ResponseParams params = ((XmppMessageResponse) resp).getResponseParams();
            return params != null?params.getValue():-1L;
        } else {
            return -1L;
        }
    }

    @Override
    public long get4GSignalStrength(String devId) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(devId);
        StreamInfo xmppSettingsRequest = CommandFactory.queryInfo(devId);
        XmppResult resp = this.sendCmdMessage(clxMsgParam, xmppSettingsRequest);
        // Same handling as the monthly flow query, but for the signal query: -1 on a missing
        // result, a non-zero code or no params.
        if(resp != null && resp.getResponse() == 0) {
            XmppMessageResponse.ResponseContent.ResponseParams params = ((XmppMessageResponse) resp).getResponseParams();
            return params != null?params.getValue():-1L;
        } else {
            return -1L;
        }
    }

    public int gbSendStartPlay(String srcID, String cameraID) {
        return 0;
    }

    public int gbMediaCtrl(String srcID, double scale, String cameraID) {
        return 0;
    }

    public int gbPTZCtrl(String srcID, int cmd, int speed, String cameraID) {
        return 0;
    }

    public XmppResult setDeviceSelfDef(String deviceId, Object data) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceId);
        StreamInfo settingsRequest = CommandFactory.sendPayload(data, clxMsgParam.getChannelNo());
        return sendCmdMessage(clxMsgParam, settingsRequest);
    }

    public XmppResult sendMessageTo(String deviceId, int ctrlVal, int ctrlMode, Object data) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceId);
        XmppSettingsRequest settingsRequest = new XmppSettingsRequest(ctrlVal, ctrlMode, data, clxMsgParam.getChannelNo());
        settingsRequest.setTimeout(30000);
        return sendCmdMessage(clxMsgParam, settingsRequest);
    }

    @Override
    public int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage result) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceId);
        StreamInfo settingsRequest = CommandFactory.queryDefault();
        XmppResult xmppResult = sendCmdMessage(clxMsgParam, settingsRequest);
        if (xmppResult != null) {
            if (xmppResult instanceof XmppSettingsResponse) {
                String sdcardInfo = ((XmppSettingsResponse) xmppResult).getResponseText();
                try {
                    // The response text is expected to be a JSON array whose first object holds
                    // "total" and "remain" as numeric strings. A missing key gives "", and
                    // Long.valueOf then throws a NumberFormatException, which is caught below.
                    // The response code is returned even when parsing fails.
                    JSONArray jsStr = new JSONArray(sdcardInfo);
                    JSONObject jsonObject = (JSONObject) jsStr.get(0);
                    result.totalsize = Long.valueOf(jsonObject.optString("total"));
                    result.freesize = Long.valueOf(jsonObject.optString("remain"));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return xmppResult.getResponse();
        }
        return -1;
    }

    public int setDeviceAlarm(String deviceId, int mode) {
        return 0;
    }

    public int setDeviceAcoustoOptic(String deviceId, int mode) {
        ClxMsgParam clxMsgParam = new ClxMsgParam(deviceId);
        StreamInfo settingsRequest = CommandFactory.setValue(mode, clxMsgParam.getChannelNo());
        XmppResult xmppResult = sendCmdMessage(clxMsgParam, settingsRequest);
        // On code 0 the result is cast to a message response, and its long value is narrowed to
        // int. Otherwise the method returns -1.
        if (xmppResult != null && xmppResult.getResponse() == 0) {
            XmppMessageResponse.ResponseContent.ResponseParams param = ((XmppMessageResponse) xmppResult).getResponseParams();
            return param != null ? (int) param.getValue() : -1;
        }
        return -1;
    }

    @Override
    public int sendData(byte[] data) {
        return 0;
    }

    @Override
    public int wakeupDevice(String SN, int type) {
        return 0;
    }

    @Override
    public void setDeviceCall(String SN, boolean isCall) {

    }

    public XmppResult captureDeviceLog(String deviceId, int num) {
        return null;
    }

    public int setDevicePTZAutoCruise(String deviceId, boolean enable) {
        return 0;
    }

    public int setDevicePTZAutoCruisePos(String deviceId, List<PtzPosition> data) {
        return 0;
    }

    public int setDeviceSnapshot(String deviceId, String subject, int snapCount, int interval, boolean needAlarm) {
        return 0;
    }

    public void updateRelayIPAndPort(String ip, int port) {
    }

    @Override
    public String getDeviceLiveCount(String deviceId) {
        return null;
    }

    @Override
    public String getWifiStrength(String deviceId) {
        return null;
    }

    @Override
    public boolean isValidFullResourceId(String resourceId) {
        // The resource part is the last 18 characters. It is valid when it is a valid stream name
        // or equals this session's own source id, ignoring case. For example, a 20-character id is
        // checked from index 2 onward; anything shorter than 18 characters is rejected.
        if (!TextUtils.isEmpty(resourceId) && resourceId.length() >= 18) {
            String resource = resourceId.substring(resourceId.length() - 18);
            if (StreamUrls.isValidStreamName(resource) || resource.equalsIgnoreCase(getSelfSrcId())) {
                return true;
            }
        }
        return false;
    }

    public String getSelfSrcId() {
        return this.selfSrcId;
    }

    @Override
    public boolean isFriendFullResouceId(String resourceId) {
        boolean ret = false;
        if (isValidFullResourceId(resourceId)) {
            String ourAccount = param.unifiedId;
            if (!TextUtils.isEmpty(ourAccount)) {
                String unified_jid = ourAccount.replaceAll("@", "\\\\40");
                String ourPrefix = unified_jid.toLowerCase();
                String itemFullId = resourceId.toLowerCase();
                if (!itemFullId.startsWith(ourPrefix)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public String parseResourceId(String resourceId) {
        // Returns the same 18-character suffix that isValidFullResourceId checked, or null for an
        // invalid id.
        if (isValidFullResourceId(resourceId)) {
            return resourceId.substring(resourceId.length() - 18);
        }
        return null;
    }

    @Override
    public P2PWrapper getP2pWrapper() {
        return this.wrapper;
    }

    @Override
    public int getP2pConnectType(String sn) {
        if (wrapper != null) {
            return wrapper.GetP2pConnectType(sn);
        }
        return -1;
    }

    @Override
    public long createSession(String deviceId) {
        String toId = CameraManager.getInstance().getFullPeerId(deviceId);
        ClSdkLog.logDebug(TAG, "createSession fullPeerId: " + toId);
        if(TextUtils.isEmpty(toId) || wrapper == null){
            return 0;
        }
        return wrapper.CreateAppObjByFullId(toId,false);
    }

    @Override
    public void destroySession(long eleHand) {
        // Handles of 0 or less are ignored, which covers the 0 that createSession returns on
        // failure.
        if(wrapper != null && eleHand > 0){
            wrapper.DestroyAppObj(eleHand);
        }
    }

    @Override
    public void connect(String account, String password, String unifiedId, String token, String serverKey) {
        param.account = account;
        param.password = password;
        param.unifiedId = unifiedId;
        param.token = token;
        param.secret = serverKey;

        if (wrapper != null) {
            wrapper.SetLogMode(false, false);
        }
        postMsg(MSG_CREATE);
        postMsg(MSG_LOGIN);
    }

    @Override
    public void disconnect() {
        postMsg(MSG_LOGOUT);
    }

    /**
     * Messages are dropped when the handler is null, which is the case before init and after
     * uninit.
     */
    private void postMsg(int what) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessage(what);
        }
    }

    private void postMsgDelay(int what, long delay) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    @Override
    public String getSDKVersion() {
        return wrapper != null ? wrapper.GetSdkVersion() : "";
    }

    public void setLogLevel(int retainLogDays) {
        if (wrapper != null) {
            wrapper.SetLogMode(false, false);
        }
    }

    /**
     * The last resolved server address; null until a provider host has been resolved.
     */
    public String getServerHost() {
        return this.logonIpAddress;
    }

    public int getServerPort() {
        return this.logonPort;
    }

    /**
     * 数据发送
     */
    public int sendMessage(ClxMsgParam clxMsgParam, String text) {
        // Returns -1 for a missing wrapper, an empty device id, or a device with no full peer id.
        // Otherwise it returns the wrapper's SendMessage result, sent with a 30000 timeout value.
        // The P2P online flag is only logged and does not change the path.
        if (wrapper == null) {
            ClSdkLog.logDebug(TAG, "Send xmpp message wrapper is null");
            return -1;
        }

        if (TextUtils.isEmpty(clxMsgParam.getDeviceId())) {
            ClSdkLog.logDebug(TAG, "srcId is " + clxMsgParam.getDeviceId());
            return -1;
        }

        String toId = CameraManager.getInstance().getFullPeerId(clxMsgParam.getDeviceId());
        boolean isP2POnline = CameraManager.getInstance().isP2POnline(clxMsgParam.getDeviceId());

        ClSdkLog.logDebug(TAG, String.format("Send xmpp message via Logon start: srcId=[%s], fullPeerId=[%s], isP2POnline=[%s]",
                clxMsgParam.getDeviceId(), toId, isP2POnline));

        if (TextUtils.isEmpty(toId)) {
            return -1;
        }

        int result = wrapper.SendMessage(
                toId,
                text,
                30000,
                true,
                false
        );

        ClSdkLog.logDebug(TAG, String.format("Send xmpp message via Logon end: srcId=[%s], fullPeerId=[%s], result=[%s]",
                clxMsgParam.getDeviceId(), toId, result));
        return result;
    }

    @Override
    public int sendMessage(ClxMsgParam clxMsgParam, StreamInfo streamInfo) {
        // The request's stream name is sent as the message text.
        return sendMessage(clxMsgParam, streamInfo.getStreamName());
    }

    @Override
    public void uninit() {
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
     * Runs on the calling thread, not the handler thread. The callback ignores its srcId argument
     * and sends through sendMessage with the captured clxMsgParam, so the device is always the one
     * passed here.
     */
    XmppResult sendCmdMessage(ClxMsgParam clxMsgParam, StreamInfo streamInfo) {
        CommandExecutor executor = new CommandExecutor(clxMsgParam, 1, null, new CommandExecutor.SendCallback() {
            @Override
            public int sendMsg(String srcId, StreamInfo info) {
                return sendMessage(clxMsgParam, info);
            }
        }, streamInfo);
        return executor.execute();
    }

    private CameraEventListener messageListener = new CameraEventListener() {
        @Override
        public void onCameraMessage(CameraEventType codeType, Object arg, Map<String, String> msg) {
            // Only a P2PError event whose argument is the Integer 1 queues an address update. A
            // null or non-Integer argument throws inside the try block and is only printed.
            if (codeType == CameraEventType.P2PError) {
                try {
                    int p2pState = ((Integer) arg).intValue();
                    if (p2pState == 1) {
                        ClSdkLog.logDebug(TAG, "receive p2p error, start set xmppIp to p2p");
                        postMsg(MSG_UPDATE_IP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCameraOnline(String srcId, String fullPeerId, Object arg) {

        }

        @Override
        public void onCameraOffline(String srcId, String fullPeerId, Object arg) {

        }
    };
}
