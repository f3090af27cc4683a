/*
 * Watches the server's device list for deviceId and tells the BridgeCallback when new devices
 * appear. The constructor arms a 60 s timeout that clears running and reports
 * checkChildDevice("1", ""). startWorker fetches on its own HandlerThread every 5 s while running
 * holds. The first non-null list becomes the baseline. Each later device missing from it is
 * reported as checkChildDevice("0", name), cancels the timeout and refreshes the baseline.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch.presenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import dalrenor.BridgeCallback;

import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class DevicePoller {
	boolean running = true;
	Runnable timeoutTask;
	Handler timeoutHandler;
	HandlerThread workerThread;
	Handler workerHandler;
	String tag = "LH";
	volatile ArrayList knownDevices;
	volatile boolean initialized;
	BridgeCallback module;
	String deviceId;

	public DevicePoller(BridgeCallback module, String deviceId) {
		this.knownDevices = new ArrayList();
		this.initialized = false;
		this.deviceId = deviceId;
		this.module = module;
		this.startTimeout();
	}

	void startTimeout() {
		// Handler() binds to the constructing thread's looper, so the timeout runs there and the
		// poller must be built on a thread that has one.
		this.timeoutHandler = new Handler();
		this.timeoutTask = new Runnable() {
			@Override
			public void run() {
				running = false;

				try {
					module.methods.checkChildDevice("1", "");
				} catch (JSONException arg1) {
					arg1.printStackTrace();
				}

			}
		};
		this.timeoutHandler.postDelayed(this.timeoutTask, 60000L);
	}

	/**
	 * Nulling the handler makes repeated calls do nothing.
	 */
	void cancelTimeout() {
		if (this.timeoutHandler != null) {
			this.timeoutHandler.removeCallbacks(this.timeoutTask);
			this.timeoutHandler = null;
		}

	}

	public void start() {
		this.stopWorker();
	}

	public void startWorker() {
		this.workerThread = new HandlerThread("123");
		this.workerThread.start();
		this.workerHandler = new Handler(this.workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (running) {
					DeviceManager.getInstance().getCameraInfosFromServer(deviceId,
							new DeviceManager.DeviceListCallback() {
								@Override
								public void onDevicesLoaded(
										List<CameraDevice> devices) {
									if (running) {
										if (devices == null) {
											// A failed fetch reports nothing and simply tries
											// again after 5 s.
											scheduleNextPoll();
										} else {
											ArrayList added;
											if (!initialized) {
												initialized = true;

												for (int i = 0; i < devices
														.size(); i++) {
													knownDevices .add(devices .get(i));
												}
											} else {
												// The difference relies on CameraDevice.equals.
												// After a hit the timeout is cancelled and running
												// stays true, so polling continues until stopWorker.
												added = new ArrayList(devices );
												added.removeAll(knownDevices);
												if (added.size() > 0) {
													cancelTimeout();
													Iterator arg3 = added
															.iterator();

													while (arg3.hasNext()) {
														CameraDevice d = (CameraDevice) arg3 .next();

														try {
															module.methods.checkChildDevice("0", d.getName());
														} catch (JSONException arg6) {
															arg6.printStackTrace();
														}
													}

													knownDevices = new ArrayList(devices );
												}
											}

											scheduleNextPoll();
										}
									}
								}
							});
				}

			}
		};
		this.workerHandler.sendMessage(this.workerHandler.obtainMessage());
	}

	void scheduleNextPoll() {
		// Once stopWorker has cleared the handler, no new poll is queued.
		if (this.workerHandler != null) {
			this.workerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					workerHandler.sendMessage(workerHandler.obtainMessage());
				}
			}, 5000L);
		}

	}

	/**
	 * Needs startWorker to have run, since it calls quit on workerThread.
	 */
	void stopWorker() {
		this.workerThread.quit();
		this.workerThread.interrupt();
		this.workerHandler = null;
		this.workerThread = null;
		this.cancelTimeout();
	}
}
