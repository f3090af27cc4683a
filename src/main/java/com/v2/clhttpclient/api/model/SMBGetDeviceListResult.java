/*
 * Models the JSON reply of a device list request: a status code and message wrap a list of
 * per-device records. Each SMBEsdDeviceInfo record holds subscription, status, sharing, token and
 * store values as fields with plain accessors. It also nests three lists of inner-class entries
 * for thumbnail file ids, thumbnail URLs and relay addresses. Three settings blocks are kept as
 * raw Gson trees, and their getters rebuild them as JSON text on each call. The outer toString
 * gives a one-line summary for logs, and the accessors need no call order.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Locale;

public class SMBGetDeviceListResult
{
    /**
     * One device entry; the service device list's entries (GetDeviceListResult.EsdDeviceInfo)
     * carry the same keys.
     */
    public static class SMBEsdDeviceInfo
    {
        /**
         * A non-static inner class, so each instance is tied to an enclosing SMBEsdDeviceInfo.
         * Code outside that record must create one as device.new ThumbnailFileId().
         */
        public class ThumbnailFileId
        {
            String fileId;

            public String getFileId() {
                return fileId;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId;
            }

            @Override
            public String toString() {
                // String.format renders a null fileId as the text null, so an unset entry prints
                // as [fileId=null].
                return String.format("[fileId=%s]", fileId);
            }
        }

        /**
         * Has the same shape as ThumbnailFileId but holds one URL entry of thumbnailUrlList. It is
         * also an inner class bound to its device record.
         */
        public class ThumbnailUrl
        {
            String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            @Override
            public String toString() {
                return String.format("[url=%s]", url);
            }
        }

        /**
         * One entry of iplist that pairs a device id and channel name with a relay host and port.
         * All four values are strings, so relayport has to be parsed before it can be used as a
         * number.
         */
        public class IpInfo
        {
            String deviceid;
            String channelname;
            String relayhost;
            String relayport;

            public String getDeviceid() {
                return deviceid;
            }

            public void setDeviceid(String deviceid) {
                this.deviceid = deviceid;
            }

            public String getChannelname() {
                return channelname;
            }

            public void setChannelname(String channelname) {
                this.channelname = channelname;
            }

            public String getRelayhost() {
                return relayhost;
            }

            public void setRelayhost(String relayhost) {
                this.relayhost = relayhost;
            }

            public String getRelayport() {
                return relayport;
            }

            public void setRelayport(String relayport) {
                this.relayport = relayport;
            }

            @Override
            public String toString() {
                // Prints all four values in declaration order, and any that are unset appear as
                // null.
                return String.format("[deviceid=%s, channelname=%s, relayhost=%s, relayport=%s]",
                        deviceid, channelname, relayhost, relayport);
            }
        }

        /**
         * A primitive int, so a reply without this key leaves it at 0, which cannot be told apart
         * from an explicit 0. The same holds for checkedStatus, starttime and endtime.
         */
        int hasService;
        String status; //设备状态
        String serviceid; //套餐 id
        String autopayment;
        String deviceStatus; //设备状态
        String createtime; //绑定时间（套餐开通时间）
        /**
         * Stored as a long, while createtime, sysdate and the standby start and end times are
         * strings. Comparing any of them with these two numbers needs a conversion first.
         */
        long starttime;  //套餐开始时间
        long endtime; //套餐结束时间
        String sysdate; //服务器时间
        String devicetitle; //设备自定义名称
        String deviceAddSource; //当前用户的设备添加来源
        String deviceid; //设备 id
        String did; //设备 DId
        String servicename; //套餐名称
        String standby; //备用服务
        String productkey;
        String modelId;
        String comment; //套餐描述
        String downloadserver;
        String deviceType; //设备类型
        String devicename; //设备名称
        String timeZone;
        /**
         * Holds a count of days as text, so arithmetic on it needs parsing first. The same applies
         * to remainingDaysToBeExpire, limit and the price fields below.
         */
        String iDVRDays; //开启云录天数
        String shareStatus;
        String deviceSource; //当前用户设备的拥有身份来源
        String onlineStatus;

        String aliveStatus; //设备在线状态
        String HDVideo; //存储是否使用高清视频存储类型

        String orderStatus; //订单状态
        String videoQuality; //支持的分辨率
        String shareid; //分享的设备具有此值

        String unifiedId;
        String realmac; //设备的真实 mac

        String billingamount; //套餐价格
        String currentprice; //设备单价
        String region; //购买套餐地区

        String paymenttype; //套餐支付类型
        String limit; //剩余试用期

        String rateStatus;//费率是否可改变
        String devicePrice;//设备价格
        String standbyServiceid;//备用服务 id
        String standbyStarttime;//备用开始时间
        String standbyEndtime;//备用结束时间
        String purchaseStatus;//购买状态
        String deviceTag;
        String channelNo; //多通道通道号

        String purchaseMethod; //通道购买方式
        String serviceStatus; //通道 serviceId 的状态
        String serviceStatusNew;
        String remainingDaysToBeExpire; //剩余有效期（天）
        String expireAllowPlayback; //过期可以回放
        String expireRecordingWhiteList; //过期是否可以录像
        String privView;//是否允许被分享

        /**
         * Like hasService, this primitive stays 0 until a reply or setCheckedStatus gives it
         * another value.
         */
        int checkedStatus;

        /**
         * These three are kept as raw Gson trees rather than typed objects, so any JSON shape is
         * accepted. Their getters below turn them into text on each call instead of exposing the
         * trees.
         */
        JsonElement whiteListConfig;
        JsonElement settingValues;
        JsonElement supportValues;

        String rateURL;
        String serialNumber;
        String star; //是否标记为关注

        String token;
        /**
         * Spelled with a capital C, unlike token and shortToken. With Gson's default field naming,
         * the JSON key must match this exact case, as it must for HDVideo.
         */
        String CameraToken;
        String username;
        String shortToken;

        String shareToOtherCount;
        String storeId;//设备所属店铺 id
        String storeName;//设备所属店铺名称


        /**
         * Each of these lists stays null when the reply lacks its key. Their getters return the
         * list itself rather than a copy, so a caller's edits change this record.
         */
        ArrayList<ThumbnailFileId> thumbnailFileIdList;
        ArrayList<ThumbnailUrl> thumbnailUrlList;

        ArrayList<IpInfo> iplist;

        public int getCheckedStatus() {
            return checkedStatus;
        }

        public void setCheckedStatus(int checkedStatus) {
            this.checkedStatus = checkedStatus;
        }

        public int getHasService() {
            return hasService;
        }

        public void setHasService(int hasService) {
            this.hasService = hasService;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getServiceid() {
            return serviceid;
        }

        public void setServiceid(String serviceid) {
            this.serviceid = serviceid;
        }

        public String getAutopayment() {
            return autopayment;
        }

        public void setAutopayment(String autopayment) {
            this.autopayment = autopayment;
        }

        public String getDeviceStatus() {
            return deviceStatus;
        }

        public void setDeviceStatus(String deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public long getEndtime() {
            return endtime;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public String getSysdate() {
            return sysdate;
        }

        public void setSysdate(String sysdate) {
            this.sysdate = sysdate;
        }

        public String getDevicetitle() {
            return devicetitle;
        }

        public void setDevicetitle(String devicetitle) {
            this.devicetitle = devicetitle;
        }

        public String getDeviceAddSource() {
            return deviceAddSource;
        }

        public void setDeviceAddSource(String deviceAddSource) {
            this.deviceAddSource = deviceAddSource;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getServicename() {
            return servicename;
        }

        public void setServicename(String servicename) {
            this.servicename = servicename;
        }

        public String getStandby() {
            return standby;
        }

        public void setStandby(String standby) {
            this.standby = standby;
        }

        public String getProductkey() {
            return productkey;
        }

        public void setProductkey(String productkey) {
            this.productkey = productkey;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDownloadserver() {
            return downloadserver;
        }

        public void setDownloadserver(String downloadserver) {
            this.downloadserver = downloadserver;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getiDVRDays() {
            return iDVRDays;
        }

        public void setiDVRDays(String iDVRDays) {
            this.iDVRDays = iDVRDays;
        }

        public String getShareStatus() {
            return shareStatus;
        }

        public void setShareStatus(String shareStatus) {
            this.shareStatus = shareStatus;
        }

        public String getDeviceSource() {
            return deviceSource;
        }

        public void setDeviceSource(String deviceSource) {
            this.deviceSource = deviceSource;
        }

        public String getOnlineStatus() {
            return onlineStatus;
        }

        public void setOnlineStatus(String onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public String getAliveStatus() {
            return aliveStatus;
        }

        public void setAliveStatus(String aliveStatus) {
            this.aliveStatus = aliveStatus;
        }

        public String getHDVideo() {
            return HDVideo;
        }

        public void setHDVideo(String HDVideo) {
            this.HDVideo = HDVideo;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getVideoQuality() {
            return videoQuality;
        }

        public void setVideoQuality(String videoQuality) {
            this.videoQuality = videoQuality;
        }

        public String getShareid() {
            return shareid;
        }

        public void setShareid(String shareid) {
            this.shareid = shareid;
        }

        public String getUnifiedId() {
            return unifiedId;
        }

        public void setUnifiedId(String unifiedId) {
            this.unifiedId = unifiedId;
        }

        public String getRealmac() {
            return realmac;
        }

        public void setRealmac(String realmac) {
            this.realmac = realmac;
        }

        public String getBillingamount() {
            return billingamount;
        }

        public void setBillingamount(String billingamount) {
            this.billingamount = billingamount;
        }

        public String getCurrentprice() {
            return currentprice;
        }

        public void setCurrentprice(String currentprice) {
            this.currentprice = currentprice;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getPaymenttype() {
            return paymenttype;
        }

        public void setPaymenttype(String paymenttype) {
            this.paymenttype = paymenttype;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public String getRateStatus() {
            return rateStatus;
        }

        public void setRateStatus(String rateStatus) {
            this.rateStatus = rateStatus;
        }

        public String getDevicePrice() {
            return devicePrice;
        }

        public void setDevicePrice(String devicePrice) {
            this.devicePrice = devicePrice;
        }

        public String getStandbyServiceid() {
            return standbyServiceid;
        }

        public void setStandbyServiceid(String standbyServiceid) {
            this.standbyServiceid = standbyServiceid;
        }

        public String getStandbyStarttime() {
            return standbyStarttime;
        }

        public void setStandbyStarttime(String standbyStarttime) {
            this.standbyStarttime = standbyStarttime;
        }

        public String getStandbyEndtime() {
            return standbyEndtime;
        }

        public void setStandbyEndtime(String standbyEndtime) {
            this.standbyEndtime = standbyEndtime;
        }

        public String getPurchaseStatus() {
            return purchaseStatus;
        }

        public void setPurchaseStatus(String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
        }

        public String getDeviceTag() {
            return deviceTag;
        }

        public void setDeviceTag(String deviceTag) {
            this.deviceTag = deviceTag;
        }

        public String getChannelNo() {
            return channelNo;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public String getPurchaseMethod() {
            return purchaseMethod;
        }

        public void setPurchaseMethod(String purchaseMethod) {
            this.purchaseMethod = purchaseMethod;
        }

        public String getServiceStatus() {
            return serviceStatus;
        }

        public void setServiceStatus(String serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        public String getServiceStatusNew() {
            return serviceStatusNew;
        }

        public void setServiceStatusNew(String serviceStatusNew) {
            this.serviceStatusNew = serviceStatusNew;
        }

        public String getRemainingDaysToBeExpire() {
            return remainingDaysToBeExpire;
        }

        public void setRemainingDaysToBeExpire(String remainingDaysToBeExpire) {
            this.remainingDaysToBeExpire = remainingDaysToBeExpire;
        }

        public String getExpireAllowPlayback() {
            return expireAllowPlayback;
        }

        public void setExpireAllowPlayback(String expireAllowPlayback) {
            this.expireAllowPlayback = expireAllowPlayback;
        }

        public String getExpireRecordingWhiteList() {
            return expireRecordingWhiteList;
        }

        public void setExpireRecordingWhiteList(String expireRecordingWhiteList) {
            this.expireRecordingWhiteList = expireRecordingWhiteList;
        }

        public String getPrivView() {
            return privView;
        }

        public void setPrivView(String privView) {
            this.privView = privView;
        }

        public String getShareToOtherCount() {
            return shareToOtherCount;
        }

        public void setShareToOtherCount(String shareToOtherCount) {
            this.shareToOtherCount = shareToOtherCount;
        }

        public ArrayList<ThumbnailUrl> getThumbnailUrlList() {
            return thumbnailUrlList;
        }

        public void setThumbnailUrlList(ArrayList<ThumbnailUrl> thumbnailUrlList) {
            this.thumbnailUrlList = thumbnailUrlList;
        }

        public ArrayList<ThumbnailFileId> getThumbnailFileIdList() {
            return thumbnailFileIdList;
        }

        public void setThumbnailFileIdList(ArrayList<ThumbnailFileId> thumbnailFileIdList) {
            this.thumbnailFileIdList = thumbnailFileIdList;
        }

        /**
         * May return null when no relay entries were sent, so callers iterate only after a null
         * check.
         */
        public ArrayList<IpInfo> getIplist() {
            return iplist;
        }

        public void setIplist(ArrayList<IpInfo> iplist) {
            this.iplist = iplist;
        }

        /**
         * Returns the compact JSON text of settingValues, or null both when the field is unset and
         * when it holds a JSON null, whose text is null. For example, an object with mode 1 comes
         * back as that object's JSON text. A JSON string whose content is null keeps its quotes,
         * so it does not match and is returned as text.
         */
        public String getSettingValues() {
            if (settingValues != null && !settingValues.toString().equalsIgnoreCase("null")) {
                return settingValues.toString();
            } else {
                return null;
            }
        }

        public void setSettingValues(String settingValues) {
        }

        /**
         * Follows the same rule as getSettingValues: an unset field or a JSON null gives null, and
         * anything else gives its JSON text. For example, an array of 1 and 2 comes back as [1,2].
         */
        public String getSupportValues() {
            if (supportValues != null && !supportValues.toString().equalsIgnoreCase("null")) {
                return supportValues.toString();
            } else {
                return null;
            }
        }

        public void setSupportValues(String supportValues) {
        }


        /**
         * Checks only whether the field is unset, unlike the two getters above. A JSON null stored
         * here therefore comes back as the four-character string null rather than as null.
         */
        public String getWhiteListConfig() {
            if (whiteListConfig != null) {
                return whiteListConfig.toString();
            } else {
                return null;
            }
        }

        public void setWhiteListConfig(String whiteListConfig) {
        }

        public String getRateURL() {
            return rateURL;
        }

        public void setRateURL(String rateURL) {
            this.rateURL = rateURL;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getCameraToken() {
            return CameraToken;
        }

        public void setCameraToken(String cameraToken) {
            CameraToken = cameraToken;
        }

        public String getShortToken() {
            return shortToken;
        }

        public void setShortToken(String shortToken) {
            this.shortToken = shortToken;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }
    }

    /**
     * Reply status code, left at 0 when the reply has no code key.
     */
    int code;
    String msg;
    /**
     * Filled from the JSON key data. getDevicelist and setDevicelist read and write this same
     * field under another name, and a reply without data leaves it null.
     */
    ArrayList<SMBEsdDeviceInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<SMBEsdDeviceInfo> getDevicelist() {
        return data;
    }

    public void setDevicelist(ArrayList<SMBEsdDeviceInfo> devicelist) {
        this.data = devicelist;
    }

    @Override
    public String toString() {
        // Uses a fixed locale so the text does not depend on the device default, and labels code
        // as failflag and msg as failmsg. An absent list prints as null. Each record otherwise
        // appears as its class name and hash, since SMBEsdDeviceInfo does not override toString.
        return String.format(Locale.CHINA, "[failflag=%s, failmsg=%s, devicelist=%s]",
                code, msg, data != null ? data.toString() : null);
    }
}
