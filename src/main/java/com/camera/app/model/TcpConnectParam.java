/*
 * Collects everything needed to open a device connection on top of the ServerConfig identity, and
 * derives from it a flag bitmask, a share flag and a resolution name. The constructor decides
 * between direct and relay addressing once, and buildFlags later reads that choice together with
 * the key3, iv2 and camera model fields.
 */
package com.camera.app.model;

import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.LogFlags;

public class TcpConnectParam extends ServerConfig {
    public String arcConfigFilePath;
    public int cameraModel;
    public int channelNo;
    public String flowInfo;
    public String iv2;
    public String key2;
    public String key3;
    public String lookupServer;
    public boolean multi;
    public String relayHost2;
    public boolean privateShare;
    public int relayPort2;
    public String shareId;
    public String srcId;
    public boolean relayMode;

    public TcpConnectParam() {
    }

    public TcpConnectParam(ServerConfig config, String deviceName, String sessionToken, String clientVersion, String clientName, String arcConfigFilePath2, String srcId2, int cameraModel2, String lookupServer2, String relayHost22, int relayPort22, boolean privateShare2, String shareId2, String flowInfo2, boolean multi2, String iv22, String key22, String key32, String ctsId, int channelNo2) {
        super(config.uid, config.password, config.serverKey, config.region);
        this.deviceName = deviceName;
        this.sessionToken = sessionToken;
        this.clientVersion = clientVersion;
        this.clientName = clientName;
        // A non-empty ctsId wins over srcId2: it becomes srcId and turns relayMode on, which later
        // adds 2048 in buildFlags. With ctsId null or empty the given srcId2 is used and relayMode
        // stays off.
        if (!TextUtils.isEmpty(ctsId)) {
            this.srcId = ctsId;
            this.relayMode = true;
        } else {
            this.srcId = srcId2;
            this.relayMode = false;
        }
        this.arcConfigFilePath = arcConfigFilePath2;
        this.cameraModel = cameraModel2;
        this.lookupServer = lookupServer2;
        this.relayHost2 = relayHost22;
        this.relayPort2 = relayPort22;
        this.privateShare = privateShare2;
        this.shareId = shareId2;
        this.flowInfo = flowInfo2;
        this.multi = multi2;
        this.iv2 = iv22;
        this.key2 = key22;
        this.key3 = key32;
        this.channelNo = channelNo2;
    }

    // Builds the connection flag bitmask from the device parameters.
    public int buildFlags() {
        int flag = 544;
        // Every step only ORs bits in, so the order of the checks does not change the result. For
        // example, key3 "k", no iv2, camera model 1, no relay and LogFlags.enabledSecond set give
        // 544 | 4 = 548.
        int flag2 = !TextUtils.isEmpty(this.key3) ? flag | 4 : flag | 6;
        if (!TextUtils.isEmpty(this.iv2)) {
            flag2 |= 8192;
            ClSdkLog.logDebug("TcpBufferParam", "Device adds USE_IN_AP_MODE flag for P2P: " + this.srcId);
        }
        // Models 9, 10 and 11 add this bit even without relay mode. A full example: empty key3,
        // non-empty iv2, model 9 and enabledSecond false give 550, then 8742, 10790 and finally
        // 14886.
        if (this.cameraModel == 9 || this.cameraModel == 10 || this.cameraModel == 11 || this.relayMode) {
            flag2 |= 2048;
            ClSdkLog.logDebug("TcpBufferParam", "Doorbell device adds PRE_CONNECT flag for relay: " + this.srcId);
        }
        if (!LogFlags.enabledSecond) {
            flag2 |= 4096;
            ClSdkLog.logDebug("TcpBufferParam", "Product adds USE_NEW_P2P_ENGINE flag for P2P: " + this.srcId);
        }
        return flag2;
    }

    /**
     * Returns "qvga" only when low power is on and the camera model is 5 or 8; every other case,
     * including low power on model 1, returns "720p".
     */
    public static String selectResolution(boolean lowPowerEnabled, int cameraModel2) {
        boolean lowResolutionEnabled = isLowResolution(lowPowerEnabled, cameraModel2);
        if (lowResolutionEnabled) {
            return "qvga";
        }
        return "720p";
    }

    private static boolean isLowResolution(boolean lowPowerEnabled, int cameraModel2) {
        return lowPowerEnabled && (cameraModel2 == 5 || cameraModel2 == 8);
    }

    /**
     * 1 for a private share, 0 otherwise.
     */
    public int getShareFlag() {
        return this.privateShare ? 1 : 0;
    }

    public String toString() {
        return "TcpBufferParam{srcId='" + this.srcId + '\'' + ", cameraModel=" + this.cameraModel + ", lookupServer='" + this.lookupServer + '\'' + ", relayHost='" + this.relayHost2 + '\'' + ", relayPort=" + this.relayPort2 + ", isPrivateShare=" + this.privateShare + ", shareId='" + this.shareId + '\'' + ", flowInfo='" + this.flowInfo + '\'' + ", isMulti=" + this.multi + ", arcConfigFilePath='" + this.arcConfigFilePath + '\'' + ", iv2='" + this.iv2 + '\'' + ", key2='" + this.key2 + '\'' + ", key3='" + this.key3 + '\'' + ", channelNo=" + this.channelNo + ", isRelayMode=" + this.relayMode + '}';
    }
}
