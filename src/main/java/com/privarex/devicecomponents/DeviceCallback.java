/*
 * Declares the callbacks a device layer uses to report to its client: text messages, status codes,
 * session results, and device-list loads tagged with their DataSource. It also covers devices
 * being added, removed, going online or offline and changing, update responses, completed camera
 * requests and time updates. Callbacks are keyed by camera id or by the CameraDevice itself.
 */
package com.privarex.devicecomponents;

import com.e.a.camera.CameraEventListener;
import com.camera.app.model.XmppUpdateResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface DeviceCallback {

	void showMessage(String text);

	void onStatusCode(String camId, int statusCode);

	void onSessionResult(String camId, String response, boolean isSuccess);

	/**
	 * dataSource tells which source produced camList.
	 */
	void onDeviceListLoaded(List<CameraDevice> camList, DataSource dataSource);

	void onJsonReceived(JSONObject json);

	void onDeviceAdded(CameraDevice camInfo);

	void onDeviceRemoved(CameraDevice camInfo);

	void onDeviceOnline(CameraDevice camInfo);

	void onDeviceOffline(CameraDevice camInfo);

	void onDeviceChanged(CameraDevice camInfo);

	void onDeviceValueChanged(CameraDevice camInfo,Object message);

	void onDeviceFlagChanged(CameraDevice camInfo, boolean isOnline);

	void onDeviceCodeChanged(CameraDevice camInfo, int code);

	void onDeviceResult(CameraDevice camInfo, XmppUpdateResponse updateResponse);

	void onRequestCompleted(CameraEventListener.CameraEventType type, Object param, Map<String, String> params);

	void onTimeUpdate(long time);
}
