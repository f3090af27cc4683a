/*
 * Waits for a newly added gateway by polling. begin takes a snapshot of the local gateway list,
 * then a worker thread fetches the gateway list every 5 seconds. It stops on a match, on
 * cancellation, or once intervalMillis has passed. With a known mac, a gateway whose mac contains
 * it matches; without one, any gateway missing from the snapshot matches. The thread ends with
 * finish(0) only if the matched mac resolves to a device in DeviceManager, and with finish(1)
 * otherwise. A success event for addGateWay or online stops the polling and finishes with 0.
 */
package com.arcsoft.closeli.hybirdbridge.dispatch.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.iot.IOTManager;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.BasePresenter;
import com.arcsoft.privarex.iot.model.IOTOperateWrapper;
import com.privarex.devicecomponents.DeviceManager;
import com.e.a.camera.CameraEventListener;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGateWayListResult;

import java.util.List;
import java.util.Map;

public class CheckGatewayPresenter extends BasePresenter {

    private static final String BridgeLogTag = "CheckGatewayPresenter2";

    /**
     * Set when polling starts and cleared by cancelChecks; the thread reads it after each fetch
     * and before finishing, so after a cancel it calls no finish.
     */
    private boolean running = false;
    private String mac;
    private Thread checkThread;
    private List<IOTGateWayInfo> initialGateways;
    private String foundGatewayMac;

    @Override
    public void begin() {
        startChecking();
    }

    @Override
    public void setSrcId(String srcId) {
        super.setSrcId(srcId);
        // The id given here is kept as the gateway mac to look for, and getSrcId returns it.
        this.mac = srcId;
    }

    @Override
    public String getSrcId() {
        return mac;
    }

    @Override
    public synchronized void cancelChecks() {
        // Only a running check is stopped; calling it again, or before begin, does nothing.
        if (running) {
            running = false;
            checkThread.interrupt();
            checkThread = null;
        }

    }


    //  begin of related functions to check the newly added gateway devices
    private void startChecking() {
        running = true;
        // The baseline is read on the caller's thread before the worker starts, so gateways
        // already known at this point never count as new.
        initialGateways = IOTManager.getInstance().getLocalGateWayList();
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final long session = System.currentTimeMillis();
                // With an intervalMillis of 60000, the loop makes about 12 rounds, each a 5-second
                // sleep plus a fetch, before giving up.
                final long deadline = session + intervalMillis;
                Logger.info(BridgeLogTag, String.format("Do in background to startChecking camera list, session=[%s]", session));
                boolean found = false;
                do {
                    // The sleep comes before the fetch, so the first list is requested 5 seconds
                    // after begin.
                    SystemClock.sleep(5000);
                    Logger.info(BridgeLogTag, String.format("Get gateway list start, session=[%s],%s", session, mac));
                    IOTGateWayListResult gateWayList = IOTDeviceManager.getInstance().getGateWayList();
                    Logger.info(BridgeLogTag, String.format("Get gateway list end, session=[%s]", session));

                    // Checked after the network call, so a list fetched for a check that was
                    // cancelled meanwhile is dropped.
                    if (!running) {
                        Logger.info(BridgeLogTag, String.format("Check gateway list is cancelled, session=[%s]", session));
                        break;
                    }

                    final List<IOTGateWayInfo> items = gateWayList.getGateWayList();
                    if (items != null) {
                        // The loop does not stop at a match, so when several gateways match in one
                        // round, the last one sets foundGatewayMac.
                        for (IOTGateWayInfo item : items) {

                            // without a known mac, any gateway not present at start counts as new
                            if (TextUtils.isEmpty(mac)) {
                                boolean newGateway = true;
                                for (IOTGateWayInfo oldGw : initialGateways) {
                                    if (item.getGwMac().equalsIgnoreCase(oldGw.getGwMac())) {
                                        newGateway = false;
                                        break;
                                    }
                                }
                                if (!newGateway) {
                                    continue;
                                }

                                Logger.info(BridgeLogTag, String.format("Find new gateway, session=[%s], mac=[%s]", session, item.getGwMac()));
                                foundGatewayMac = item.getGwMac();
                            } else {
                                // The match is a case-sensitive substring test: mac "A1B2" matches
                                // a gateway mac of "00A1B2FF".
                                if (!item.getGwMac().contains(mac)) {
                                    continue;
                                }
                                Logger.info(BridgeLogTag, String.format("Find new gateway, mac=[%s], id=[%s]", item.getGwMac(), foundGatewayMac));
                                // Here the stored mac, not the gateway's full mac, is what finish
                                // looks up.
                                foundGatewayMac = mac;
                            }
                            found = true;
                        }

                        Logger.info(BridgeLogTag, String.format("Have not found new gateway -_-!!, session=[%s]", session));

                    }
                } while (!found && running && System.currentTimeMillis() < deadline);

                // A timeout, or a match that DeviceManager cannot find by srcId, ends in
                // finish(1); a cancelled check ends with no finish at all.
                if (running) {
                    if (!TextUtils.isEmpty(foundGatewayMac) && DeviceManager.getInstance().findDeviceBySrcId(null, foundGatewayMac) != null)
                        finish(0);
                    else finish(1);
                }
            }
        }, "AddCameraWaitingThread");
        checkThread.start();
    }

    @Override
    public void onCameraMessage(CameraEventListener.CameraEventType eventType, Object message, Map<String, String> extra) {
        super.onCameraMessage(eventType, message, extra);
        if (eventType == CameraEventListener.CameraEventType.IotDeviceOperation) {
            Logger.info(BridgeLogTag, "receive XmppType.IotDeviceOperation");
            String result = (String) message;
            IOTOperateWrapper.IOTOperateInfo operateInfo = JsonUtils.fromJson(result, IOTOperateWrapper.class).getOperateInfo();
            // The result must equal "success" exactly, while the op is compared ignoring case.
            if (("success".equals(operateInfo.getResult()) && "addGateWay".equalsIgnoreCase(operateInfo.getOps()))
                    || ("success".equals(operateInfo.getResult()) && "online".equalsIgnoreCase(operateInfo.getOps()))) {
                // The polling is stopped first so that the thread does not later call finish a
                // second time for the same add.
                cancelChecks();
                finish(0);
            }
        }
    }
}
