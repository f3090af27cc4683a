/*
 * Builds live-view URL strings from TCP handles or stream names and checks the stream name format.
 * It also defines the provider interface held by ConnectConfig and a ChannelMode enum.
 */
package com.camera.app.stream;

import android.content.Context;
import android.text.TextUtils;

import com.stream.session.CameraManager;
import com.camera.app.model.ConnectionOptions;
import com.camera.app.model.HostPort;
import com.e.a.tcpsession.LogonSessionFactory;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.DeviceInfo;

public class StreamUrls {
    public interface StreamConfigProvider {
        ConnectionOptions getConnectionOptions();

        String buildStreamUrl(String uuid, String sn, int streamType, String checkCode, String swId);

        HostPort getHostPort();
    }

    public enum ChannelMode {
        CHANNELMODE_RELAY,
        CHANNELMODE_P2P_DYNAMIC,
        CHANNELMODE_P2P_DIRECT,
        CHANNELMODE_P2P_RETURN,
        CHANNELMODE_FULL,
        CHANNELMODE_FULL_LOWPOWER
    }

    public static String buildTcpHandleUrl(long tcpHandle) {
        return "tcpliveview://tcphandle=" + tcpHandle;
    }

    public static String buildRtpUrl(String streamName) {
        long session = LogonSessionFactory.getInstance().getHandle();
        ClSdkLog.logDebug("SessionDef", String.format("[%s] is logon online: [%s]", streamName, CameraManager.getInstance().isP2POnline(streamName)));
        // The stream name only selects the peer and the log line; the URL's streamname value is
        // always "720p", and the session part is the handle from LogonSessionFactory.
        return String.format("rtpliveview://%s&%s&param=streamname=%s", CameraManager.getInstance().getFullPeerId(streamName), session, "720p");
    }

    public static String buildRtpHandleUrl(long tcpHandle) {
        return "rtpliveview://tcphandle=" + tcpHandle;
    }

    public static boolean isValidStreamName(String streamName) {
        if (!TextUtils.isEmpty(streamName)) {
            // matches needs the whole string to fit: four word characters, then "S_", then
            // anything, so "ab12S_cam" passes and "abcdeS_x" fails; null or empty gives false.
            return streamName.matches("\\w{4}+S_.*");
        }
        return false;
    }

    public static String getStoragePath(Context context) {
        return DeviceInfo.getPrefixedDeviceId(context);
    }
}
