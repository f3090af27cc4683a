/*
 * Builds the URL that a player opens for live view or playback, picking the transport from the
 * state of a camera stream session. Both methods test the session in the same order: connected,
 * then ready, then neither. Connected gives an RTP URL built from the passed URL, ready gives an
 * RTP URL built from the session handle, and neither gives a TCP URL built from the handle. The
 * methods differ only when the session is null: live view returns an empty string, while playback
 * builds a cloud URL from the access token, time, camera id, cloud-P2P flag and playback type.
 */
package com.v2.clsdk.player;

import com.camera.app.stream.StreamUrls;
import com.e.a.camera.CameraSessionApi;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.model.TimelineSectionInfo;

public class PlayerUtils {

    /**
     * 转换直播地址
     *
     * @param url 原url
     * @param streamSession 流会话
     * @return 播放页播放的url
     */
    public static String formatPlayUrl(String url, CameraSessionApi streamSession) {
        // A null session yields an empty string, not null, so callers must test for emptiness
        // before starting playback.
        if (null == streamSession) {
            ClSdkLog.logDebug("PlayerUtils", "formatPlayUrl streamSession is null");
            return "";
        }
        // The order matters here: a session that is both connected and ready takes this first
        // branch and wraps the passed URL, ignoring the handle.
        if (streamSession.isConnected()) {
            // 旧版p2p
            url = StreamUrls.buildRtpUrl(url);
        } else if (streamSession.isReady()) {
            // 新版p2p
            url = StreamUrls.buildRtpHandleUrl(streamSession.getHandle());
        } else {
            url = StreamUrls.buildTcpHandleUrl(streamSession.getHandle());
        }

        ClSdkLog.logDebug("PlayerUtils", String.format("formatPlayUrl, url:%s.", url));

        return url;
    }

    /**
     * 转换回放地址
     *
     * @param url cloudUrl
     * @param streamSession session
     */
    public static String formatPlaybackUrl(String url, String cameraId, String second
            , CameraSessionApi streamSession, String accessToken, String viaCloudP2P
            , PlayerController.PlaybackType playbackType) {
        // Unlike formatPlayUrl, a null session is not a dead end here; it selects the cloud path,
        // and only this branch uses accessToken, second, cameraId, viaCloudP2P and playbackType.
        if (null == streamSession) {
            // via cloud
            ClSdkLog.logError("PlayerUtils", "formatPlaybackUrl streamSession is null");
            url = TimelineSectionInfo.formatPlayUrl(accessToken, url, second, cameraId, viaCloudP2P, playbackType);
        } else if (streamSession.isConnected()) {
            // 旧版p2p
            ClSdkLog.logError("PlayerUtils", "formatPlaybackUrl streamSession isViaOldP2P");
            url = StreamUrls.buildRtpUrl(url);
        } else if (streamSession.isReady()) {
            // 新版p2p
            ClSdkLog.logError("PlayerUtils", "formatPlaybackUrl streamSession isViaNewP2P");
            url = StreamUrls.buildRtpHandleUrl(streamSession.getHandle());
        } else {
            ClSdkLog.logError("PlayerUtils", "formatPlaybackUrl streamSession is play sdCard");
            url = StreamUrls.buildTcpHandleUrl(streamSession.getHandle());
        }

        ClSdkLog.logDebug("PlayerUtils", String.format("formatPlaybackUrl, url:%s.", url));

        return url;
    }

}
