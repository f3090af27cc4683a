/*
 * Models one camera as a CameraInfo subclass that adds parsed settings (focus, zoom range, battery
 * mode), firmware-update control, audio talk-back and a status for lists and popups. Setting and
 * support JSON are parsed here after the parent has parsed them, and copyFrom copies the added
 * fields before it calls the parent's parse. Update state lives in the UpdateInfoManager
 * singleton, keyed by srcId, so each update query and transition here reads or writes that shared
 * record. A typical update runs applyUpdateInfo, then startFirmwareUpdate, then onUpdateProgress,
 * and ends when setOnline(true) sees an install in progress. Changes to update info and HD video
 * are sent out through notifyListeners.
 */
package com.privarex.devicecomponents;

import android.text.TextUtils;

import com.e.a.camera.CameraSessionApi;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.DownloadProgress;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsRequest;
import com.camera.app.model.XmppUpdateRequest;
import com.privarex.analytics.Analytics;
import com.privarex.devicecomponents.model.IPopupDeviceItem;
import com.arcsoft.privarex.IPCamApplication;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.media.AudioTalker;
import com.v2.clsdk.model.CameraInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraDevice extends CameraInfo implements IPopupDeviceItem, Cloneable {
    public int maxRetries = -1;
    private boolean supportsCameraFocus;
    private float zoomRatioFrom;
    private float zoomRatioTo;
    private int cameraFocus;
    private String relaySrcId;
    private boolean supportsBatteryMode;
    private String extraSetting;
    private boolean lowPower;
    private int recordMode;
    private int recordQuality;
    private int index;
    private int retryCount = 0;

    private long lastUpdateTime = 0;
    private boolean busy = false;

    private boolean reserved = false;
    private boolean cacheValid = false;
    private boolean enabled = false;

    private int downloadProgress = 0;
    private int installProgress = 0;

    private String account;
    private String password;
    private boolean tempFlag = false;

    private String lastAlarmId = "-1";
    /**
     * Stays -1 until setChannelIndex is called.
     */
    private int channelIndex = -1;
    /**
     * Stays null unless assigned; while it is null, notifyListeners delivers nothing.
     */
    private ArrayList<DeviceChangeListener> listeners;
    private AudioTalker audioTalker;
    private CameraSessionApi audioTalkerListener;
    /**
     * Guards the one-time creation and init of audioTalker; destroyAudioTalker clears it so the
     * next start builds a fresh talker.
     */
    private boolean audioTalkerStarted = false;
    public CameraDevice(GetDeviceListResult.EsdDeviceInfo data) {
        super(data);
    }

    public CameraDevice(String deviceId) {
        super(deviceId);
    }

    public CameraDevice(SMBGetDeviceListResult.SMBEsdDeviceInfo smbEsdDeviceInfo) {
        super(smbEsdDeviceInfo);
    }

    public CameraDevice(String deviceId, int model) {
        super(deviceId, model);
        ClSdkLog.logInfo("CameraInfo", String.format("CameraInfo account = [%s], index = [%s]", deviceId, model));
    }

    /**
     * The sort id is held in extraSetting; there is no separate field for it.
     */
    public String getSortId() {
        return extraSetting;
    }

    public void setSortId(String extraSetting) {
        this.extraSetting = extraSetting;
    }

    public String getRelaySrcId() {
        return relaySrcId;
    }

    public boolean isLowPower() {
        return lowPower;
    }

    public void setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
    }

    public boolean isSupportBatteryMode() {
        return supportsBatteryMode;
    }

    public void setSupportBatteryMode(boolean supportsBatteryMode) {
        this.supportsBatteryMode = supportsBatteryMode;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public int getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(int recordQuality) {
        this.recordQuality = recordQuality;
    }

    /**
     * Stores the id locally, which makes isChannelDevice true when it is non-empty, and also
     * passes it to the parent's setRelaySrcId.
     */
    public void bindRelaySrcId(String srcId) {
        this.relaySrcId = srcId;
        setRelaySrcId(srcId);
    }

    /**
     * Returns null for null input instead of constructing a device.
     */
    public static CameraDevice fromSmbInfo(SMBGetDeviceListResult.SMBEsdDeviceInfo esdDeviceInfo) {
        if (esdDeviceInfo == null) {
            return null;
        }
        return new CameraDevice(esdDeviceInfo);
    }

    /**
     * Focus control is reported unavailable for privately shared cameras, even when the device
     * supports it.
     */
    public boolean isCameraFocusAvailable() {
        return supportsCameraFocus && !isPrivateShare();
    }

    public void setSupportsCameraFocus(boolean supports) {
        this.supportsCameraFocus = supports;
    }

    /**
     * Uses zoomRatioTo when focus is off (cameraFocus 0) and zoomRatioFrom otherwise; a 0 value
     * (the field default, or what a failed parse stores) falls back to 4. E.g. cameraFocus 0 with
     * zoomRatioTo 0 gives 4.0, and cameraFocus 1 with zoomRatioFrom 2.5 gives 2.5.
     */
    public float getZoomRatio() {
        float value;
        if (isCameraFocusOff()) {
            value = zoomRatioTo;
        } else {
            value = zoomRatioFrom;
        }
        return (0.0F == value) ? 4.0F : value;
    }

    public void setZoomRatioFrom(float zoomRatioFrom) {
        this.zoomRatioFrom = zoomRatioFrom;
    }

    public float getZoomRatioFrom() {
        return zoomRatioFrom;
    }

    public void setZoomRatioTo(float zoomRatioTo) {
        this.zoomRatioTo = zoomRatioTo;
    }

    public float getZoomRatioTo() {
        return zoomRatioTo;
    }

    public void setCameraFocus(int cameraFocus) {
        this.cameraFocus = cameraFocus;
    }

    public int getCameraFocus() {
        return cameraFocus;
    }

    /**
     * For values other than 0 and 1, isCameraFocusOff and isCameraFocusOn are both false.
     */
    public boolean isCameraFocusOff() {
        return (0 == cameraFocus);
    }

    public boolean isCameraFocusOn() {
        return (1 == cameraFocus);
    }

    @Override
    public void parseSettingValues(CameraInfo camInfo, String settingValue) throws JSONException {
        super.parseSettingValues(camInfo, settingValue);
        // settingValue must be a JSON object, otherwise JSONException is thrown; a missing
        // cameraFocus key becomes 0, which means off.
        JSONObject jsonObject = new JSONObject(settingValue);
        setCameraFocus(jsonObject.optInt("cameraFocus", 0));
        String zoomRatio = jsonObject.optString("zoomRatio");
        // zoomRatio has the form "from|to", e.g. "1.0|3.5" gives from 1.0 and to 3.5; without a
        // "|", the stored zoom values stay unchanged.
        if (!TextUtils.isEmpty(zoomRatio) && zoomRatio.contains("|")) {
            String[] zoomRatioArr = zoomRatio.split("\\|");
            float zoomRatioFrom = 0.0F;
            float zoomRatioTo = 0.0F;
            // A part that is missing or not a float stops parsing, and it and any later part stay
            // 0; the values are still stored. E.g. "2.0|" splits to one element (the trailing
            // empty part is dropped), so from is 2.0 and to is 0.
            try {
                zoomRatioFrom = Float.valueOf(zoomRatioArr[0]);
                zoomRatioTo = Float.valueOf(zoomRatioArr[1]);
            } catch (Exception e) {

            }
            setZoomRatioFrom(zoomRatioFrom);
            setZoomRatioTo(zoomRatioTo);
        }
    }

    @Override
    public void parseSupportValues(CameraInfo camInfo, String supportValue) throws JSONException {
        super.parseSupportValues(camInfo, supportValue);
        // Each flag is set only when its key parses to an integer; positive means supported. A
        // missing key gives an empty string whose parse fails, which is logged and leaves the
        // earlier flag value in place. The two try blocks keep one failure from skipping the other
        // flag.
        JSONObject jsonObject = new JSONObject(supportValue);
        try {
            setSupportsCameraFocus(Integer.parseInt(jsonObject.optString("cameraFocus")) > 0);
        } catch (Exception e) {
            ClSdkLog.logDebug("CameraInfo", String.format("%s does not support cameraFocus", getSrcId()));
        }
        try {
            setSupportBatteryMode(Integer.parseInt(jsonObject.optString("batteryMode")) > 0);
        } catch (Exception e) {
            ClSdkLog.logDebug("CameraInfo", String.format("%s does not support batteryMode", getSrcId()));
        }
    }

    /**
     * other must be non-null. supportsCameraFocus is copied from other.isCameraFocusAvailable(),
     * so a privately shared source is copied as unsupported. The return value is the parent's
     * parse result.
     */
    public boolean copyFrom(CameraDevice other) {
        setCameraFocus(other.getCameraFocus());
        setZoomRatioFrom(other.getZoomRatioFrom());
        setZoomRatioTo(other.getZoomRatioTo());
        setSupportsCameraFocus(other.isCameraFocusAvailable());
        setSupportBatteryMode(other.isSupportBatteryMode());
        return super.parse(other);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(final String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public boolean isDeviceStatusOn() {
        return deviceStatus == 1;
    }

    /**
     * setOnline resets this status 5 to 1 when an install finishes.
     */
    public boolean isDeviceStatusOffByUpdate() {
        return deviceStatus == 5;
    }

    public void setLastAlarmId(final String alarmId) {
        this.lastAlarmId = alarmId;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int index) {
        this.channelIndex = index;
    }

    /**
     * Stores the update info, then syncs the shared progress record. If an update is offered and
     * nothing is downloading or installing, the status becomes WaitingUpdate; a download or
     * install in progress is left alone. With no update, the record is replaced by a fresh
     * UpdateProgress. Event 19 then carries the stored info to listeners.
     */
    public void applyUpdateInfo(DeviceUpdateInfo updateInfo) {
        setCameraUpdateInfo(updateInfo);
        UpdateProgress progress = UpdateInfoManager.getInstance().getProgressInfo(this.srcId);
        if (isHaveUpdate()) {
            if ((progress.getStatus() == UpdateProgress.UpdateStatus.Downloading)
                    || (progress.getStatus() == UpdateProgress.UpdateStatus.Installing)) {
                // do nothing
            } else {
                progress.setStatus(UpdateProgress.UpdateStatus.WaitingUpdate);
                UpdateInfoManager.getInstance().putProgressInfo(this.srcId, progress);
            }
        } else {
            UpdateInfoManager.getInstance().putProgressInfo(this.srcId, new UpdateProgress(this.srcId));
        }
        notifyListeners(19, getCameraUpdateInfo());
    }

    @Override
    public boolean isHaveUpdate() {
        // Only the Available and ForceUpdate types count; null update info means no update.
        return getCameraUpdateInfo() != null && (getCameraUpdateInfo().getUpdateType() == DeviceUpdateInfo.UpdateType.Available || getCameraUpdateInfo().getUpdateType() == DeviceUpdateInfo.UpdateType.ForceUpdate);
    }

    @Override
    public boolean isForceUpdate() {
        return getCameraUpdateInfo() != null
                && getCameraUpdateInfo().getUpdateType() == DeviceUpdateInfo.UpdateType.ForceUpdate;
    }

    /**
     * All three are required: an offered update, the shared record in WaitingUpdate, and the
     * device online.
     */
    public boolean canStartUpdate() {
        return isHaveUpdate() && UpdateInfoManager.getInstance().isWaitingUpdate(this.srcId) && isOnline();
    }

    public boolean isUpdateDownloading() {
        return isHaveUpdate() && UpdateInfoManager.getInstance().isDownloading(this.srcId);
    }

    public boolean isUpdateInstalling() {
        return isHaveUpdate() && UpdateInfoManager.getInstance().isInstalling(this.srcId);
    }

    /**
     * Delivers each event on the caller's thread, in list order.
     */
    private void notifyListeners(int event, Object obj) {
        if (listeners != null) {
            for (DeviceChangeListener listener : listeners) {
                listener.onDeviceEvent(this, event, obj);
            }
        }
    }

    /**
     * Clears the update type so isHaveUpdate turns false, and marks the shared record Completed
     * even when there is no update info.
     */
    public void markUpdateCompleted() {
        if (getCameraUpdateInfo() != null) {
            getCameraUpdateInfo().setUpdateType(DeviceUpdateInfo.UpdateType.NotAvailable);
        }
        UpdateInfoManager.getInstance().getProgressInfo(this.srcId).setStatus(UpdateProgress.UpdateStatus.Completed);
    }

    public void addUpdateListener(UpdateProgress.UpdateListener listener) {
        UpdateInfoManager.getInstance().getProgressInfo(this.srcId).addListener(listener);
    }

    public void removeUpdateListener(UpdateProgress.UpdateListener listener) {
        UpdateInfoManager.getInstance().getProgressInfo(this.srcId).removeListener(listener);
    }

    public int getUpdateProgress() {
        return UpdateInfoManager.getInstance().getDownloadProgress(this.srcId);
    }

    // Reads the two comma-separated integers stored under setting key "999"
    public int[] getPriorityAccess() {
        Map<String, String> map = getSettingExtends();
        ClSdkLog.logInfo("TestUpdate", "settingExtends:" + map);
        if (map != null && map.containsKey("999")) {
            String s = map.get("999");
            // Returns null when the map or key is missing, the value has no comma, or either of
            // the first two parts is not an integer; extra parts are ignored. E.g. "3,7,9" gives
            // {3, 7}, while "3," gives null because split drops the trailing empty part.
            if (!TextUtils.isEmpty(s) && s.contains(",")) {
                String array[] = s.split(",");
                int[] results = new int[2];
                try {
                    for (int i = 0; i < 2; i++) {
                        results[i] = Integer.valueOf(array[i]);
                    }
                } catch (Exception e) {
                    ClSdkLog.logInfo("TestUpdate", "getPriorityAccess error:" + e.getMessage());
                    return null;
                }
                return results;
            }
        }
        return null;
    }

    public void cancelUpdate() {
        ClSdkLog.logInfo("TestUpdate", "cancelUpdateProgress() operation called");
        UpdateInfoManager.getInstance().cancelUpdate(this.srcId);
    }

    /**
     * Does nothing unless an update is still offered.
     */
    public void resumeUpdate() {
        if (isHaveUpdate()) {
            UpdateInfoManager.getInstance().setWaitingUpdate(this.srcId);
        }
    }

    /**
     * Acts only when the shared record is in WaitingUpdate, so repeat calls during a download do
     * nothing. Downloading is set and the daemon started before the asynchronous request goes out,
     * so the status is already in place when the result arrives.
     */
    public void startFirmwareUpdate() {
        if (isHaveUpdate() && getCameraUpdateInfo() != null) {
            if (UpdateInfoManager.getInstance().isWaitingUpdate(this.srcId)) {
                Analytics.getInstance().logEvent(IPCamApplication.getAppContext(),
                        "Screen_start_FW_update_in_setup");
                UpdateInfoManager.getInstance().getProgressInfo(getSrcId()).setStatus(UpdateProgress.UpdateStatus.Downloading);
                UpdateInfoManager.getInstance().getProgressInfo(getSrcId()).startOrRestartDaemon();
                sendUpdateToCamera();
            }
        }
    }

    /**
     * Reports the attempt, then builds the update request from the stored update info, which must
     * be non-null at this point.
     */
    private void sendUpdateToCamera() {
        ClSdkLog.logInfo("TestUpdate", "sendUpdateToCamera srcId " + getSrcId());
        UpdateInfoManager.getInstance().getProgressInfo(getSrcId()).reportEvent(getSrcId(), -1, getCameraUpdateInfo().getNewServiceVersion(), "");
        // Is -1 when the channel number is null or not an integer.
        int channelNo = getChannelNoInt();
        XmppUpdateRequest request = new XmppUpdateRequest(getCameraUpdateInfo().getUpdateUrl(), getCameraUpdateInfo().getServiceType(), getCameraUpdateInfo().getNewServiceVersion(), getCameraUpdateInfo().getChecksum(), channelNo);
        request.setTimeout(30 * 1000);
        ClxMsgParam msgParam = new ClxMsgParam();
        // A channel device is addressed through its relay's id plus its channel number; relay and
        // channel devices use device type 2, others use 1.
        if (isChannelDevice()) {
            msgParam.setChannelNo(getChannelNoInt());
        }
        if (isChannelDevice()) {
            msgParam.setDeviceId(getRelaySrcId());
        } else {
            msgParam.setDeviceId(getSrcId());
        }
        if ((isChannelDevice() || isRelayDevice())) {
            msgParam.setDeviceType(2);
        } else {
            msgParam.setDeviceType(1);
        }

        RequestTask task = new RequestTask(this, msgParam, request, new RequestTask.ResultCallback() {
            @Override
            public void onResult(String sessionId, StreamInfo info, XmppResult result) {
                ClSdkLog.logInfo("TestUpdate", "sendUpdateToCamera srcId " + getSrcId() + " result = " + result.getResponse());
                if (result.getResponse() == 0) {
                    ClSdkLog.logInfo("TestUpdate", "sendUpdateToCamera success");
                } else if (result.getResponse() == (0xC0000105)) {
                    if (!isDeviceStatusOn()) {
                        XmppSettingsRequest request = new XmppSettingsRequest(1815, -1, Integer.valueOf(1), channelNo);
                        RequestTask task = new RequestTask(CameraDevice.this, request, new RequestTask.ResultCallback() {
                            @Override
                            public void onResult(String sessionId, StreamInfo info, XmppResult result) {
                                if (result.getResponse() == 0) {
                                    sendUpdateToCamera();
                                } else {
                                    UpdateInfoManager.getInstance().getProgressInfo(getSrcId()).fail(result.getResponse());
                                }
                            }
                        });
                        task.execute(new Void[0]);
                    } else {
                        UpdateInfoManager.getInstance().getProgressInfo(getSrcId()).fail(result.getResponse());
                    }
                } else {
                    // Any other non-zero response fails the shared record with that code.
                    UpdateInfoManager.getInstance().getProgressInfo(getSrcId()).fail(result.getResponse());
                }
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * Stores the progress, even when it is null, then chooses a status. Installing is set once the
     * downloaded size equals a positive total; otherwise the status is Downloading and the daemon
     * is restarted. E.g. total 1000 with 1000 downloaded gives Installing, and total 0 with 0
     * downloaded gives Downloading.
     */
    public void onUpdateProgress(DownloadProgress info) {
        UpdateInfoManager.getInstance().putDownloadInfo(this.srcId, info);
        if (info != null) {
            if (info.getTotalSize() > 0 && (info.getTotalSize() == info.getDownloadedSize())) {
                UpdateInfoManager.getInstance().getProgressInfo(this.srcId).setStatus(UpdateProgress.UpdateStatus.Installing);
            } else {
                UpdateInfoManager.getInstance().getProgressInfo(this.srcId).setStatus(UpdateProgress.UpdateStatus.Downloading);
                UpdateInfoManager.getInstance().getProgressInfo(this.srcId).startOrRestartDaemon();
            }
        }
    }

    /**
     * Returns -1 when the channel number is null or does not parse as an integer.
     */
    @Override
    public int getChannelNoInt() {
        try {
            return Integer.valueOf(getChannelNo());
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * WaitingUpdate is set after cancelUpdate, so it is the final status and the update can be
     * started again.
     */
    public void onUpdateFailed() {
        ClSdkLog.logInfo("TestUpdate", "updateFailed() be called.");
        cancelUpdate();
        UpdateInfoManager.getInstance().getProgressInfo(this.srcId).setStatus(UpdateProgress.UpdateStatus.WaitingUpdate);
    }

    /**
     * Compares string forms, so a null old or new value becomes "null" and is compared without
     * throwing. Event 22 fires only when the value changed, and only after the parent has stored
     * it.
     */
    @Override
    public void setHDVideo(String hdVideo) {
        String oldValue = String.valueOf(getHDVideo());
        String newValue = String.valueOf(hdVideo);
        boolean changed = !oldValue.equals(newValue);
        super.setHDVideo(hdVideo);
        if (changed) {
            notifyListeners(22, getHDVideo());
        }
    }

    /**
     * Resolution is a "-" separated list of "WxH" sizes, and the method is true when any size has
     * more than 2,000,000 pixels. E.g. "1280x720-1920x1080" gives 921,600 and then 2,073,600, so
     * true; "1280x960" alone gives false. Entries that do not split into exactly two parts are
     * skipped, and a non-integer part throws NumberFormatException.
     */
    public boolean hasLargeResolution() {
        if (TextUtils.isEmpty(getResolution())) {
            return false;
        }
        String[] videoSize = getResolution().split("-");
        //检测是否有大于200万像素的摄像头
        boolean have200W = false;
        for (String size : videoSize) {
            String wh[] = size.split("x");
            if (wh.length == 2) {
                if (Integer.valueOf(wh[0].trim()) * Integer.valueOf(wh[1].trim()) > 2 * 1000 * 1000) {
                    have200W = true;
                    break;
                }
            }
        }
        if (have200W) {
            return true;
        }

        if ("com.example.cameraviewer".equalsIgnoreCase("com.privarex.devicecomponents")) {
            return true;
        }

        return false;
    }

    public boolean isHighResolution() {
        return hasLargeResolution();
    }

    /**
     * Going online clears dormancy. If an install was in progress, status 5 is reset to 1, a
     * success event is logged and the shared record is finished, so reconnecting during an install
     * is what ends it here. Going offline clears busy.
     */
    @Override
    public void setOnline(boolean isOnLine) {
        super.setOnline(isOnLine);
        ClSdkLog.logDebug("CameraInfo", String.format("setIsOnline, name=[%s], srcId=[%s], new=[%s]", name, srcId, isOnLine));
        if (isOnLine) {
            setDormant(false);
            if (isUpdateInstalling()) {
                if (isDeviceStatusOffByUpdate()) {
                    setDeviceStatus(1);
                }
                Map<String, String> map = new HashMap<>();
                map.put("result", "true");
                Analytics.getInstance().logEvent(
                        IPCamApplication.getAppContext(),
                        "Screen_result_FW_update_in_setup", map, 1);
                UpdateInfoManager.getInstance().getProgressInfo(srcId).finish();
            }
        } else {
            busy = false;
        }
    }

    public boolean isUpdateReady() {
        return isOnline() && isHaveUpdate() && !isUpdateDownloading() && !isUpdateInstalling() && !isDeviceStatusOffByUpdate();
    }

    public boolean canShowUpdateHint() {
        return isUpdateReady() && !isPrivateShare();
    }

    public void setBusy(boolean b) {
        this.busy = b;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setInstallProgress(int progress) {
        this.installProgress = progress;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void setLastUpdateTime(final long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public enum DeviceStatus {
        CLDeviceInfoStatusOnline,
        CLDeviceInfoStatusOffline,
        CLDeviceInfoStatusOffByUpdate,
        CLDeviceInfoStatusHasUpdate,
        CLDeviceInfoStatusUpdateIsDowning,
        CLDeviceInfoStatusUpdateInstalling,
        CLDeviceInfoStatusTurnOff,
        CLDeviceInfoStatusBusy,
        CLDeviceInfoStatusUnUsed, // 暂时无用
        CLDeviceInfoStatusSleep,
    }

    /**
     * Checks run in priority order and the first match wins. An offline camera with an offered
     * update shows Offline, because canShowUpdateHint requires being online, but one with a
     * download in progress still shows downloading.
     */
    public DeviceStatus getDisplayStatus() {
        if (canShowUpdateHint()) {
            return DeviceStatus.CLDeviceInfoStatusHasUpdate;
        }
        if (isUpdateDownloading()) {
            return DeviceStatus.CLDeviceInfoStatusUpdateIsDowning;
        }
        if (isUpdateInstalling()) {
            return DeviceStatus.CLDeviceInfoStatusUpdateInstalling;
        }
        if (isDeviceStatusOffByUpdate()) {
            return DeviceStatus.CLDeviceInfoStatusOffByUpdate;
        }
        if (isLowPowerCam() && isDormant()) {
            return DeviceStatus.CLDeviceInfoStatusSleep;
        }
        if (!isOnline()) {
            return DeviceStatus.CLDeviceInfoStatusOffline;
        }
        if (!isScheduleOn()) {
            return DeviceStatus.CLDeviceInfoStatusTurnOff;
        }
        if (isBusy()) {
            return DeviceStatus.CLDeviceInfoStatusBusy;
        }
        return DeviceStatus.CLDeviceInfoStatusOnline;
    }

    public DeviceStatus getStatusDescription() {
        return getDisplayStatus();
    }

    @Override
    public String getName() {
        // Channel devices get a "C<channel>_" prefix, e.g. channel "2" and name "Porch" give
        // "C2_Porch".
        if (isChannelDevice() && !TextUtils.isEmpty(getChannelNo())) {
            return String.format("C%s_%s", getChannelNo(), super.getName());
        }
        return super.getName();
    }

    @Override
    public Object clone() {
        // Returns the parent's clone cast to CameraDevice, or null when CloneNotSupportedException
        // is thrown.
        CameraDevice clone = null;
        try {
            clone = (CameraDevice) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public boolean isDoorbell() {
        return getCameraModel() == 9 || getCameraModel() == 10 || getCameraModel() == 11 || "DoorBell".equalsIgnoreCase(getModel())
                || (getCameraModelAlias() != null && getCameraModelAlias().equalsIgnoreCase("DoorBell"));
    }

    public boolean isLowPowerCam() {
        // Every doorbell also counts as a low-power camera.
        return isDoorbell()
                || getCameraModel() == 12
                || getCameraModel() == 13
                || "LowPowerCam".equalsIgnoreCase(getModel())
                || (getCameraModelAlias() != null && getCameraModelAlias().equalsIgnoreCase("LPCCam"));
    }

    public boolean isRelayDevice() {
        return "1".equals(getDeviceTag()) || "Relay".equalsIgnoreCase(getModel());
    }

    /**
     * True once bindRelaySrcId has stored a non-empty relay source id.
     */
    public boolean isChannelDevice() {
        return !TextUtils.isEmpty(relaySrcId);
    }

    /**
     * Returns 0 when the value is null or not an integer; getServiceRelayNumber below does the
     * same.
     */
    public int getRelayNumber() {
        try {
            return Integer.valueOf(getMaxSubNumber());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getServiceRelayNumber() {
        try {
            return Integer.valueOf(getServiceRelayNumbs());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isLpcCamera() {
        return getCameraModel() == 11
                || (getCameraModelAlias() != null && getCameraModelAlias().equalsIgnoreCase("LPCCam"));
    }

    /**
     * True for a low-power camera that is offline but not marked dormant.
     */
    public boolean isSleepingLowPower() {
        return isLowPowerCam() && !isOnline() && !isDormant();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CameraDevice) {
            // Devices are equal when their srcId matches, or are the same device when it is not set
            // yet; hashCode is not overridden here.
            return this == obj || (getSrcId() != null && getSrcId().equals(((CameraDevice) obj).getSrcId()));
        }
        return super.equals(obj);
    }

    /**
     * The talker is created and initialised only on the first call after construction or
     * destroyAudioTalker. Later calls reuse it, ignore the sessionListener they pass, and only
     * call start with the new handle. The first stored listener is then given the talker's handle.
     */
    public void startAudioTalker(CameraSessionApi sessionListener, long sessionHandle) {
        if (!audioTalkerStarted) {
            ClSdkLog.logDebug("testAudioTalker", "startAudioTalker initAudioTalk start");
            audioTalker = new AudioTalker();
            audioTalker.init(getAudioFormat(), sessionHandle);
            ClSdkLog.logDebug("testAudioTalker", "startAudioTalker init end");
            audioTalkerListener = sessionListener;
            audioTalkerStarted = true;
            ClSdkLog.logDebug("testAudioTalker", "startAudioTalker initAudioTalk end");
        }

        if (audioTalker != null) {
            audioTalker.start(sessionHandle);
            ClSdkLog.logDebug("testAudioTalker", "startAudioTalker start");
        }

        if (audioTalkerListener != null && audioTalker != null) {
            audioTalkerListener.setTimeout(audioTalker.getHandle());
            ClSdkLog.logDebug("testAudioTalker", "startAudioTalker add buffer end");
        }
    }

    /**
     * Stops the talker but keeps it and leaves audioTalkerStarted true, so the next start reuses
     * it without a new init.
     */
    public void stopAudioTalker() {
        ClSdkLog.logDebug("testAudioTalker", "stopAudioTalker");
        if (audioTalker != null) {
            audioTalker.stop();
        }
        if (audioTalkerListener != null) {
            audioTalkerListener.start();
        }
    }

    /**
     * Does nothing unless a talker was started. Clearing the flag makes the next startAudioTalker
     * create a new talker and store the new listener.
     */
    public void destroyAudioTalker() {
        if (!audioTalkerStarted) {
            return;
        }
        ClSdkLog.logDebug("testAudioTalker", "destroyAudioTalker");
        if (audioTalkerListener != null) {
            audioTalkerListener.start();
        }
        if (audioTalker != null) {
            audioTalker.stop();
            audioTalker.uninit();
        }
        audioTalkerStarted = false;
    }

    /**
     * Returns the talker's getDecibel value, or 0 when no talker exists.
     */
    public long getAudioTalkTime() {
        if (audioTalker != null) {
            return audioTalker.getDecibel();
        } else {
            return 0;
        }
    }

    public interface DeviceChangeListener {
        void onDeviceEvent(CameraDevice device, int event, Object obj);
    }

    @Override
    public String getPopupName() {
        // Channel devices show only "C<channel>"; others show the full name.
        return isChannelDevice() ? String.format(Locale.getDefault(), "C%s", getChannelNo()) : getName();
    }

    @Override
    public int getPopupViewType() {
        // View type 2 marks a channel device and 1 any other device.
        return isChannelDevice() ? 2 : 1;
    }

    @Override
    public boolean forbiddenPopupItemClick() {
        return isRelayDevice();
    }

    /**
     * True when either the new or the old service status is 1 or 2.
     */
    public boolean isServiceActive() {
        return getServiceStatusNew() == 2
                || getServiceStatusNew() == 1
                || getServiceStatus() == 2
                || getServiceStatus() == 1;
    }

    @Override
    public boolean isSupportNewP2P() {
        ClSdkLog.logInfo("CameraInfo", String.format("isSupportNewP2P:isSupportLocalPlaybackMode=[%s], getLocalPlaybackMode=[%s]",
                isSupportLocalPlaybackMode(), getLocalPlaybackMode()));
        // Local playback modes 1 and 3 force true. Mode 3 also forces allowFullRelay, so it
        // enables both; any other mode defers to the parent.
        if (isSupportLocalPlaybackMode()) {
            if (1 == getLocalPlaybackMode() || 3 == getLocalPlaybackMode()) {
                return true;
            }
        }
        return super.isSupportNewP2P();
    }

    @Override
    public boolean allowFullRelay() {
        // Local playback modes 2 and 3 force true; any other mode defers to the parent.
        if (isSupportLocalPlaybackMode()) {
            if (2 == getLocalPlaybackMode() || 3 == getLocalPlaybackMode()) {
                return true;
            }
        }
        return super.allowFullRelay();
    }
}
