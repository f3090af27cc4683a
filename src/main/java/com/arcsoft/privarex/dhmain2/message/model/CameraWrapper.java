/*
 * Holds a snapshot of one camera for the message screens. Names, MAC, type, channel, DVR count and
 * the two expiry flags come from the caller. The capability and service fields are read once from
 * a CameraDevice in the full constructor. After that the values do not follow the device and
 * change only through the setters. The empty constructor leaves every field at its default, with
 * channel at -1 and the references null.
 */
package com.arcsoft.privarex.dhmain2.message.model;

import com.privarex.devicecomponents.CameraDevice;

public class CameraWrapper {
    private String mName;
    /**
     * Name of the parent device, kept apart from the camera's own name; set only by the full
     * constructor or setParentName.
     */
    private String mParentName;
    private String mMac;
    /**
     * Field and accessors keep the spelling mTye, getTye and setTye; callers must use those names.
     */
    private CameraType mTye;
    /**
     * Stays -1 until a channel is given by the full constructor or setChannel.
     */
    private int channel = -1;
    /**
     * bExpired and bExpiredAllowPlayback are independent caller flags; nothing in this class ties
     * one to the other.
     */
    private boolean bExpired;
    private boolean bExpiredAllowPlayback;

    private boolean bIsLowPower;
    private boolean bSupportMotionDetection;
    private boolean bSupportSoundDetection;
    private boolean bSupportFaceDetection;
    private boolean bSupportPeopleDetection;
    private int serviceStatus;
    private int remainingDaysToBeExpire;
    private boolean bFishEye;
    private int imageType;

    /**
     * Passed in by the caller, not read from the CameraDevice like the fields above.
     */
    private int subDeviceDvrCount;

    public CameraWrapper(){

    }

    /**
     * deviceInfo is dereferenced right away, so passing null throws NullPointerException after the
     * caller values are already assigned. The nine caller values are stored first, then nine
     * device values are read.
     */
    public CameraWrapper(CameraDevice deviceInfo, String parentCameraName, String name, String mac, boolean isExpire,
                         boolean isExpiredAllowPlayback, int channel, int subDeviceDvrCount, CameraType tye) {
        this.mName = name;
        this.mParentName = parentCameraName;
        this.mMac = mac;
        this.mTye = tye;
        this.bExpired = isExpire;
        this.bExpiredAllowPlayback = isExpiredAllowPlayback;
        this.channel = channel;

        // These are plain primitive copies; later changes on the CameraDevice do not reach this
        // wrapper unless a setter is called.
        this.bIsLowPower = deviceInfo.isLowPowerCam();
        this.bSupportMotionDetection = deviceInfo.isSupportMotionDetection();
        this.bSupportSoundDetection = deviceInfo.isSupportSoundDetection();
        this.bSupportFaceDetection = deviceInfo.isSupportFaceDetection();
        this.bSupportPeopleDetection = deviceInfo.isSupportPeopleDetection();
        this.serviceStatus = deviceInfo.getServiceStatus();
        this.remainingDaysToBeExpire = deviceInfo.getRemainingDaysToBeExpire();
        this.bFishEye = deviceInfo.isFishEyeCamera();
        this.imageType = deviceInfo.getImageType();

        this.subDeviceDvrCount = subDeviceDvrCount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public CameraType getTye() {
        return mTye;
    }

    public void setTye(CameraType tye) {
        this.mTye = tye;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean isExpired() {
        return bExpired;
    }

    public void setExpired(boolean expired) {
        this.bExpired = expired;
    }

    public boolean isExpiredAllowPlayback() {
        return bExpiredAllowPlayback;
    }

    public void setExpiredAllowPlayback(boolean expiredAllowPlayback) {
        this.bExpiredAllowPlayback = expiredAllowPlayback;
    }

    /**
     * Getter name keeps the doubled "is" prefix; setIsLowPower pairs with it.
     */
    public boolean isIsLowPower() {
        return bIsLowPower;
    }

    public void setIsLowPower(boolean isLowPower) {
        this.bIsLowPower = isLowPower;
    }

    public boolean isSupportMotionDetection() {
        return bSupportMotionDetection;
    }

    public void setSupportMotionDetection(boolean supportMotionDetection) {
        this.bSupportMotionDetection = supportMotionDetection;
    }

    public boolean isSupportFaceDetection() {
        return bSupportFaceDetection;
    }

    public void setSupportFaceDetection(boolean supportFaceDetection) {
        this.bSupportFaceDetection = supportFaceDetection;
    }

    public boolean isSupportSoundDetection() {
        return bSupportSoundDetection;
    }

    public void setSupportSoundDetection(boolean supportSoundDetection) {
        this.bSupportSoundDetection = supportSoundDetection;
    }

    public boolean isSupportPeopleDetection() {
        return bSupportPeopleDetection;
    }

    public void setSupportPeopleDetection(boolean supportPeopleDetection) {
        this.bSupportPeopleDetection = supportPeopleDetection;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getRemainingDaysToBeExpire() {
        return remainingDaysToBeExpire;
    }

    public void setRemainingDaysToBeExpire(int remainingDaysToBeExpire) {
        this.remainingDaysToBeExpire = remainingDaysToBeExpire;
    }

    public boolean isFishEye() {
        return bFishEye;
    }

    public void setFishEye(boolean fishEye) {
        this.bFishEye = fishEye;
    }

    public String getParentName() {
        return mParentName;
    }

    public void setParentName(String parentName) {
        this.mParentName = parentName;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getSubDeviceDvrCount() {
        return subDeviceDvrCount;
    }

    public void setSubDeviceDvrCount(int subDeviceDvrCount) {
        this.subDeviceDvrCount = subDeviceDvrCount;
    }
}
