/*
 * Base of the add-device presenters that wait for a device and then report an outcome. start
 * stores the reporter and the add mode, sets the wait interval and subscribes to CameraManager
 * events. finish unsubscribes, cancels checks and posts the result code to timeoutHandler, which
 * builds an AddResult for the reporter, so start must run before any finish.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch.presenter;

import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.AddResult;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.ResultCallback;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import dalrenor.HybridConstants;

import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;

import java.util.Map;

public abstract class BasePresenter implements CameraEventListener {
	protected String maskedAccount;
	protected int timeoutSeconds = 61;
	protected int intervalMillis;
	protected HybridConstants.AddDeviceType addMode;
	private ResultCallback reporter;
	protected boolean enabled;

	/**
	 * A Handler created without a Looper binds to the constructing thread's looper. The presenter
	 * must therefore be created on a thread that has one, and report always runs there, even when
	 * finish is called from a worker thread.
	 */
	protected Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			report(msg.what, BasePresenter.this.getSrcId());
		}
	};;

	abstract public void begin();

	public void start(HybridConstants.AddDeviceType addMode,
			ResultCallback reporter) {
		this.reporter = reporter;
		this.addMode = addMode;
		boolean doorBell = addMode == HybridConstants.AddDeviceType.AddByRadio;
		// Waits 180000 ms for AddByRadio and 120000 ms for every other mode.
		intervalMillis = doorBell ? 180000 : 120000;
		CameraManager.getInstance().addListener(this);
	}

	public void setSrcId(String srcId) {
	}

	public void setRetry(boolean retry) {
	}

	public void stop() {
		CameraManager.getInstance().removeListener(this);
		cancelChecks();
	}

	abstract public void cancelChecks();

	protected void finish(int resultCode) {
		this.stop();
		Message msg = timeoutHandler.obtainMessage(resultCode);
		timeoutHandler.sendMessage(msg);
	}

	private void report(int resultCode, String srcId) {
		AddResult result = new AddResult();
		result.addWay = this.addMode;
		result.resultCode = resultCode;
		result.message = this.maskedAccount;
		// Removes every "xxxxS_" from a non-empty id, e.g. "xxxxS_ab12" becomes "ab12". A null or
		// empty id passes through unchanged.
		String checkID = srcId != null && !TextUtils.isEmpty(srcId) ? srcId
				.replace("xxxxS_", "") : srcId;
		result.srcId = checkID;
		// Set to "1" only when a subclass has set enabled; otherwise null.
		result.deviceType = this.enabled ? "1" : null;
		this.reporter.onResult(result);
	}

	public String getSrcId() {
		return null;
	}

	public void resetTimer() {
	}

	public void setBusy(boolean busy) {
	}

	@Override
	public void onCameraMessage(CameraEventType cameraEventType, Object result,
			Map<String, String> paramMap) {

	}

	@Override
	public void onCameraOffline(String targetSrcid, String srcId, Object result) {

	}

	@Override
	public void onCameraOnline(String targetSrcid, String srcId, Object result) {

	}
}
