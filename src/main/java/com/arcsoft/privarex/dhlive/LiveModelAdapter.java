/*
 * Adapts one camera device to the live-view controller contract, mostly by delegating to the
 * device object, the cloud client inherited from the wrapper, and shared singletons such as the
 * timeline data manager, session router and update manager. fetchTimeline creates a timeline
 * worker. The load, play, pause and resume calls then drive it until release stops it, and each of
 * those calls does nothing while it is null. Requests scoped to a device build a JSON parameter
 * from either the relay id plus channel, or the source id. PTZ and setting commands go as direct
 * settings requests, through the live session, or both, depending on session and AP-mode state.
 */
package com.arcsoft.privarex.dhlive;

import com.arcsoft.closeli.dhlive.LiveContract;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPChangeHSDMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.doorbell.DoorbellWakeupTask;
import com.arcsoft.privarex.doorbell.SendAppMessageTask;
import com.arcsoft.privarex.doorbell.SettingSaver;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.request2.RequestTask;
import com.arcsoft.privarex.timeline.AdListLoader;
import com.arcsoft.privarex.timeline.TimedRecord;
import com.arcsoft.privarex.timeline.TimelineWorker;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.SystemUtils;
import com.stream.session.PtzDirection;
import com.e.a.camera.CameraSessionApi;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.PtzPosition;
import com.camera.app.model.XmppMessageResponse;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsRequest;
import com.e.a.tcpsession.SessionRouter;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.UpdateInfoManager;
import com.privarex.devicecomponents.UpdateProgress;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.media.Mp4Recorder;
import com.v2.clsdk.model.EventInfo;
import com.v2.timeline.request.ClipService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveModelAdapter extends DeviceInfoWrapper implements LiveContract.DeviceController
{

	/**
	 * Backs the mute flag, the network-warning flag and the guide flags that needShowPtzHint
	 * reads.
	 */
	EncryptedPreference prefs;

	private TimelineWorker liveStreamer;

	/**
	 * Set only when the constructor gets a non-empty URL, and the muxer is created only in that
	 * case, so getFrameTime needs that case.
	 */
	private String sourceUrl;
	private MediaPlayer mediaPlayer;
	private Mp4Recorder mp4Muxer;
	/**
	 * Kept so that cancelRequests, or a new wake-up, can flag the in-flight task cancelled.
	 */
	private DoorbellWakeupTask bellWakeUpRequest = null;
	private SendAppMessageTask pendingRequest = null;
	private ClipService client;
	private CameraDevice device2;
	/**
	 * Last position given to loadTimeline; fetchTimeline reuses it, so it is 0 until a load call.
	 */
	private long position;

	public LiveModelAdapter(ClipService client, CameraDevice camera, CameraInfoAdapter liveClient,
					 EncryptedPreference prefs, String sourceUrl)
	{
		super(camera, liveClient);
		this.client = client;
		this.device2 = camera;
		this.prefs = prefs;
		// Points the shared timeline store at this camera before any timeline is fetched.
		TimelineDataManager.getInstance().setDataKey(camera.getSrcId());

		if (!TextUtils.isEmpty(sourceUrl))
		{
			this.sourceUrl = sourceUrl;
			initMuxer();
		}
	}


	@Override
	public void fetchTimeline()
	{
		// The day window is 30 when a timeline is available and the share is not private;
		// otherwise it is the service days if not expired, else 30. For example, an unexpired
		// private share with 7 service days gets 7.
		liveStreamer = new TimelineWorker(client, cloudClient, device2, isTimelineAvailable() && !device2.isPrivateShare() ? 30 : (!isExpired()?getServiceDays():30));
		// The worker starts for non-private devices, or for unexpired private shares whose
		// getPrivView is 2 or 3; otherwise it exists but is never started.
		if (!device2.isPrivateShare() || (device2.isPrivateShare() && (device2.getPrivView() == 2 || device2.getPrivView() ==3) && !isExpired())) {
			liveStreamer.start();
		}
		// History is loaded only for an unexpired service with a timeline, from the last stored
		// position.
		if (!isExpired() && isTimelineAvailable()) {
			loadTimeline(position, false);
		}
	}

	@Override
	public void release()
	{
		if (null != liveStreamer)
		{
			liveStreamer.stop();
			// Nulling makes later timeline calls no-ops until fetchTimeline builds a new worker.
			liveStreamer = null;
		}
	}

	@Override
	public void setReportTag(String sessionId)
	{
		if (null != liveStreamer)
		{
			liveStreamer.setSessionId(sessionId);
		}
	}


	@Override
	public void loadTimeline(long position, boolean finish)
	{
		// Stored even when no worker exists, so a later fetchTimeline loads from here.
		this.position = position;
		if (null != liveStreamer)
		{
			// finish picks a fetch around the position instead of a plain history fetch from it.
			if(finish){
				liveStreamer.fetchHistoryAround(position);
			}else{
				liveStreamer.fetchHistory(position);
			}
		}
	}


	@Override
	public void startLivePlay() {
		if (null != liveStreamer)
		{
			// Refreshes with true, then drops any pending downloads.
			liveStreamer.refresh(true);
			liveStreamer.cancelPendingDownloads();
		}
	}

	@Override
	public void onPause()
	{
		if (null != liveStreamer)
		{
			liveStreamer.onPause2();
		}
	}

	@Override
	public void onResume()
	{
		if (null != liveStreamer)
		{
			liveStreamer.onResume3();
		}
	}

	@Override
	public void clearTimeline() {
		// Resets the shared store, which every registered listener sees, not only this adapter's.
		TimelineDataManager.getInstance().reset();
	}

	@Override
	public void registerListener(TimelineDataManager.TimelineListener listener) {
		TimelineDataManager.getInstance().addListener(listener);
	}

	@Override
	public void unregisterListener(TimelineDataManager.TimelineListener listener) {
		TimelineDataManager.getInstance().removeListener(listener);
	}

	@Override
	public List<EventInfo.EventType> getEventTypes(long time) {
		return TimelineDataManager.getInstance().getEventTypesAt(time);
	}


	@Override
	public void startTalk(CameraSessionApi api, long timeout) {
		device2.startAudioTalker(api, timeout);

	}

	@Override
	public void stopTalk() {
		device2.stopAudioTalker();
	}


	@Override
	public long getTalkVolume() {
		return device2.getAudioTalkTime();
	}

	@Override
	public boolean isMuted() {
		return prefs.getBoolean("LivePreviewMute", false);
	}


	@Override
	public void setMuted(boolean value) {
		// commitChanges persists the flag; isMuted reads it back with default false.
		prefs.putBoolean("LivePreviewMute", value).commitChanges();
	}

	@Override
	public void setDiscoverAndAuth(boolean bWarn) {
		// Writes the same key that isRetryConfirmed reads, so the two form a setter and getter
		// pair defaulting to false.
		prefs.putBoolean(".warnninguse3gnetwork", bWarn).commitChanges();
	}

	@Override
	public boolean isRetryConfirmed()
	{
		return prefs.getBoolean(".warnninguse3gnetwork", false);
	}

	@Override
	public void cancelRequests()
	{
		// Releases the player and flags both tasks cancelled; nulling each makes a second call do
		// nothing.
		if (null != mediaPlayer)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (null != bellWakeUpRequest)
		{
			bellWakeUpRequest.setCancelled(true);
			bellWakeUpRequest = null;
		}

		if (null != pendingRequest)
		{
			pendingRequest.setCancelled(true);
			pendingRequest = null;
		}
	}


	private void initMuxer() {

		// Guarded so repeated calls keep a single muxer.
		if (mp4Muxer == null) {

			mp4Muxer = new Mp4Recorder();
			mp4Muxer.createMuxer();
		}
	}

	public long getFrameTime(int fd) {

		// Configures the muxer for the given file descriptor and source URL and returns its long
		// result; the muxer exists only if the constructor got a non-empty URL.
		return mp4Muxer.configureMuxer(fd, sourceUrl);
	}

	@Override
	public void startRecord(Mp4Recorder.RecordCallback listener) {
		// Start and stop do nothing once releaseMp4Mux has nulled the muxer.
		if (mp4Muxer != null) {
			mp4Muxer.start(listener);
		}
	}

	@Override
	public void stopRecord() {
		if (mp4Muxer != null) {
			mp4Muxer.stopRecord();
		}
	}

	@Override
	public void releaseMp4Mux()
	{
		ClSdkLog.logDebug("LiveModelAdapter", "releaseMP4Mux call, proxy="+mp4Muxer);
		if (mp4Muxer != null) {
			mp4Muxer.release();
			mp4Muxer = null;
		}
	}

	@Override
	public void registerUpdateListener(UpdateProgress.UpdateListener listener) {
		device2.addUpdateListener(listener);
	}

	@Override
	public void unregisterUpdateListener(UpdateProgress.UpdateListener listener) {
		device2.removeUpdateListener(listener);
	}

	@Override
	public UpdateProgress getUpdateProgress() {
		// Progress is looked up by source id in the shared update manager.
		return UpdateInfoManager.getInstance().getProgressInfo(getSrcId());
	}

	@Override
	public void startUpdate() {
		device2.startFirmwareUpdate();
	}


	@Override
	public void setRecordState(int status) {
		device2.setDeviceStatus(status);
	}


	@Override
	public int getRecordState() {
		return device2.getDeviceStatus();
	}

	@Override
	public void setUpdateInfo(DeviceUpdateInfo info)
	{
		device2.applyUpdateInfo(info);
	}

	@Override
	public String getSrcId()
	{
		return device2.getSrcId();
	}


	@Override
	public String getShareId()
	{
		return device2.getShareId();
	}

	@Override
	public String getDeviceId() {
		// Returns the relay source id, which is used with the channel number when this is a
		// channel device.
		return device2.getRelaySrcId();
	}

	@Override
	public int getChannelNo() {
		return device2.getChannelNoInt();
	}

	@Override
	public boolean usePrimarySetting() {
		return device2.isChannelDevice();
	}

	@Override
	public String getBatteryInfo() {
		return cloudClient.getStreamInfo().getDoorbellPowerStatus(buildRequestParams());
	}

	@Override
	public String getWifiStrengthInfo() {
		return cloudClient.getStreamInfo().getWifiStrength(buildRequestParams());
	}

	@Override
	public long get4GStrength() {
		return cloudClient.getStreamInfo().get4GSignalStrength(buildRequestParams());
	}

	/**
	 * Channel devices are addressed by relay id, device type 2 and channel number; other devices
	 * by source id only. The JSON is rebuilt on every call.
	 */
	private String buildRequestParams() {
		ClxMsgParam param = new ClxMsgParam();
		if (usePrimarySetting()) {
			param.setDeviceType(2);
			param.setDeviceId(getDeviceId());
			param.setChannelNo(device2.getChannelNoInt());
		} else {
			param.setDeviceId(getSrcId());
		}
		return param.toJson();
	}


	@Override
	public void wakeUpDoorbell(final LiveViewContracts.ResultCallback<BellWakeUpResult> callback)
	{
		// Only one wake-up is tracked, so an earlier one is flagged cancelled before the new one
		// is sent.
		if (bellWakeUpRequest != null)
		{
			bellWakeUpRequest.setCancelled(true);
			bellWakeUpRequest = null;
		}

		// With a null callback the task gets a null callback too, so neither the relay update nor
		// updatePlayUrl runs.
		ResultCallback<BellWakeUpResult> cb = null;
		if (callback != null)
		{
			cb = new ResultCallback<BellWakeUpResult>()
			{
				@Override
				public void onResult(BellWakeUpResult result) {
					// take over the relay server returned by the wake-up if it differs from the known one
					if (result != null
							&& !TextUtils.isEmpty(result.getRelayhost())
							&& result.getRelayport() != 0
							&& (!result.getRelayhost().equals(device2.getRelayServerHost()) || result.getRelayport() != device2.getRelayServerPort())) {
						// Host and port are replaced together, and the int port is stored as a
						// string.
						device2.setRelayServerHost(result.getRelayhost());
						device2.setRelayServerPort(String.valueOf(result.getRelayport()));
					}
					// Runs even when the result is null or the relay is unchanged, re-registering
					// whatever relay the device holds, and then reports the result with false.
					updatePlayUrl();
					callback.onResult(result, false);
				}
			};
		}

		bellWakeUpRequest = new DoorbellWakeupTask(getSrcId(), cb);
		bellWakeUpRequest.sendWakeUp2();

	}


	@Override
	public void loadAdList(final AdListLoader.AdListCallback callback)
	{
		if (callback != null)
		{
			// Nothing is loaded for a null callback; the camera model is passed as its string
			// form.
			new AdListLoader(device2.getSrcId(), String.valueOf(device2.getCameraModel()), callback)
					.load();
		}
	}

	/**
	 * No missed-event count is kept on the phone; the count comes from the cloud only.
	 */
	public boolean hasLocalMissedCount() {
		return false;
	}

	public int getLocalMissedCount() {
		return 0;
	}

	@Override
	public void getMissedEventCount(final ResultCallback<GetMissedEventCountResult> callback)
	{
		if (callback != null)
		{
			// Nothing is requested for a null callback; the cloud result, null or not, is passed
			// straight through.
			CloudApiManager.getInstance().getMissedEventCount(getSrcId(), new ResultCallback<GetMissedEventCountResult>() {
				@Override
				public void onResult(GetMissedEventCountResult o) {
					callback.onResult(o);
				}
			});
		}
	}

	@Deprecated
	public void sendPtzPosition(final int pan, final int tilt) {
		// Sends pan, tilt and channel as a settings request with timeout 0 and no result callback.
		StreamInfo cmdObj = new XmppSettingsRequest(0x701,0x51,pan,tilt,device2.getChannelNoInt());
		cmdObj.setTimeout(0);
		new RequestTask(device2, cmdObj, null).execute();
	}

	@Override
	public void queryPtzPosition(final PtzQuickLocationView.PositionCallback callback)
	{
		// The direct request is used only when isPtzLocal holds; otherwise the session is queried
		// on a background task.
		if (isPtzLocal()) {
			StreamInfo cmdObj = new XmppSettingsRequest(0x700,0x51);
			new RequestTask(device2, cmdObj, new RequestTask.ResultCallback() {
				@Override
				public void onResult(String operation, StreamInfo cmd, XmppResult result) {
					if (callback == null) {
						return;
					}
					int ret = -1;
					// Success needs response code 0 and a position; anything else reports
					// -1073741568 with -1, -1, the same failure the session path gives.
					if(result!=null && result.getResponse() == 0) {
						// The cast assumes that a successful result is an XmppMessageResponse.
						PtzPosition xmppResult = ((XmppMessageResponse) result).getPtzPosition();
						ret = 0;
						if(xmppResult!=null)
							callback.onResult(ret, xmppResult.getPan(), xmppResult.getTilt());
						else
							callback.onResult(-1073741568, -1, -1);
					} else {
						callback.onResult(-1073741568, -1, -1);
					}

				}
			}).execute();
		} else {
			// The callback travels as the task argument and is picked up in doInBackground.
			new GetPtzPositionTask(this).execute(callback);
		}
	}

	@Deprecated
	public void sendRawCommand(int cmd, Object value) {
		StreamInfo cmdObj = new XmppSettingsRequest(0x701,cmd,value,device2.getChannelNoInt());
		cmdObj.setTimeout(0);
		new RequestTask(device2, cmdObj, null).execute();
	}

	@Override
	public void ptzControl(PtzDirection type, int step, int[] param) {
		// In local mode a direct command is sent first; the session task below then runs for every
		// direction type as well.
		if (isPtzLocal()) {
			if(PtzDirection.CLXPTZTypeSetPosition == type) {
				// param must hold pan then tilt for the set-position type.
				sendPtzPosition(param[0], param[1]);
			} else if(PtzDirection.CLXPTZTypeDoContinuos == type) {
				sendRawCommand(0x52,step);
			} else if(PtzDirection.CLXPTZTypeResetPosition == type) {
				sendRawCommand(0x5,0);
			} else if(PtzDirection.CLXPTZTypeDoStep == type) {
				// DoStep sends a JSON object with value=step and step=param[0]; on a JSON error it
				// only prints the trace and skips the direct command.
				try {
					JSONObject json = new JSONObject();
					json.putOpt("value", step);
					json.putOpt("step", param[0]);
					sendRawCommand(0x5,json);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs in the background and does nothing if the adapter has been collected or no session
		// is returned.
		new SetPtzPositionTask(this).execute(type, step, param);
	}

	/**
	 * Local means no websocket support, an unconnected cloud session and not in AP mode;
	 * a null session counts as unconnected.
	 */
	private boolean isPtzLocal () {
		if (device2.isSupportWebsocket()) {
			return false;
		}
		CameraSessionApi api = cloudClient.openLive(false, false, false);
		return (api == null || !api.isConnected()) && !device2.isApMode();
	}

	@Override
	public void updateSetting(int cmd, Object value, final ResultCallback<EsdRequestResult> callback)
	{
		// Only command 99 in AP mode goes as a direct request, and that path never calls the given
		// callback. Everything else is saved through SettingSaver, with the id chosen as in
		// buildRequestParams.
		if (device2.isApMode() && 99 == cmd)
		{
			StreamInfo cmdObj = new XmppSettingsRequest(0x701,cmd,value,device2.getChannelNoInt());
			cmdObj.setTimeout(0);
			new RequestTask(device2, cmdObj, null).execute();
		}
		else
		{
			String did;
			if (usePrimarySetting())
				did  = getDeviceId();
			else
				did = getSrcId();
			SettingSaver.saveSetting(did, getChannelNo(),cmd, value, callback);
		}
	}

	@Override
	public void setPrimaryValue(int v)
	{
		device2.setLightControlValue(v);
	}

	@Override
	public void setSecondaryValue(int v)
	{
		device2.setAcoustoOpticValue(v);
	}

	@Override
	public void setLightIntensity(final int intensity) {
		// The device's local intensity is set at once without waiting for the save, whose result
		// is only logged.
		updateSetting(0x26, intensity, new ResultCallback<EsdRequestResult>()
		{
			@Override
			public void onResult(EsdRequestResult result)
			{
				ClSdkLog.logDebug("LiveModelAdapter", String.format("saveSettingByPath:%s,value=%s,ret=%s",
						0x26, intensity, result));
			}
		});
		device2.setLightIntensity(intensity);
	}

	/**
	 * Returns a one-element list: the offset goes in timestamp, the total duration in expiresAt,
	 * and the device region in path.
	 */
	public ArrayList<TimedRecord> buildRegionList(long initialOffset, long totaldur)
	{
		ArrayList<TimedRecord> list = new ArrayList<TimedRecord>();
		TimedRecord tr = new TimedRecord();
		tr.timestamp = initialOffset;
		tr.expiresAt = totaldur;
		tr.path = device2.getRegion();
		list.add(tr);
		return list;
	}

	@Override
	public void setOnline(boolean bOnline)
	{
		device2.setOnline(bOnline);
	}

	@Override
	public void updatePlayUrl(){
		ClSdkLog.logDebug("LiveModelAdapter", String.format("updateRelayIPAndPort:ip:%s,port:%s",device2.getRelayServerHost(),device2.getRelayServerPort()));
		// Skipped when the host is empty or the port is 0; the final "-1" is passed as is.
		if (!TextUtils.isEmpty(device2.getRelayServerHost()) && device2.getRelayServerPort() != 0) {
			SessionRouter.getInstance().updateRelayIpAndPort(device2.getSrcId(), device2.getShareId(), device2.getRelayServerHost(), device2.getRelayServerPort(), "-1");
		}
	}

	@Override
	public boolean needShowPtzHint()
	{
		// The hint needs a camera that is online, not in AP mode, turned on, not upgrading, not
		// sleeping, and in portrait. The guide flags default to true, so a hint shows until its
		// flag is stored false. For fisheye either flag is enough, while PTZ and normal hints are
		// also hidden for private shares.
		if (this.isOnline() && !isApMode())
		{
			if (isTurnedOn() && !isUpgradeMode() && !isSleeping())
			{
				if (IPCamApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					return false;
				if (isFisheyeMode())
					return (prefs.getBoolean("GUIDE_LIVE_FISH_EYE", true) || prefs.getBoolean("GUIDE_LIVE_FISH_EYE_MODE", true));
				else if (isSupportPtzFeature())
					return (prefs.getBoolean("GUIDE_LIVE_PTZ", true) && !isPrivateShare());
				else
					return (prefs.getBoolean("GUIDE_LIVE_NORMAL", true) && !isPrivateShare());

			}
		}
		return false;
	}

	@Override
	public void refreshDeviceInfo()
	{
		device2.destroyAudioTalker();
	}

	@Override
	public void setContext(Context context) {
		// Toggles the HD video flag: "On" in any case becomes "Off" and sends 0; anything else,
		// empty included, becomes "On" and sends 1.
		int value;
		String hdvideo = device2.getHDVideo();
		if(!TextUtils.isEmpty(hdvideo) && hdvideo.equalsIgnoreCase("On")) {
			value = 0;
			device2.setHDVideo("Off");
		} else {
			value = 1;
			device2.setHDVideo("On");
		}

		// Built before sending so that its start time precedes the request; sendHsdMessage fills
		// in the end time and status.
		final CLGPChangeHSDMessage message = buildHsdMessage(device2.getSrcId(), value);
		if (isApMode()) {

			// In AP mode the command goes direct and the event is reported at once with status 0.
			sendRawCommand(30,value);
			sendHsdMessage(message, 0);

		} else {
			final int value2 = value;
			updateSetting(30, value, new ResultCallback<EsdRequestResult>() {
				@Override
				public void onResult(EsdRequestResult result) {
					// A null result reports status -1, otherwise the result's fail flag.
					sendHsdMessage(message,result == null ? -1 : result.getFailflag());
					ClSdkLog.logDebug("LiveModelAdapter", String.format("saveSettingByPath:%s,value=%s,ret=%s",
							30, value2, (result != null ? result.getFailflag() : -1)));
				}
			});
		}
	}

	private CLGPChangeHSDMessage buildHsdMessage(String srcId, int value) {
		// Event id 70016 both obtains and reports this message; the cast assumes the manager
		// returns that class.
		CLGPChangeHSDMessage msg = (CLGPChangeHSDMessage)CLGPManager.getInstance().getEventMsg("70016", CLGPChangeHSDMessage.class);
		msg.setClackTime(System.currentTimeMillis());

		msg.setRequestID(CLGPManager.REQUEST_ID);
		msg.setType(value);
		CLGPDevice device = new CLGPDevice();
		device.setDeviceId(srcId);

		SystemUtils.updateDeviceStatus(device, srcId);
		msg.setDevice(device);

		return msg;
	}

	private void sendHsdMessage(CLGPChangeHSDMessage msg, int failflag) {
		msg.setEndTime(System.currentTimeMillis());
		msg.setStatusCode(failflag);
		CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70016", msg);
	}

	@Override
	public String getLiveCountInfo() {
		CameraSessionApi api = cloudClient.openLive(false, false, false);
		String result;
		// The session's count is used unless the session is missing or the count is empty or the
		// text "null"; otherwise the stream-info query result is returned unchecked.
		if (api != null && !TextUtils.isEmpty(result = api.getDeviceLiveCount(buildRequestParams())) && !"null".equals(result)) {
			return result;
		} else {
			result = cloudClient.getStreamInfo().getDeviceLiveCount(buildRequestParams());
			return result;
		}
	}


	static class GetPtzPositionTask extends AsyncTask<Object, Void, int[]>
	{
		/**
		 * Held weakly so a pending task does not keep the adapter alive; a collected adapter gives
		 * a null result.
		 */
		private WeakReference<LiveModelAdapter> ownerRef;
		private PtzQuickLocationView.PositionCallback callback;

		public GetPtzPositionTask(LiveModelAdapter owner)
		{
			this.ownerRef = new WeakReference<LiveModelAdapter>(owner);
		}

		@Override
		protected int[] doInBackground(Object... arg)
		{
			if (ownerRef != null && ownerRef.get() != null)
			{
				LiveModelAdapter owner = ownerRef.get();
				// arg[0] must be the callback; it is stored here and read later in onPostExecute.
				callback = (PtzQuickLocationView.PositionCallback) arg[0];

				CameraSessionApi api = owner.cloudClient.openLive(false, false, false);
				if (api == null) {
					return null;
				}
				// The array must hold at least pan and tilt.
				int[] datas = api.getPtzPosition(owner.buildRequestParams());
				if (datas == null) {
					return null;
				}

				ClSdkLog.logDebug("LiveModelAdapter", String.format("pan = [%s], tilt = [%s]", datas[0], datas[1]));
				return datas;
			}
			return null;
		}


		@Override
		protected void onPostExecute(int[] result) {
			onPtzResult(result);
		}

		protected void onPtzResult(int[] datas) {
			super.onPostExecute(datas);
			if (callback != null) {
				// Pan and tilt both 0 count as no data: {0,0} gives -1073741568, -1, -1, while
				// {10,0} gives 0, 10, 0.
				if (datas == null || (datas[0] == 0 && datas[1] == 0)) {
					callback.onResult(-1073741568, -1, -1);
				} else {
					callback.onResult(0, datas[0], datas[1]);
				}
			}
		}
	}

	static class SetPtzPositionTask extends AsyncTask<Object, Void, Void>
	{
		private WeakReference<LiveModelAdapter> ownerRef;

		public SetPtzPositionTask(LiveModelAdapter owner)
		{
			this.ownerRef = new WeakReference<LiveModelAdapter>(owner);
		}

		@Override
		protected Void doInBackground(Object... arg) {
			if (ownerRef != null && ownerRef.get() != null)
			{
				LiveModelAdapter owner = ownerRef.get();
				PtzDirection type = (PtzDirection) arg[0];
				// Arguments must come in the order direction, step, param; a null step fails on
				// unboxing.
				int step = (Integer) arg[1];
				int[] param = (int[]) arg[2];
				CameraSessionApi api = owner.cloudClient.openLive(false, false, false);
				if (api != null) {
					api.setPtzPosition(owner.buildRequestParams(), type, step, param);
				}
			}
			return null;
		}
	}
}
