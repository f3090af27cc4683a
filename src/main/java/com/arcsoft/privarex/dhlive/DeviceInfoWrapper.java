/*
 * Adapts one CameraDevice to the live-view DeviceInfoProvider contract and answers each query live
 * from the device, except getPlayerViewMode, which asks the cloud client. Most methods forward a
 * single device flag, while some combine several. The service and expiry answers branch on whether
 * the device is an NVR channel. For channels they also require the channel number to fit within
 * the serviced channel count that isChannelCovered computes. isDefenceOn reads the shared
 * IOTManager gateway list instead of the device, and setOpticalZoomValue is the only method that
 * hands the device to DeviceManager.
 */
package com.arcsoft.privarex.dhlive;

import android.text.TextUtils;

import com.arcsoft.privarex.iot.IOTManager;
import com.privarex.ptz.PtzUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.iot.model.IOTGateWayInfo;

public class DeviceInfoWrapper implements LiveViewContracts.DeviceInfoProvider {

    /**
     * Only getPlayerViewMode reads this field; it is protected, so subclasses can reach it.
     */
    protected CameraInfoAdapter cloudClient;
    /**
     * Private and assigned only in the constructor, so every query reflects the current state of
     * this one device object; a null device makes nearly every method throw.
     */
    private CameraDevice device;

    public DeviceInfoWrapper(CameraDevice device, CameraInfoAdapter cloudClient) {
        this.cloudClient = cloudClient;
        this.device = device;
    }

    @Override
    public CameraDevice getCameraInfo() {
        return device;
    }

    /**
     * 获取SrcId
     *
     * @return SrcId
     */
    @Override
    public String getSrcId() {
        return device.getSrcId();
    }

    /**
     * 获取ShareId
     *
     * @return ShareId
     */
    @Override
    public String getShareId() {
        return device.getShareId();
    }

    @Override
    public String getDeviceId() {
        return device.getRelaySrcId();
    }

    @Override
    public int getChannelNo() {
        return device.getChannelNoInt();
    }

    /**
     * 当前是否为NVR通道
     */
    @Override
    public boolean isChannelDevice() {
        return device.isChannelDevice();
    }

    @Override
    public boolean isGateway() {
        // Case-sensitive substring test on the model; the isEmpty check runs first so a null model
        // never reaches contains, and a null or empty model gives false.
        return !TextUtils.isEmpty(device.getModel()) && device.getModel().contains("Gateway");
    }

    @Override
    public boolean isOpticalZoomEnabled() {
        // Optical zoom is offered only when the device supports it and is not a private share.
        return !device.isPrivateShare() && device.isSupportOpticalZoom();
    }

    /**
     * 当前光学变焦档位
     */
    @Override
    public int getOpticalZoomValue() {
        return device.getOpticalZoomValue();
    }

    @Override
    public boolean isSupportPtzFeature() {
        return PtzUtils.isSupportPtz(device.getPtzFeature());
    }

    @Override
    public boolean isExpired() {
        // Channel devices also count as expired when the channel falls outside the serviced range,
        // e.g. channel 5 with 4 serviced channels is expired even if the device's own flag is
        // false.
        if (isChannelDevice()) {
            return device.isExpired() || !isChannelCovered();
        } else {
            return device.isExpired();
        }
    }

    @Override
    public String getTimeZone() {
        return device.getTimeZone();
    }

    @Override
    public boolean isPrivateShare() {
        return device.isPrivateShare();
    }

    @Override
    public boolean isPlaySDCard() {
        // True only for play-record mode 2 on a device that is not a private share.
        return device.getPlayRecordMode() == 2 && !device.isPrivateShare();
    }

    /**
     * 上次是否试用期直播
     */
    @Override
    public boolean isLiveOnly() {
        // For channels, live-only means the service is inactive or the channel is not covered;
        // other devices are live-only unless their service status is 1, 2 or 3, so a status of 0
        // gives true.
        if (device.isChannelDevice())
            return !(device.isServiceActive() && isChannelCovered());
        else
            return !(device.getServiceStatus() == 3 ||
                    device.getServiceStatus() == 1 ||
                    device.getServiceStatus() == 2);
    }

    @Override
    public boolean isServiceStatusStopped() {
        if (device.isChannelDevice()) {
            // Channels need the newer status field to equal 3 with the channel uncovered, while
            // other devices only test the older status field for 3.
            return device.getServiceStatusNew() == 3 && !isChannelCovered();
        } else {
            return device.getServiceStatus() == 3;
        }
    }

    /**
     * 当前是否为过期服务状态
     */
    @Override
    public boolean isServiceStatusExpired() {
        // Mirrors isServiceStatusStopped with the cover test inverted: a channel with newer status
        // 2 counts only while it is still covered.
        if (device.isChannelDevice())
            return device.getServiceStatusNew() == 2 && isChannelCovered();
        else
            return device.getServiceStatus() == 2;
    }

    /**
     * 通道号是否不超过服务的通道数
     */
    private boolean isChannelCovered() {
        // Parses the channel number and the serviced relay count, then requires an active service,
        // a nonzero count and channel <= count. Example: channel 3, count 4, active gives true,
        // and count 0 gives false whatever the channel. If either parse throws, serNumbs is still
        // 0 when the catch runs, so that path always returns false.
        int numbs = 0;
        int serNumbs = 0;
        try {
            numbs = Integer.valueOf(device.getChannelNo());
            serNumbs = Integer.valueOf(device.getServiceRelayNumbs());
        } catch (Exception e) {
            return (device.isServiceActive() ? true : false) && (serNumbs == 0 ? false : true) && (numbs <= serNumbs);
        }
        return (device.isServiceActive() ? true : false) && (serNumbs == 0 ? false : true) && (numbs <= serNumbs);
    }

    /**
     * 服务天数
     */
    @Override
    public int getServiceDays() {
        return device.getServiceDays();
    }

    /**
     * 服务状态
     */
    @Override
    public int getServiceStatus() {
        // Picks the same status field that the channel branches of isServiceStatusStopped and
        // isServiceStatusExpired test.
        if (device.isChannelDevice()) {
            return device.getServiceStatusNew();
        } else {
            return device.getServiceStatus();
        }
    }

    /**
     * 到期前提示天数
     */
    @Override
    public int getRemainingDaysToBeExpire() {
        return device.getRemainingDaysToBeExpire();
    }

    /**
     * 是否可以强制升级
     */
    @Override
    public boolean isForceUpdate() {
        return device.isForceUpdate();
    }

    @Override
    public boolean isUpgradeMode() {
        return device.isDeviceStatusOffByUpdate();
    }

    @Override
    public boolean isOnline() {
        return device.isOnline();
    }

    @Override
    public boolean isTurnedOn() {
        return device.isDeviceStatusOn();
    }

    @Override
    public int getPlayerViewMode() {
        // The only value taken from the cloud client instead of the device; the false argument is
        // passed as is.
        return cloudClient.getLiveChannel(false);
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public boolean allowFullRelay() {
        return device.allowFullRelay();
    }

    @Override
    public boolean isSupportPtzPano() {
        return device.isSupportPtzPano();
    }

    /**
     * 是否支持双向对讲
     */
    @Override
    public boolean isAudioTalkEnabled() {
        // Two-way talk needs both a microphone and a speaker.
        return device.hasMicrophone() && device.hasSpeaker();
    }

    /**
     * 是否存在麦克风
     */
    @Override
    public boolean hasMicrophone() {
        return device.hasMicrophone();
    }

    @Override
    public boolean isFullDuplexTalk() {
        return device.isSupportFullDuplexTalk();
    }

    @Override
    public boolean isDoorbell() {
        return device.isLowPowerCam();
    }

    @Override
    public boolean isSleeping() {
        // Compares the display status with the sleep enum constant, so any other status gives
        // false.
        return device.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusSleep;
    }

    @Override
    public boolean isUpgrading() {
        // Either phase counts: downloading or installing.
        return device.isUpdateDownloading() || device.isUpdateInstalling();
    }

    @Override
    public boolean isFisheyeMode() {
        // Besides devices that report themselves as fisheye, gateways are treated as fisheye
        // unless they are privately shared.
        return device.isFishEyeCamera() || (isGateway() && !isPrivateShare());
    }

    @Override
    public boolean isSupportPtzPosition() {
        return PtzUtils.isSupportPtzPosition(device.getPtzFeature());
    }

    @Override
    public boolean isSupportNoPTZPreset() {
        return device.isSupportNoPTZPreset();
    }

    @Override
    public boolean isPtzFishEyeImage() {
        // Requires PTZ support plus image type 1.
        return PtzUtils.isSupportPtz(device.getPtzFeature()) && ((1) == device.getImageType());
    }

    @Override
    public String getFisheyeInstallPos() {
        return device.getFisheyeInstallPos();
    }

    public boolean isTimelineAvailable() {
        return device.isSupportViewTimeline();
    }

    public boolean isFishEyeWallMounted() {
        // Wall-mounted when the fisheye camera either has a PTZ fisheye image or has an install
        // position string equal to "2", compared case-insensitively.
        return device.isFishEyeCamera() && (isPtzFishEyeImage() || getFisheyeInstallPos().equalsIgnoreCase(String.valueOf(2)));
    }

    @Override
    public boolean isSupportLightControl() {
        return device.isSupportLightControl();
    }


    /**
     * 是否是无线ipc
     */
    @Override
    public boolean isLocalStorage() {
        return device.isLowPower();
    }


    @Override
    public boolean isSupportAcoustoOptic() {
        return device.isSupportAcoustoOptic();
    }

    @Override
    public int getLightControlFeature() {
        return device.getLightControlFeature();
    }

    @Override
    public int getAcoustoOpticFeature() {
        return device.getAcoustoOpticFeature();
    }

    @Override
    public int getLightControlValue() {
        return device.getLightControlValue();
    }

    @Override
    public int getAcoustoOpticValue() {
        return device.getAcoustoOpticValue();
    }

    @Override
    public boolean isSupportLightIntensity() {
        return device.isSupportLightIntensity();
    }

    @Override
    public int getLightIntensity() {
        return device.getLightIntensity();
    }

    @Override
    public boolean isNewP2P() {
        return device.isSupportNewP2P();
    }

    @Override
    public boolean needsUpdate() {
        // An update is offered only to an online device that has one pending and is not already
        // downloading, installing or switched off by an update; isUpgradeMode supplies the last
        // check.
        return isOnline() && device.isHaveUpdate() && !device.isUpdateDownloading() && !device.isUpdateInstalling() && !isUpgradeMode();
    }

    @Override
    public boolean isWaitingUpdate() {
        return device.canStartUpdate();
    }

    @Override
    public boolean isSupportTimeOSD() {
        return device.isSupportTimeOSD();
    }

    @Override
    public boolean getTimeOSDFeature() {
        return device.getTimeOSDFeature();
    }

    @Override
    public boolean isHdVideoOn() {
        // Calling equalsIgnoreCase on the literal keeps a null HD value from throwing, so null or
        // any value other than On, in any case, reads as off.
        return "On".equalsIgnoreCase(device.getHDVideo());
    }

    @Override
    public boolean isSupportHdVideo() {
        return device.isHighResolution();
    }

    @Override
    public boolean isDefenceOn() {
        // Defence is on when any local gateway whose MAC ends this device's id has defense
        // 0, the value an arm (DEFENCE) operation stores (DHXCameraListFragment); no match gives
        // false.
        for (IOTGateWayInfo gwInfo : IOTManager.getInstance().getLocalGateWayList()) {
            // A gateway matches when the device id ends with its MAC, so more than one gateway can
            // match.
            if (getDeviceId().endsWith(gwInfo.getGwMac())) {
                // A match with a nonzero defence value does not end the loop, and later gateways
                // are still checked.
                if (gwInfo.getDefense() == 0)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isApMode() {
        return device.isApMode();
    }

    @Override
    public int getPrivPTZ() {
        return device.getPrivPTZ();
    }

    @Override
    public int getPrivView() {
        return device.getPrivView();
    }


    @Override
    public boolean isDoorbellOffline() {
        return device.isSleepingLowPower();
    }

    @Override
    public boolean isSupportHeartBeat() {
        return device.isCameraFocusOn();
    }

    @Override
    public boolean isSupportPushAlert() {
        return device.isCameraFocusOff();
    }

    @Override
    public float getBrightness() {
        return device.getZoomRatio();
    }

    @Override
    public void setCameraFocusOff(boolean off) {
        // Maps off to focus value 0 and on to 1.
        device.setCameraFocus(off ? 0 : 1);
    }

    @Override
    public void setOpticalZoomValue(int value) {
        // Sets the value on the device first, then passes the updated device to the shared
        // DeviceManager.
        device.setOpticalZoomValue(value);
        DeviceManager.getInstance().updateDevice(device);
    }

    @Override
    public boolean isSupportLocalRecord() {
        return device.isCameraFocusAvailable();
    }
}
