/*
 * Sends one command to a device and blocks the calling thread until a matching reply arrives, the
 * wait times out, or sending fails. It then reports the outcome as a "71000" event. execute
 * registers the listener with CameraManager before sending, waits on the request object, and
 * removes the listener at the end. handleResponse is called from CameraManager.dispatchEvent on
 * the main thread, sets response under the same lock and wakes the waiter, so execute must not run
 * on the main thread or the reply cannot be delivered before the timeout. StreamInfo fields carry
 * command data: bitrate is the wait in milliseconds, frame rate the session to match, width the
 * command and height the subcommand.
 */
package com.stream.session;

import android.text.TextUtils;

import com.e.a.camera.CameraEventListener;
import com.e.a.camera.CameraEventListener.CameraEventType;
import com.e.a.camera.CameraSessionApi;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.DownloadProgress;
import com.camera.app.model.XmppResponse;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsResponse;
import com.camera.app.model.XmppUpdateResponse;
import com.e.a.tcpsession.TcpBufferSession;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CLGPSessionCmdMessage;

import java.util.Map;

/**
 * 用于Session命令的同步返回处理
 */
public class CommandExecutor {
    private StreamInfo request;
    private CameraSessionApi session;
    private ClxMsgParam deviceInfo;
    private SendCallback sender;
    /**
     * Written by handleResponse under the request lock and read by execute after the wait.
     */
    private XmppResult response;
    /**
     * Chooses the event type only when no session is given: 2 gives type 2, anything else gives 0.
     */
    private int requestKind;

    public CommandExecutor(ClxMsgParam deviceInfo, int requestKind, TcpBufferSession session, SendCallback sender, StreamInfo streamInfo) {
        this.deviceInfo = deviceInfo;
        this.sender = sender;
        this.requestKind = requestKind;
        this.request = streamInfo;
        this.session = session;
    }

    public XmppResult execute() {
        // This early return happens before the listener is registered and before any event is
        // logged.
        if (TextUtils.isEmpty(deviceInfo.getDeviceId()) || request == null) {
            return new XmppResponse(4097, "device id or request is null");
        }
        final String streamName = request.getStreamName();
        CLGPSessionCmdMessage eventMsg = (CLGPSessionCmdMessage) CLGPManager.getInstance().newEventMsg("71000");
        eventMsg.setClackTime(System.currentTimeMillis());

        // The listener is registered before sending, so a reply that comes back at once is not
        // lost.
        CameraManager.getInstance().addListener(listener);
        // Stays -1 when there is no sender, so the result carries code -1.
        int sendCode = -1;
        if (sender != null) {
            sendCode = sender.sendMsg(deviceInfo.getDeviceId(), request);
        }

        if (sendCode == 0) {
            //等待device回复
            final long timeout = request.getBitrate();

            // A zero or negative timeout counts as success right after sending, without waiting
            // for a reply.
            if (timeout > 0) {
                try {
                    synchronized (request) {
                        ClSdkLog.logDebug("SendCmdMessageTask", String.format("start to wait timeout=[%s]", timeout));
                        // The null check inside the lock catches a reply set between sending and
                        // waiting. A single wait returns on notifyAll or after timeout
                        // milliseconds.
                        if (response == null) {
                            request.wait(timeout);
                        }
                    }

                } catch (Exception e) {
                    ClSdkLog.logException("SendCmdMessageTask", e, "IXmppResponse start() error");
                } finally {
                    // Running in finally sets a response even when the wait threw.
                    if (response == null) {
                        // no reply arrived before the timeout
                        response = new XmppResponse(-1879048194, streamName);
                    }
                }
            } else {
                response = new XmppResponse(0, streamName);
            }
        } else {
            response = new XmppResponse(sendCode, streamName);
        }

        if (response instanceof XmppSettingsResponse) {
            eventMsg.setRes(response.toString());
        } else {
            eventMsg.setRes(response.toString());
        }
        // Width and height are logged as the command and subcommand.
        eventMsg.setCmd(request.getWidth());
        eventMsg.setSubcmd(request.getHeight());
        eventMsg.setEndTime(System.currentTimeMillis());
        eventMsg.setDid(deviceInfo.getDeviceId());
        eventMsg.setStatusCode(response.getResponse());
        // Type is 4 for a ready session and 3 for one not ready. Without a session it is 2 for
        // requestKind 2 and 0 otherwise.
        if (session != null) {
            eventMsg.setType(session.isReady() ? 4 : 3);
        } else if (requestKind == 2) {
            eventMsg.setType(2);
        } else {
            eventMsg.setType(0);
        }
        CLGPManager.getInstance().onEvent("71000", eventMsg, ProtoLogManager.generateRequestId());


        // Removing the listener stops later events from overwriting response after the result is
        // returned.
        CameraManager.getInstance().removeListener(listener);

        ClSdkLog.logDebug("SendCmdMessageTask", String.format("Send xmpp message task end, result: response=[%s], request=[%s], subrequest=[%s]", response.getResponse(), response.getResponseRequest(), response.getResponseSubRequest()));

        return response;
    }

    public interface SendCallback {
        int sendMsg(String token, StreamInfo stream);
    }

    /**
     * A field initializer, so it exists before the constructor body runs, and the same instance is
     * both added and removed.
     */
    final CameraEventListener listener = new CameraEventListener() {
        @Override
        public void onCameraOnline(String token, String cameraId, Object data) {
        }

        @Override
        public void onCameraOffline(String token, String cameraId, Object data) {

        }

        @Override
        public void onCameraMessage(CameraEventType method, Object data, Map<String, String> sender) {
            handleResponse(method, data);
        }
    };

    /**
     * Setting and update replies match when their session equals the request's frame rate and
     * their request equals its width. Any download progress from this device wakes the waiter with
     * success code 0. Events that do not match are ignored.
     */
    private void handleResponse(CameraEventType method, Object data) {

        if (method == CameraEventType.Setting && data != null && data instanceof XmppResult) {
            XmppResult xmppResult = (XmppResult) data;
            if (request.getFrameRate() == xmppResult.getSession() && request.getWidth() == xmppResult.getResponseRequest()) {
                synchronized (request) {
                    response = xmppResult;
                    request.notifyAll();
                }
            }

        } else if (method == CameraEventType.UpdatingCamera && XmppUpdateResponse.class.isInstance(data)) {
            // An update response is matched to the request as a Setting reply is.
            XmppUpdateResponse update = (XmppUpdateResponse) data;
            if (request.getFrameRate() == update.getSession() && request.getWidth() == update.getResponseRequest()) {
                synchronized (request) {
                    response = update;
                    request.notifyAll();
                }
            }
        } else if (method == CameraEventType.DownloadProgress && DownloadProgress.class.isInstance(data)) {
            DownloadProgress progress = (DownloadProgress) data;
            // The comparison ignores case, so "CAM01" matches a progress report from "cam01".
            if (deviceInfo.getDeviceId().equalsIgnoreCase(progress.getSrcId())) {
                synchronized (request) {
                    response = new XmppResponse(0, request.getStreamName());
                    request.notifyAll();
                }
            }
        }
    }
}
