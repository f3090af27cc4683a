/*
 * Turns one device-list entry into a flat camera record. The constructor copies the list fields,
 * converting numeric strings through toInt, then reads the support JSON and the setting JSON into
 * typed flags and values. When the list is fetched again, parse copies a newer CameraInfo for the
 * same camera into this one and reports whether a field the list shows has changed, so existing
 * references see the new data. Fields the list never carries (AP-mode keys, update info, live URL,
 * dormancy, relay id) are set only through setters and survive parse. Derived getters such as
 * isScheduleOn, isExpired and isCreatedJustNow compute from the stored fields on every call.
 */
package com.v2.clsdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * One camera as the SDK knows it: the entry of the cloud device list, the device's setting and
 * support values (JSON objects keyed by the names below), and what the app learns later (online
 * state, relay address, update info). The app's CameraDevice extends it.
 */
public class CameraInfo implements ICameraInfo, Cloneable {
    /**
     * deviceStatus values, as setting 1815 reports them.
     */
    private static final int STATUS_OFF_BY_SCHEDULE = 3;
    /**
     * Together with 3 above, these are the only two states isScheduleOn treats as off.
     */
    private static final int STATUS_OFF_BY_MANUAL = 4;

    /**
     * A camera bound less than this long ago counts as created just now.
     */
    private static final long CREATED_JUST_NOW_MS = 10 * 60 * 1000L;

    /**
     * From the list's device id; parse never overwrites it, so it stays the same across refreshes.
     */
    protected String srcId;
    /**
     * The list's device title, or the device name when the title is empty.
     */
    protected String name;
    /**
     * 0 off, 1 on, 2 auto, 3 off by schedule, 4 off by hand, 5 off for a firmware update.
     */
    protected int deviceStatus;

    private int rowId;
    private String email;
    private String did;
    private String channelNo;
    private String relaySrcId;
    private String model;
    private int cameraModel;
    private String cameraModelAlias;
    private String cameraModelType;
    private String deviceTag;
    private String serialNumber;
    private String deviceAddSource;
    private String region;
    private String token;
    private String unifiedId;
    private String createTime;

    /**
     * True only when the list's aliveStatus parses to 1; a missing or odd value reads as offline.
     */
    private boolean online;
    /**
     * Comes from onlineStatus, the same way online comes from aliveStatus.
     */
    private boolean relayOnline;
    /**
     * Never set from the list; only setDormant changes it, and parse keeps it.
     */
    private boolean dormant;
    /**
     * Taken from the first iplist entry only. parse keeps the old host and port when the newer
     * copy has no host.
     */
    private String relayServerHost;
    private int relayServerPort;
    private String thumbnailURL;
    private String liveUrl;
    private String timeZone;
    private String hdVideo;

    /**
     * Copied as the list's int hasService, without going through toInt.
     */
    private int dvrStatus;
    private int serviceId;
    private String serviceName;
    private int serviceDays;
    private int serviceStatus;
    private int serviceStatusNew;
    private int paymentType;
    private int purchaseStatus;
    private String serviceRelayNumbs;
    private String hadAddSubRelays;
    private int remainingDaysToBeExpire;
    private boolean expireAllowPlayback;
    private boolean expireRecordingWhiteList;

    /**
     * The list's shareid; isPrivateShare is true whenever it is non-empty.
     */
    private String shareId;
    private int shareState;
    private int sharePersonCount;
    private int privView;
    private int privPTZ;
    /**
     * From the list's star field.
     */
    private int followType;

    /**
     * Set only by setCameraUpdateInfo. Null means no update info, which isHaveUpdate and
     * isForceUpdate treat as no update.
     */
    private DeviceUpdateInfo cameraUpdateInfo;
    private Map<String, String> settingExtends;

    /**
     * AP-mode state and keys come only from setters; parse leaves them untouched.
     */
    private boolean apMode;
    private String apIv2;
    private String apKey2;
    private String apKey3;

    // support values
    private int ptzFeature;
    /**
     * Each support boolean below is true when its key in the support JSON holds a number above 0;
     * e.g. {"webSocket":1} sets this one.
     */
    private boolean supportWebsocket;
    private boolean supportNewP2P;
    private boolean fullRelay;
    private boolean supportLiveCtrl;
    private boolean supportViewTimeline;
    private boolean supportG4NetWork;
    private boolean supportSdcard;
    private boolean supportMotionDetection;
    private boolean supportSoundDetection;
    private boolean supportPeopleDetection;
    private boolean supportPIRDetection;
    private boolean supportFaceDetection;
    private boolean supportLightControl;
    private boolean supportAcoustoOptic;
    private boolean supportLightIntensity;
    private boolean supportOpticalZoom;
    private boolean supportTimeOSD;
    private boolean supportLocalPlaybackMode;
    private boolean supportNoPTZPreset;
    private boolean supportPtzPano;
    private boolean supportFullDuplexTalk;
    private boolean supportP2PThumbnail;
    private boolean microphone;
    private boolean speaker;
    private boolean fishEyeCamera;
    private boolean nvrDevice;
    private boolean gbDevice;
    private int supportModeFull;
    private int localPlaybackMode;
    private int audioFormat;
    private String resolution;
    private int maxSubNumber;
    private boolean zoomRatioFlag;
    private int lightControlFeature;
    private int acoustoOpticFeature;

    // setting values
    private int playRecordMode;
    /**
     * The setting values below keep their old value when the setting JSON lacks their key.
     */
    private String fisheyeInstallPos;
    private int imageType;
    private int lightControlValue;
    private int acoustoOpticValue;
    private int lightIntensity;
    private int opticalZoomValue;
    private int presetState;
    private boolean timeOSDFeature;
    /**
     * Starts true, so a camera whose setting JSON has no thumbnail key keeps thumbnails enabled.
     */
    private boolean thumbnailEnabled = true;

    /**
     * From the service device list (a base station's sub-devices too), whose entries carry the
     * SMB list's keys.
     */
    public CameraInfo(GetDeviceListResult.EsdDeviceInfo data) {
        // At runtime, data must be an SMBEsdDeviceInfo, or this cast throws ClassCastException.
        this((SMBGetDeviceListResult.SMBEsdDeviceInfo) data);
    }

    public CameraInfo(String srcId) {
        // Every other field keeps its Java default, except thumbnailEnabled, which starts true.
        this.srcId = srcId;
    }

    /**
     * From the SMB device list. Bad setting or support JSON only leaves those values unset.
     */
    public CameraInfo(SMBGetDeviceListResult.SMBEsdDeviceInfo data) {
        this.srcId = data.getDeviceid();
        this.did = data.getDid();
        this.name = !TextUtils.isEmpty(data.getDevicetitle()) ? data.getDevicetitle() : data.getDevicename();
        this.model = data.getModelId();
        this.cameraModelAlias = data.getDeviceType();
        this.deviceTag = data.getDeviceTag();
        this.channelNo = data.getChannelNo();
        this.serialNumber = data.getSerialNumber();
        this.deviceAddSource = data.getDeviceAddSource();
        this.region = data.getRegion();
        this.token = data.getToken();
        this.unifiedId = data.getUnifiedId();
        this.createTime = data.getCreatetime();
        // A value of "1" gives true; "0", "", null or "yes" all give false, because toInt turns
        // them into 0.
        this.online = toInt(data.getAliveStatus()) == 1;
        this.relayOnline = toInt(data.getOnlineStatus()) == 1;
        this.deviceStatus = toInt(data.getDeviceStatus());
        this.timeZone = data.getTimeZone();
        this.hdVideo = data.getHDVideo();
        this.dvrStatus = data.getHasService();
        this.serviceId = toInt(data.getServiceid());
        this.serviceName = data.getServicename();
        this.serviceDays = toInt(data.getiDVRDays());
        this.serviceStatus = toInt(data.getServiceStatus());
        this.serviceStatusNew = toInt(data.getServiceStatusNew());
        this.paymentType = toInt(data.getPaymenttype());
        this.purchaseStatus = toInt(data.getPurchaseStatus());
        this.remainingDaysToBeExpire = toInt(data.getRemainingDaysToBeExpire());
        // Like online, these two flags are true only for a value of 1.
        this.expireAllowPlayback = toInt(data.getExpireAllowPlayback()) == 1;
        this.expireRecordingWhiteList = toInt(data.getExpireRecordingWhiteList()) == 1;
        this.shareId = data.getShareid();
        this.shareState = toInt(data.getShareStatus());
        this.sharePersonCount = toInt(data.getShareToOtherCount());
        this.privView = toInt(data.getPrivView());
        this.followType = toInt(data.getStar());

        List<SMBGetDeviceListResult.SMBEsdDeviceInfo.IpInfo> ipList = data.getIplist();
        // Only the first entry is read; a null or empty list leaves the host null and the port 0.
        if (ipList != null && !ipList.isEmpty()) {
            this.relayServerHost = ipList.get(0).getRelayhost();
            this.relayServerPort = toInt(ipList.get(0).getRelayport());
        }
        List<SMBGetDeviceListResult.SMBEsdDeviceInfo.ThumbnailUrl> thumbnails = data.getThumbnailUrlList();
        // In the same way, only the first thumbnail URL is kept.
        if (thumbnails != null && !thumbnails.isEmpty()) {
            this.thumbnailURL = thumbnails.get(0).getUrl();
        }

        // Both parses share this try, so a bad support JSON also skips the setting JSON. The
        // JSONException is only printed, and the object is still built.
        try {
            // Support runs before settings. timeZone and hdVideo were already set from the list
            // above, so the setting JSON overrides them only when it carries timeZone or HDVideo.
            if (!TextUtils.isEmpty(data.getSupportValues())) {
                parseSupportValues(this, data.getSupportValues());
            }
            if (!TextUtils.isEmpty(data.getSettingValues())) {
                parseSettingValues(this, data.getSettingValues());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cameraModel is set directly here; a later parseSupportValues keeps it unless the support
     * JSON has its own cameraModel key.
     */
    public CameraInfo(String srcId, int cameraModel) {
        this.srcId = srcId;
        this.cameraModel = cameraModel;
    }

    /**
     * An empty or non-numeric value gives 0.
     */
    private static int toInt(String value) {
        try {
            // Trims first, so " 12 " gives 12; "1.5", "abc" and values beyond int range give 0.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads the device's setting values into camInfo.
     */
    public void parseSettingValues(CameraInfo camInfo, String settingValue) throws JSONException {
        // Throws JSONException for text that is not a JSON object, before any field is changed.
        JSONObject json = new JSONObject(settingValue);
        // Each value is read with the current field as its default, so a missing key leaves the
        // field as it was. org.json's optInt also accepts numeric strings such as "2".
        camInfo.playRecordMode = json.optInt("playRecordMode", camInfo.playRecordMode);
        camInfo.fisheyeInstallPos = json.optString("fisheyeInstallPos", camInfo.fisheyeInstallPos);
        camInfo.imageType = json.optInt("imageType", camInfo.imageType);
        camInfo.lightControlValue = json.optInt("lightControl", camInfo.lightControlValue);
        camInfo.acoustoOpticValue = json.optInt("acoustoOptic", camInfo.acoustoOpticValue);
        camInfo.lightIntensity = json.optInt("lightIntensity", camInfo.lightIntensity);
        camInfo.opticalZoomValue = json.optInt("opticalZoom", camInfo.opticalZoomValue);
        camInfo.presetState = json.optInt("presetState", camInfo.presetState);
        // The boolean is passed in as 1 or 0 and the result is compared with 0, so a missing key
        // keeps it and any positive number turns it on.
        camInfo.timeOSDFeature = json.optInt("timeOSD", camInfo.timeOSDFeature ? 1 : 0) > 0;
        // Example: with thumbnailEnabled true and no thumbnail key, optInt returns 1 and it stays
        // true; {"thumbnail":0} turns it false.
        camInfo.thumbnailEnabled = json.optInt("thumbnail", camInfo.thumbnailEnabled ? 1 : 0) > 0;
        camInfo.hdVideo = json.optString("HDVideo", camInfo.hdVideo);
        camInfo.timeZone = json.optString("timeZone", camInfo.timeZone);
    }

    /**
     * Reads the device's support values (feature flags, each above 0 when supported) into
     * camInfo; the keys are the leaf names of the support paths the app asks for (SmbApiImpl).
     */
    public void parseSupportValues(CameraInfo camInfo, String supportValue) throws JSONException {
        // Throws JSONException for text that is not a JSON object, before camInfo is touched.
        JSONObject json = new JSONObject(supportValue);
        // cameraModel and ptz default to their current values, so a support JSON without them
        // keeps what the constructor or an earlier parse set.
        camInfo.cameraModel = json.optInt("cameraModel", camInfo.cameraModel);
        camInfo.ptzFeature = json.optInt("ptz", camInfo.ptzFeature);
        // The flags are read with no default. A missing key gives 0, so an absent feature is
        // cleared even if an earlier parse had set it.
        camInfo.supportWebsocket = json.optInt("webSocket") > 0;
        camInfo.supportNewP2P = json.optInt("newp2p") > 0;
        camInfo.fullRelay = json.optInt("fullRelay") > 0;
        camInfo.supportLiveCtrl = json.optInt("liveCtrl") > 0;
        camInfo.supportViewTimeline = json.optInt("viewTimeline") > 0;
        camInfo.supportG4NetWork = json.optInt("4g") > 0;
        camInfo.supportSdcard = json.optInt("sdCard") > 0;
        camInfo.supportMotionDetection = json.optInt("motionDetection") > 0;
        camInfo.supportSoundDetection = json.optInt("soundDetection") > 0;
        camInfo.supportPeopleDetection = json.optInt("peopleDetection") > 0;
        camInfo.supportPIRDetection = json.optInt("pirDetection") > 0;
        camInfo.supportFaceDetection = json.optInt("faceDetection") > 0;
        // The raw number is kept first and the flag is derived from it. E.g. lightControl 2 gives
        // feature 2 and supported true; a missing key gives 0 and false.
        camInfo.lightControlFeature = json.optInt("lightControl");
        camInfo.supportLightControl = camInfo.lightControlFeature > 0;
        camInfo.acoustoOpticFeature = json.optInt("acoustoOptic");
        camInfo.supportAcoustoOptic = camInfo.acoustoOpticFeature > 0;
        camInfo.supportLightIntensity = json.optInt("lightIntensity") > 0;
        camInfo.supportOpticalZoom = json.optInt("opticalZoom") > 0;
        camInfo.supportTimeOSD = json.optInt("timeOSD") > 0;
        camInfo.localPlaybackMode = json.optInt("localPlaybackMode");
        // This uses has() rather than the value, so {"localPlaybackMode":0} still counts as
        // supported, with mode 0.
        camInfo.supportLocalPlaybackMode = json.has("localPlaybackMode");
        camInfo.supportNoPTZPreset = json.optInt("noPtzPreset") > 0;
        camInfo.supportPtzPano = json.optInt("ptzPano") > 0;
        camInfo.supportFullDuplexTalk = json.optInt("fullDuplexTalk") > 0;
        camInfo.supportP2PThumbnail = json.optInt("p2pthumb") > 0;
        camInfo.microphone = json.optInt("mic") > 0;
        camInfo.speaker = json.optInt("speaker") > 0;
        camInfo.fishEyeCamera = json.optInt("fishEye") > 0;
        camInfo.nvrDevice = json.optInt("nvr") > 0;
        camInfo.gbDevice = json.optInt("gb") > 0;
        camInfo.supportModeFull = json.optInt("modeFull");
        // audioFormat, resolution and maxSubNumber keep their current values when their keys are
        // missing.
        camInfo.audioFormat = json.optInt("audioFormat", camInfo.audioFormat);
        camInfo.resolution = json.optString("resolution", camInfo.resolution);
        camInfo.maxSubNumber = json.optInt("maxSubNumber", camInfo.maxSubNumber);
        camInfo.zoomRatioFlag = json.optInt("zoomRatio") > 0;
    }

    /**
     * Takes the list data of a newer copy of the same camera; true when anything shown in the
     * device list changed.
     */
    public boolean parse(CameraInfo other) {
        // Worked out before any copy, comparing this object's old values with the newer ones. Only
        // these eight fields count, so a change in only a support flag returns false, though the
        // flag is still copied.
        boolean changed = !TextUtils.equals(name, other.name)
                || online != other.online
                || deviceStatus != other.deviceStatus
                || !TextUtils.equals(thumbnailURL, other.thumbnailURL)
                || dvrStatus != other.dvrStatus
                || serviceStatus != other.serviceStatus
                || serviceStatusNew != other.serviceStatusNew
                || !TextUtils.equals(shareId, other.shareId);
        // From here on, every list-backed field is overwritten, including ones the newer copy left
        // null or 0.
        name = other.name;
        did = other.did;
        model = other.model;
        cameraModel = other.cameraModel;
        cameraModelAlias = other.cameraModelAlias;
        deviceTag = other.deviceTag;
        channelNo = other.channelNo;
        serialNumber = other.serialNumber;
        deviceAddSource = other.deviceAddSource;
        region = other.region;
        token = other.token;
        unifiedId = other.unifiedId;
        createTime = other.createTime;
        online = other.online;
        relayOnline = other.relayOnline;
        deviceStatus = other.deviceStatus;
        // An empty host in the newer copy keeps both the old host and the old port; the port never
        // changes without the host.
        if (!TextUtils.isEmpty(other.relayServerHost)) {
            relayServerHost = other.relayServerHost;
            relayServerPort = other.relayServerPort;
        }
        // An empty thumbnail URL in the newer copy keeps the old one.
        if (!TextUtils.isEmpty(other.thumbnailURL)) {
            thumbnailURL = other.thumbnailURL;
        }
        timeZone = other.timeZone;
        hdVideo = other.hdVideo;
        dvrStatus = other.dvrStatus;
        serviceId = other.serviceId;
        serviceName = other.serviceName;
        serviceDays = other.serviceDays;
        serviceStatus = other.serviceStatus;
        serviceStatusNew = other.serviceStatusNew;
        paymentType = other.paymentType;
        purchaseStatus = other.purchaseStatus;
        remainingDaysToBeExpire = other.remainingDaysToBeExpire;
        expireAllowPlayback = other.expireAllowPlayback;
        expireRecordingWhiteList = other.expireRecordingWhiteList;
        shareId = other.shareId;
        shareState = other.shareState;
        sharePersonCount = other.sharePersonCount;
        privView = other.privView;
        privPTZ = other.privPTZ;
        followType = other.followType;

        // Support values are copied as a whole. If the newer copy was built from an entry without
        // support JSON, every flag here turns false and the raw values turn to 0 or null.
        ptzFeature = other.ptzFeature;
        supportWebsocket = other.supportWebsocket;
        supportNewP2P = other.supportNewP2P;
        fullRelay = other.fullRelay;
        supportLiveCtrl = other.supportLiveCtrl;
        supportViewTimeline = other.supportViewTimeline;
        supportG4NetWork = other.supportG4NetWork;
        supportSdcard = other.supportSdcard;
        supportMotionDetection = other.supportMotionDetection;
        supportSoundDetection = other.supportSoundDetection;
        supportPeopleDetection = other.supportPeopleDetection;
        supportPIRDetection = other.supportPIRDetection;
        supportFaceDetection = other.supportFaceDetection;
        supportLightControl = other.supportLightControl;
        supportAcoustoOptic = other.supportAcoustoOptic;
        supportLightIntensity = other.supportLightIntensity;
        supportOpticalZoom = other.supportOpticalZoom;
        supportTimeOSD = other.supportTimeOSD;
        supportLocalPlaybackMode = other.supportLocalPlaybackMode;
        supportNoPTZPreset = other.supportNoPTZPreset;
        supportPtzPano = other.supportPtzPano;
        supportFullDuplexTalk = other.supportFullDuplexTalk;
        supportP2PThumbnail = other.supportP2PThumbnail;
        microphone = other.microphone;
        speaker = other.speaker;
        fishEyeCamera = other.fishEyeCamera;
        nvrDevice = other.nvrDevice;
        gbDevice = other.gbDevice;
        supportModeFull = other.supportModeFull;
        localPlaybackMode = other.localPlaybackMode;
        audioFormat = other.audioFormat;
        resolution = other.resolution;
        maxSubNumber = other.maxSubNumber;
        zoomRatioFlag = other.zoomRatioFlag;
        lightControlFeature = other.lightControlFeature;
        acoustoOpticFeature = other.acoustoOpticFeature;

        // Setting values follow the same rule as the support values above.
        playRecordMode = other.playRecordMode;
        fisheyeInstallPos = other.fisheyeInstallPos;
        imageType = other.imageType;
        lightControlValue = other.lightControlValue;
        acoustoOpticValue = other.acoustoOpticValue;
        lightIntensity = other.lightIntensity;
        opticalZoomValue = other.opticalZoomValue;
        presetState = other.presetState;
        timeOSDFeature = other.timeOSDFeature;
        thumbnailEnabled = other.thumbnailEnabled;
        // Reflects the comparison made before the copy, not the copy itself.
        return changed;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * The channel of a channel device under its relay (NVR), empty otherwise.
     */
    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * -1 when the channel number is missing or not a number.
     */
    public int getChannelNoInt() {
        try {
            // Integer.parseInt does not trim: "3" gives 3, " 3" gives -1, and null throws and
            // gives -1.
            return Integer.parseInt(channelNo);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The id of the relay (NVR) a channel device belongs to.
     */
    public String getRelaySrcId() {
        // Set only through setRelaySrcId; parse keeps it.
        return relaySrcId;
    }

    public void setRelaySrcId(String relaySrcId) {
        this.relaySrcId = relaySrcId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The hardware model number (9 to 11 doorbells, 12 and 13 low-power cameras).
     */
    public int getCameraModel() {
        // Comes from the support JSON's cameraModel key or from the two-argument constructor;
        // parse copies it from the newer object.
        return cameraModel;
    }

    public String getCameraModelAlias() {
        return cameraModelAlias;
    }

    public void setCameraModelAlias(String cameraModelAlias) {
        this.cameraModelAlias = cameraModelAlias;
    }

    public String getCameraModelType() {
        // Set only through its setter; parse does not copy it.
        return cameraModelType;
    }

    public void setCameraModelType(String cameraModelType) {
        this.cameraModelType = cameraModelType;
    }

    /**
     * "1" for a relay (NVR) device.
     */
    public String getDeviceTag() {
        return deviceTag;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceAddSource() {
        return deviceAddSource;
    }

    /**
     * The cloud region (CDS url) the camera's recordings are stored in.
     */
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getToken() {
        return token;
    }

    public String getUnifiedId() {
        return unifiedId;
    }

    /**
     * When the camera was bound, in milliseconds as the list sends it.
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * True within ten minutes of binding; such a camera may not be reachable through the
     * websocket yet.
     */
    public boolean isCreatedJustNow() {
        try {
            // createTime is parsed as epoch milliseconds. Bound 300000 ms ago gives 300000 <
            // 600000, so true; 900000 ms ago gives false. A null or non-numeric time throws and
            // gives false. A time in the future gives a negative difference, so true.
            return System.currentTimeMillis() - Long.parseLong(createTime) < CREATED_JUST_NOW_MS;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isRelayOnline() {
        return relayOnline;
    }

    /**
     * A sleeping low-power camera.
     */
    public boolean isDormant() {
        return dormant;
    }

    public void setDormant(boolean dormant) {
        this.dormant = dormant;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * False while the camera is turned off by its schedule or by hand.
     */
    public boolean isScheduleOn() {
        // Every other status, 0 and 5 included, counts as on; only 3 or 4 give false.
        return deviceStatus != STATUS_OFF_BY_SCHEDULE && deviceStatus != STATUS_OFF_BY_MANUAL;
    }

    public String getRelayServerHost() {
        return relayServerHost;
    }

    public void setRelayServerHost(String relayServerHost) {
        this.relayServerHost = relayServerHost;
    }

    public int getRelayServerPort() {
        return relayServerPort;
    }

    /**
     * A non-numeric port gives 0.
     */
    public void setRelayServerPort(String relayServerPort) {
        // Parsed with toInt, so " 8080 " gives 8080 and "" gives 0.
        this.relayServerPort = toInt(relayServerPort);
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public boolean isThumbnailEnabled() {
        return thumbnailEnabled;
    }

    public String getLiveUrl() {
        // Set only through setLiveUrl; parse keeps it.
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getTimeZone() {
        // From the list, or from the setting JSON's timeZone key when present. It may be null,
        // unlike getTimeZone(Context).
        return timeZone;
    }

    /**
     * The camera's time zone id, or the phone's when the camera has none.
     */
    public String getTimeZone(Context context) {
        // A null or empty zone falls back to TimeZone.getDefault(), the phone's current default
        // zone.
        return !TextUtils.isEmpty(timeZone) ? timeZone : TimeZone.getDefault().getID();
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * "On" when recordings are stored in HD.
     */
    public String getHDVideo() {
        // From the list's HDVideo, overridden by the setting JSON's HDVideo key when that key is
        // present.
        return hdVideo;
    }

    public void setHDVideo(String hdVideo) {
        this.hdVideo = hdVideo;
    }

    /**
     * Cloud recording service: 0 none, 1 trial, 2 subscribed.
     */
    public int getDvrStatus() {
        return dvrStatus;
    }

    public void setDvrStatus(int dvrStatus) {
        this.dvrStatus = dvrStatus;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Days of recordings the service keeps.
     */
    public int getServiceDays() {
        // From the list's iDVRDays, read through toInt.
        return serviceDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    /**
     * 1 paid, 2 about to expire, 3 expired.
     */
    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getServiceStatusNew() {
        return serviceStatusNew;
    }

    public void setServiceStatusNew(int serviceStatusNew) {
        this.serviceStatusNew = serviceStatusNew;
    }

    public boolean isExpired() {
        // True only for status 3; a service about to expire (2) still counts as not expired.
        return serviceStatus == 3;
    }

    public boolean isExpireAllowPlayback() {
        return expireAllowPlayback;
    }

    public boolean isExpireRecordingWhiteList() {
        return expireRecordingWhiteList;
    }

    public int getRemainingDaysToBeExpire() {
        return remainingDaysToBeExpire;
    }

    public void setRemainingDaysToBeExpire(int remainingDaysToBeExpire) {
        this.remainingDaysToBeExpire = remainingDaysToBeExpire;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Whether a service may be bought for the camera.
     */
    public boolean allowPurchase() {
        // Only purchaseStatus 1 allows a purchase; 0, which a missing list value gives, does not.
        return purchaseStatus == 1;
    }

    /**
     * How many relay channels the service covers.
     */
    public String getServiceRelayNumbs() {
        // Set only through its setter; parse keeps it.
        return serviceRelayNumbs;
    }

    public void setServiceRelayNumbs(String serviceRelayNumbs) {
        this.serviceRelayNumbs = serviceRelayNumbs;
    }

    /**
     * How many sub relays (channel devices) were added under this relay.
     */
    public String getHadAddSubRelays() {
        // Set only through its setter; parse keeps it.
        return hadAddSubRelays;
    }

    public void setHadAddSubRelays(String hadAddSubRelays) {
        this.hadAddSubRelays = hadAddSubRelays;
    }

    public int getMaxSubNumber() {
        // From support key maxSubNumber; a support JSON without that key keeps the old value.
        return maxSubNumber;
    }

    /**
     * Set on a camera another account shared with this one.
     */
    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public boolean isPrivateShare() {
        // Both an empty and a null shareId read as not shared.
        return !TextUtils.isEmpty(shareId);
    }

    public int getShareState() {
        return shareState;
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    /**
     * How many people this camera is shared with.
     */
    public int getSharePersonCount() {
        // From the list's shareToOtherCount.
        return sharePersonCount;
    }

    /**
     * What a shared camera lets its guest see and steer.
     */
    public int getPrivView() {
        return privView;
    }

    public int getPrivPTZ() {
        return privPTZ;
    }

    /**
     * 1 when the user follows (stars) the camera.
     */
    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public DeviceUpdateInfo getCameraUpdateInfo() {
        return cameraUpdateInfo;
    }

    public void setCameraUpdateInfo(DeviceUpdateInfo cameraUpdateInfo) {
        this.cameraUpdateInfo = cameraUpdateInfo;
    }

    public boolean isHaveUpdate() {
        // A null update info means no update; otherwise only Available and ForceUpdate count.
        return cameraUpdateInfo != null
                && (cameraUpdateInfo.getUpdateType() == DeviceUpdateInfo.UpdateType.Available
                || cameraUpdateInfo.getUpdateType() == DeviceUpdateInfo.UpdateType.ForceUpdate);
    }

    public boolean isForceUpdate() {
        // A subset of isHaveUpdate: when this is true, that is true as well.
        return cameraUpdateInfo != null
                && cameraUpdateInfo.getUpdateType() == DeviceUpdateInfo.UpdateType.ForceUpdate;
    }

    /**
     * The device's extended settings by attribute id; null when the list sent none.
     */
    public Map<String, String> getSettingExtends() {
        return settingExtends;
    }

    /**
     * A camera reached over its own Wi-Fi; its AP-mode connection keys follow.
     */
    public boolean isApMode() {
        return apMode;
    }

    public void setApMode(boolean apMode) {
        this.apMode = apMode;
    }

    public String getApIv2() {
        return apIv2;
    }

    public void setApIv2(String apIv2) {
        this.apIv2 = apIv2;
    }

    public String getApKey2() {
        return apKey2;
    }

    public void setApKey2(String apKey2) {
        this.apKey2 = apKey2;
    }

    public String getApKey3() {
        return apKey3;
    }

    public void setApKey3(String apKey3) {
        this.apKey3 = apKey3;
    }

    public int getPtzFeature() {
        return ptzFeature;
    }

    public void setPtzFeature(int ptzFeature) {
        this.ptzFeature = ptzFeature;
    }

    public boolean isSupportWebsocket() {
        // From support key webSocket.
        return supportWebsocket;
    }

    public boolean isSupportNewP2P() {
        // From support key newp2p.
        return supportNewP2P;
    }

    public void setSupportNewP2P(boolean supportNewP2P) {
        this.supportNewP2P = supportNewP2P;
    }

    public boolean allowFullRelay() {
        // From support key fullRelay.
        return fullRelay;
    }

    public boolean isSupportLiveCtrl() {
        return supportLiveCtrl;
    }

    public void setSupportLiveCtrl(boolean supportLiveCtrl) {
        this.supportLiveCtrl = supportLiveCtrl;
    }

    public boolean isSupportViewTimeline() {
        return supportViewTimeline;
    }

    public void setSupportViewTimeline(boolean supportViewTimeline) {
        this.supportViewTimeline = supportViewTimeline;
    }

    public boolean isSupportG4NetWork() {
        // From support key 4g.
        return supportG4NetWork;
    }

    public void setSupportG4NetWork(boolean supportG4NetWork) {
        this.supportG4NetWork = supportG4NetWork;
    }

    public boolean isSupportSdcard() {
        // From support key sdCard.
        return supportSdcard;
    }

    public void setSupportSdcard(boolean supportSdcard) {
        this.supportSdcard = supportSdcard;
    }

    public boolean isSupportMotionDetection() {
        return supportMotionDetection;
    }

    public boolean isSupportSoundDetection() {
        return supportSoundDetection;
    }

    public boolean isSupportPeopleDetection() {
        return supportPeopleDetection;
    }

    public boolean isSupportPIRDetection() {
        return supportPIRDetection;
    }

    public boolean isSupportFaceDetection() {
        return supportFaceDetection;
    }

    public boolean isSupportLightControl() {
        // Derived from lightControlFeature being above 0 at parse time, but setSupportLightControl
        // can change it on its own.
        return supportLightControl;
    }

    public void setSupportLightControl(boolean supportLightControl) {
        this.supportLightControl = supportLightControl;
    }

    public int getLightControlFeature() {
        // The raw support value for lightControl; getLightControlValue holds the setting value
        // under the same key name.
        return lightControlFeature;
    }

    public boolean isSupportAcoustoOptic() {
        return supportAcoustoOptic;
    }

    public int getAcoustoOpticFeature() {
        // The raw support value for acoustoOptic; getAcoustoOpticValue holds the setting value
        // under the same key name.
        return acoustoOpticFeature;
    }

    public boolean isSupportLightIntensity() {
        // From support key lightIntensity; the setting value of the same name is returned by
        // getLightIntensity.
        return supportLightIntensity;
    }

    public boolean isSupportOpticalZoom() {
        // From support key opticalZoom; getOpticalZoomValue holds the setting of the same name.
        return supportOpticalZoom;
    }

    public boolean isSupportTimeOSD() {
        return supportTimeOSD;
    }

    /**
     * Whether the device reports a local playback mode at all.
     */
    public boolean isSupportLocalPlaybackMode() {
        return supportLocalPlaybackMode;
    }

    /**
     * 1 new P2P, 2 full relay, 3 both.
     */
    public int getLocalPlaybackMode() {
        return localPlaybackMode;
    }

    public boolean isSupportNoPTZPreset() {
        return supportNoPTZPreset;
    }

    public void setSupportNoPTZPreset(boolean supportNoPTZPreset) {
        this.supportNoPTZPreset = supportNoPTZPreset;
    }

    public boolean isSupportPtzPano() {
        return supportPtzPano;
    }

    public boolean isSupportFullDuplexTalk() {
        return supportFullDuplexTalk;
    }

    public void setSupportFullDuplexTalk(boolean supportFullDuplexTalk) {
        this.supportFullDuplexTalk = supportFullDuplexTalk;
    }

    public boolean isSupportP2PThumbnail() {
        // From support key p2pthumb.
        return supportP2PThumbnail;
    }

    public boolean hasMicrophone() {
        // From support key mic.
        return microphone;
    }

    public boolean hasSpeaker() {
        return speaker;
    }

    public boolean isFishEyeCamera() {
        // From support key fishEye.
        return fishEyeCamera;
    }

    public boolean isNVRDevice() {
        // From support key nvr.
        return nvrDevice;
    }

    public boolean isGBDevice() {
        // From support key gb.
        return gbDevice;
    }

    public int getSupportModeFull() {
        // The raw modeFull support value, not reduced to a flag; it stays 0 when the key is
        // missing.
        return supportModeFull;
    }

    /**
     * The talk-back audio format handed to the audio buffer.
     */
    public int getAudioFormat() {
        // Read from support key audioFormat; it stays 0 until a support JSON carries it.
        return audioFormat;
    }

    /**
     * The video sizes the camera supports, "WxH" joined by "-".
     */
    public String getResolution() {
        // From support key resolution; null until a support JSON carries it, and then kept when
        // later JSON lacks it.
        return resolution;
    }

    public boolean getZoomRatioFlag() {
        // From support key zoomRatio; true when it is above 0.
        return zoomRatioFlag;
    }

    /**
     * 2 plays recordings from the SD card, others from the cloud.
     */
    public int getPlayRecordMode() {
        return playRecordMode;
    }

    public void setPlayRecordMode(int playRecordMode) {
        this.playRecordMode = playRecordMode;
    }

    public boolean isPlayRecordWithSDCard() {
        // True only for mode 2; the unset mode 0 gives false.
        return playRecordMode == 2;
    }

    /**
     * How a fisheye camera is mounted ("2" on a wall).
     */
    public String getFisheyeInstallPos() {
        // From setting key fisheyeInstallPos; null until the setting JSON carries it.
        return fisheyeInstallPos;
    }

    public void setFisheyeInstallPos(String fisheyeInstallPos) {
        this.fisheyeInstallPos = fisheyeInstallPos;
    }

    /**
     * 1 when a fisheye camera sends an already flattened image.
     */
    public int getImageType() {
        // From setting key imageType; 0 when it was never sent.
        return imageType;
    }

    public int getLightControlValue() {
        // From setting key lightControl, the same name the support JSON uses for
        // lightControlFeature.
        return lightControlValue;
    }

    public void setLightControlValue(int lightControlValue) {
        this.lightControlValue = lightControlValue;
    }

    public int getAcoustoOpticValue() {
        // From setting key acoustoOptic, the same name the support JSON uses for
        // acoustoOpticFeature.
        return acoustoOpticValue;
    }

    public void setAcoustoOpticValue(int acoustoOpticValue) {
        this.acoustoOpticValue = acoustoOpticValue;
    }

    public int getLightIntensity() {
        // From setting key lightIntensity, distinct from the support flag read from the same key
        // name.
        return lightIntensity;
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public int getOpticalZoomValue() {
        // From setting key opticalZoom, distinct from isSupportOpticalZoom.
        return opticalZoomValue;
    }

    public void setOpticalZoomValue(int opticalZoomValue) {
        this.opticalZoomValue = opticalZoomValue;
    }

    public int getPresetState() {
        // From setting key presetState; there is no setter, so only a parse or parseSettingValues
        // changes it.
        return presetState;
    }

    /**
     * Whether the time is drawn on the video.
     */
    public boolean getTimeOSDFeature() {
        // From setting key timeOSD, distinct from isSupportTimeOSD, which reads the same name from
        // the support JSON.
        return timeOSDFeature;
    }
}
