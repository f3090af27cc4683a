/*
 * Abstract per-camera console that chooses a channel number and opens stream or TCP sessions
 * through one shared SessionRouter. Subclasses supply device, server and credential details
 * through the abstract getters, and every session request forwards these along with dataSource.
 * getLiveChannel takes the channel from indexes saved under deviceId or deviceId_channelNo, or
 * else from CHANNEL_TABLE, using channelIndex as the column. nextChannelIndex toggles that column
 * between 0 and 1. SD card, timeline and readData calls go through a TCP session from openSession,
 * except querySdCard on remote devices.
 */
package com.stream.session.channel;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.stream.session.CameraManager;
import com.stream.session.RelayManager;
import com.e.a.camera.CameraDeviceApi;
import com.e.a.camera.CameraSessionApi;
import com.camera.app.stream.StreamUrls;
import com.e.a.tcpsession.HolePunchManager;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.LogFlags;
import com.v2.clsdk.dns.DnsManager;

public abstract class SessionConsole {

    // one row per connection kind, columns picked by channelIndex
    private static int[][] CHANNEL_TABLE = {{0,1}, {1,0}, {0,0}, {1, 1}};
    protected AbstractDataSource dataSource;
    /**
     * Holds the last session returned by openLive or openLiveWithIndex; each call overwrites it.
     */
    private CameraSessionApi session;
    private int channelIndex = 0;
    /**
     * Static, so every console and the static connect and disconnect share one router.
     */
    protected static SessionRouter manager = SessionRouter.getInstance();

    /**
     * A null ds connects with the CloudManager account details instead, and a null or empty extra
     * is sent as an empty string. Returns true whenever connect2 returns normally.
     */
    public static boolean connect(DataSource ds) {

        ClSdkLog.logDebug("CLXSessionConsole", String.format("connect, data source = %s",
                                                             ds));
        if (ds != null) {
            if (TextUtils.isEmpty(ds.getExtra())) {
                manager.connect2(ds.getHost(), ds.getPort(), ds.getUser(), ds.getPassword(), "");
            }
            else {
                manager.connect2(ds.getHost(), ds.getPort(), ds.getUser(), ds.getPassword(), ds.getExtra());
            }
        } else {
            manager.connect2(CloudManager.getInstance().getAccount(), CloudManager.getInstance().getPassword(), CloudManager.getInstance().getUnifiedId(), CloudManager.getInstance().getToken(), "");
        }
        return true;
    }

    public static boolean disconnect() {
        manager.disconnect2();
        return true;
    }

    public CameraDeviceApi getStreamInfo() {
        return manager.getDeviceApi(isRelay());
    }

    /**
     * The channel comes from getLiveChannel, and the flag before the password is true whenever
     * getPassword is non-empty.
     */
    public CameraSessionApi openLive(boolean isFullView, boolean isRedirect, boolean fromCache) {
        int channelSession = getLiveChannel(isFullView);
        session = manager.getStreamSession(isFullView, channelSession, isRedirect, fromCache, isNewP2P(),getDeviceId(),
                                           getPort(), DnsManager.getRelayIpListUrl(), getServer(), getServerPort(), !TextUtils.isEmpty
        (getPassword()), getPassword(), getUuid(), getChannelNo(), isLowPower(), getUser(), getSecret(), getCameraId(), dataSource);
        return session;
    }

    /**
     * Uses target as the channel directly, skipping getLiveChannel.
     */
    public CameraSessionApi openLiveWithIndex(boolean isFullView, boolean isRedirect, boolean fromCache,int target) {
        int channelSession = target;
        session = manager.getStreamSession(isFullView, channelSession, isRedirect, fromCache, isNewP2P(),getDeviceId(),
                                           getPort(), DnsManager.getRelayIpListUrl(), getServer(), getServerPort(), !TextUtils.isEmpty
                                                   (getPassword()), getPassword(), getUuid(), getChannelNo(), isLowPower(), getUser(), getSecret(), getCameraId(), dataSource);
        return session;
    }

    public void addListener(RelayManager.RelayCallback cb) {
        RelayManager.getInstance().addCallback(cb);
    }

    public void removeListener(RelayManager.RelayCallback cb) {
        RelayManager.getInstance().removeCallback(cb);
    }

    /**
     * The key is the device id, plus "_" and the channel number when that is 0 or more: device
     * "cam" on channel 2 gives "cam_2", and on channel -1 just "cam".
     */
    public void saveChannelIndexes(int[] dcIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(getDeviceId());
        if (getChannelNo() >= 0) {
            sb.append("_");
            sb.append(getChannelNo());
        }
        SessionRouter.getInstance().getChannelPorts().put(sb.toString(),dcIndex);
    }

    /**
     * Looks up the same key that saveChannelIndexes builds; returns null when nothing was saved.
     */
    public int[] loadChannelIndexes() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDeviceId());
        if (getChannelNo() >= 0) {
            sb.append("_");
            sb.append(getChannelNo());
        }
        return SessionRouter.getInstance().getChannelPorts().containsKey(sb.toString()) ?
                SessionRouter.getInstance().getChannelPorts().get(sb.toString()) : null;
    }

    public byte[] readData(int type, int time) {
        return openSession().readData(type, time, null);
    }

    /**
     * Remote devices are queried through the device API from getStreamInfo, others through a TCP
     * session.
     */
    public int querySdCard(SDCardInfo.SDCardUsage usage) {
        if(isRemote()) {
            return getStreamInfo().getSDCardInfo(getDeviceId(), usage);
        } else {
            return openSession().configureSdCard(usage, null);
        }
    }

    public int setTimeline(final TimelineDef.InTimeLineParam inTimeLineParam, TimelineDef.OutTimeLineParam outTimeLineParam) {
        return openSession().queryTimeline(inTimeLineParam, outTimeLineParam, null);
    }

    /**
     * Starts from the router status, using the P2P dynamic ordinal when that is 0 or less, then
     * applies overrides in order so later ones win. Non-full view on index 0, or full view with
     * redirect, gives relay. Non-full view on index 4 or 5 gives full or full low power. For
     * example, isFullView false with index 4 returns the full ordinal whatever the status;
     * isRedirect matters only in full view.
     */
    public int selectChannelMode(boolean isFullView, boolean isRedirect, boolean fromCache, int dwChannelIndex) {

        int channelMode = manager.getStatus();
        if(channelMode <= 0) {
            channelMode = StreamUrls.ChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal();
        }

        if (dwChannelIndex == 0 && !isFullView) {
            channelMode = StreamUrls.ChannelMode.CHANNELMODE_RELAY.ordinal();
        }
        if (isFullView && isRedirect) {
            channelMode = StreamUrls.ChannelMode.CHANNELMODE_RELAY.ordinal();
        }
        if(!isFullView && dwChannelIndex == 4) {
            channelMode = StreamUrls.ChannelMode.CHANNELMODE_FULL.ordinal();
        } else if(!isFullView && dwChannelIndex == 5){
            channelMode = StreamUrls.ChannelMode.CHANNELMODE_FULL_LOWPOWER.ordinal();
        }
        return channelMode;
    }

    /**
     * True when getServiceType is above 0 or LogFlags.enabledSecond is set.
     */
    private boolean isServiceAvailable() {
        boolean openSingleService = getServiceType() > 0;

        if (openSingleService || LogFlags.enabledSecond)
            return true;
        else
            return false;
    }
    public int getLiveChannel(boolean isFullView) {
        boolean hasService = isServiceAvailable();
        boolean onlySupportNewP2p = isNewP2P();
        // A device also counts as new P2P when CameraManager reports its P2P online.
        if(!onlySupportNewP2p && CameraManager.getInstance().isP2POnline(getDeviceId())) {
            onlySupportNewP2p = true;
        }
        boolean networkAP = isApMode();
        ClSdkLog.logDebug("CLXSessionConsole", "getLiveChannel hasService : " + hasService + " isSupportNewP2P : " + isNewP2P() + " isApMode : " + isApMode());

        // Saved indexes are used only outside AP mode for new P2P devices, and the arrays read
        // here need at least two entries.
        if(!networkAP && onlySupportNewP2p) {
            StringBuilder sb = new StringBuilder();
            sb.append(getDeviceId());
            if (getChannelNo() >= 0) {
                sb.append("_");
                sb.append(getChannelNo());
            }
            int[] channelSession = loadChannelIndexes();
            // When both saved entries are 4, or both are 5, that value is returned for either
            // column.
            if (channelSession != null && ((4 == channelSession[0] && 4 == channelSession[1])
                    || (5 == channelSession[0] && 5 == channelSession[1]))) {
                int dwChannelIndex = channelSession[channelIndex];
                ClSdkLog.logDebug("CLXSessionConsole", "getLiveChannel channelSession by Full:" + dwChannelIndex);
                return dwChannelIndex;
            }
            ClSdkLog.logDebug("CLXSessionConsole", "getLiveChannel channelSession is null ? " + (null == channelSession) + " containHole ? " + HolePunchManager.getInstance().isOnline
                    (sb.toString() + " channelIndex : " + channelIndex));
            if (null != channelSession) {
                // With saved indexes and the hole punch online for this key, the table's second
                // row wins: 1 for column 0 and 0 for column 1.
                if(HolePunchManager.getInstance().isOnline(sb.toString())) {
                    return CHANNEL_TABLE[1][channelIndex];
                } else {
                    return channelSession[channelIndex];
                }
            }
        }

        // row 3 for AP mode, 0 or 1 for new P2P devices, 2 otherwise
        int index = 0;
        // Example: AP mode selects row {1,1}, so 1 for either column; a new P2P device with
        // service, on column 1, selects row 0 and returns 1.
        if(networkAP) {
            index = 3;
        } else if(onlySupportNewP2p) {
            if(!hasService && !isFullView) {
                index = 1;
            } else {
                index = 0;
            }
        } else {
            index = 2;
        }
        int channelSession = CHANNEL_TABLE[index][this.channelIndex];
        return channelSession;
    }
    /**
     * Asks the router for a TCP session on every call, with the same device details as openLive
     * and a fixed false flag.
     */
    public CameraSessionApi openSession() {
        CameraSessionApi session = manager.getTcpSession(getDeviceId(), getPort(),
                                                         DnsManager.getRelayIpListUrl(), getServer(), getServerPort(), !TextUtils.isEmpty
                                                                 (getPassword()), getPassword(), false, getUser(), getSecret(), getCameraId(), dataSource, getUuid(), getChannelNo());
        return session;
    }

    public abstract int getServiceType();

    public abstract String getPassword();

    /**
     * Picks which device API getStreamInfo returns.
     */
    public abstract boolean isRelay();

    public abstract boolean isNewP2P();

    public abstract String getDeviceId();

    public abstract int getPort();

    public abstract String getServer();

    public abstract int getServerPort();

    public abstract String getUuid();

    /**
     * A negative value leaves the channel suffix off the saved-index key.
     */
    public abstract int getChannelNo() ;


    public abstract boolean isLowPower();

    public abstract boolean isApMode();

    public abstract String getUser();

    public abstract String getSecret();

    public abstract String getCameraId();

    /**
     * Chooses how querySdCard reaches the device.
     */
    public abstract boolean isRemote();

    /**
     * Cycles 0, 1, 0 because the first row of CHANNEL_TABLE has two columns; returns the new
     * index.
     */
    public int nextChannelIndex() {
        channelIndex = channelIndex + 1;
        channelIndex = channelIndex > CHANNEL_TABLE[0].length - 1 ? 0 : channelIndex;
        return channelIndex;
    }

}
