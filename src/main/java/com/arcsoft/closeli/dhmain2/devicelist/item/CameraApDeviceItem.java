/*
 * Describes a camera reached directly through its own access point. It is filled from an
 * access-point device-info result rather than from account data. applyDeviceInfo copies the
 * identity, address, model, keys and versions into the inherited CameraDevice fields. It then
 * walks the reported feature strings, setting support flags and reading the matching settings, and
 * finally marks the camera online and in AP mode. Equality and hashing rest on the source id,
 * which that method sets from the MAC. Selection is switched off and both type codes are 0.
 */
package com.arcsoft.closeli.dhmain2.devicelist.item;

import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.AppLog;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clsdk.apdevice.model.CLXApDeviceSettings;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类CameraApDeviceItem
 * <p/>
 * 基本信息于上父类CameraDevice一致
 */
public class CameraApDeviceItem extends CameraDevice implements SelectableDeviceItem {
    String wifiName;
    String ledValue;

    String batteryStatus;
    private boolean microphoneSupported;
    private boolean speakerSupported;

    private final String logTag = "DeviceItemCameraAP";

    private boolean passwordUnmodifiable;
    /**
     * Holds the wifistatus value from the device info. applyDeviceInfo sets it on every successful
     * call.
     */
    private int flags;
    private boolean hdSupported;
    private boolean pirSupported;
    private boolean ledSupported;
    /**
     * Filled from the LED setting when the "led" feature is reported.
     */
    private int recordMode2;
    private boolean supportSdCardRecordDuration;
    private int sdCardRecordDuration;
    private boolean supportCameraImageRotate;
    /**
     * Holds the rotation parsed from the ROTATE setting string. If parsing fails, the earlier
     * value is kept.
     */
    private int cameraImageRotate;
    private boolean supportPIRSensitivity;
    private int pirSensitivity;
    private boolean supportMotionSensitivity;
    private boolean supportAntiFlicker;
    private int antiFlicker;
    private boolean supportWifiStatus;
    private int pirStatus;
    /**
     * The battery state the camera reports in AP mode (its charge percent goes to record quality).
     */
    private int apBatteryStatus;

    public CameraApDeviceItem() {
        // The superclass gets a one-space string. getName falls back to "Camera" only when name is
        // null or empty.
        super(" ");
    }

    @Override
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "Camera";
        }
        return super.getName();
    }

    /**
     * A null result or null device info returns at once and leaves every field as it was. Inside
     * the feature loop, flags are only ever set to true. So if the method is called again with
     * fewer features, flags from the earlier call stay on. The exceptions are microphone and
     * speaker, which are reset before the loop.
     */
    public void applyDeviceInfo(CLXApGetDeviceInfoResult deviceInfoResult) {
        if (deviceInfoResult == null || deviceInfoResult.getDeviceInfo() == null) {
            return;
        }

        // The MAC becomes srcId, which equals and hashCode compare without regard to case.
        setSrcId(deviceInfoResult.getDeviceInfo().getMac());
        setRelayServerHost(deviceInfoResult.getDeviceInfo().getIp());
        // The numeric port is stored as text, for example 8080 becomes "8080".
        setRelayServerPort(String.valueOf(deviceInfoResult.getDeviceInfo().getPort()));
        // The global AppConfig switch decides whether the model type comes from the module field
        // or the product-type field.
        if (AppConfig.isModuleModelType) {
            setCameraModelType(deviceInfoResult.getDeviceInfo().getModule());
        }else {
            setCameraModelType(deviceInfoResult.getDeviceInfo().getProducttype());
        }
        setSerialNumber(deviceInfoResult.getDeviceInfo().getSn());
        setHdSupported(true);
        setFlags(deviceInfoResult.getDeviceInfo().getWifistatus());
        // The Wi-Fi name is overwritten only when the result has a non-empty one, so an earlier
        // name survives an empty report.
        if (!TextUtils.isEmpty(deviceInfoResult.getDeviceInfo().getWifiname())) {
            setWifiName(deviceInfoResult.getDeviceInfo().getWifiname());
        }
        setApIv2(deviceInfoResult.getIv());
        setApKey2(deviceInfoResult.getKey());

        // These three values are fixed here and do not depend on the result.
        setDvrStatus(2);
        setServiceDays(30);
        setServiceStatus(1);

        // The update info gets exactly two entries, the firmware version first and then the app
        // version, both taken from the device info.
        DeviceUpdateInfo devInfo = new DeviceUpdateInfo();
        List<DeviceUpdateInfo.CurrentServiceVersion> currentServiceVersionList = new ArrayList();
        DeviceUpdateInfo.CurrentServiceVersion firmwareSersion =
                new DeviceUpdateInfo.CurrentServiceVersion(DeviceUpdateInfo.ServiceType.Firmware.value, deviceInfoResult.getDeviceInfo().getFwver());
        DeviceUpdateInfo.CurrentServiceVersion appSersion =
                new DeviceUpdateInfo.CurrentServiceVersion(DeviceUpdateInfo.ServiceType.App.value, deviceInfoResult.getDeviceInfo().getAppver());
        currentServiceVersionList.add(firmwareSersion);
        currentServiceVersionList.add(appSersion);
        devInfo.setCurrentServiceVersionList(currentServiceVersionList);
        setCameraUpdateInfo(devInfo);

        // 旧版本SDK默认支持麦克风和喇叭
        if(deviceInfoResult.getDeviceInfo().getSdkVersion() < 1963){
            setMicrophoneSupported(true);
            setSpeakerSupported(true );
        }else{
            setMicrophoneSupported(false);
            setSpeakerSupported(false);
        }

        // The settings may be null. Each branch that reads them checks first, so the support flags
        // are still set without a value.
        CLXApDeviceSettings settings = deviceInfoResult.getSetting();


        // If the support array is null, all feature handling is skipped, but the fixed AP-mode
        // fields below are still set.
        if (deviceInfoResult.getSurport() != null) {
            String[] surportInfo = deviceInfoResult.getSurport();
            // Each string is compared without regard to case. Unknown strings are ignored, and a
            // repeated string just applies the same change again.
            for (String surport : surportInfo) {
                if ("ptz".equalsIgnoreCase(surport)) {
                    // The bit is ORed in, so bits already in ptzFeature stay. For example, 0x1
                    // becomes 0x11.
                    setPtzFeature(getPtzFeature() | 0x10);
                } else if ("hd".equalsIgnoreCase(surport)) {
                    // "hd" also marks the camera as low power, whether or not settings exist.
                    if (settings != null) {
                        setHDVideo(settings.getHD());
                    }
                    setLowPower(true);
                } else if ("sdcard".equalsIgnoreCase(surport)) {
                    setSupportSdcard(true);
                    setRegion("AP SDCard");
                    if (settings != null) {
                        setChannelIndex(settings.getRecordMode());
                    }
                } else if ("fisheye".equalsIgnoreCase(surport)) {
                    setPtzFeature(getPtzFeature() | 0x800);
                    setFisheyeInstallPos("1");
                } else if ("light".equalsIgnoreCase(surport)) {
                    setSupportLightControl(true);
                    if (settings != null) {
                        setLightControlValue(settings.getLIGHT());
                    }
                } else if ("recordDuration".equalsIgnoreCase(surport)) {
                    setSupportSdCardRecordDuration(true);
                    if (settings != null) {
                        setSdCardRecordDuration(settings.getRecordDuration());
                    }
                } else if ("rotate".equalsIgnoreCase(surport)) {
                    setSupportCameraImageRotate(true);
                    if (settings != null) {
                        try {
                            // ROTATE is a string. A non-numeric or null value makes
                            // Integer.valueOf throw NumberFormatException, which is logged
                            // together with the raw value, and the earlier rotation stays.
                            setCameraImageRotate(Integer.valueOf(settings.getROTATE()));
                        } catch (Exception e) {
                            AppLog.info(logTag, e.getMessage() + "," + settings.getROTATE());
                        }
                    }
                } else if ("PIRSENSITIVITY".equalsIgnoreCase(surport)) {
                    setSupportPIRSensitivity(true);
                    if (settings != null) {
                        setPirSensitivity(settings.getPirSensitivity());
                    }
                } else if ("motion".equalsIgnoreCase(surport)) {
                    // "motion", "Wifistatus", "NOTMODIFYPASS", "DUPLEX" and "noPtzPreset" set
                    // support only; no setting value is read for them.
                    setSupportMotionSensitivity(true);
                } else if ("antiflicker".equalsIgnoreCase(surport)) {
                    setSupportAntiFlicker(true);
                    if (settings != null) {
                        setAntiFlicker(settings.getAntiflicker());
                    }
                } else if ("Wifistatus".equalsIgnoreCase(surport)) {
                    setSupportWifiStatus(true);
                } else if ("NOTMODIFYPASS".equalsIgnoreCase(surport)) {
                    setPasswordUnmodifiable(true);
                }else if("DUPLEX".equalsIgnoreCase(surport)){
                    setSupportFullDuplexTalk(true);
                }else if ("PIRSTATUS".equalsIgnoreCase(surport)) {
                    setPirSupported(true);
                    if (settings != null) {
                        setPirStatus(settings.getPirStatus());
                    }
                }else if ("led".equalsIgnoreCase(surport)) {
                    setLedSupported(true);
                    if (settings != null) {
                        setRecordMode2(settings.getLed());
                    }
                } else if ("BATTERY".equalsIgnoreCase(surport)) {
                    setSupportBatteryMode(true);
                    if (settings != null) {
                        setBatteryStatus(settings.getBatteryStatus());
                        setRecordQuality(settings.getPercent());
                    }
                } else if ("MIC".equalsIgnoreCase(surport)) {
                    setMicrophoneSupported(true);
                } else if ("SPEAKER".equalsIgnoreCase(surport)) {
                    setSpeakerSupported(true);
                } else if ("noPtzPreset".equalsIgnoreCase(surport)) {
                    setSupportNoPTZPreset(true);
                } 
            }
        }
        // These are set whatever features were reported.
        setPlayRecordMode(2);
        setApMode(true);
        setOnline(true);
        // A camera that answers is turned on (its power state comes from no cloud).
        setDeviceStatus(1);
        setSupportNewP2P(true);
        setSupportLiveCtrl(true);
    }

    /**
     * Equality is by source id, ignoring case. An item whose srcId is null equals only itself.
     * hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and goes to super.equals.
        if (o instanceof CameraApDeviceItem) {
            if (srcId == null) {
                return this == o;
            }
            return srcId.equalsIgnoreCase(((CameraApDeviceItem) o).srcId);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT keeps this consistent with equalsIgnoreCase. For example,
        // "AA:BB" and "aa:bb" give the same hash. The identity hash matches the reference check
        // used when srcId is null.
        return srcId == null ? System.identityHashCode(this) : srcId.toLowerCase(Locale.ROOT).hashCode();
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getLedValue() {
        return ledValue;
    }

    public void setLedValue(String ledValue) {
        this.ledValue = ledValue;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }


    public boolean isPasswordUnmodifiable() {
        return passwordUnmodifiable;
    }

    public void setPasswordUnmodifiable(boolean passwordUnmodifiable) {
        this.passwordUnmodifiable = passwordUnmodifiable;
    }

    /**
     * Returns the value chosen in applyDeviceInfo from the SDK version and the "MIC" feature.
     */
    @Override
    public boolean hasMicrophone() {
        return microphoneSupported;
    }

    @Override
    public boolean hasSpeaker() {
        return speakerSupported;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isHdSupported() {
        return hdSupported;
    }

    public void setHdSupported(boolean hdSupported) {
        this.hdSupported = hdSupported;
    }

    public boolean isPirSupported() {
        return pirSupported;
    }

    public void setPirSupported(boolean pirSupported) {
        this.pirSupported = pirSupported;
    }

    public boolean isLedSupported() {
        return ledSupported;
    }

    public void setLedSupported(boolean ledSupported) {
        this.ledSupported = ledSupported;
    }

    public int getRecordMode2() {
        return recordMode2;
    }

    public void setRecordMode2(int recordMode2) {
        this.recordMode2 = recordMode2;
    }

    public void setMicrophoneSupported(boolean microphoneSupported) {
        this.microphoneSupported = microphoneSupported;
    }

    public void setSpeakerSupported(boolean speakerSupported) {
        this.speakerSupported = speakerSupported;
    }

    public boolean isSupportSdCardRecordDuration() {
        return supportSdCardRecordDuration;
    }

    public void setSupportSdCardRecordDuration(boolean supportSdCardRecordDuration) {
        this.supportSdCardRecordDuration = supportSdCardRecordDuration;
    }

    public int getSdCardRecordDuration() {
        return sdCardRecordDuration;
    }

    public void setSdCardRecordDuration(int sdCardRecordDuration) {
        this.sdCardRecordDuration = sdCardRecordDuration;
    }

    public boolean isSupportCameraImageRotate() {
        return supportCameraImageRotate;
    }

    public void setSupportCameraImageRotate(boolean supportCameraImageRotate) {
        this.supportCameraImageRotate = supportCameraImageRotate;
    }

    public int getCameraImageRotate() {
        return cameraImageRotate;
    }

    public void setCameraImageRotate(int cameraImageRotate) {
        this.cameraImageRotate = cameraImageRotate;
    }

    public boolean isSupportPIRSensitivity() {
        return supportPIRSensitivity;
    }

    public void setSupportPIRSensitivity(boolean supportPIRSensitivity) {
        this.supportPIRSensitivity = supportPIRSensitivity;
    }

    public int getPirSensitivity() {
        return pirSensitivity;
    }

    public void setPirSensitivity(int pirSensitivity) {
        this.pirSensitivity = pirSensitivity;
    }

    public void setSupportMotionSensitivity(boolean supportMotionSensitivity) {
        this.supportMotionSensitivity = supportMotionSensitivity;
    }

    public boolean isSupportAntiFlicker() {
        return supportAntiFlicker;
    }

    public void setSupportAntiFlicker(boolean supportAntiFlicker) {
        this.supportAntiFlicker = supportAntiFlicker;
    }

    public int getAntiFlicker() {
        return antiFlicker;
    }

    public void setAntiFlicker(int antiFlicker) {
        this.antiFlicker = antiFlicker;
    }

    public boolean isSupportWifiStatus() {
        return supportWifiStatus;
    }

    public void setSupportWifiStatus(boolean supportWifiStatus) {
        this.supportWifiStatus = supportWifiStatus;
    }

    public int getPirStatus() {
        return pirStatus;
    }

    public void setPirStatus(int pirStatus) {
        this.pirStatus = pirStatus;
    }

    /**
     * This int overload writes apBatteryStatus, not the String batteryStatus field. The two
     * setters share a name, so the argument type decides which field a call changes.
     */
    public void setBatteryStatus(int batteryStatus) {
        this.apBatteryStatus = batteryStatus;
    }

    public int getApBatteryStatus() {
        return apBatteryStatus;
    }


    /**
     * The value is ignored, so an AP camera cannot be selected.
     */
    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public boolean isSelected() {
        return false;//Camera AP 永远不会被选中，所以永远是false
    }

    /**
     * Both the view type and the item type are 0.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
