/*
 * Callback contract for camera events: two dedicated methods for presence changes and one
 * catch-all that carries a CameraEventType, a payload whose class depends on that type, and a
 * string map of extra fields. Implementations cast data according to type, so adding an enum value
 * means every listener must learn its payload class.
 */
package com.e.a.camera;

import java.util.Map;

/**
 * Receives camera events that CameraManager fans out on the main thread: online and offline
 * changes, and every other message tagged with its CameraEventType.
 */
public interface CameraEventListener {

    /**
     * The kinds of message handed to onCameraMessage; the data object's type depends on the kind
     * (for example XmppResult for Setting, DownloadProgress for DownloadProgress, SleepMessage for
     * the doorbell sleep events).
     */
    enum CameraEventType {
        Setting,
        CameraMessage,
        CameraNotification,
        Customized,
        UpdatingCamera,
        DownloadProgress,
        MechanicalShutter,
        BatteryStatusNotify,
        Net4GStatusNotify,
        AddNewCamera,
        AddNewCameraError,
        DeleteCamera,
        ChangePassword,
        RemoveAccount,
        AbnormalLogin,
        ServiceExpired,
        ServiceUpgraded,
        ConnectionState,
        P2PError,
        P2PLoginError,
        DoorbellActive,
        DoorbellPIR,
        DoorbellWakeup,
        DoorbellSleepOn,
        DoorbellSleepOff,
        RingCall,
        IotDeviceOperation
    }

    /**
     * @param srcId the camera's id
     * @param peerId the full peer id, or the same id again
     * @param data extra data of the event, may be null
     */
    void onCameraOnline(String srcId, String peerId, Object data);

    void onCameraOffline(String srcId, String peerId, Object data);

    /**
     * Switch on type before casting data; casting a payload to the class of another type throws
     * ClassCastException.
     */
    void onCameraMessage(CameraEventType type, Object data, Map<String, String> extra);
}
