/*
 * Turns JSON push messages into camera events on the CameraManager singleton. processRelayMessage
 * unwraps a relayxmppmsg envelope, chooses a source id and hands the inner text to
 * processCommonMessage. processCommonMessage logs the text, parses it and routes it to one notify
 * helper, checking the action field first, then server, then msgCategory. Every helper reads its
 * fields with opt getters, so a missing key becomes "" or 0 instead of an error, and passes a
 * payload plus channelNo and msgChannelNo attributes to dispatchEvent or notifyCameraStatus.
 * Camera-category messages are handed to XmppMessageTask, and any exception is logged and
 * swallowed.
 */
package com.v2.clsdk.message;

import android.text.TextUtils;

import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener.CameraEventType;
import com.camera.app.model.CameraOnlineInfo;
import com.camera.app.model.ConnectInfo;
import com.camera.app.model.SleepMessage;
import com.v2.clsdk.core.ClSdkLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state and has only static methods; each helper calls CameraManager.getInstance()
 * directly on the caller's thread.
 */
public class MessageProcessor
{
    /**
     * Reports the device as online (flag true). The device id fills both of the first two
     * arguments, and the manager's own online-camera collection and listener list are handed back
     * to it. A missing port yields 0 and missing strings yield "".
     */
    private static void notifyCameraOnline(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("deviceid");
        String ip = jsonBody.optString("ip");
        int port = jsonBody.optInt("port");
        String time = jsonBody.optString("timestamp");;
        String channelNo = jsonBody.optString("channelNo");

        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for CameraOnline did: %s , channelNo: %s", source, did, channelNo));
        CameraOnlineInfo cmera = new CameraOnlineInfo(did, ip, port, time, channelNo);
        CameraManager.getInstance().notifyCameraStatus(did, did, cmera, true, CameraManager.getInstance().getOnlineCameras(), CameraManager.getInstance().getListeners());
    }

    /**
     * Reads the same five fields as notifyCameraOnline so online and offline reports carry the
     * same CameraOnlineInfo shape; only the status flag differs (false).
     */
    private static void notifyCameraOffline(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("deviceid");
        String ip = jsonBody.optString("ip");
        int port = jsonBody.optInt("port");
        String time = jsonBody.optString("timestamp");
        String channelNo = jsonBody.optString("channelNo");

        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for CameraOffline did: %s , channelNo: %s", source, did, channelNo));
        CameraOnlineInfo cmera = new CameraOnlineInfo(did, ip, port, time, channelNo);
        CameraManager.getInstance().notifyCameraStatus(did, did, cmera, false, CameraManager.getInstance().getOnlineCameras(), CameraManager.getInstance().getListeners());
    }

    /**
     * Shared by the five doorbell and sleep actions; the caller's eventType is the only
     * difference. The channel numbers travel in the attribute map, not in the SleepMessage.
     */
    private static void notifyDoorbell(JSONObject jsonBody, CameraEventType eventType, String source)
    {
        String did = jsonBody.optString("deviceid");
        String ip = jsonBody.optString("ip");
        int port = jsonBody.optInt("port");
        String time = jsonBody.optString("timestamp");
        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));

        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for Doorbell %s did: %s", source, eventType, did));
        SleepMessage slp = new SleepMessage(did, ip, port, time);
        CameraManager.getInstance().dispatchEvent(eventType, slp, responseAttrs);
    }

    /**
     * The payload is the bare device id string rather than a model object.
     */
    private static void notifyInsert(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("deviceid");

        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));

        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for insert did: %s", source, did));
        CameraManager.getInstance().dispatchEvent(CameraEventType.AddNewCamera, did, responseAttrs);
    }

    /**
     * Unlike the other helpers, forwards the whole parsed body as the payload, so listeners read
     * errorcode and any other keys themselves; errorcode is read here only for the log line.
     */
    private static void notifyInsertError(JSONObject jsonBody, String source)
    {
        String errorCode = jsonBody.optString("errorcode");
        Map<String, String> map = new HashMap<String, String>();
        map.put("channelNo", jsonBody.optString("channelNo"));
        map.put("msgChannelNo", jsonBody.optString("msgChannelNo"));
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for add new camera error: %s", source, errorCode));
        CameraManager.getInstance().dispatchEvent(CameraEventType.AddNewCameraError, jsonBody, map);
    }

    /**
     * The payload is the device id string, or "" when deviceid is absent.
     */
    private static void notifyDelete(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("deviceid");
        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for delete deviceId: %s", source, did));
        CameraManager.getInstance().dispatchEvent(CameraEventType.DeleteCamera, did, responseAttrs);
    }

    /**
     * Reached either through the changePassword action or through a messageType of smbChangePwd.
     * The payload is the username, or "" when that key is missing.
     */
    private static void notifyPasswordChange(JSONObject jsonBody, String source)
    {
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for change password", source));
        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));
        String username = jsonBody.optString("username");
        CameraManager.getInstance().dispatchEvent(CameraEventType.ChangePassword, username, responseAttrs);
    }

    /**
     * The payload is the device id string; no other body field is forwarded.
     */
    private static void notifyServiceExpired(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("deviceid");
        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for dvr expired: %s", source, did));
        CameraManager.getInstance().dispatchEvent(CameraEventType.ServiceExpired, did, responseAttrs);
    }

    /**
     * serviceid is read only for the log line; listeners receive just the device id and channel
     * attributes.
     */
    private static void notifyServiceUpgraded(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("deviceid");
        String serviceId = jsonBody.optString("serviceid");
        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for dvr upgrade: did=%s, serviceId = %s", source, did, serviceId));
        CameraManager.getInstance().dispatchEvent(CameraEventType.ServiceUpgraded, did, responseAttrs);
    }

    /**
     * Reads its id from the unifiedId key rather than deviceid as the other helpers do.
     */
    private static void notifyAccountRemoved(JSONObject jsonBody, String source)
    {
        String did = jsonBody.optString("unifiedId");
        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));
        ClSdkLog.logDebug("MessageProcessor", String.format("%s  invoke callback for account remove: %s", source, did));
        CameraManager.getInstance().dispatchEvent(CameraEventType.RemoveAccount, did, responseAttrs);
    }

    /**
     * The device id here comes from the key DeviceID, and JSONObject keys are case-sensitive, so a
     * body carrying only deviceid gives "". msgDateTime becomes 0 when absent.
     */
    private static void notifyNotification(JSONObject jsonBody, String source)
    {
        String msg = jsonBody.optString("context");
        String srcId = jsonBody.optString("DeviceID");
        String title = jsonBody.optString("title");
        long msgDateTime = jsonBody.optLong("msgDateTime");

        Map<String, String> responseAttrs = new HashMap<String, String>();
        responseAttrs.put("channelNo", jsonBody.optString("channelNo"));
        responseAttrs.put("msgChannelNo", jsonBody.optString("msgChannelNo"));

        ClSdkLog.logDebug("MessageProcessor", String.format("%s received notification: srcId=[%s], title=[%s], message=[%s], time=[%s]", source, srcId, title, msg, msgDateTime));
        ConnectInfo ext = new ConnectInfo(srcId, title, msg, msgDateTime);
        CameraManager.getInstance().dispatchEvent(CameraEventType.CameraNotification, ext, responseAttrs);
    }

    /**
     * Passes the raw, unparsed message text as the payload with a null attribute map, so listeners
     * parse it themselves.
     */
    private static void notifyEvent(CameraEventType eventType, String message, String source)
    {
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for event type=[%s],msg=[%s]", source, eventType, message));
        CameraManager.getInstance().dispatchEvent(eventType, message, null);
    }

    /**
     * Called before any parsing, so every message, even one that is not valid JSON, reaches
     * notifyCameraInfo.
     */
    private static void logEventMessage(String src, String message, String source)
    {
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for event msg=[%s]", source, message));
        CameraManager.getInstance().notifyCameraInfo(src, message);
    }

    /**
     * Returns false for a null body and otherwise compares messageType without regard to case,
     * e.g. {"messageType":"SMBCHANGEPWD"} gives true. The username is read only for logging.
     */
    private static boolean isPasswordChangeMessage(JSONObject jsonBody)
    {
        if (jsonBody == null)
        {
            return false;
        }

        String messageType = jsonBody.optString("messageType");
        String user = jsonBody.optString("username");
        ClSdkLog.logDebug("MessageProcessor", "changed user account is " + user);

        return "smbChangePwd".equalsIgnoreCase(messageType);
    }

    /**
     * The branches are tried in order and the first match wins, so action values take precedence
     * over server and msgCategory. A body with action "online" and server "iot" is reported as
     * online. isPasswordChangeMessage runs only when none of the earlier actions matched.
     */
    public static void processCommonMessage(String message, String from, String source)
    {
        logEventMessage(from, message, source);
        try
        {
            // Invalid JSON throws here and lands in the catch below; logEventMessage has already
            // run by then.
            JSONObject jsonBody = new JSONObject(message);
            String action = jsonBody.optString("action");
            String server = jsonBody.optString("server");
            if ("online".equalsIgnoreCase(action))
            {
                notifyCameraOnline(jsonBody, source);
            }
            else if ("offline".equalsIgnoreCase(action))
            {
                notifyCameraOffline(jsonBody, source);
            }
            else if ("doorbell_active".equalsIgnoreCase(action))
            {
                notifyDoorbell(jsonBody, CameraEventType.DoorbellActive, source);
            }
            else if ("doorbell_pir".equalsIgnoreCase(action))
            {
                notifyDoorbell(jsonBody, CameraEventType.DoorbellPIR, source);
            }
            else if ("app_wakeup".equalsIgnoreCase(action))
            {
                notifyDoorbell(jsonBody, CameraEventType.DoorbellWakeup, source);
            }
            else if ("sleepOn".equalsIgnoreCase(action))
            {
                notifyDoorbell(jsonBody, CameraEventType.DoorbellSleepOn, source);
            }
            else if ("sleepOff".equalsIgnoreCase(action))
            {
                notifyDoorbell(jsonBody, CameraEventType.DoorbellSleepOff, source);
            }
            else if ("insert".equalsIgnoreCase(action))
            {
                notifyInsert(jsonBody, source);
            }
            else if ("insert_error".equalsIgnoreCase(action))
            {
                notifyInsertError(jsonBody, source);
            }
            else if ("delete".equalsIgnoreCase(action))
            {
                notifyDelete(jsonBody, source);
            }
            else if ("changePassword".equalsIgnoreCase(action) || isPasswordChangeMessage(jsonBody))
            {
                notifyPasswordChange(jsonBody, source);
            }
            else if ("expired".equalsIgnoreCase(action))
            {
                notifyServiceExpired(jsonBody, source);
            }
            else if ("upgrade".equalsIgnoreCase(action))
            {
                notifyServiceUpgraded(jsonBody, source);
            }
            else if ("closeAccount".equalsIgnoreCase(action))
            {
                notifyAccountRemoved(jsonBody, source);
            }
            else if ("upnsNoti".equalsIgnoreCase(action))
            {
                notifyNotification(jsonBody, source);
            }
            else if ("ring".equalsIgnoreCase(action))
            {
                notifyEvent(CameraEventType.RingCall, message, source);
            }
            else if ("abnormalLogin".equalsIgnoreCase(action))
            {
                notifyEvent(CameraEventType.AbnormalLogin, message, source);
            }
            else if ("iot".equalsIgnoreCase(server))
            {
                notifyEvent(CameraEventType.IotDeviceOperation, message, source);
            }
            else if ("camera".equalsIgnoreCase(jsonBody.optString("msgCategory")))
            {
                XmppMessageTask task = new XmppMessageTask(from, message);
                task.start3();
            }
            else
            {
                // A missing action logs as an empty string.
                ClSdkLog.logWarn("MessageProcessor", String.format("%s unsupported action: %s", source, action));
            }
        }
        catch (Exception e)
        {
            // Also catches anything thrown by listeners during dispatch, so one bad message never
            // propagates to the caller.
            ClSdkLog.logException("MessageProcessor", e, "processCommonMessage occur unexpected exception");
        }
    }

    /**
     * Returns true only when relayxmppmsg is present, non-empty and parses as JSON. A parse
     * failure of either the outer or inner text throws before the flag is set and returns false.
     * processCommonMessage swallows its own errors, so routing failures do not change the result.
     */
    public static boolean processRelayMessage(String fullmessage, String source)
    {
        boolean isRelayMessage = false;
        try
        {
            JSONObject jobject = new JSONObject(fullmessage);
            String relayMsg = jobject.optString("relayxmppmsg");
            if (!TextUtils.isEmpty(relayMsg))
            {
                JSONObject jmessage = new JSONObject(relayMsg);
                if (jmessage != null)
                {
                    // The source id is chosen in three steps: the inner deviceid if it starts with
                    // xxxxS_, else the outer eventfrom if it does, else the outer deviceid
                    // whatever its form. Example: inner deviceid "abc" and outer eventfrom
                    // "xxxxS_1" route with "xxxxS_1".
                    String src_id = jmessage.optString("deviceid");
                    if (!TextUtils.isEmpty(src_id) && src_id.startsWith("xxxxS_"))
                    {
                        processCommonMessage(relayMsg, src_id, source);
                    }
                    else
                    {
                        src_id = jobject.optString("eventfrom");
                        if (!TextUtils.isEmpty(src_id) && src_id.startsWith("xxxxS_"))
                        {
                            processCommonMessage(relayMsg, src_id, source);
                        }
                        else
                        {
                            // Last fallback; this id may be empty or lack the prefix and is still
                            // used.
                            src_id = jobject.optString("deviceid");
                            processCommonMessage(relayMsg, src_id, source);
                        }
                    }
                }
                isRelayMessage = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isRelayMessage;
    }

    /**
     * The state string is the payload with a null attribute map and is not parsed.
     */
    public static void notifyConnectionState(String state, String source)
    {
        ClSdkLog.logDebug("MessageProcessor", String.format("%s invoke callback for connection state msg=[%s]", source, state));
        CameraManager.getInstance().dispatchEvent(CameraEventType.ConnectionState, state, null);
    }
}
