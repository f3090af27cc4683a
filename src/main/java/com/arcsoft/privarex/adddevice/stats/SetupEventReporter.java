/*
 * Builds setup-flow analytics events under id "70005" and sends each at once through CLGPManager,
 * while keeping a clone in pendingMessages. reportAddStart begins a session: it ensures the shared
 * static CLGPDSetupMessage.requestId exists, sends the start event and resets the list to hold
 * only that event. The step reporters append their own events. reportAddFinish sends its event,
 * then sends the whole list as one batch and empties it. Every event uses requestId as its action
 * id, which links the steps of one setup.
 */
package com.arcsoft.privarex.adddevice.stats;

import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPDSetupMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.fulllink.model.CLGPOperation;
import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.ArrayList;
import java.util.List;

public class SetupEventReporter
{
    /**
     * Created on first use and shared by all callers, including CheckIdManager.
     */
    private static SetupEventReporter instance;

    public static SetupEventReporter getInstance()
    {
        if (instance == null)
        {
            synchronized (SetupEventReporter.class)
            {
                if (instance == null)
                {
                    instance = new SetupEventReporter();
                }
            }
        }

        return instance;
    }

    /**
     * Events of the current session, in the order reported. reportAddStart and clearPending reset
     * it; reportAddFinish sends it and then empties it.
     */
    private List<CLGPDSetupMessage> pendingMessages = new ArrayList<>();

    public void clearPending()
    {
        pendingMessages.clear();
    }

    public void reportAddStart(int addType, int deviceType, boolean sync)
    {
        CLGPDSetupMessage setupMessage =
                CLGPManager.getInstance()
                        .getEventMsg("70005", CLGPDSetupMessage.class);
        setupMessage.setRequestID(CLGPManager.REQUEST_ID);
        CLGPOperation operation = new CLGPOperation(1);
        operation.setOperationStep("start");
        setupMessage.setOperation(operation);
        // Generated only while empty; once set, every later event reuses it.
        if (TextUtils.isEmpty(CLGPDSetupMessage.requestId))
        {
            CLGPDSetupMessage.requestId = ProtoLogManager.generateRequestId();
        }
        setupMessage.setActionId(CLGPDSetupMessage.requestId);
        // 设备类型映射为日志中的设备类型
        int deviceTypeID;
        // Device type mapping: 1000 becomes 2, 1001 becomes 0, and anything else becomes 3.
        if (1000 == deviceType)
        {
            deviceTypeID = 2;
        }
        else if (1001 == deviceType)
        {
            deviceTypeID = 0;
        }
        else
        {
            deviceTypeID = 3;
        }
        CLGPDevice device = new CLGPDevice();
        device.setType(deviceTypeID);
        setupMessage.setDevice(device);
        // 添加方式映射为日志中的 addType
        if (addType == 1)
        {
            // Add type mapping: 1 becomes 1 when sync, else 3; 2 becomes 0; 0 becomes 2 when sync,
            // else 4; 7 becomes 5 when sync, else 6. Other values leave the add type unset. For
            // example, addType 0 with sync false gives 4.
            if (sync)
            {
                setupMessage.setAddType(1);
            }
            else
            {
                setupMessage.setAddType(3);
            }
        }
        else if (addType == 2)
        {
            setupMessage.setAddType(0);
        }
        else if (addType == 0)
        {
            if (sync)
            {
                setupMessage.setAddType(2);
            }
            else
            {
                setupMessage.setAddType(4);
            }
        }
        else if (addType == 7)
        {
            if (sync)
            {
                setupMessage.setAddType(5);
            }
            else
            {
                setupMessage.setAddType(6);
            }
        }
        setupMessage.setAccount(CloudManager.getInstance()
                .getAccount());
        setupMessage.setProductKey("YOUR_PRODUCT_KEY");
        setupMessage.setShortToken(CloudManager.getInstance()
                .getShortToken());
        setupMessage.setCheckId(CheckIdManager.getInstance()
                .getCheckId2());
        setupMessage.setEndTime(System.currentTimeMillis());
        CLGPManager.getInstance()
                .onEvent(IPCamApplication.getAppContext(),
                         "70005", setupMessage,
                         CLGPDSetupMessage.requestId);
        // 初始化
        pendingMessages.clear();
        // Clearing first drops any events left from an earlier session that never finished.
        pendingMessages.add((CLGPDSetupMessage) setupMessage.clone());
    }

    // wire 配网
    public void reportWireResult(int statusCode)
    {
        CLGPDSetupMessage setupMessage =
                CLGPManager.getInstance()
                        .getEventMsg("70005", CLGPDSetupMessage.class);
        // requestId is used as it is; before any start or check-id event it may still be empty.
        setupMessage.setActionId(CLGPDSetupMessage.requestId);
        setupMessage.setEndTime(System.currentTimeMillis());
        setupMessage.setStatusCode(statusCode);
        // Wired setup always reports add type 0 and operation step 2.
        setupMessage.setAddType(0);
        CLGPOperation operation = new CLGPOperation(2);
        operation.setOperationStep("addByWireResult");
        setupMessage.setOperation(operation);
        CLGPManager.getInstance()
                .onEvent(IPCamApplication.getAppContext(),
                         "70005", setupMessage,
                         CLGPDSetupMessage.requestId);
        pendingMessages.add((CLGPDSetupMessage) setupMessage.clone());
    }

    public void reportQrCreated(String qrCode)
    {
        CLGPDSetupMessage setupMessage =
                CLGPManager.getInstance()
                        .getEventMsg("70005", CLGPDSetupMessage.class);
        setupMessage.setActionId(CLGPDSetupMessage.requestId);
        setupMessage.setEndTime(System.currentTimeMillis());
        setupMessage.setQrcodeStr(qrCode);
        // QR creation always reports add type 8.
        setupMessage.setAddType(8);
        CLGPOperation operation = new CLGPOperation(2);
        operation.setOperationStep("createQRCodeFinish");
        setupMessage.setOperation(operation);

        CLGPManager.getInstance()
                .onEvent(IPCamApplication.getAppContext(),
                         "70005", setupMessage,
                         CLGPDSetupMessage.requestId);
        pendingMessages.add((CLGPDSetupMessage) setupMessage.clone());
    }

    public void reportCheckIdStart()
    {
        CLGPDSetupMessage setupMessage =
                CLGPManager.getInstance()
                        .getEventMsg("70005", CLGPDSetupMessage.class);
        setupMessage.setRequestID(CLGPManager.REQUEST_ID);
        // Like reportAddStart, creates the shared requestId if it is still empty, so a check-id
        // fetch made before any add start still gets one.
        if (TextUtils.isEmpty(CLGPDSetupMessage.requestId))
        {
            CLGPDSetupMessage.requestId = ProtoLogManager.generateRequestId();
        }
        setupMessage.setActionId(CLGPDSetupMessage.requestId);
        setupMessage.setAccount(CloudManager.getInstance().getAccount());
        setupMessage.setProductKey("YOUR_PRODUCT_KEY");
        setupMessage.setClackTime(System.currentTimeMillis());
        setupMessage.setAddType(7);
        CLGPOperation operation = new CLGPOperation(3);
        operation.setOperationStep("getCheckIdStart");
        setupMessage.setOperation(operation);
    }

    public void reportCheckIdFinish(String checkId)
    {
        CLGPDSetupMessage setupMessage =
                CLGPManager.getInstance()
                        .getEventMsg("70005", CLGPDSetupMessage.class);
        setupMessage.setActionId(CLGPDSetupMessage.requestId);
        setupMessage.setEndTime(System.currentTimeMillis());
        // Status is always 0 here; the outcome shows only in checkId, which may be null.
        setupMessage.setStatusCode(0);
        setupMessage.setCheckId(checkId);
        CLGPOperation operation = new CLGPOperation(4);
        operation.setOperationStep("getCheckIdFinish");
        CLGPManager.getInstance()
                .onEvent(IPCamApplication.getAppContext(),
                         "70005", setupMessage,
                         CLGPDSetupMessage.requestId);

        pendingMessages.add((CLGPDSetupMessage) setupMessage.clone());
    }

    // 发送添加结果日志，并一起发送缓存的日志
    public void reportAddFinish(int status, String id)
    {
        CLGPDSetupMessage setupMessage =
                CLGPManager.getInstance()
                        .getEventMsg("70005", CLGPDSetupMessage.class);
        setupMessage.setRequestID(CLGPManager.REQUEST_ID);
        setupMessage.setStatusCode(status);
        setupMessage.setActionId(CLGPDSetupMessage.requestId);
        // The device id is filled in only when the message has a device without an id; otherwise
        // id is not used.
        if (setupMessage.getDevice() != null && TextUtils.isEmpty(setupMessage.getDevice().getDeviceId()))
        {
            setupMessage.getDevice().setDeviceId(id);
        }
        setupMessage.setAccount(CloudManager.getInstance().getAccount());
        setupMessage.setProductKey("YOUR_PRODUCT_KEY");
        setupMessage.setShortToken(CloudManager.getInstance().getShortToken());
        setupMessage.setCheckId(CheckIdManager.getInstance()
                .getCheckId2());
        setupMessage.setEndTime(System.currentTimeMillis());
        CLGPOperation operation = new CLGPOperation(4);
        operation.setOperationStep("addDeviceFinish");
        setupMessage.setOperation(operation);
        setupMessage.setClackTime(System.currentTimeMillis());
        CLGPManager.getInstance()
                .onEvent(IPCamApplication.getAppContext(),
                         "70005", setupMessage,
                         CLGPDSetupMessage.requestId);
        // The final event is sent alone above and also goes into the batch, so it appears twice.
        pendingMessages.add((CLGPDSetupMessage) setupMessage.clone());
        CLGPManager.getInstance()
                .onEvent(IPCamApplication.getAppContext(),
                         "70005", pendingMessages,
                         CLGPDSetupMessage.requestId);
        // Emptied after the batch, so the next session starts with no leftover events.
        pendingMessages.clear();
    }
}
