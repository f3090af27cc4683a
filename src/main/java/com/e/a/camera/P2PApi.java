/*
 * Extends the listener contract with one callback for device info updates, which carries the
 * device id and its data as text.
 */
package com.e.a.camera;

/**
 * A camera event listener that also wants device info updates; CameraManager.notifyCameraInfo
 * calls onCameraUpdate only on listeners of this type.
 */
public interface P2PApi extends CameraEventListener {
    void onCameraUpdate(String deviceId, String data);
}
