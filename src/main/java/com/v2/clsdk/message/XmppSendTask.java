/*
 * Sends one message to a camera over a route picked from camera and session flags, then blocks
 * until a matching reply event arrives or a wait runs out. send() picks a srcId, registers a
 * listener with CameraManager, sends through the tcp or P2P API of SessionRouter, the live stream
 * session or PtzP2PTask, then waits on the session object's monitor. The listener hands matching
 * replies to onMessage, which stores them in response and notifies that monitor, so response is
 * the state shared between the calling thread and the event thread.
 */
package com.v2.clsdk.message;

import android.text.TextUtils;

import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.CameraEventListener.CameraEventType;
import com.e.a.camera.CameraSessionApi;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.DownloadProgress;
import com.camera.app.model.XmppResponse;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppUpdateResponse;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.model.CLGPPTZMessage;
import com.v2.clsdk.model.CameraInfo;
import com.v2.clsdk.util.ProtocolCodes;

import java.util.Map;

@Deprecated
public class XmppSendTask {

	/**
	 * Optional; when null, send() sends a ClxMsgParam built from srcId instead.
	 */
	private ClxMsgParam request;
	/**
	 * Read through stream-named getters: getHeight is the message type code, getStreamName the
	 * message text, getBitrate the wait in milliseconds, and getFrameRate and getWidth the keys a
	 * reply must match; its monitor guards response.
	 */
	private StreamInfo session;
	private CameraInfo camera;
	/**
	 * Written by onMessage under the session lock and read by send() after the wait; stays null
	 * until a reply arrives or send() sets a result.
	 */
	private XmppResult response;
	/**
	 * Set in send() before the listener is added, so the DownloadProgress match in onMessage has a
	 * value to compare.
	 */
	private String srcId;
	
	public XmppSendTask(CameraInfo camera, StreamInfo session)
	{
		this.camera = camera;
		this.session = session;
	}
	
	public XmppSendTask(CameraInfo camera, ClxMsgParam request, StreamInfo session)
	{
		this.camera = camera;
		this.request = request;
		this.session = session;
	}

	/** 发送消息 */
	public XmppResult send() {
		
		// Returns before any listener is registered, so nothing needs removing.
		if (camera == null || session == null)
			return new XmppResponse(4097, "CameraInfo or request is null");
		
		// A non-empty relay id wins over the plain id.
		srcId = !TextUtils.isEmpty(camera.getRelaySrcId()) ? camera.getRelaySrcId() : camera.getSrcId();
		
		boolean isPtzCtrl = ProtocolCodes.isKnownMessageType(session.getHeight());
		boolean isAp = camera.isApMode();
		boolean isCmd = ProtocolCodes.isCommandCode(session.getHeight());
		boolean isSupport = camera.isSupportLiveCtrl();
		// A null result here forces the server route below.
		CameraSessionApi streamSession = new CameraInfoAdapter(camera).openLive(false, false, false);
		ClSdkLog.logDebug("SENDXMPPMESSAGETASK",
				String.format("Send xmpp message task start: srcId=[%s],isRelayOnline=[%s],isP2POnline=[%s],supportWebsocket:[%s],isPTZ:[%s],isAp:[%s],supportLiveCtrl:[%s],isLiveCount:[%s],streamSession:[%s]",
						srcId, camera.isRelayOnline(), CameraManager.getInstance().isP2POnline(srcId), camera.isSupportWebsocket(), isPtzCtrl, isAp, isSupport, isCmd, streamSession));
		String fullPeerId = CameraManager.getInstance().getFullPeerId(srcId);
		String message = session.getStreamName();

		// Added before sending so a reply that lands during the send call is kept; the null check
		// under the lock then skips the wait.
		CameraManager.getInstance().addListener(listener);

		ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Camera is created just now: [%s], createTime=[%s], srcId=[%s], msg=[%s]",
				camera.isCreatedJustNow(), camera.getCreateTime(), srcId, message));
		CLGPPTZMessage ping = (CLGPPTZMessage) CLGPManager.getInstance().newEventMsg("70025");
		ClxMsgParam param = new ClxMsgParam(srcId);

		int result;
		// Because && binds tighter than ||, the server route runs when there is no stream session,
		// or when the message is none of a supported PTZ control, AP mode or a command code.
		// Example: AP mode with a stream session takes the else branch.
		if (streamSession == null || !(isPtzCtrl && isSupport) && !isAp && !isCmd) {
			// 刚创建的摄像头同时走websocket和logon发送
			if (camera.isCreatedJustNow()) {
				// Both sends always run; the result is 0 if the WebSocket send returned 0,
				// otherwise the Logon result.
				int tcpResult = SessionRouter.getInstance().getTcpApi().sendMessage(request != null ? request : param, session);
				ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via WebSocket result = [%s], srcId=[%s], camera is created just now", tcpResult, srcId));
				int result1 = SessionRouter.getInstance().getP2PApi().sendMessage(request != null ? request : param, session);
				result = tcpResult == 0 ? tcpResult : result1;
				ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via Logon result = [%s], fullPeerId=[%s], camera is created just now", result1, fullPeerId));
			} else if (camera.isSupportWebsocket()) {
				result = SessionRouter.getInstance().getTcpApi().sendMessage(request != null ? request : param, session);
				ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via Websocket, result = [%s], supportWebsocket:[%s], srcId=[%s]", result, camera.isSupportWebsocket(), srcId));
			} else {
				result = SessionRouter.getInstance().getP2PApi().sendMessage(request != null ? request : param, session);
				ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via Logon, result = [%s], supportWebsocket:[%s], srcId=[%s]", result, camera.isSupportWebsocket(), srcId));
			}

		} else {

			// A connected stream goes through PtzP2PTask, whose boolean is mapped to 0 or -1.
			if (streamSession.isConnected()) {
				// 直接走oldp2p发送
				boolean isSuccess = PtzP2PTask.sendPtzViaP2P(srcId, session);
				result = isSuccess ? 0 : -1;
				ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via oldP2P result = [%s], srcId=[%s]", result, srcId));
			} else {
				// The same call is made either way; isReady only changes the log line.
				result = streamSession.sendMessage(request != null ? request : param, session);
				if (streamSession.isReady()) {
					ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via newP2P result = [%s], srcId=[%s]", result, srcId));
				} else {
					// 如果没有自建连接，直接走服务器字段控制
					ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message via relay result = [%s], srcId=[%s]", result, srcId));
				}
			}

		}

		ping.setMac(srcId);
		ping.setStatusCode(result);
		// Only a zero send result waits for a reply; any other code is returned as the response at
		// once.
		if (result == 0) {
			// A bitrate of 3000 waits up to 3000 ms; zero or negative skips the wait and reports
			// code 0.
			long timeout = session.getBitrate();
			if (timeout > 0) {
				try {
					synchronized (session) {
						if (response == null) {
							ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("start to wait timeout=[%s]", timeout));
							session.wait(timeout);
						} else {
							ClSdkLog.logDebug("SENDXMPPMESSAGETASK", "skip waiting, because response is not null");
						}
					}
				} catch (Exception e) {
					ClSdkLog.logException("SENDXMPPMESSAGETASK", e,"IXmppResponse start() error");
				} finally {
					// A timeout or an exception leaves response null, so it becomes a fixed error
					// code carrying the message text.
					if (response == null) {
						response = new XmppResponse(-1879048194, message);
					}
					ping.setEndTime(System.currentTimeMillis());
				}
			} else {
				response = new XmppResponse(0, message);
				ping.setEndTime(System.currentTimeMillis());
			}
		} else {
			response = new XmppResponse(result, message);
			ping.setEndTime(System.currentTimeMillis());
		}
		// Removed on every path that reached registration; events after this are not recorded.
		CameraManager.getInstance().removeListener(listener);
		// The ping event is reported only for known message types, and its status is the send
		// result, not the reply.
		if (isPtzCtrl) {
			CLGPManager.getInstance().onEvent("70025", ping, "");
		}
		
		ClSdkLog.logDebug("SENDXMPPMESSAGETASK", String.format("Send xmpp message task end, result: response=[%s], request=[%s], subrequest=[%s]",
				response.getResponse(), response.getResponseRequest(), response.getResponseSubRequest()));
		return response;
	}

	/**
	 * Only camera messages are forwarded; online and offline events are ignored.
	 */
	final CameraEventListener listener = new CameraEventListener() {

		@Override
		public void onCameraOnline(String msg, String srcId, Object param) { }

		@Override
		public void onCameraOffline(String msg, String srcId, Object param) { }

		@Override
		public void onCameraMessage(CameraEventType type, Object param, Map<String, String> dict) {
			onMessage(type, param);
		}
	};

	/**
	 * Each of the three accepted event kinds stores a response and wakes the thread waiting in
	 * send().
	 */
	private void onMessage(CameraEventType type, Object param) {
		if (type == CameraEventType.Setting && param != null && param instanceof XmppResult) {
			XmppResult result = (XmppResult) param;
			// A reply matches when its session equals the frame rate and its request equals the
			// width.
			if (this.session.getFrameRate() == result.getSession() && this.session.getWidth() == result.getResponseRequest()) {
					synchronized (this.session) {
						this.response = result;
						this.session.notifyAll();
					}
			}
		}else if(type == CameraEventType.UpdatingCamera && XmppUpdateResponse.class.isInstance(param)){
			XmppUpdateResponse update = (XmppUpdateResponse)param;
			if (this.session.getFrameRate() == update.getSession() && this.session.getWidth() == update.getResponseRequest()) {
				synchronized (this.session) {
					response = update;
					this.session.notifyAll();
				}
			}
		}else if(type == CameraEventListener.CameraEventType.DownloadProgress && DownloadProgress.class.isInstance(param)){
			DownloadProgress progress = (DownloadProgress)param;
			// Download progress is matched only by srcId, ignoring case, and turned into a success
			// response with the stream name.
			if(srcId.equalsIgnoreCase(progress.getSrcId())){
				synchronized (this.session) {
					response = new XmppResponse(0,session.getStreamName());
					this.session.notifyAll();
				}
			}
		}
	}
}
