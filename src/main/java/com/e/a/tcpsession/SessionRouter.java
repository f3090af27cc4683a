/*
 * Routes camera stream requests to either a relay-backed TCP buffer session or a P2P session, and
 * caches those sessions in one shared buffer keyed by a stream flag string. A lazily created
 * singleton owns a background handler thread. init2 stores session settings and posts a message;
 * that thread then resolves the STUN and relay hostnames, updates the shared server config and
 * builds the TCP buffer and websocket layer once. connect2 stores credentials and logs on through
 * both the P2P factory and the websocket session, and disconnect2 tears them down and empties the
 * caches. getStreamSession picks the transport from the playback, SD-card, channel and P2P-support
 * flags. The update methods rebuild cache keys to push new relay endpoints or AP-mode parameters
 * into sessions that are already cached.
 */
package com.e.a.tcpsession;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.stream.session.CameraManager;
import com.stream.session.CloudClient;
import com.stream.session.SessionBuffer;
import com.e.a.camera.CameraDeviceApi;
import com.e.a.camera.CameraSessionApi;
import com.stream.session.channel.AbstractDataSource;
import com.camera.app.model.ConfigParam;
import com.camera.app.model.ConnectConfig;
import com.camera.app.model.DeviceInfo;
import com.camera.app.model.ServerConfig;
import com.camera.app.model.SessionConfig;
import com.camera.app.model.TcpConnectParam;
import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.RequestInfo;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.clsdk.dns.DnsManager;
import com.v2.clsdk.elk.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRouter {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a reference
     * to a partly built router.
     */
    private static volatile SessionRouter instance = null;

    /**
     * Null until init2 runs; connect2 and getTcpSession dereference it, so init2 must be called
     * first.
     */
    private SessionConfig sessionConfig;
    private Context context;
    StreamUrls.StreamConfigProvider streamCallback;
    private TCPBufferCallback tcpCallback;//tcp连接回调
    private CloudClient cloudClient;

    /**
     * Holds TCP sessions under their stream flag and P2P sessions under their full peer id. It
     * also serves as the lock object for every lookup-and-create sequence, and stays null before
     * init2, which makes the session getters return null.
     */
    private SessionBuffer<CameraSessionApi> streamBuffer;
    private Map<String, int[]> channelPorts;
    public int status;

    private HandlerThread handlerThread = null;
    private Handler handler = null;

    /**
     * Volatile so the unsynchronized first check in initTcpBuffer sees a write made under the lock
     * on another thread.
     */
    private volatile boolean tcpInitialized = false;

    private TCPBufferCallback relayCallback;//relay连接回调
    /**
     * Plain HashMap with no locking. Keys have the form srcid_ch, or just srcid when ch is
     * negative.
     */
    private HashMap<String, String> streamIds = new HashMap<>();


    /**
     * The dedicated looper thread runs hostname resolution, which can block for up to five
     * seconds, away from the thread that calls init2.
     */
    private SessionRouter() {
        handlerThread = new HandlerThread("CLSessionRouterThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // init2 sends message 1, and it is the only message this handler acts on.
                if (msg.what == 1) {
                    resolveServerIps();
                }
            }
        };
    }

    public static SessionRouter getInstance() {
        if (instance == null) {
            synchronized (SessionRouter.class) {
                if (instance == null) {
                    instance = new SessionRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before connect2 and before any session getter. Resolution is only queued here, so
     * the TCP layer gets built later by whichever of resolveServerIps or connect2 reaches
     * initTcpBuffer first.
     */
    public void init2(Context context, String p2pAccount, String fullRelayAccount, String relayServer, String appVersion, String appName, StreamUrls.StreamConfigProvider streamCallback, P2PWrapperCallback p2pCallback, TCPBufferCallback relayCallback, TCPBufferCallback tcpCallback) {
        ClSdkLog.logDebug("CLSessionRouter","CLSessionRouter init method enter");
        sessionConfig = new SessionConfig();
        sessionConfig.storagePath = StreamUrls.getStoragePath(context);
        sessionConfig.userId = p2pAccount;
        sessionConfig.fullRelayAccount = fullRelayAccount;
        sessionConfig.relayServer = relayServer;
        sessionConfig.appVersion = appVersion;
        sessionConfig.appName = appName;
        // This fixed port is passed into ConfigParam when the websocket session is initialised.
        sessionConfig.port = 443;
        sessionConfig.flowInfo = RequestInfo.buildFlowInfo(context);

        this.context = context;
        this.streamCallback = streamCallback;
        this.relayCallback = relayCallback;
        this.tcpCallback = tcpCallback;

        //解析RelayServer 和 Stun 域名
        handler.sendEmptyMessage(1);

        ConnectConfig connectConfig = new ConnectConfig(sessionConfig, streamCallback);
        LogonSessionFactory.getInstance().init(this.context, connectConfig, p2pCallback);

        // A second init2 call replaces the buffer and the port map with empty instances.
        streamBuffer = new SessionBuffer<>();
        channelPorts = new ConcurrentHashMap<>();

        cloudClient = new CloudClient(streamCallback);

        ClSdkLog.logDebug("CLSessionRouter","CLSessionRouter init method exit");

    }

    /**
     * 创建TCP连接实例
     */
    private void initTcpBuffer(String fromWhere) {
        // Checks the flag once without the lock and once under the class lock, which getInstance
        // also uses, so two racing callers initialise the layer only once. Nothing resets the
        // flag, so later calls, including ones after disconnect2, always skip.
        if (!tcpInitialized) {
            synchronized (SessionRouter.class) {
                if (!tcpInitialized) {
                    ClSdkLog.logDebug("CLSessionRouter",String.format("initTcpBuffer start from %s", fromWhere));
                    // TcpBufferSession reads the ServerConfig hosts as they are at this moment.
                    // The flag is set only after both inits return, so an exception leaves it
                    // false and a later call retries.
                    TcpBufferSession.initTcpBuffer(ServerConfig.primaryHost, ServerConfig.primaryPort, ServerConfig.relayHost, ServerConfig.relayPort, tcpCallback);
                    ConfigParam configParam = new ConfigParam(sessionConfig, sessionConfig.appName, sessionConfig.port);
                    WebsocketSession.getInstance().init(configParam, relayCallback);
                    tcpInitialized = true;
                    ClSdkLog.logDebug("CLSessionRouter",String.format("initTcpBuffer end from %s", fromWhere));
                } else {
                    ClSdkLog.logDebug("CLSessionRouter",String.format("skip initTcpBuffer 2 from %s", fromWhere));
                }
            }
        } else {
            // The 1 and 2 in the log text tell apart a skip on the fast path from a skip after
            // taking the lock.
            ClSdkLog.logDebug("CLSessionRouter",String.format("skip initTcpBuffer 1 from %s", fromWhere));
        }
    }

    public String getStreamId(String srcid, int ch) {
        // For example, srcid cam with ch 2 gives key cam_2, and with ch -1 gives key cam.
        String key = ch >= 0 ? srcid + "_" + ch : srcid;
        String streamId = streamIds.get(key);
        // An unknown key returns an empty string, not null.
        return streamId == null ? "" : streamId;
    }

    public void setStreamId(String srcid, int ch, String streamId) {
        String key = ch >= 0 ? srcid + "_" + ch : srcid;
        streamIds.put(key, streamId);
    }

    /**
     * Runs on the router's handler thread and always finishes by calling initTcpBuffer.
     */
    private void resolveServerIps() {
        final String stunHost = DnsManager.getStunServer();//解析ip
        final String returnHost = DnsManager.getReturnServer();//中转服务器ip
        // The lookups run on a pool thread so that the wait below can be capped with a timeout.
        Future<String[]> future = ThreadPoolManager.getInstance().submit(new Callable<String[]>() {
            @Override
            public String[] call() {
                // A slot stays null when its lookup throws UnknownHostException, so one failed
                // host does not block the other.
                String[] result = new String[2];
                try {
                    InetAddress add1 = InetAddress.getByName(stunHost);
                    result[0] = add1.getHostAddress();//解析ip
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                try {
                    InetAddress add2 = InetAddress.getByName(returnHost);
                    result[1] = add2.getHostAddress();//中转服务器ip
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        String stunIp = "";
        String returnIp = "";
        try {
            // On a timeout or any failure from the future, both IPs stay empty and the current
            // hosts are kept.
            String[] result = future.get(5, TimeUnit.SECONDS);
            stunIp = result[0];
            returnIp = result[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean needUpdate = false;
        if (!TextUtils.isEmpty(stunIp) && !"0.0.0.0".equals(stunIp) && !ServerConfig.primaryHost.equals(stunIp)) {
            ServerConfig.primaryHost = stunIp;//解析ip
            needUpdate = true;
        }

        if (!TextUtils.isEmpty(returnIp) && !"0.0.0.0".equals(returnIp) && !ServerConfig.relayHost.equals(returnIp)) {
            ServerConfig.relayHost = returnIp;//中转服务器ip
            needUpdate = true;
        }

        // needUpdate is only logged; the initTcpBuffer call below runs whether or not it is set.
        ClSdkLog.logDebug("CLSessionRouter","parse Stun:" + stunHost + ":" + stunIp + ", ReTurn:" + returnHost + ":" + returnIp + ", needUpdate:" + needUpdate);

        initTcpBuffer("parseServerIP");
    }

    public int getStatus() {
        return status;
    }

    /**
     * userId overrides the account set in init2 only when it is non-empty.
     */
    public void connect2(String account, String passwd, String sessionKey, String serverInfo, String userId) {
        sessionConfig.account = account;//用户名
        sessionConfig.password = passwd;//密码
        sessionConfig.sessionKey = sessionKey;
        sessionConfig.serverInfo = serverInfo;
        if (!TextUtils.isEmpty(userId)) {
            sessionConfig.userId = userId;//用户id
        }

        // Makes sure the websocket session is initialised before setAccountInfo below; it is a
        // no-op if the handler thread already did this.
        initTcpBuffer("connect");

        // Starts the hole-punch worker before the P2P logon so it is running when the factory
        // connects.
        HolePunchManager.getInstance().startWorker();

        LogonSessionFactory.getInstance().connect(sessionConfig.account, sessionConfig.password, sessionConfig.sessionKey, sessionConfig.serverInfo, sessionConfig.userId);
        WebsocketSession.getInstance().setAccountInfo(sessionConfig.account, sessionConfig.password, sessionConfig.sessionKey, sessionConfig.serverInfo, sessionConfig.userId);//发送登录信息

    }

    /**
     * Releases the two transports in the reverse order of connect2. The websocket is only
     * scheduled for destruction, and tcpInitialized stays true.
     */
    public void disconnect2() {
        HolePunchManager.getInstance().release();
        LogonSessionFactory.getInstance().disconnect();
        WebsocketSession.getInstance().scheduleDestroy();
        // streamBuffer is null if init2 never ran.
        if (streamBuffer != null) {
            streamBuffer.clear();
        }
        if (streamIds != null) {
            streamIds.clear();
        }
    }

    public Map<String, int[]> getChannelPorts() {
        return channelPorts;
    }

    /**
     * Playback with SD card uses P2P only when neither SD relay nor new P2P is supported and a
     * full peer id exists; otherwise it uses TCP. Playback without SD card returns null. For live
     * view, channels 0, 4 and 5 always use TCP.
     */
    public CameraSessionApi getStreamSession(boolean standard, int liveChannel, boolean playback, boolean playSDCard,boolean supportNewP2P, String srcId, int configId, String loginId, String password, int chnl, boolean sessionKeyChange, String sessionKey, String flowId, int flag,boolean supportSdcdardRelay,String v2DeviceId, String v2Token , String shareId , AbstractDataSource dataSource) {
        // Used only to choose the path here; getP2PSession looks the id up again itself.
        String fullPeerId = CameraManager.getInstance().getFullPeerId(srcId);//由srcId获取fullPeerId
        ClSdkLog.logError("CLSessionRouter","getStreamSession bPlayback : " + playback + " ,isPlaySDCard : " + playSDCard + " ,sdCardRelay : " + supportSdcdardRelay + " ,isSupportNewP2P : " + supportNewP2P + " ,fullPeerId : " + fullPeerId + " ，liveChannel：" + liveChannel);

        if (playback) {
            if (playSDCard) {
                ClSdkLog.logDebug("CLSessionRouter",String.format("getStreamSession playSDCard, fullPeerId=[%s], supportNewP2P=[%s]", fullPeerId, supportNewP2P));
                if (!supportSdcdardRelay && !supportNewP2P) {
                    if (!TextUtils.isEmpty(fullPeerId)) {//有全局id
                        return getP2PSession(srcId);
                    }
                    return null;
                } else {
                    // Arguments map by position, so this call's v2DeviceId fills getTcpSession's
                    // flowId parameter, flowId fills its v2DeviceId parameter, and flag fills
                    // deviceType.
                    return getTcpSession(srcId, configId, loginId, password, chnl, sessionKeyChange, sessionKey, standard, v2DeviceId, v2Token, shareId, dataSource, flowId, flag);
                }
            }
            return null;
        }
        // For other channels, new P2P uses TCP and old P2P uses P2P. For example, liveChannel 3
        // with supportNewP2P false and an empty fullPeerId returns null.
        if (liveChannel != 0 && 4 != liveChannel && 5 != liveChannel) {//不是这三个
            ClSdkLog.logDebug("CLSessionRouter",String.format("getStreamSession playLive, fullPeerId=[%s], supportNewP2P=[%s]", fullPeerId, supportNewP2P));
            if (supportNewP2P) {  //新的p2p
                return getTcpSession(srcId, configId, loginId, password, chnl, sessionKeyChange, sessionKey, standard, v2DeviceId, v2Token, shareId, dataSource, flowId, flag);
            } else {
                if (!TextUtils.isEmpty(fullPeerId)) {//是否全局的id为空
                    return getP2PSession(srcId);
                }
            }
            return null;
        }//为0，4,5 就用中转
        return getTcpSession(srcId, configId, loginId, password, chnl, sessionKeyChange, sessionKey, standard, v2DeviceId, v2Token, shareId, dataSource, flowId, flag);
    }

    public CameraDeviceApi getDeviceApi(boolean isUseTCP) {
        if (isUseTCP) {
            return getTcpApi();
        }
        return getP2PApi();
    }

    /**
     * Builds a cache key and returns the cached session only when its feature bit 8 agrees with
     * whether flowId is set; otherwise it builds a new TcpBufferSession and caches that.
     */
    public CameraSessionApi getTcpSession(String srcId, int configId, String loginId, String password, int chnl, boolean sessionKeyChange, String sessionKey, boolean standard, String flowId, String v2Token, String shareid, AbstractDataSource dataSource, String v2DeviceId,int deviceType) {
        CameraSessionApi tcpsession;
        ClSdkLog.logDebug("CLSessionRouter",String.format("getTCPSession relaySrcId=[%s],srcId=[%s],channelNo=[%s]",v2DeviceId,srcId,deviceType));
        if (streamBuffer == null) {
            return null;
        }
        // Holding the lock makes lookup, check, removal and insertion one step, so concurrent
        // callers with the same key share a single session.
        synchronized (streamBuffer) {
            String streamFlag;
            // The key starts with v2DeviceId when it is non-empty, otherwise with srcId. Then come
            // the resolution text from selectResolution and the deviceType when it is not
            // negative. For example, d1, resolution r and deviceType 2 give d1_r_2, and sessionKey
            // k makes it d1_r_2_k.
            if (!TextUtils.isEmpty(v2DeviceId)) {
                if(deviceType >= 0){
                    streamFlag = v2DeviceId + "_" + TcpConnectParam.selectResolution(standard, configId) + "_" + deviceType;
                }else{
                    streamFlag = v2DeviceId + "_" + TcpConnectParam.selectResolution(standard, configId);
                }
            } else {
                if(deviceType >= 0){
                    streamFlag = srcId + "_" + TcpConnectParam.selectResolution(standard, configId) + "_" + deviceType;
                }else{
                    streamFlag = srcId + "_" + TcpConnectParam.selectResolution(standard, configId);
                }
            }
            if (!TextUtils.isEmpty(sessionKey)) {
                streamFlag = streamFlag + "_" + sessionKey;
            }
            ClSdkLog.logError("CLSessionRouter","getTcpSession streamFlag is " + streamFlag);
            tcpsession = streamBuffer.getSession(streamFlag);
            // For example, a non-empty flowId with flags 12 gives 12 & 8 = 8, so the session is
            // reused; flags 4 gives 0, so it is evicted and rebuilt.
            if (tcpsession != null) {
                boolean check = false;
                //缓存会话的特性位8须与flowId是否为空一致
                if (((!TextUtils.isEmpty(flowId) && ((tcpsession.getFeatureFlags() & 8) == 8)))
                        || (TextUtils.isEmpty(flowId) && ((tcpsession.getFeatureFlags() & 8) == 0))) {
                    check = true;
                }
                ClSdkLog.logDebug("CLSessionRouter",String.format("get tcpbuffer from streamBuffer=[%s],checked=[%s],feature=[%s],iv2=[%s]", streamFlag, check, tcpsession.getFeatureFlags(), !TextUtils.isEmpty(flowId)));
                if (check) {
                    return tcpsession;
                }
                // The removal result is only logged; a new session is created either way.
                boolean close = streamBuffer.removeSession(streamFlag);
                ClSdkLog.logDebug("CLSessionRouter",String.format("closeStream tcpbuffer from streamBuffer=[%s],suc=[%s]", streamFlag, close));
            }
            ClSdkLog.logDebug("CLSessionRouter","get tcpbuffer from new " + streamFlag);
            TcpConnectParam tcpConnectParam;
            // A data source supplies its own host, port, user and password; without one, the
            // account fields stored by connect2 are used.
            if (dataSource != null) {
                // 构建中转连接参数
                tcpConnectParam = new TcpConnectParam(sessionConfig, dataSource.getHost(), dataSource.getPort(), dataSource.getUser(), dataSource.getPassword(), sessionConfig.appVersion, srcId, configId, loginId, password, chnl, sessionKeyChange, sessionKey, sessionConfig.flowInfo, standard, flowId, v2Token, shareid, v2DeviceId, deviceType);
            } else {
                tcpConnectParam = new TcpConnectParam(sessionConfig, sessionConfig.account, sessionConfig.password, sessionConfig.sessionKey, sessionConfig.serverInfo, sessionConfig.appVersion, srcId, configId, loginId, password, chnl, sessionKeyChange, sessionKey, sessionConfig.flowInfo, standard, flowId, v2Token, shareid, v2DeviceId, deviceType);
            }
            tcpsession = new TcpBufferSession(tcpConnectParam);
            ClSdkLog.logDebug("CLSessionRouter","addWhenNew streamFlag is " + streamFlag);
            // Caching under the same key lets the next call with matching arguments, and the
            // update methods below, find this session.
            streamBuffer.addSession(streamFlag, tcpsession);
        }
        return tcpsession;
    }

    /**
     * P2P sessions are cached under the full peer id with no feature check. An empty id returns
     * null and caches nothing.
     */
    public CameraSessionApi getP2PSession(String srcId) {
        if (streamBuffer == null) {
            return null;
        }

        CameraSessionApi p2psession;
        synchronized (streamBuffer) {
            String fullPeerId = CameraManager.getInstance().getFullPeerId(srcId);
            ClSdkLog.logDebug("CLSessionRouter","getP2PSession fullPeerId:" + fullPeerId);
            if (!TextUtils.isEmpty(fullPeerId)) {
                p2psession = streamBuffer.getSession(fullPeerId);
                if (p2psession != null) {
                    ClSdkLog.logDebug("CLSessionRouter",String.format("getP2PSession from streamBuffer srcId:%s, fullPeerId:%s", srcId, fullPeerId));
                    return p2psession;
                }
                ClSdkLog.logDebug("CLSessionRouter",String.format("getP2PSession from new srcId:%s, fullPeerId:%s", srcId, fullPeerId));
                // Each new P2P session takes the handle of the logon factory's device API.
                p2psession = new P2PSession(getP2PApi().getHandle(), srcId, fullPeerId);
                streamBuffer.addSession(fullPeerId, p2psession);
                return p2psession;
            }
            ClSdkLog.logDebug("CLSessionRouter",String.format("getP2PSession srcId:%s, fullPeerId:%s", srcId, fullPeerId));
        }
        return null;
    }

    public CameraDeviceApi getP2PApi() {
        return LogonSessionFactory.getInstance();
    }

    public CameraDeviceApi getTcpApi() {
        return WebsocketSession.getInstance();
    }

    /**
     * The logon connection to the P2P/XMPP server; live view calls reconnect on it when the
     * network comes back.
     */
    public CameraDeviceApi getConnection() {
        return getP2PApi();
    }

    /**
     * Both transports receive the same availability flag.
     */
    public void setNetworkAvailable(boolean available) {
        getP2PApi().setNetworkStatus(available);
        getTcpApi().setNetworkStatus(available);
    }

    /**
     * Rebuilds the keys that getTcpSession would produce for the 720p and qvga resolutions and
     * moves any matching cached sessions to the new relay endpoint. For example, srcId s, channel
     * 1 and flowId f give s_720p_1_f, s_720p_1_f_download and s_qvga_1_f. Sessions cached under
     * any other key are not touched.
     */
    public void updateRelayIpAndPort(String srcId, String flowId, String relayIp, int relayPort, String channel) {
        if (streamBuffer != null) {
            synchronized (streamBuffer) {
                /**
                 * get 720p
                 */
                String streamFlag = srcId + "_720p";

                try {
                    // A non-numeric channel throws, and the exception is swallowed, so the key is
                    // left without a channel part; a negative channel is also left out.
                    if (!TextUtils.isEmpty(channel) && Integer.valueOf(channel) >= 0) {
                        streamFlag = streamFlag + "_" + channel;
                    }
                } catch (Exception exception) {
                }

                if (!TextUtils.isEmpty(flowId)) {
                    streamFlag = streamFlag + "_" + flowId;
                }
                ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort streamFlag is " + streamFlag);
                ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort streamBuffer is " + streamBuffer.toString());
                CameraSessionApi tcpbuffer = streamBuffer.getSession(streamFlag);
                boolean hasSession = false;
                if (tcpbuffer != null) {
                    ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort tcpbuffer from streamBuffer " + streamFlag);
                    ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort tcpbuffer ip : " + relayIp + " port" + relayPort);
                    tcpbuffer.setRelayEndpoint(relayIp, relayPort);
                    hasSession = true;
                }

                /**
                 * get 720p_download
                 */
                streamFlag = streamFlag + "_download";
                CameraSessionApi downloadSession = streamBuffer.getSession(streamFlag);
                if (downloadSession != null) {
                    ClSdkLog.logDebug("CLSessionRouter","downloadStream exist");
                    downloadSession.setRelayEndpoint(relayIp, relayPort);
                }

                /**
                 * get qvga
                 */
                streamFlag = srcId + "_qvga";
                // Here Utils.isNumber screens the channel before parsing, instead of relying on a
                // catch.
                if (!TextUtils.isEmpty(channel) && Utils.isNumber(channel) && Integer.valueOf(channel) >= 0) {
                    streamFlag += "_" + channel;
                }

                if (!TextUtils.isEmpty(flowId)) {
                    streamFlag = streamFlag + "_" + flowId;
                }

                tcpbuffer = streamBuffer.getSession(streamFlag);
                if (tcpbuffer != null) {
                    ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort tcpbuffer from streamBuffer " + streamFlag);
                    ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort tcpbuffer ip : " + relayIp + " port" + relayPort);
                    tcpbuffer.setRelayEndpoint(relayIp, relayPort);
                    hasSession = true;
                }

                if (!hasSession) {
                    ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort skips because tcpbuffer does not exist yet:" + srcId);
                }
            }
        } else {
            ClSdkLog.logDebug("CLSessionRouter","updateRelayIPAndPort streamBuffer is null");
        }
    }

    /**
     * Uses only the bare keys srcId_720p and srcId_qvga. Sessions cached with a channel, flowId or
     * sessionKey suffix do not match and are left unchanged.
     */
    public void updateApModeParam(String srcId, String ip, int port, String ssid, String pwd, String ciphertext) {
        if (streamBuffer != null) {
            synchronized (streamBuffer) {

                /**
                 * 720p
                 */
                String streamFlag = srcId + "_720p";
                CameraSessionApi tcpbuffer = streamBuffer.getSession(streamFlag);
                boolean hasSession = false;
                if (tcpbuffer != null) {
                    ClSdkLog.logDebug("CLSessionRouter","updateApModeParam tcpbuffer from streamBuffer " + streamFlag);
                    tcpbuffer.setApModeParams(ip, port, ssid, pwd, ciphertext);
                    hasSession = true;
                }

                /**
                 * qvga
                 */
                streamFlag = srcId + "_qvga";
                tcpbuffer = streamBuffer.getSession(streamFlag);
                if (tcpbuffer != null) {
                    ClSdkLog.logDebug("CLSessionRouter","updateApModeParam tcpbuffer from streamBuffer " + streamFlag);
                    tcpbuffer.setApModeParams(ip, port, ssid, pwd, ciphertext);
                    hasSession = true;
                }

                if (!hasSession) {
                    ClSdkLog.logDebug("CLSessionRouter","updateApModeParam skips because tcpbuffer does not exist yet:" + srcId);
                }
            }
        } else {
            ClSdkLog.logDebug("CLSessionRouter","updateApModeParam streamBuffer is null");
        }
    }

    /**
     * deviceId is parsed as a JSON object, not used as a raw id. Missing string fields become
     * empty and a missing channelno becomes 0. Invalid JSON, an empty argument or a call before
     * init2 returns without calling the callback.
     */
    public void queryDevice(String deviceId, ResultCallback<DeviceInfo> resultCallback) {
        if (cloudClient != null && !TextUtils.isEmpty(deviceId)) {
            try {
                JSONObject jsonObject = new JSONObject(deviceId);
                if (jsonObject != null) {
                    String deviceId2 = jsonObject.optString("deviceid");//设备唯一id
                    String streamname = jsonObject.optString("streamname");
                    String channelname = jsonObject.optString("channelname");
                    int channelno = jsonObject.optInt("channelno");
                    String shareid = jsonObject.optString("shareid");
                    String token = jsonObject.optString("token");
                    ClSdkLog.logDebug("CLSessionRouter","deviceId : "+deviceId2+", streamname : "+streamname+" , channelname : "+channelname+" , channelno : "+channelno+" , shareid : "+shareid);
                    // The relay address lookup reports its outcome only through resultCallback.
                    cloudClient.requestRelayIpPort(deviceId2, streamname, channelname, channelno, shareid, token, resultCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
