/*
 * Waits for a newly added camera to appear on the server and reports whether the add worked. begin
 * snapshots the local device list and starts a worker that polls the server list every 5 s. A
 * camera counts as found when the server holds one the snapshot lacks, or when the camera matching
 * srcId is online or asleep. CameraManager events can finish earlier, either through a fresh
 * server query or directly from an error code. srcId, found and checking are shared by the worker,
 * the list callbacks and the event callbacks.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.doorbell.SettingSaver;
import com.arcsoft.privarex.utils.RegexUtils;
import com.arcsoft.privarex.utils.TimeZoneUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceManager.DeviceListCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.model.ICameraInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class CameraCheckPresenter extends BasePresenter {
	private final String TAG = "CheckCameraPresenter2";
	private List<CameraDevice> cameras;
	private boolean checking = false;
	private boolean retry = true;
	private long sessionStart;
	private long deadline;
	private Thread worker;
	private String srcId;
	boolean found = false;

	@Override
	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	@Override
	public String getSrcId() {
		if (!TextUtils.isEmpty(srcId) && srcId.contains("xxxxS_")) {
			return srcId.replace("xxxxS_", "");
		} else {
			return srcId;
		}
	}

	@Override
	public void begin() {
		startScan();
	}

	@Override
	protected void finish(int resultCode) {
		super.finish(resultCode);
		// The result is posted first. On success, when AppConfig.enableBackground is set, a time
		// zone from TimeZoneUtils is also sent to the device, using the id with the "xxxxS_"
		// prefix added if it is missing.
		if (resultCode == 0 && AppConfig.enableBackground) {
			String currentSrcId = this.srcId;
			if (!TextUtils.isEmpty(currentSrcId)) {
				if (!currentSrcId.startsWith("xxxxS_")) {
					currentSrcId = "xxxxS_" + currentSrcId;
				}

				syncTimezone(currentSrcId);
			}
		}
	}

	@Override
	public synchronized void cancelChecks() {
		// The worker loop reads checking. SystemClock.sleep ignores interrupts, so a cancelled
		// worker finishes its current pause, leaves at its next check of checking, and does not
		// call finish.
		if (checking) {
			checking = false;
			worker.interrupt();
			worker = null;
		}
	}

	@Override
	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	/**
	 * Restarts the wait window from now. The loop reads deadline on every pass, so a running
	 * worker gets a full new interval.
	 */
	@Override
	public void resetTimer() {
		this.retry = true;
		this.sessionStart = System.currentTimeMillis();
		this.deadline = sessionStart + intervalMillis;
	}

	private void startScan() {
		checking = true;
		cameras = loadLocalCameras();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				sessionStart = System.currentTimeMillis();
				deadline = sessionStart + intervalMillis;
				Logger.info(TAG, String.format(
						"Do in background to startChecking camera list, "
								+ "session=[%s], srcId=[%s]", sessionStart,
						srcId));
				while (true) {
					SystemClock.sleep(5000);
					Logger.info(TAG, String.format(
							"Get camera list start, session=[%s]", sessionStart));
					if (!checking) {
						Logger.info(TAG, String.format(
								"Check camera list is cancelled, session=[%s]",
								sessionStart));
						break;
					}

					DeviceListCallback callback = new DeviceListCallback() {
						@Override
						public void onDevicesLoaded(
								List<CameraDevice> cameraInfos) {
							Logger.info(
									TAG,
									String.format(
											"getCameraInfosFromServer: srcId=[%s], "
													+ "serverList=[%s], localList=[%s]",
											srcId,
											cameraInfos == null ? null
													: cameraInfos.size(),
											cameras.size()));
							// 当摄像机个数大于列表中的摄像机个数,表示服务器列表中新增了摄像机
							if (cameraInfos != null
									&& cameraInfos.size() > cameras.size()) {
								// Reached whenever the server list is longer than the snapshot,
								// e.g. 3 local cameras and 4 on the server. The snapshot is never
								// refreshed, so later polls keep taking this branch. Each snapshot
								// entry is removed from the handed list using CameraDevice.equals,
								// which leaves the candidates.
								for (CameraDevice info : cameras) {
									cameraInfos.remove(info);
								}
								for (CameraDevice info : cameraInfos) {
									// With no srcId yet, a candidate is taken only if no snapshot
									// entry shares its srcId, ignoring case. Once one is taken,
									// srcId is set, so the remaining candidates go through the
									// isSameCamera test instead.
									if (TextUtils.isEmpty(srcId)) {
										boolean shouldAdd = true;
										Iterator<CameraDevice> it = cameras
												.iterator();
										while (it.hasNext()) {
											ICameraInfo cam = it.next();
											if (info.getSrcId()
													.equalsIgnoreCase(
															cam.getSrcId())) {
												shouldAdd = false;
												break;
											}
										}
										if (shouldAdd) {
											Logger.info(
													TAG,
													String.format(
															"Find new camera,"
																	+ " session=[%s], name=[%s], id=[%s]",
															sessionStart,
															info.getName(),
															info.getSrcId()));
											srcId = info.getSrcId();
											found = true;
											setEnabled(info);

											DeviceManager.getInstance()
													.saveToDatabase();
										}
									} else if (isSameCamera(info.getSrcId(),
											info.getSerialNumber())) {
										Logger.info(
												TAG,
												String.format(
														"Find new camera, name=[%s], id=[%s]",
														info.getName(), srcId));
										// The candidate's full id replaces the partial srcId it
										// matched.
										srcId = info.getSrcId();
										found = true;

										setEnabled(info);

										DeviceManager.getInstance()
												.saveToDatabase();
									}
								}
								if (!found) {
									Logger.info(
											TAG,
											String.format(
													"Have not found new camera -_-!!,"
															+ " session=[%s]",
													sessionStart));
								}
								// Returning skips the online check below for this poll.
								return;
							}

							// 如果srcID非空,判断设备的在线状态，如果上线或者休眠，
							// 则表示添加成功
							if (!TextUtils.isEmpty(srcId) && cameraInfos != null) {
								for (CameraDevice camera : cameraInfos) {
									if (isSameCamera(camera.getSrcId(),
											camera.getSerialNumber())) {
										if (camera.isOnline()
												|| camera.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusSleep) {
											srcId = camera.getSrcId();
											found = true;
											Logger.info(
													TAG,
													String.format(
															"Get camera list end, mSrcId=[%s] \u4e0a\u7ebf\u6216\u4f11\u7720",
															srcId));
											break;
										}
									}
								}

							}
						}
					};
					DeviceManager
							.getInstance()
							.getCameraInfosFromServer(null, callback);
					// Polls again only while nothing has been found, checks are still active, and
					// either retry is off or the deadline is still ahead. With retry off, the loop
					// has no time limit. found reflects whichever callbacks have run by this
					// point. With 120000 ms the window allows at most 24 polls.
					if (!(!found && checking && (!retry || System
							.currentTimeMillis() < deadline)))
						break;
				}

				Logger.info(TAG, String.format(
						"----- scan end -_-!!, session=[%s]", sessionStart));
				// Skipped after a cancellation. Success also requires srcId to resolve through
				// findDeviceBySrcId; otherwise the result is 1.
				if (checking) {
					if (!found || TextUtils.isEmpty(srcId)
							|| DeviceManager.getInstance()
									.findDeviceBySrcId(null, srcId) == null) {
						CameraCheckPresenter.this.finish(1);
					} else {
						CameraCheckPresenter.this.finish(0);
					}
				}
			}
		}, "AddCameraWaitingThread");
		worker.start();
	}

	private List<CameraDevice> loadLocalCameras() {
		List<CameraDevice> list = new ArrayList<CameraDevice>();
		list.addAll(DeviceManager.getInstance().getDeviceList());
		return list;
	}

	/**
	 * Lets the first server camera that matches srcId set enabled, then finishes with resultCode
	 * whether or not any camera matched.
	 */
	private void queryCameras(final int resultCode) {
		DeviceListCallback callback = new DeviceListCallback() {
			@Override
			public void onDevicesLoaded(List<CameraDevice> cameraInfos) {
				if (cameraInfos != null) {
					for (CameraDevice info : cameraInfos) {
						if (isSameCamera(info.getSrcId(),
								info.getSerialNumber())) {
							setEnabled(info);
							Logger.info(
									TAG,
									String.format(
											"Find new camera successFromMsg, name=[%s], id=[%s]",
											info.getName(), info.getSrcId()));
							break;
						}
					}
				}

				CameraCheckPresenter.this.finish(resultCode);
			}
		};
		DeviceManager.getInstance().getCameraInfosFromServer(null, callback);
	}

	@Override
	public void onCameraMessage(CameraEventType type, Object msg,
			Map<String, String> infoMap) {
		super.onCameraMessage(type, msg, infoMap);
		if (type == CameraEventType.AddNewCamera) {
			Logger.info(TAG, String.format(
					"Received new camera xmpp message, id=[%s],class=[%s]",
					srcId, this));
			// For AddNewCamera, msg carries the new id. The first such message sets srcId from it.
			// A later message is used only when its id ends with the current srcId, ignoring case.
			if (TextUtils.isEmpty(srcId)) {
				// 第一次
				this.srcId = String.valueOf(msg);
				Logger.info(TAG, String.format(
						"Received new camera xmpp message, id=[%s]", srcId));
				queryCameras(0);
			} else {
				// 第n次
				if (isSameCamera(String.valueOf(msg), null)) {
					this.srcId = String.valueOf(msg);
					Logger.info(
							TAG,
							String.format(
									"Still in process of add %s, skip to process %s",
									srcId, msg));
					queryCameras(0);
				}
			}
		} else if (type == CameraEventType.AddNewCameraError) {
			Logger.info(TAG, "AddNewCameraError");
			JSONObject errorMsg = (JSONObject) msg;
			// errorcode must hold a decimal integer. A missing or non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			int errorCode = Integer.valueOf(errorMsg.optString("errorcode"));
			Logger.info(TAG,
					String.format("AddNewCameraError errorCode=[%s]", errorCode));

			// 1112 goes through queryCameras, so enabled is refreshed before finish(1112).
			if (errorCode == 1112) {
				srcId = errorMsg.optString("deviceid");
				Logger.info(
						TAG,
						String.format(
								"Received new camera error xmpp message, id=[%s]",
								srcId));
				queryCameras(errorCode);
			} else if (errorCode == 1114) { // 该序列号的SN's字符已经被使用
				String imei = errorMsg.optString("imei");
				srcId = errorMsg.optString("deviceid");
				Logger.info(TAG, String.format("serial number %s is used", imei));

				finish(errorCode);
			} else {
				srcId = errorMsg.optString("deviceid");

				String oldmobilephone = errorMsg.optString("oldmobile");
				String accountName = oldmobilephone;
				if (!TextUtils.isEmpty(oldmobilephone)
						&& oldmobilephone.length() == 11) {
					// An 11-character value keeps its first 3 and last 4 characters, e.g.
					// "12345678901" becomes "123****8901".
					accountName = oldmobilephone.substring(0, 3)
							+ "****"
							+ oldmobilephone.substring(7,
									oldmobilephone.length());
				}

				if (!TextUtils.isEmpty(accountName)
						&& RegexUtils.isValidEmail(accountName)) {
					String[] temp = accountName.split("@");
					// A valid email keeps at most the first and last character of its local part:
					// "a" becomes "*", "ab" becomes "a*", and "alice" becomes "a***e". The domain
					// is kept.
					if (temp[0].length() == 1) {
						accountName = "*" + "@" + temp[1];
					} else if (temp[0].length() == 2) {
						accountName = temp[0].substring(0, 1) + "*" + "@"
								+ temp[1];
					} else {
						accountName = temp[0].substring(0, 1)
								+ "*"
								+ "*"
								+ "*"
								+ temp[0].substring(temp[0].length() - 1,
										temp[0].length()) + "@" + temp[1];
					}
				}

				// report sends this masked value as the result message.
				maskedAccount = accountName;
				String imei = errorMsg.optString("deviceid");
				int pos = imei.indexOf("_");
				if (pos > 0) {
					imei = imei.substring(pos + 1, imei.length());
				}

				finish(errorCode);
			}
		}
	}

	/**
	 * An empty srcId matches anything. Otherwise, ignoring case, a match is an id that ends with
	 * srcId, or a srcId that ends with a non-empty serial number. For example, srcId "xxxxS_ab12"
	 * matches id "XXXXS_AB12" and serial "AB12".
	 */
	private boolean isSameCamera(String id, String serialNumber) {
		Logger.info(TAG, String.format(
				"isSameCamera: srcId=[%s], deviceId=[%s], serialNumber=[%s]",
				srcId, id, serialNumber));
		if (TextUtils.isEmpty(srcId)) {
			return true;
		}

		return id.toLowerCase().endsWith(srcId.toLowerCase())
				|| (!TextUtils.isEmpty(serialNumber) && srcId.toLowerCase()
						.endsWith(serialNumber.toLowerCase()));
	}

	/**
	 * enabled becomes deviceType "1" in the report. It requires a fish-eye camera whose image type
	 * is not 1.
	 */
	private void setEnabled(CameraDevice cameraInfo) {
		enabled = cameraInfo.isFishEyeCamera();
		if (cameraInfo.getImageType() == 1) {
			enabled = false;
		}
	}

	/**
	 * 同步时区和夏令时设置
	 * 
	 * @param deviceId
	 */
	private void syncTimezone(String deviceId) {
		TimeZone zone = TimeZoneUtils.getMatchingTimeZone(IPCamApplication
				.getAppContext());
		if (zone == null) {
			return;
		}

		boolean isDaylight = zone.inDaylightTime(new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.setTimeZone(zone);
		int dst = 0;
		if (isDaylight) {
			dst = cal.get(Calendar.DST_OFFSET); // 当设置时区包含夏秋令时的时候,计算时区差值时，应注意去除夏秋令时的干扰
		}
		// Removes the daylight-saving part so the standard offset is sent. For example, a zone at
		// +1 h standard during summer time gives 7200000 - 3600000 = 3600000 ms, sent as 3600.
		long offset = zone.getOffset(Calendar.getInstance().getTimeInMillis())
				- dst;
		long offsetInSecond = offset / 1000;
		String value = zone.getID() + " " + TimeZoneUtils.formatGmtOffset(zone)
				+ " offset " + offsetInSecond;
		SettingSaver.saveSetting(deviceId, 0, 18, value,
				new ResultCallback<EsdRequestResult>() {
					@Override
					public void onResult(EsdRequestResult result) {
					}
				});
	}

}
