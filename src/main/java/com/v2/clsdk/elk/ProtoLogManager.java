/*
 * Flattens a DeviceAction into a JSON record and queues it. Each property becomes a key of a
 * properties object, and the action type is written by its enum name. The bytes go to
 * ProtoLogQueue right away, without waiting for a session.
 */
package com.v2.clsdk.elk;

import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Turns full-link log actions into records for ProtoLogQueue, which sends them to the relay server
 * while a session is up. The relay's protobuf layout is not known here, so a record is UTF-8 JSON:
 * {"requestId", "actionType", "properties": {event id: event JSON}}.
 */
public class ProtoLogManager {
    private static final String TAG = "ProtoLogManager";

    private static final ProtoLogManager instance = new ProtoLogManager();

    public static ProtoLogManager getInstance() {
        return instance;
    }

    /**
     * A new trace id, used for one request, play session or reported flow (also sent as an HTTP
     * header).
     */
    public static String generateRequestId() {
        // A random version-4 UUID in its 36-char dashed text form.
        return UUID.randomUUID().toString();
    }

    public void onEvent(RelayServerMessage.DeviceAction action, String requestId) {
        try {
            JSONObject properties = new JSONObject();
            for (RelayServerMessage.MapFieldEntry entry : action.getPropertiesList()) {
                // put replaces an earlier entry with the same key, so for duplicate keys the last
                // value wins. Each value stays a string, so the event JSON ends up nested as
                // escaped text.
                properties.put(entry.getKey(), entry.getValue());
            }
            JSONObject record = new JSONObject();
            // A null id is written as "", so the requestId key is always present.
            record.put("requestId", requestId == null ? "" : requestId);
            record.put("actionType", action.getActiontype().name());
            record.put("properties", properties);
            ProtoLogQueue.getInstance().add(record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ClSdkLog.logException(TAG, e, "onEvent");
        }
    }
}
