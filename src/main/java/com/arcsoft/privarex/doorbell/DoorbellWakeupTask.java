/*
 * Wakes a doorbell device by up to three routes chosen by the static wakeupMode: UDP wakeup
 * packets to each host in the override list, a direct wakeupDevice call followed by a relay lookup
 * and session open on a background task, and a cloud bellWakeUp request. Only the cloud request's
 * result reaches the caller's callback, and only if setCancelled(true) has not been called by
 * then. That result also reports analytics event 70010 with its completion time and fail flag. The
 * task object keeps the event message and the cancel flag between sendWakeUp2 and that
 * asynchronous result.
 */
package com.arcsoft.privarex.doorbell;

import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPAPIReqMessage;
import com.arcsoft.privarex.utils.UrlConfig;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.DeviceInfo;
import com.e.a.tcpsession.SessionRouter;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.privarex.task.BackgroundTask;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.CLSDKClient;
import com.v2.clsdk.ap.UDPManager;
import com.v2.clsdk.dns.DnsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorbellWakeupTask {
    /* 0:  new
     * 1:  old
     * 2:  new and old
     * */
    public static String[] wakeupModes = {"new", "old", "all"};
    /**
     * Static and shared by every task. A value of 0 runs only the UDP route and 2 runs all routes.
     * Any other value, including 1, skips the UDP route but runs the direct and cloud routes.
     */
    public static int wakeupMode = 2;
    private CLGPAPIReqMessage eventMsg;
    private ResultCallback<BellWakeUpResult> callback;
    private String deviceId;
    /**
     * Checked only when the cloud result arrives, so cancelling stops the caller's callback but
     * not the analytics event or the wakeups already sent.
     */
    private boolean cancelled = false;

    public DoorbellWakeupTask(String deviceId, ResultCallback<BellWakeUpResult> callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void sendWakeUp2() {
        if (DoorbellWakeupTask.wakeupMode == 0|| 2 == DoorbellWakeupTask.wakeupMode) {
            Logger.info("DoorbellWakeupTask", ">>>>>sendWakeUp new");

            // Entries are comma-separated host:port pairs, e.g. "h1:9000,h2:9001" sends two UDP
            // wakeups; an entry with no colon or a non-numeric port throws here and stops the
            // later routes too.
            if (!TextUtils.isEmpty(UrlConfig.overrideUrl)) {
                String[] array = UrlConfig.overrideUrl.split(",");
                for (int i = 0; i < array.length; i++) {
                    String[] t = array[i].split(":");
                    String host = t[0];
                    int port = Integer.valueOf(t[1]);

                    UDPManager.getInstance().sendWakeUp(host, port, CLSDKClient.getClientId(), CLSDKClient.getSessionId(), CloudManager.getInstance().getUnifiedId(), deviceId);
                }
            }
        }
        // Mode 0 ends here, with no direct wakeup and no cloud request, so the callback is never
        // called in this mode.
        if (DoorbellWakeupTask.wakeupMode == 0) return;
        Logger.info("DoorbellWakeupTask", ">>>>>sendWakeUp old");


        // If no device with this source id is found, the direct route is skipped but the cloud
        // request still goes out.
        final CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(null, deviceId);
        if (device != null) {
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    CameraInfoAdapter cameraInfo = new CameraInfoAdapter(device);
                    int ret=-1;
                    int methodid=0;
                    ClxMsgParam cmpObj = new ClxMsgParam();
                    // Channel devices are addressed through their relay source id and channel
                    // number with method id 31; standalone ones use their own source id, channel
                    // -1 and method id 0.
                    if (device.isChannelDevice()) {
                        cmpObj.setChannelNo(device.getChannelNoInt());
                        cmpObj.setDeviceId(device.getRelaySrcId());
                        methodid=31;
                    }
                    else{
                        cmpObj.setDeviceId(device.getSrcId());
                        cmpObj.setChannelNo(-1);
                        methodid=0;
                    }
                    cmpObj.setDeviceType(2);
                    // Runs on the background thread; its return code is only logged, and the relay
                    // lookup below goes ahead whatever it is.
                    ret=cameraInfo.getStreamInfo().wakeupDevice(cmpObj.toJson(),methodid);
                    Logger.debug("DoorbellWakeupTask",String.format("wakeupDevice:result=[%s]",ret));


                    JSONObject json = new JSONObject();
                    try {
                        // Channel -1 is sent here even for channel devices; their relay lookup is
                        // keyed by the relay source id instead, a standalone doorbell's by its own.
                        json.put("channelno", -1);
                        json.put("deviceid", device.isChannelDevice() ? device.getRelaySrcId() : device.getSrcId());
                        json.put("token", CloudManager.getInstance().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String sdkMsg = json.toString();
                    // Asynchronous: its result stores the returned IP list as the relay address
                    // for the device's channel and then opens a session on the same camera
                    // adapter.
                    SessionRouter.getInstance().queryDevice(sdkMsg, new ResultCallback<DeviceInfo>() {
                        @Override
                        public void onResult(DeviceInfo devInfo) {
                            Logger.debug("DoorbellWakeupTask",String.format("HandleTCPBufferCBInternal onResponse:%s", devInfo));
                            Logger.debug("DoorbellWakeupTask",String.format("HandleTCPBufferCBInternal iplist %s is null ", devInfo.getIpList()));
                            JSONObject json = new JSONObject();
                            try {
                                json.put("sdkCode", 0);
                                json.put("sdkData", devInfo.getIpList());
                                SessionRouter
                                        .getInstance()
                                        .updateRelayIpAndPort(devInfo.getSrcId(),
                                                devInfo.getSessionId(),
                                                json.toString(), -1,
                                                device.getChannelNo());
                                cameraInfo.openSession();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    return null;
                }


            }.execute();

        }//end if

        Logger.info("DoorbellWakeupTask", String.format("Doorbell wakeup start:%s", deviceId));
        // The event message is filled before the request so the result handler can stamp it with
        // the status and completion time.
        eventMsg = CLGPManager.getInstance().getEventMsg("70010", CLGPAPIReqMessage.class);
        eventMsg.setRequestID(CLGPManager.REQUEST_ID);
        eventMsg.setRegion(DnsManager.getPurchaseServer());
        eventMsg.setPath("/lookup/sigV2/bellWakeUp");
        eventMsg.setBody("");
        CloudApiManager.getInstance().bellWakeUp(deviceId, new ResultCallback<BellWakeUpResult>() {
            @Override
            public void onResult(BellWakeUpResult result) {
                Logger.info("DoorbellWakeupTask", String.format("Doorbell wakeup end:%s, result:%s", deviceId, result));
                if (!cancelled) {
                    callback.onResult(result);
                }

                if (null != eventMsg) {
                    // A null result is reported with status -1, any other with the result's fail
                    // flag.
                    eventMsg.setStatusCode(null != result ? result.getFailflag() : -1);
                    eventMsg.setClackTime(System.currentTimeMillis());
                    CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70010", eventMsg);
                }
            }
        });

    }

    public void setCancelled(boolean value) {
        cancelled = value;
    }
}
