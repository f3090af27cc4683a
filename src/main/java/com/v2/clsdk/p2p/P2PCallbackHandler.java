/*
 * Receives callbacks from the P2P wrapper and routes them. A remote connect starts a
 * RemoteConnectTask on its own thread. Presence events update camera online state in
 * CameraManager, and text messages go to MessageProcessor. Local error code 1 becomes a P2PError
 * event. The remaining callbacks are empty or only log.
 */
package com.v2.clsdk.p2p;

import android.text.TextUtils;

import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.arcsoft.p2p.TransSessionEvent;
import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.e.a.tcpsession.LogonSessionFactory;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.message.MessageProcessor;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class P2PCallbackHandler implements P2PWrapperCallback {
    private static final String TAG = "P2PCALLBACK";

    @Override
    public void CBHandleConnectionEvent(P2PWrapper p2PWrapper, String s, int i) {

    }

    /**
     * Peer ids that are null or shorter than 18 characters are dropped, because RemoteConnectTask
     * takes the last 18 characters as the short id. The task runs on its own thread, so this
     * callback returns without waiting on the reads. Exceptions are logged and not passed back to
     * the caller.
     */
    @Override
    public void CBHandleRemoteConnect(P2PWrapper p2PWrapper, long remoteHandle) {
        try {
            String fullPeerId = p2PWrapper.GetPeerId(remoteHandle);
            if (fullPeerId == null || fullPeerId.length() < 18) {
                ClSdkLog.logDebug(TAG, "CBHandleRemoteConnect: " + "fullPeerId=" + fullPeerId);
                return;
            }
            ClSdkLog.logDebug(TAG, "ProcessRemoteConnectTask" + ": " + "fullPeerId=" + fullPeerId);
            RemoteConnectTask task = new RemoteConnectTask(fullPeerId, remoteHandle);
            task.start();
        } catch (Exception e) {
            ClSdkLog.logException(TAG, e, "CBHandleRemoteConnect occur unexpected error");
        }
    }

    @Override
    public TransSessionEvent CBHandleFileEvent(P2PWrapper p2PWrapper, long l, String s, long l1, int i, String s1, boolean b) {
        return null;
    }

    @Override
    public void CBHandleFriendEvent(P2PWrapper p2PWrapper, String s, int i, String s1) {
    }

    @Override
    public void CBHandleRemoteData(P2PWrapper p2PWrapper, long l, int i) {
        ClSdkLog.logDebug(TAG, String.format("CBHandleRemoteData: %s, %s", l, i));
    }

    @Override
    public void CBHandleMUCEvent(P2PWrapper p2PWrapper, String s, String s1, String s2, int i) {

    }

    /**
     * Ids starting with "CAMLS_" are camera presence events. Any other id must pass
     * isValidFullResourceId or it is ignored. fullId is dereferenced at once, so it must not be
     * null.
     */
    @Override
    public void CBHandleUserEvent(P2PWrapper p2PWrapper, String fullId, int status) {
        ClSdkLog.logDebug(TAG, String.format("CBHandleUserEvent, full=[%s], status=[%s]", fullId, status));
        if (fullId.startsWith("CAMLS_")) {
            ClSdkLog.logDebug(TAG, String.format("CBHandleUserEventFirstPart, full=[%s], status=[%s]", fullId, status));
            handleCameraEvent(p2PWrapper, fullId, status);
        } else {
            if (!LogonSessionFactory.getInstance().isValidFullResourceId(fullId)) {
                return;
            }
            ClSdkLog.logDebug(TAG, String.format("CBHandleUserEventSecondPart, full=[%s], status=[%s]", fullId, status));
            handleUserEvent(p2PWrapper, fullId, status);
        }
    }

    /**
     * Status values other than 17 and 16 leave the camera's online state unchanged.
     */
    private void handleCameraEvent(P2PWrapper p2PWrapper, String fullId, int status) {
        List<String> interestedCameras = CameraManager.getInstance().getCameraIds();
        List<CameraEventListener> listeners = CameraManager.getInstance().getListeners();
        // 17: camera online, 16: camera offline
        if (status == 17) {
            CameraManager.getInstance().updateCameraOnlineStatus(fullId, true, interestedCameras, listeners);
        } else if (status == 16) {
            CameraManager.getInstance().updateCameraOnlineStatus(fullId, false, interestedCameras, listeners);
        }
    }

    /**
     * Friend ids use the LAN camera map and the secondary listeners; other ids use the online
     * camera map and the primary listeners.
     */
    private void handleUserEvent(P2PWrapper p2PWrapper, String fullId, int status) {
        boolean isFriendEvent = LogonSessionFactory.getInstance().isFriendFullResouceId(fullId);
        String resourceId = LogonSessionFactory.getInstance().parseResourceId(fullId);
        ConcurrentMap<String, String> cameraIds;
        List<CameraEventListener> listeners;
        if (isFriendEvent) {
            cameraIds = CameraManager.getInstance().getLanCameras();
            listeners = CameraManager.getInstance().getSecondaryListeners();
        } else {
            cameraIds = CameraManager.getInstance().getOnlineCameras();
            listeners = CameraManager.getInstance().getListeners();
        }
        ClSdkLog.logDebug(TAG, String.format("CBHandleUserEventSecondPart, isFriendEvent=[%b], resourceId=[%s], status=[%s]", isFriendEvent, resourceId, status));
        // Only status 1 counts as online; any other value, such as 0, is reported as offline.
        CameraManager.getInstance().notifyCameraStatus(resourceId, fullId, null, status == 1, cameraIds, listeners);
    }

    /**
     * A null or empty message is skipped; the sender id is passed through as the message source,
     * and the cached flag and handle are not used.
     */
    @Override
    public void CBHandleMessageEvent(P2PWrapper p2PWrapper, String from, String msg, boolean cached, int handle) {
        ClSdkLog.logDebug(TAG, String.format("CBHandleMessageEvent: %s, %s", from, msg));
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MessageProcessor.processCommonMessage(msg, from, "CBHandleMessageEvent");
    }

    /**
     * Only error code 1 is dispatched as P2PError; every other code is just logged.
     */
    @Override
    public void CBHandleLocalEvent(P2PWrapper p2PWrapper, int errorCode, long streamHandle) {
        ClSdkLog.logDebug(TAG, String.format("CBHandleLocalEvent: code is %s", errorCode));
        if (errorCode == 1) {
            this.handleP2pError(errorCode);
        }
    }

    private void handleP2pError(int errorCode) {
        ClSdkLog.logDebug(TAG, "processP2pError code: " + errorCode);
        CameraManager.getInstance().dispatchEvent(CameraEventListener.CameraEventType.P2PError, errorCode, null);
    }
}
