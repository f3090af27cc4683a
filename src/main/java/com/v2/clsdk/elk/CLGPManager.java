/*
 * Builds and records the SDK's full-link events. A caller gets a typed message from newEventMsg,
 * fills it through its setters, and passes it back to onEvent with the same event id and a request
 * id. onEvent turns the message into JSON with JsonUtils and wraps the id and the JSON as the
 * single property of an APP_OPEN DeviceAction. It then hands the action to ProtoLogManager, which
 * queues it for the relay. Nothing is recorded for an empty id, a null message or empty JSON.
 */
package com.v2.clsdk.elk;

import android.text.TextUtils;

import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.model.CLGPAPIReqMessage;
import com.v2.clsdk.model.CLGPAVFluencyMessage;
import com.v2.clsdk.model.CLGPPTZMessage;
import com.v2.clsdk.model.CLGPSessionCmdMessage;

/**
 * The SDK's full-link events (the app has its own, com.arcsoft.privarex.fulllink.CLGPManager):
 * newEventMsg gives a fresh message for an event id, onEvent sends it as JSON through
 * ProtoLogManager.
 */
public class CLGPManager {
    private static final String TAG = "CLGPManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final CLGPManager instance = new CLGPManager();

    public static CLGPManager getInstance() {
        return instance;
    }

    /**
     * @return the message for 70004 (fluency), 70010 (API request), 70025 (PTZ) or 71000 (session
     * command); null for another id
     */
    public Object newEventMsg(String key) {
        // Ids are compared as exact strings, so " 70004" with a leading space, or any other id,
        // gives null.
        if ("70004".equals(key)) {
            return new CLGPAVFluencyMessage();
        } else if ("70010".equals(key)) {
            return new CLGPAPIReqMessage();
        } else if ("70025".equals(key)) {
            return new CLGPPTZMessage();
        } else if ("71000".equals(key)) {
            return new CLGPSessionCmdMessage();
        }
        return null;
    }

    public void onEvent(String key, Object message, String requestId) {
        if (TextUtils.isEmpty(key) || message == null) {
            return;
        }
        String json = JsonUtils.toJson(message);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The event id becomes the property key, so ProtoLogManager files this event's JSON under
        // it.
        RelayServerMessage.MapFieldEntry entry = RelayServerMessage.MapFieldEntry.newBuilder().setKey(key).setValue(json).build();
        RelayServerMessage.DeviceAction action = RelayServerMessage.DeviceAction.newBuilder()
                .setActiontype(RelayServerMessage.DeviceAction.ACTIONTYPE.APP_OPEN).addProperties(entry).build();
        ProtoLogManager.getInstance().onEvent(action, requestId);
        ClSdkLog.logDebug(TAG, String.format("on event, key = [%s], value=[%s]", key, json));
    }
}
