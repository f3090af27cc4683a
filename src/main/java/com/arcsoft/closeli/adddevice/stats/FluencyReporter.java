/*
 * Builds player fluency messages for event "70004" and sends them through CLGPManager, both one at
 * a time and in batches. reportEvent maps each player event code to a status and sends the message
 * at once when a status is set. It also queues a copy of every message in pendingMessages, and
 * sendPending sends that queue as one list and clears it. startTime is set at construction and
 * does two jobs: it allows a single play-end message, built by reportPlayEnd the first time event
 * 9 arrives, and it decides whether event 1001 flushes the queue. durationStart links event 7 to
 * event 8.
 */
package com.arcsoft.closeli.adddevice.stats;

import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPAVFluencyMessage;
import com.arcsoft.privarex.fulllink.model.CLGPAVPlayerStatus;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.privarex.analytics.Analytics;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FluencyReporter {

    private int page;
    private CameraDevice device;
    /**
     * Copies of every message built since the last send; only sendPending empties it.
     */
    private List<CLGPAVFluencyMessage> pendingMessages = new ArrayList<>();

    /**
     * Construction time in ms. It is reset to 0 after the play-end message is built, so that
     * message is built at most once per reporter.
     */
    private long startTime;
    private long durationStart; // set on event 7, used for the duration reported on event 8
    private String deviceId;

    public FluencyReporter(int page, CameraDevice device) {
        this.page = page;
        this.device = device;
        startTime = System.currentTimeMillis();
    }

    public void setDevice(CameraDevice device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Without a device nothing is built or queued. Event codes map to statuses as follows: 1001→1,
     * 8→3, 9→2, 1002→4, and 2→5, which also carries statusCode. Event 7 only records
     * durationStart.
     */
    public void reportEvent(int eventType, int statusCode, String playerInfo, boolean isLive, String ffmpegVersion, String playType) {
        if (device == null) {
            return;
        }
        final CLGPAVFluencyMessage fluencyMessage = CLGPManager.getInstance().getEventMsg("70004", CLGPAVFluencyMessage.class);
        fluencyMessage.setClackTime(System.currentTimeMillis());
        fluencyMessage.setRequestID(CLGPManager.REQUEST_ID);
        fluencyMessage.setPage(page);
        CLGPAVPlayerStatus avPlayerStatus = new CLGPAVPlayerStatus(playerInfo);
        fluencyMessage.setChannel(isLive ? "live" : "timeline");
        fluencyMessage.setExtra(ffmpegVersion);
        CLGPDevice CLGPDevice = new CLGPDevice();
        CLGPDevice.setType(0);
        CLGPDevice.setIsShare(device.isPrivateShare());
        if (device != null) {
            CLGPDevice.setDeviceId(device.getSrcId());
            CLGPDevice.setServiceStatus(device.getServiceStatus());
        } else {
            CLGPDevice.setDeviceId(deviceId);
        }
        fluencyMessage.setDevice(CLGPDevice);
        if (eventType == 1001) {
            avPlayerStatus.setStatus(1);
        } else if (eventType == 7) {
            durationStart = System.currentTimeMillis();
        } else if (eventType == 8) {
            // Time since the last event 7; for example, event 7 at t=1000 ms and event 8 at t=1500
            // ms report 500.
            long duration = System.currentTimeMillis() - durationStart;
            fluencyMessage.setDuration(duration);
            avPlayerStatus.setStatus(3);
        } else if (eventType == 9) {
            avPlayerStatus.setStatus(2);
            // The play-end message is built and queued before this event's own copy, so it comes
            // first in the next batch.
            reportPlayEnd(fluencyMessage.getType(), playerInfo);
            if (!TextUtils.isEmpty(playType)) {
                Map<String, String> playTypeDict = new HashMap<>();
                // For privately shared devices both values get a "_share" suffix; for example,
                // mode "x" with service status 2 becomes "x_share" and "2_share". The same pair
                // goes to both analytics trackers.
                if (device.isPrivateShare()) {
                    playType += "_share";
                }
                String serviceStatus;
                if (device.isPrivateShare()) {
                    serviceStatus = device.getServiceStatus() + "_share";
                } else {
                    serviceStatus = String.valueOf(device.getServiceStatus());
                }
                playTypeDict.put("mode", playType);
                playTypeDict.put("serviceStatus", serviceStatus);
                Analytics.getInstance().trackEvent(IPCamApplication.getAppContext(), "37_PLAY_TYPE", playTypeDict);
                Properties properties = new Properties();
                properties.put("mode", playType);
                properties.put("serviceStatus", serviceStatus);
                MtaStatisticUtils.trackEvent("37_PLAY_TYPE", properties);
            }
        } else if (eventType == 1002) {
            avPlayerStatus.setStatus(4);
        } else if (eventType == 2) {
            avPlayerStatus.setStatus(5);
            fluencyMessage.setStatusCode(statusCode);
        }
        // A status of 0 means no immediate send, whether it comes from an unmapped event or from
        // what CLGPAVPlayerStatus took from playerInfo. The copy below is still queued.
        if (avPlayerStatus.getStatus() != 0) {
            fluencyMessage.setStatus(avPlayerStatus);
            CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70004", fluencyMessage, ProtoLogManager.generateRequestId());
        }
        // Queued whether or not it was sent above, so one event can go out twice: once alone and
        // once in the batch.
        pendingMessages.add((CLGPAVFluencyMessage) fluencyMessage.clone());
        // send pending messages on the first frame, on stop or on error
        if ((eventType == 1001 && 0L != startTime)
                || eventType == 1002
                || eventType == 2) {
            // Event 1001 flushes only while startTime is non-zero, that is, before event 9 has
            // produced the play-end message.
            sendPending();
        }
    }

    /**
     * Sends queued messages on demand, such as those from events that never trigger a send
     * themselves.
     */
    public void flush() {
        sendPending();
    }

    /**
     * Sends the whole queue as one list under a new request id, then clears it; an empty queue
     * sends nothing.
     */
    public void sendPending() {
        if (!pendingMessages.isEmpty()) {
            CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70004", pendingMessages, ProtoLogManager.generateRequestId());
            pendingMessages.clear();
        }
    }

    /**
     * Runs at most once per reporter: it returns when startTime is 0 and sets startTime to 0 at
     * the end. The duration runs from construction to now, and the status argument becomes the
     * message type. The message is sent at once, without a request id argument, and is also
     * queued.
     */
    private void reportPlayEnd(int status, String playerInfo) {
        if (startTime == 0L) {
            return;
        }
        CLGPAVFluencyMessage fluencyMessage = CLGPManager.getInstance().getEventMsg("70004", CLGPAVFluencyMessage.class);
        fluencyMessage.setRequestID(CLGPManager.REQUEST_ID);
        fluencyMessage.setPage(page);
        fluencyMessage.setType(status);
        long endTime = System.currentTimeMillis();
        fluencyMessage.setClackTime(endTime);
        CLGPAVPlayerStatus avPlayerStatus = new CLGPAVPlayerStatus(playerInfo);
        avPlayerStatus.setStatus(8);
        CLGPDevice CLGPDevice = new CLGPDevice();
        CLGPDevice.setType(0);
        if (device != null) {
            CLGPDevice.setDeviceId(device.getSrcId());
            CLGPDevice.setServiceStatus(device.getServiceStatus());
        } else {
            CLGPDevice.setDeviceId(deviceId);
        }
        fluencyMessage.setDevice(CLGPDevice);
        fluencyMessage.setDuration(endTime - startTime);
        fluencyMessage.setStatus(avPlayerStatus);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70004", fluencyMessage);
        pendingMessages.add((CLGPAVFluencyMessage) fluencyMessage.clone());
        startTime = 0L;
    }
}
