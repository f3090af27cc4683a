/*
 * Boots the SDK as a process-wide singleton: a static block loads the native libraries, init
 * validates arguments and builds the single instance, and the constructor then sets up paths, DNS,
 * locale, request headers, the API layer and the gateway before asking DnsManager to fetch global
 * domains. Statistics and SessionRouter.init2 start only once that fetch reports back, wired with
 * providers for P2P address, connection options and relay addresses, plus two native callback
 * objects. TcpBufferCallback routes native buffer events to RelayManager, HolePunchManager,
 * SessionRouter and event reporting, while WebsocketCallback handles websocket relay messages and
 * relay assignment. getInstance throws until init has succeeded.
 */
package com.v2.clsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.AudioBufferProxy;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.stream.checkid.CheckIdRegistry;
import com.dorveren.api.GatewayClient;
import com.stream.session.CameraManager;
import com.stream.session.RelayManager;
import com.stream.session.TimeZoneHelper;
import com.camera.app.stream.StreamUrls;
import com.camera.app.model.ConnectionOptions;
import com.camera.app.model.DeviceInfo;
import com.camera.app.model.HostPort;
import com.e.a.tcpsession.HolePunchManager;
import com.e.a.tcpsession.SessionRouter;
import com.e.a.tcpsession.WebsocketSession;
import com.arcsoft.fullrelayjni.Mp4MuxProxy;
import com.v2.timeline.request.ClipService;
import com.v2.sdk.ClipSession;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.CryptoManager;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.contract.CheckIdApi;
import com.v2.clhttpclient.api.contract.TimelineService;
import com.v2.clhttpclient.api.ext.ExtApi;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.api.ApiManager;
import com.v2.clsdk.api.model.AssignRelayIpResult;
import com.v2.clsdk.api.model.GetGlobalDomainsResult;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.LogFlags;
import com.v2.clsdk.core.util.LibraryLoader;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.core.util.Md5Utils;
import com.v2.clsdk.core.util.PathUtils;
import com.v2.clsdk.core.util.RequestInfo;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.clsdk.dns.DnsManager;
import com.v2.clsdk.dns.DnsManager.DomainDataSource;
import com.v2.clsdk.dns.DnsManager.ServerEnv;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.elk.CLStatistic;
import com.v2.clsdk.elk.CLStatisticSender;
import com.v2.clsdk.message.MessageProcessor;
import com.v2.clsdk.model.CLGPAVFluencyMessage;
import com.v2.clsdk.model.DnsDomain;
import com.v2.clsdk.model.LogonPrivInfo;
import com.v2.clsdk.model.LogonPrivInfoResult;
import com.v2.clsdk.p2p.P2PCallbackHandler;
import com.v2.clsdk.player.CLXBasePlayer;

import java.security.InvalidParameterException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CLSDKClient extends BaseSdk implements ClipSession {

    /**
     * Published by init under the class lock; volatile so the unsynchronized null checks in
     * getInstance and init see a fully constructed object.
     */
    private volatile static CLSDKClient instance;
    /**
     * Read each time a check id is requested, so a later initCheckIdClient call also redirects
     * adapters registered earlier.
     */
    private static TimelineService checkIdClient;

    private Context context;
    /**
     * Read only in the constructor: when non-null it requests lazy domain loading, and it is told
     * the outcome after the P2P core has been set up.
     */
    private static DomainsCallback domainsCallback;
    private static int maxDomainRetries = 3;

    static {
        // Runs once when the class is first initialized, loading each native library in this fixed
        // sequence before any method of the class can run.
        LibraryLoader.loadLibrary("mv3_platform");
        LibraryLoader.loadLibrary("mv3_common");
        LibraryLoader.loadLibrary("crypto.so");
        LibraryLoader.loadLibrary("c++_shared");
        LibraryLoader.loadLibrary("ssl.so");
        LibraryLoader.loadLibrary("OKHttpNative");
        LibraryLoader.loadLibrary("p2p");
        LibraryLoader.loadLibrary("P2PWrapper");
        LibraryLoader.loadLibrary("tcpbuffer");
        LibraryLoader.loadLibrary("privarexP2P");
        LibraryLoader.loadLibrary("protobuf");
        LibraryLoader.loadLibrary("audiobuffer");
        LibraryLoader.loadLibrary("mv3_sourceparser");
        LibraryLoader.loadLibrary("mv3_mpplat");
        LibraryLoader.loadLibrary("mp4mux");
        LibraryLoader.loadLibrary("mp4muxproxy");
        LibraryLoader.loadLibrary("mv3_playerbase");
        LibraryLoader.loadLibrary("mv3_rtplayer");
        LibraryLoader.loadLibrary("mv3_playerutils");
        LibraryLoader.loadLibrary("coreservice");
        LibraryLoader.loadLibrary("slink");
        LibraryLoader.loadLibrary("mv3_mediarecorder");

        // Picks between two JNI library variants by platform level: builds below API 14 load
        // mv3_jni, all others load mv3_jni_4.0.
        LibraryLoader.loadLibrary(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "mv3_jni" : "mv3_jni_4.0");
    }

    /**
     * Throws IllegalStateException until init has created the instance; it never creates one
     * itself.
     */
    public static CLSDKClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized yet!!!");
        }
        return instance;
    }

    public static boolean init(Context context, final String appkey, final String appsecret, final ServerEnv serverEnv) {
        // Argument validation runs before the already-initialized check, so even a repeat call
        // with bad arguments throws instead of returning false.
        if(context == null || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appsecret) || serverEnv == null) {
            throw new InvalidParameterException("Params can not be null or empty.");
        }
        // Double-checked locking: only the first caller to find the field null inside the lock
        // constructs the instance and gets true; every other call falls through to the warning and
        // false.
        if (instance == null) {
            synchronized (CLSDKClient.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so an Activity
                    // passed in is not held for the life of the singleton.
                    instance = new CLSDKClient(context.getApplicationContext(), appkey, appsecret, serverEnv);
                    return true;
                }
            }
        }
        ClSdkLog.logWarn("CLSDK", "Initialize failed: already initialized");
        return false;
    }

    /**
     * Forwards the flag to LibraryLoader.setUseSoLoader. Calling this static method initializes
     * the class first, so the static block's loads have already run when the flag changes.
     */
    public static void setDebug(boolean show) {
        LibraryLoader.setUseSoLoader(show);
    }

    /**
     * Forwards the key pair to ApiManager.setCredentials; it does not touch the singleton, so it
     * can be called whether or not init has run.
     */
    public static void setAppKeys(String appkey, String appsecret){
        ApiManager.getInstance().setCredentials(appkey, appsecret);
    }

    /**
     * Stores the client and registers with CheckIdRegistry an adapter pair whose check id calls
     * delegate to it; both accept methods answer false for every input.
     */
    public static void initCheckIdClient(TimelineService client, ExtApi extApi) {
        checkIdClient = client;
        CheckIdRegistry.register(new CheckIdApi() {
            @Override
            public <T extends GetCheckIdResultInfo> void getCheckId(String sn, String appid, String appkey, ResultCallback<T> callback) {
                // With no client stored, the callback still gets exactly one onResult call, with
                // null, so a caller waiting on it is not left hanging; a null callback is simply
                // skipped.
                if (checkIdClient != null) {
                    checkIdClient.getCheckId(sn, appid, appkey, callback);
                } else if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public boolean accept(String sn, String appid) {
                return false;
            }
        }, new ExtApi() {
            @Override
            public boolean accept(String appkey, String appsecret) {
                return false;
            }
        });
    }

    @Override
    public String getDebugInfo() {
        // Collects version strings from the session core, player, buffer and muxer native modules,
        // plus the core key and the app SDK version.
        final String coreversion = SessionRouter.getInstance().getP2PApi().getSDKVersion();
        final String rtplayerversion = CLXBasePlayer.getVersion();
        final String tcpversion = TCPBufferProxy.AM_Tcp_Buffer_Get_Version();
        final String audioversion = AudioBufferProxy.AM_Audio_Buffer_Get_Version();
        final String mp4muxversion = Mp4MuxProxy.AM_mp4mux_Get_Version();
        final String mp4muxproxyversion = Mp4MuxProxy.AM_mp4mux_proxy_Get_Version();
        final String coreSDKVersion = CryptoManager.getInstance().getCoreKey();
        final String appSDKVersion = appSdkVersion;

        // Each value becomes a line of the form label, colon, value, preceded by a newline, and
        // one more newline ends the text, so the result starts with an empty line.
        return  ("\nLogon: " + coreversion)
                + ("\nVideoPlayer: " + rtplayerversion)
                + ("\nTcpBuffer: " + tcpversion)
                + ("\nAudioBuffer: " + audioversion)
                + ("\nMp4Mux: " + mp4muxversion)
                + ("\nMp4MuxProxy: " + mp4muxproxyversion)
                + ("\nCoreServiceSDK: " + coreSDKVersion)
                + ("\nAppSDK: " + appSDKVersion)
                + "\n";
    }

    @Override
    public void clearToken() {
        // Tears down in order: the session connection first, then the cloud login, then the camera
        // state.
        SessionRouter.getInstance().disconnect2();
        CloudManager.getInstance().logout();
        CameraManager.getInstance().clear();
    }

    // SDK构造函数
    private CLSDKClient(final Context context, String appkey, String appsecret, final ServerEnv serverEnv) {
        // Credentials go to BaseSdk first, so getAppKey and getAppSecret, read by the providers
        // below, are set even if construction stops early.
        super(appkey,appsecret);
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the SN entry from the manifest meta-data. A non-empty value, or a failed
            // package lookup, logs and returns before context is stored or any setup below runs;
            // init still publishes the returned object.
            String sn = appInfo.metaData.getString("SN");
            if (!TextUtils.isEmpty(sn) && !sn.equalsIgnoreCase("")) {
                ClSdkLog.logError("CLSDK", "error: SN not match");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        this.context = context;

        ClSdkLog.logInfo("CLSDK", String.format("SDK version=[%s]", getSdkVersion()));
        ClSdkLog.logInfo("CLSDK", String.format("ALLOW_FULLRELAY=[%s]", LogFlags.enabledSecond));

        // Both international environments, production and staging, set this flag; it later selects
        // the abroad domain list and turns off the locale zero prefix. The steps below run in
        // dependency order, with PathUtils.init before DnsManager.setup, which is handed
        // PathUtils.getFilesDirPath().
        final boolean useInternational = serverEnv == ServerEnv.ProInt || serverEnv == ServerEnv.StgInt;

        // 初始化SDK核心目录路径
        PathUtils.init(context);

        // 加载Dns配置文件
        DnsManager.setup(PathUtils.getFilesDirPath(), serverEnv);

        initEnvironment(context, true, useInternational);

        // Startup and device reports run on a pool thread, so construction does not wait on them.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CLSDKClient.this.reportStartup(context, true);
                CLSDKClient.this.reportDevice(context, true);
            }
        });

        // 配置区域与语言环境
        LocaleUtils.setUseZeroPrefix(!useInternational);

        // 配置网络请求的公共请求头
        RequestInfo.init(context, "Android_SDK", LocaleUtils.getLocale(), "");

        // 初始化Api调用框架
        ApiManager.getInstance().init(new BaseConfiguration.CredentialsProvider() {
            // Credentials are fetched from BaseSdk whenever ApiManager asks, not copied here;
            // RequestInfo.init must already have run, since buildFlowInfo and userAgent are
            // arguments of this same call.
            @Override
            public String getProductKey() {
                return CLSDKClient.getAppKey();
            }

            @Override
            public String getProductSecret() {
                return CLSDKClient.getAppSecret();
            }
        }, RequestInfo.buildFlowInfo(this.context), RequestInfo.userAgent, StreamUrls.getStoragePath(this.context));
        // Production and international production pass true to GatewayClient.init; both staging
        // environments, and any other value, pass false.
        if(serverEnv == ServerEnv.Pro || serverEnv == ServerEnv.ProInt) {
            GatewayClient.init(DnsManager.readDomainList(), true);
        } else {
            GatewayClient.init(DnsManager.readDomainList(), false);
        }

        // Lazy loading is requested only when a DomainsCallback is registered.
        boolean lazyLoadDomains = (domainsCallback != null);
        // DnsManager calls loadDomains to fetch the list and later onResult with the outcome; all
        // statistics and P2P setup waits for onResult.
        DnsManager.updateGlobalDomains(lazyLoadDomains, maxDomainRetries, new DomainDataSource() {
            @Override
            public List<DnsDomain> loadDomains() {
                // The value named timestamp is an MD5 hash of the current time in milliseconds, so
                // it differs per request.
                String timestamp = Md5Utils.getMd5(String.valueOf(System.currentTimeMillis()));
                String storagePath = StreamUrls.getStoragePath(context);
                GetGlobalDomainsResult result = ApiManager.getInstance().getGlobalApi().queryGlobalDomains(
                        timestamp, storagePath, "3.0.8.97-c9d9784", new String[]{"privarex"});
                // Any missing layer, or a code other than 200, yields null rather than an
                // exception; for example, code 200 with addresses present and serverEnv StgInt
                // returns the abroad list.
                if (result != null && result.getCode() == 200 && result.getData() != null
                        && result.getData().getAddresses() != null) {
                    return useInternational ? result.getData().getAddresses().getAbroad() : result.getData().getAddresses().getChina();
                }
                return null;
            }

            // Runs whatever the success flag is, so statistics and the P2P core are initialized
            // even when the domain fetch failed; the callback is notified last, after
            // SessionRouter.init2 returns.
            @Override
            public void onResult(boolean success, List<DnsDomain> result) {
                // 初始化底层P2P核心SDK&注册事件回调
                CLStatistic.init(CLSDKClient.this.context, StreamUrls.getStoragePath(CLSDKClient.this.context), "", 0, new CLStatisticSender() {
                    // Statistics logs travel over the SessionRouter TCP channel; the native result
                    // code is returned as is and logged with the byte count, which is 0 for a null
                    // array.
                    @Override
                    public int sendLog(byte[] bytes) {
                        int result = SessionRouter.getInstance().getTcpApi().sendData(bytes);
                        ClSdkLog.logInfo("CLSDK", String.format("Fullink send log result = %s, data length = %s", result,
                                bytes != null ? bytes.length : 0));
                        return result;
                    }
                });

                // Hands SessionRouter its config paths, the ArcPlugin.ini path under the files
                // directory, the relay list URL, the provider below, and the P2P, websocket and
                // buffer callbacks.
                SessionRouter.getInstance().init2(context, BaseSdk.getAppKey(), DnsManager.getCloudConfigPath(), DnsManager.getDefaultCaCertPath(),
                        PathUtils.getFilesDirPath() + "ArcPlugin.ini", DnsManager.getRelayIpListUrl(),
                        new StreamUrls.StreamConfigProvider() {
                            @Override
                            public HostPort getHostPort() {
                                return ApiManager.getInstance().getP2pApi().getP2pAddress(context);
                            }

                            @Override
                            public ConnectionOptions getConnectionOptions() {
                                // Starts from default options and fills them only when the server
                                // returns exactly two entries; any other count returns the
                                // defaults.
                                ConnectionOptions result = new ConnectionOptions();
                                LogonPrivInfoResult privsInfo = ApiManager.getInstance().getP2pApi().getLogonPrivInfo();
                                ClSdkLog.logInfo("CLSDK", String.format("getLogonPrivsInfo result:%s,%s", privsInfo, privsInfo != null ? privsInfo.getR() : null));
                                if (privsInfo != null && privsInfo.getR() != null) {
                                    List<LogonPrivInfo> infoList = privsInfo.getR();
                                    if (infoList.size() == 2) {
                                        // Values merge across both entries: a later non-empty
                                        // address or path, or a positive retry count, overwrites
                                        // an earlier one, and enabled, once true, is never
                                        // cleared. For example, an entry with address a and
                                        // content 3 followed by one with path p and key status 1
                                        // gives address a, path p, retry count 3 and enabled.
                                        for (LogonPrivInfo info : infoList) {
                                            if (!TextUtils.isEmpty(info.getOemInformation())) {
                                                result.setAddress(info.getOemInformation());
                                            }
                                            if (!TextUtils.isEmpty(info.getSoftwareId())) {
                                                result.setPath(info.getSoftwareId());
                                            }
                                            if (info.getKeyStatus() > 0) {
                                                result.setEnabled(true);
                                            }
                                            if (info.getContent() > 0) {
                                                result.setRetryCount(info.getContent());
                                            }
                                        }
                                    }
                                }
                                return result;
                            }

                            @Override
                            public String buildStreamUrl(String uuid, String sn, int streamType, String checkCode, String swId) {
                                // The result is not a URL but the relay IP list response
                                // serialized to JSON, requested with the software id, check code,
                                // uuid, sn and stream type.
                                String resultJson = JsonUtils.toJson(ApiManager.getInstance().getRelayApi().getRelayIpList(
                                        swId, checkCode, uuid, sn, streamType, null));
                                ClSdkLog.logInfo("CLSDK", String.format("getRelayIpPort result = %s", resultJson));
                                return resultJson;
                            }
                        },
                        new P2PCallbackHandler(),
                        new WebsocketCallback(),
                        new TcpBufferCallback());

                // The static field is read again here, so a callback set after construction but
                // before onResult still hears the outcome.
                if (CLSDKClient.domainsCallback != null) {
                    CLSDKClient.domainsCallback.onDomainsReady(success, result);
                }
            }
        });
    }

    /**
     * Always returns null; this class provides no cloud clip service.
     */
    @Override
    public ClipService getCloudApi() {
        return null;
    }

    /**
     * Only type 2 is reported, as event 70004 with message type 101; every other type is only
     * logged.
     */
    private void uploadTcpBufferLog(int type, String msg) {
        ClSdkLog.logInfo("CLSDK", String.format("uploadTcpBufferLog, type = %s, data = %s", type, msg));
        if (type == 2) {
            CLGPAVFluencyMessage eventMsg = (CLGPAVFluencyMessage) CLGPManager.getInstance().newEventMsg("70004");
            eventMsg.setType(101);
            String requestId = null;

            try {
                JSONObject json = new JSONObject(msg);
                // Missing keys give empty strings through optString; a parse failure instead
                // stores the exception text as the message and leaves requestId null.
                requestId = json.optString("reqid");
                String data = json.optString("data");
                eventMsg.setMsg(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
                eventMsg.setMsg(e1.toString());
            }
            CLGPManager.getInstance().onEvent("70004", eventMsg, requestId);
        }
    }

    /**
     * Receives native TCP buffer events and fans them out to relay, hole-punch and session
     * components according to the numeric id each event carries.
     */
    private class TcpBufferCallback implements TCPBufferCallback {

        @Override
        public void HandleTCPBufferCB(int sockFd, String freeReason,
                                      long appData) {
            ClSdkLog.logInfo("CLTCPBufferCallback", "HandleTCPBufferCB result: " + sockFd);
            // RelayManager takes the reason first and the socket descriptor second, the reverse of
            // this callback's order.
            RelayManager.getInstance().onTcpBufferResult(freeReason, sockFd);
        }

        @Override
        public void HandleTCPBufferCBUserData(int sockFd, long appData) {
            ClSdkLog.logInfo("CLTCPBufferCallback", String.format("HandleTCPBufferCBUserData, type=[%s], code=[%s] ", sockFd, appData));
        }

        @Override
        public void HandleTCPBufferCBCommon(String freeReason, long appData) {
            ClSdkLog.logInfo("CLTCPBufferCallback", String.format("HandleTCPBufferCBCommon, data=[%s]", freeReason));
            // A non-empty message claimed by MessageProcessor stops here; anything else, including
            // empty text, reaches both RelayManager handlers in order.
            if (!TextUtils.isEmpty(freeReason) && MessageProcessor.processRelayMessage(freeReason, "CLTCPBufferCallback")) {
                return;
            }
            RelayManager.getInstance().onCommonMessage(freeReason);
            RelayManager.getInstance().dispatchCommonMessage(freeReason);
        }

        @Override
        public void HandleTCPBufferCBInternal(
                int iSessionID,
                String cmd,
                long appData) {
            ClSdkLog.logInfo("CLTCPBufferCallback", String.format("HandleTCPBufferCBInternal, type = [%s], data = [%s]", iSessionID, cmd));
            // Only session id 1 is handled; it triggers a device lookup whose IP list becomes the
            // new relay address.
            if (iSessionID == 1) {
                // Stays empty if cmd is not valid JSON, and the lookup still runs with the raw
                // cmd; the copy into a final local lets the anonymous callback capture it.
                String parsedChannelNo = "";
                try {
                    JSONObject jsonObject = new JSONObject(cmd);
                    parsedChannelNo = jsonObject.optString("channelno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String channelno = parsedChannelNo;
                SessionRouter.getInstance().queryDevice(cmd, new ResultCallback<DeviceInfo>() {
                    @Override
                    public void onResult(DeviceInfo result) {
                        ClSdkLog.logInfo("CLTCPBufferCallback", String.format("HandleTCPBufferCBInternal onResponse:%s", result));
                        ClSdkLog.logInfo("CLTCPBufferCallback", String.format("HandleTCPBufferCBInternal iplist %s is null ", result.getIpList()));
                        // Wraps the IP list as an object with sdkCode 0 and sdkData set to the
                        // list, then passes it to updateRelayIpAndPort with -1 alongside the
                        // source id, session id and channel number.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("sdkCode", 0);
                            jsonObject.put("sdkData", result.getIpList());

                            SessionRouter.getInstance().updateRelayIpAndPort(result.getSrcId(),
                                    result.getSessionId(),
                                    jsonObject.toString(),
                                    -1,
                                    channelno);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void HandleTCPBufferCBType(int iSessionId,
                                          int type,
                                          String data, byte[] extraData,
                                          long appData) {
            ClSdkLog.logInfo("CLTCPBufferCallback", String.format("HandleTCPBufferCBType, type=[%s],code=[%s],data=[%s]", iSessionId, type, data));
            // Ids 18, 19, 17 and 25 go to device status, RTT reports, log upload and stream id
            // storage respectively; every id, handled or not, then reaches
            // RelayManager.onTypedMessage.
            if(iSessionId == 18){
                HolePunchManager.getInstance().onDeviceStatus(type, data);
            }else if(iSessionId == 19){
                HolePunchManager.getInstance().onRttReport(type, data);
            }else if (iSessionId == 17) {
                uploadTcpBufferLog(type, data);
            }else if (iSessionId == 25) {
                try {
                    JSONObject object = new JSONObject(data);
                    String streamId = object.optString("data");
                    // A missing channelno reads as 0 and missing strings read as empty; any parse
                    // error is printed and skipped, and the message still falls through to
                    // RelayManager.
                    int channelno = object.optInt("channelno");
                    String uuid = object.optString("deviceid");
                    SessionRouter.getInstance().setStreamId(uuid, channelno, streamId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            RelayManager.getInstance().onTypedMessage(iSessionId, type, data, extraData);
        }

    }

    /**
     * Websocket counterpart of the buffer callback: only the common and internal events do work,
     * and the other three ignore their input.
     */
    public class WebsocketCallback implements TCPBufferCallback {

        @Override
        public void HandleTCPBufferCB(int sockFd, String data, long userData) {
        }

        @Override
        public void HandleTCPBufferCBUserData(int type, long code) {
        }

        @Override
        public void HandleTCPBufferCBCommon(String msg, long userData) {
            ClSdkLog.logInfo("CLWebsocketCallback", String.format("HandleTCPBufferCBCommon msg=[%s]", msg));
            // Empty or null messages are dropped; otherwise any message MessageProcessor does not
            // claim as relay traffic is treated as a connection-state update.
            if(TextUtils.isEmpty(msg)){
                return;
            }
            if(!MessageProcessor.processRelayMessage(msg, "CLWebsocketCallback")){
                MessageProcessor.notifyConnectionState(msg, "CLWebsocketCallback");
            }
        }

        @Override
        public void HandleTCPBufferCBInternal(final int iSessionID, String msg, long userData) {
            ClSdkLog.logInfo("CLWebsocketCallback", String.format("HandleTCPBufferCBInternal, type = [%s], data = [%s]", iSessionID, msg));

            // Only session id 0 with non-empty text requests a relay assignment; a JSON parse
            // error is printed and nothing is requested.
            if(iSessionID == 0 && !TextUtils.isEmpty(msg)){
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if(jsonObject != null){
                        String uuid = jsonObject.optString("deviceid");
                        String sn = jsonObject.optString("channelname");
                        String appid = jsonObject.optString("channelno");
                        String checkcode = jsonObject.optString("token");
                        ApiManager.getInstance().getRelayApi().assignRelayIp(checkcode, sn, appid, uuid,
                                new ResultCallback<AssignRelayIpResult>() {
                                    @Override
                                    public void onResult(AssignRelayIpResult result) {
                                        // A null result is ignored; otherwise the relay host and
                                        // port are saved in TimeZoneHelper before the whole
                                        // result, as JSON under sdkData with sdkCode 0, goes to
                                        // WebsocketSession with -1.
                                        if(result != null) {
                                            TimeZoneHelper.getInstance().setRelayHost(result.getRelayhost());
                                            TimeZoneHelper.getInstance().setRelayPort(result.getRelayport());
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("sdkCode", 0);
                                                jsonObject.put("sdkData", JsonUtils.toJson(result));
                                                WebsocketSession.getInstance().updateRelayAddress(jsonObject.toString(), -1);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void HandleTCPBufferCBType(int iSessionID, int type, String data,
                                          byte[] extraData, long userData) {
        }
    }
}
