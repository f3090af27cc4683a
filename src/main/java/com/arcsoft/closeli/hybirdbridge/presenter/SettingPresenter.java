/*
 * Serves a settings web page through the hybrid bridge for one camera, which is looked up by id
 * when the presenter is built. The constructor registers a relay callback and a camera listener,
 * then starts loading the camera's profile from the cloud. The load result is cached as a status
 * code plus URI-encoded XML. It is handed to the page when it arrives if the page has already
 * asked, or later when the page calls getCurrentSetting. Saving parses the page's XML into a
 * Profile, copies its general fields into the local device record and uploads them. Camera events
 * are forwarded to the page, and release unregisters both listeners.
 */
package com.arcsoft.closeli.hybirdbridge.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.hybirdbridge.protocol.BridgeProtocols;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.arcsoft.privarex.utils.TimeZoneUtils;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.stream.session.CameraManager;
import com.stream.session.RelayManager;
import com.stream.session.RelayManager.RelayCallback;
import com.e.a.camera.P2PApi;
import com.e.a.camera.CameraEventListener.CameraEventType;
import com.camera.app.model.WifiInfo2;
import com.camera.app.model.XmppSettingsResponse;
import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.util.XmlPersister;
import com.v2.settings.bean.Profile;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalrenor.BridgeCallback;

/**
 * 管理setting 页面
 */
public class SettingPresenter implements BridgeProtocols.DeviceProtocol{
    private Bundle args;
    private BridgeCallback webCallback; //用于回传当前设置
    /**
     * Status of the profile load: pendingSetting while the cloud request is outstanding, -1 when
     * the cloud returned no profile, 0 when encodedProfile holds it. If no camera was found,
     * loadProfile never runs its body, so this keeps its default 0 and getCurrentSetting reports 0
     * with a null profile.
     */
    private int currentSetting;
    /**
     * Marker stored into currentSetting while loading; it differs from the -1 and 0 results, so
     * getCurrentSetting can tell a finished load from a pending one.
     */
    private int pendingSetting = -2;
    /**
     * Profile XML URI-encoded twice on API 19 and above and once below; null until a profile has
     * loaded.
     */
    private String encodedProfile;
    private HybridController bridgeHost;
    /**
     * May be null when no device matches the id; methods that use it check for null first.
     */
    private CameraDevice camera;
    private CameraInfoAdapter cameraInfo;

    /**
     * Both listeners are registered even when no camera is found, so release is still needed to
     * remove them.
     */
    public SettingPresenter(HybridController bridgeHost, Bundle args, String did) {
        this.bridgeHost = bridgeHost;
        this.args = args;
        this.camera = DeviceManager.getInstance().findDeviceBySrcId(null,did);
        BridgeLog.log("SettingPresenter find camera:"+camera);
        RelayManager.getInstance().addCallback(fullRelayCallback);
        loadProfile();
        cameraInfo = new CameraInfoAdapter(camera);
        CameraManager.getInstance().addListener(cameraMessageListener);
    }
    /**
     * 保存设置信息
     */
    @Override
    public void saveSetting(BridgeCallback callback) {
        // Expects subData to be JSON with an "xml" field holding a serialized Profile. A parse
        // failure is only printed, and nothing is reported back to the web page or saved.
        try {
            JSONObject root = new JSONObject(callback.subData);
            String xml = root.optString("xml");
            Profile profile = XmlPersister.getInstance().read(Profile.class, xml);
            // The local device record is changed before the upload starts, so it keeps the new
            // values whatever the cloud later answers.
            applyProfile(profile);
            saveProfile(profile);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the profile's general section in the cloud, addressed as loadProfile reads it.
     */
    private void saveProfile(Profile profile) {
        if (camera == null || profile.getGeneral() == null) {
            return;
        }
        // Channel devices are addressed by their relay source id plus their channel number; other
        // devices use their own source id with channel -1.
        String src = camera.isChannelDevice() ? camera.getRelaySrcId() : camera.getSrcId();
        int channelNo = camera.isChannelDevice() ? Integer.valueOf(camera.getChannelNo()).intValue() : -1;
        CloudApiManager.getInstance().updateDeviceSetting(src, StreamUrls.getStoragePath(IPCamApplication.getAppContext()), channelNo,
                "profile/general", profile.getGeneral(), new ResultCallback<EsdRequestResult>() {
                    @Override
                    public void onResult(EsdRequestResult result) {
                        // Only the fail flag is logged; the page is not told how the save went.
                        BridgeLog.log("saveSetting result:" + (result == null ? null : result.getFailflag()));
                    }
                });
    }

    /**
     * 获取sd卡状态
     */
    @Override
    public void sdCardStatus2(BridgeCallback callback) {
        // The reply goes to the bridge host's player, not to the passed callback.
        BridgeLog.log("sdCardStatus find camera:"+camera);
        if (camera == null) {
            return;
        }
        final SDCardInfo.SDCardUsage usage = new SDCardInfo.SDCardUsage();
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(final Void... params) {
                // The holder is set to zero sizes and not writing, so the page gets these values
                // for any field querySdCard leaves untouched.
                usage.freesize = 0L;
                usage.totalsize = 0L;
                usage.iswriting = false;
                // Runs off the UI thread; querySdCard fills usage in place and returns a status
                // code that is sent to the page as is.
                int result = cameraInfo.querySdCard(usage);
                BridgeLog.log(String.format("sdCardStatus result=[%s], total=[%s], free=[%s]",
                        result, usage.totalsize, usage.freesize));
                return result;
            }

            @Override
            protected void onPostExecute(final Integer ret) {
                try {
                    // The host or its player may be gone by the time the task finishes, so each
                    // link is checked before the reply is sent.
                    if (bridgeHost != null && bridgeHost.getPlayer() != null && bridgeHost.getPlayer().methods != null) {
                        bridgeHost.getPlayer().methods.sdCardStatus(String.valueOf(ret), String.valueOf(usage.freesize),
                                String.valueOf(usage.totalsize), usage.iswriting);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void sdCardFormat(BridgeCallback callback) {
        // The camera is asked to format its card (1793/87); its reply also comes as a Setting
        // message with subrequest 87, which cameraMessageListener hands to the page. The player
        // hears of the formatted card through EventBus.
        if (camera == null) {
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(final Void... params) {
                // The returned code is only logged; the page learns the outcome from the camera's
                // reply message.
                return cameraInfo.openSession().formatSDCard(camera.getSrcId());
            }

            @Override
            protected void onPostExecute(final Integer ret) {
                BridgeLog.log("sdCardFormat result=" + ret);
                // Posted whatever ret is, so listeners are notified on failure as well as success.
                EventBus.getDefault().post(new DeviceEvent(7));
            }
        }.execute();
    }

    @Override
    public void cloudFormat(BridgeCallback callback) {
        // Only posts an event; no camera is needed and the callback gets no reply.
        EventBus.getDefault().post(new DeviceEvent(13));
    }

    /**
     * 申请更新固件命令
     */
    @Override
    public void updateFirmware(BridgeCallback callback) {
        // Like most bridge calls here, a null camera makes this return silently.
        if (camera == null) {
            return;
        }
        // Sent through the local broadcast manager, so only receivers inside this app process see
        // it.
        Intent i = new Intent(".UpdateCameraFirmware");
        i.putExtra(".src", camera.getSrcId());
        Context appContext = IPCamApplication.getAppContext();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);
        bridgeHost.setTheme(null);
    }

    /**
     * 返回当前的profile 配置信息
     */
    @Override
    public void getCurrentSetting(BridgeCallback callback) {
        // The callback is kept so that a load finishing later can answer it through
        // sendCurrentSetting. If the load has already finished (currentSetting is -1 or 0), the
        // cached result is sent now. While it is still pending, nothing is sent here.
        this.webCallback = callback;
        if (pendingSetting != currentSetting) {
            sendCurrentSetting(currentSetting, encodedProfile);
        }
    }

    /**
     * 获取profile
     */
    private void loadProfile() {
        if (camera == null) {
            return;
        }

        // The camera's token is set on the shared account info before the request is made.
        if (AppConfig.useSecureChannel) {
            CloudManager.getInstance().getAccountInfo().setToken(camera.getToken());
        }
        // The load is marked pending and the cache cleared before the request, so
        // getCurrentSetting waits for onResult instead of sending stale data.
        this.currentSetting = pendingSetting;
        this.encodedProfile = null;
        String src = this.camera.isChannelDevice() ?  this.camera.getRelaySrcId() : this.camera.getSrcId();
        int channelNo = this.camera.isChannelDevice() ? Integer.valueOf(this.camera.getChannelNo()).intValue() : -1;
        // get profile from the cloud
        CloudApiManager.getInstance().getDeviceProfile(src, this.camera.getDid(), channelNo, new ResultCallback<Profile>() {
            @Override
            public void onResult(Profile profile) {
                if (profile == null) {
                    // A missing profile is reported as status -1 with no XML.
                    sendCurrentSetting(-1, null);
                } else {
                    StringWriter out = new StringWriter();
                    try {
                        // If writing throws, whatever text the writer holds, possibly empty, is
                        // still encoded and sent with status 0.
                        XmlPersister.getInstance().write(profile, out);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String xml = out.toString();
                    // From API 19 the XML is encoded twice; for example, a space becomes %20 after
                    // the first pass and %2520 after the second.
                    if (Build.VERSION.SDK_INT >= 19) {
                        encodedProfile = Uri.encode(Uri.encode(xml));
                    } else {
                        encodedProfile = Uri.encode(xml);
                    }
                    sendCurrentSetting(0, encodedProfile);
                }
            }
        });
    }

    /**
     * 回传当前设置给web
     */
    private void sendCurrentSetting(int current, String profile) {
        // The status is recorded even with no web callback yet, so a later getCurrentSetting can
        // replay it together with encodedProfile.
        currentSetting = current;
        if (webCallback != null) {
            try {
                // Exceptions from the callback are only printed; the cached status has already
                // been updated.
                webCallback.methods.getCurrentSetting(String.valueOf(current), profile);
            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将profile中的配置同步到本地设备信息
     */
    private void applyProfile(Profile profile) {
        // Each general field present in the profile is copied over; fields that are absent leave
        // the device record unchanged.
        if (camera == null || profile == null || profile.getGeneral() == null) {
            return;
        }
        // time zone
        if (camera.getTimeZone() != null && profile.getGeneral().getTimeZone() != null
                && !camera.getTimeZone().equalsIgnoreCase(profile.getGeneral().getTimeZone().getValue())) {
            String timeString = profile.getGeneral().getTimeZone().getValue();
            // update clock system and name
            if (AppConfig.isCloudEnabled) {
                TimeFormatUtils.applyClockStyleAndName(TimeZone.getTimeZone(TimeZoneUtils.getZoneIdFromString(timeString)),
                        TimeZoneUtils.getZoneName(IPCamApplication.getAppContext(), TimeZoneUtils.getZoneIdFromString(timeString)),
                        SystemUtils.is24HourFormat(IPCamApplication.getAppContext()));
            } else {
                TimeFormatUtils.applyClockStyle(TimeZone.getTimeZone(TimeZoneUtils.getZoneIdFromString(timeString)),
                        SystemUtils.is24HourFormat(IPCamApplication.getAppContext()));
            }
            camera.setTimeZone(timeString);
        }
        // hd param
        if (profile.getGeneral().getHdVideo() != null) {
            camera.setHDVideo(profile.getGeneral().getHdVideo().getValue());
        }
        // name
        if (profile.getGeneral().getTitle() != null) {
            camera.setName(profile.getGeneral().getTitle().getValue());
        }
        // fish eye param
        if (profile.getGeneral().getFisheyeInstallPos() != null) {
            // The install position is stored on the device as the string form of the profile
            // value.
            camera.setFisheyeInstallPos(String.valueOf(profile.getGeneral().getFisheyeInstallPos().getValue()));
        }
        // record mode
        if (profile.getGeneral().getViewTimeline() != null) {
            camera.setPlayRecordMode(profile.getGeneral().getViewTimeline().getValue());
        }
        // update device status
        if (profile.getGeneral().getStatus() != null) {
            String value = profile.getGeneral().getStatus().getValue();
            camera.setDeviceStatus(parseScheduleState(value));
        }
        // The device is saved once, after all fields have been set.
        DeviceManager.getInstance().updateDevice(camera);
    }

    /**
     * 解析设备状态数字
     */
    private int parseScheduleState(String value) {
        // Maps status text ignoring case; for example "auto" gives 2 and "OffByManual" gives 4.
        // Empty or unrecognised text gives -1.
        if (TextUtils.isEmpty(value)) {
            return -1;
        } else if (value.equalsIgnoreCase("Off")) {
            return 0;
        } else if (value.equalsIgnoreCase("On")) {
            return 1;
        } else if (value.equalsIgnoreCase("Auto")) {
            return 2;
        } else if (value.equalsIgnoreCase("OffBySchedule")) {
            return 3;
        } else if (value.equalsIgnoreCase("OffByManual")) {
            return 4;
        } else if (value.equalsIgnoreCase("OffByUpdate")) {
            return 5;
        } else {
            return -1;
        }
    }

    /**
     * 获取在线
     */
    @Override
    public void getOnLine(BridgeCallback callback) {
        if (camera == null) {
            return ;
        }
        try {
            // Answers on the passed callback with the local record's online flag and a fixed "0"
            // string.
            callback.methods.getOnLine(camera.isOnline(),"0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Removes the two listeners added in the constructor; after this the page gets no more
        // camera events from this presenter.
        RelayManager.getInstance().removeCallback(fullRelayCallback);
        CameraManager.getInstance().removeListener(cameraMessageListener);
    }

    /**
     * 获取指定时区的偏移量
     */
    @Override
    public void getTimezoneOffset(BridgeCallback callback) {
        // Expects subData such as {"filter":["Asia/Tokyo"]} and answers with one description per
        // id, in the same order. A missing or malformed filter array throws JSONException, which
        // is printed, and the callback gets no answer.
        if (callback == null || TextUtils.isEmpty(callback.subData)) {
            return;
        }
        try {
            JSONObject param = new JSONObject(callback.subData);
            JSONArray filter = param.getJSONArray("filter");
            ArrayList<String> list = new ArrayList<String>();
            int filterSize = filter.length();
            for (int i = 0; i < filterSize; i ++) {
                list.add(describeTimeZone(filter.getString(i)));
            }
            callback.methods.getTimezoneOffset(list);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定时区的名字和偏移
     */
    private String describeTimeZone(String id) {
        // Returns the id, the formatted GMT offset and the standard offset in seconds. For
        // example, America/New_York in summer has a total offset of -14400000 ms and a DST offset
        // of 3600000 ms. That gives -18000000 ms, so the description ends with "offset -18000".
        TimeZone tz = TimeZone.getTimeZone(id);
        if (tz == null) {
            return "";
        }
        long unixTime;
        long offSet;
        long currentTime;

        boolean bDaylightTime = tz.inDaylightTime(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.setTimeZone(tz);

        Calendar cal = Calendar.getInstance();
        // getOffset works from the instant in milliseconds, so the offset includes daylight saving
        // whenever it is in effect now, whatever zone cal uses.
        currentTime = tz.getOffset(cal.getTimeInMillis());
        // The DST part is taken from a calendar set to tz, and only while tz is in daylight time;
        // otherwise nothing is subtracted.
        unixTime = bDaylightTime ? calendar.get(Calendar.DST_OFFSET) : 0;
        offSet = currentTime - unixTime;
        String name = tz.getID();
        name += " " + TimeZoneUtils.formatGmtOffset(tz);
        name += " offset " + (offSet / 1000);
        return name;
    }

    private P2PApi cameraMessageListener = new P2PApi() {

        @Override
        public void onCameraUpdate(String srcId, String content) {
            BridgeLog.log(String.format("---------onCameraMessageOriginString, fullPeerId=[%s], content=[%s]", srcId, content));
            // Only ids longer than 18 characters are handled. Their last 18 characters are
            // compared with the camera's source id, so a full peer id that carries a prefix still
            // matches.
            if (TextUtils.isEmpty(srcId) || srcId.length() <= 18) {
                return;
            }
            String sz = srcId.substring(srcId.length() - 18);
            if (TextUtils.isEmpty(sz) || camera == null || !sz.equalsIgnoreCase(camera.getSrcId())) {
                return;
            }

            try{
                // The message content is passed to the page unchanged.
                bridgeHost.getPlayer().methods.passThrough("0",content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraOnline(String srcId, String fid, Object passwordType) {
            BridgeLog.log(String.format("onCameraOnline, srcId=[%s], peerId=[%s], extra=[%s]", srcId, fid, passwordType));
            // Unlike onCameraUpdate, the whole srcId is compared with the camera's source id,
            // ignoring case.
            if (TextUtils.isEmpty(srcId) || camera == null || !srcId.equalsIgnoreCase(camera.getSrcId())) {
                return;
            }
            try {
                bridgeHost.getPlayer().methods.getOnLine(true,"0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraOffline(String srcId, String fid, Object passwordType) {
            BridgeLog.log(String.format("onCameraOffline, srcId=[%s], peerId=[%s]", srcId, fid));
            if (TextUtils.isEmpty(srcId) || camera == null || !srcId.equalsIgnoreCase(camera.getSrcId())) {
                return;
            }
            try{
                bridgeHost.getPlayer().methods.getOnLine(false,"0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraMessage(CameraEventType eventType, Object extra, Map<String, String> details) {
            BridgeLog.log("onCameraMessage:"+eventType+","+extra);
            // For a delete event, extra holds the deleted device's id. Only a match with this
            // camera closes the web pages, through a local broadcast.
            if (eventType == CameraEventType.DeleteCamera) {
                /* 当前设备被删除时关闭所有web页面 */
                BridgeLog.log("process delete message sent by xmpp");
                String deviceId = String.valueOf(extra);
                BridgeLog.log("process delete message sent by xmpp deviceId = "+deviceId);
                if (camera == null || TextUtils.isEmpty(camera.getSrcId())) {
                    return;
                }
                if(camera.getSrcId().equalsIgnoreCase(deviceId)) {
                    BridgeLog.log("mCurrentProcessDeviceId equalsIgnoreCase");
                    Intent hideCurrentPage = new Intent(".closeAllWeb");
                    Context appContext = IPCamApplication.getAppContext();
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(hideCurrentPage);
                }
            }else if (eventType == CameraEventType.Setting){
                /*设置相关返回信息 */
                if(!(extra instanceof XmppSettingsResponse)){
                    return;
                }
                XmppSettingsResponse response = (XmppSettingsResponse)extra;
                BridgeLog.log(String.format("setting >> message=[%s], ResponseRequest=[%s], ResponseSubrequest=[%s]",
                        response.getResponseText(), response.getResponseRequest(), response.getResponseSubRequest()));
                // Subrequest 87 carries the SD format result, which is forwarded to the page as a
                // string.
                if(87 == response.getResponseSubRequest()){
                    BridgeLog.log(String.format("格式化sd卡，result=[%s]", response.getResponse()));
                    try {
                        bridgeHost.getPlayer().methods.sdCardFormat(String.valueOf(response.getResponse()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (16 == response.getResponseSubRequest()) {
                    //wifi 列表
                    ArrayList<Map<String,String>> ssidList = new ArrayList<Map<String, String>>();
                    // With no Wi-Fi list in the response, the page gets an empty list and result
                    // -1; otherwise the result is 0.
                    int result = -1;
                    if(null != response && null != response.getWifiList()){
                        BridgeLog.log(String.format("wifi列表，result=[%s]", response.getResponse()));
                        // Each network becomes a map of strings under the keys bssid, encryption,
                        // signal, ssid and bConnected, with numbers and booleans turned into text.
                        for (WifiInfo2 wifiInfo : response.getWifiList()) {
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("bssid", wifiInfo.getBssid());
                            item.put("encryption", wifiInfo.getEncryption());
                            item.put("signal", String.valueOf(wifiInfo.getSignal()));
                            item.put("ssid", wifiInfo.getSsid());
                            item.put("bConnected", String.valueOf(wifiInfo.getConnected()));
                            ssidList.add(item);
                        }
                        result = 0;
                    }
                    try {
                        if(null != bridgeHost && null != bridgeHost.getPlayer() && null != bridgeHost.getPlayer().methods) {
                            bridgeHost.getPlayer().methods.cameraScanWifiList(ssidList, String.valueOf(result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private RelayCallback fullRelayCallback = new RelayCallback() {

        static final int type_get_sdcard_info = 17;

        String label = "get sdcard info";

        @Override
        public void onMessage(String s) {
        }

        @Override
        public void onData(int type, int data, String error, byte[] timezone) {
            // Logs every relay data callback with its type, code and error text.
            BridgeLog.log(String.format("FullRelayProxyCallback, type=[%s], code=[%s], data=[%s]", type, data, error));
            if (TextUtils.isEmpty(error)) {
                return;
            }
            if (type_get_sdcard_info == type) {
                return;
            }
        }

        @Override
        public void onStatus(String s, int i) {

        }


    };

    @Override
    public void pageCanGoBack(BridgeCallback callback) {

    }

    @Override
    public void rebootDevice(BridgeCallback callback) {

    }

    @Override
    public void indicatorLight(BridgeCallback callback) {

    }

    @Override
    public void statusLight(BridgeCallback callback) {

    }

    @Override
    public void recordTime(BridgeCallback callback) {

    }

    @Override
    public void bellRing(BridgeCallback callback) {

    }

    @Override
    public void talkVolume(BridgeCallback callback) {

    }

    @Override
    public void deleteDevice(BridgeCallback callback) {

    }

    @Override
    public void useScene(BridgeCallback callback) {

    }

    @Override
    public void renameDevice(BridgeCallback callback) {

    }

    @Override
    public void cameraScanWifiList(BridgeCallback callback) {

    }

    @Override
    public void addDoorBell(BridgeCallback callback) {

    }

    @Override
    public void PIRSensitivity(BridgeCallback callback) {

    }

    @Override
    public void canSetting(BridgeCallback callback) {

    }

    @Override
    public void PIRStatus(BridgeCallback callback) {

    }
}
