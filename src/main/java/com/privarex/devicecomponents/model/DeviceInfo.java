/*
 * Plain data holder for one device's identity, subscription, service, pricing, sharing and relay
 * details, with public fields and no logic. Int fields default to 0 and strings to null unless
 * given an initializer.
 */
package com.privarex.devicecomponents.model;

public class DeviceInfo {

    public int iRemainingDaysToBeExpire;
    public int iExpireAllowPlayback;
    public int iExpireRecordingWhiteList;
    public int iPrivPTZ;
    public int iPrivView;
    public String sProductKey;
    public String sSerialNumber;
    public String sModelId;
    public String sDid;
    public String sThumbnailFileIdList;
    public String sThumbnailUrlList;
    public int iPurchaseStatus;
    public int iStandbyServiceid;
    public String sStandbyStarttime;
    public String sStandbyEndtime;
    public String sCurrentPrice;

    public int iDeviceTag;
    public String sWhiteListConfig;
    public String sDeviceID;
    public String sDeviceName;
    public String sDeviceTitle;
    public int iStatus;
    public int iServiceID;
    public String sServiceName;
    public String sStartTime;
    public String sEndTime;
    public int iDeviceStatus;
    public int iServiceStatus;
    public int iServiceStatusNew;
    public int iPaymentType;
    public int iChannelNo;
    /**
     * The count and the relay array are separate fields; nothing in this class keeps
     * iRelayIPListNum equal to cRelayIPList.length.
     */
    public int iRelayIPListNum = 0;

    /**
     * Null until filled; each element holds one relay's channel, host and port.
     */
    public LECAM_RelayIPInfo[] cRelayIPList = null;

    public boolean isDormant;

    public String sCreateTime;
    public String sSysTime;
    public String sTimeZone = null;
    /**
     * Initialized to 0, which is also the Java default for an int field.
     */
    public int iDVRDays = 0;

    public int iShareStatus = 0;

    public String sDeviceSource = null;
    public String sOnlineStatus = null;
    public String sHDVideo = null;
    public String sOrderStatus = null;
    public String sShareId = null;
    public String sUnifiedId = null;
    public int iAutoPayment;

    public String sVideoQuality = null;
    public String sRealMac = null;
    public String sDeviceAddSource;
    public int iPurchaseMethod;
    public String sComment;
    public String sBillingAmount = null;
    public int iLimit;

    public String sSettingValues = null;
    public String sSupportValues = null;
    public String sRegion = null;
    public String sRateURL = null;
    public String sDevicePrice = null;
    public int iRateStatus;
    public String sDownloadServer;
}
