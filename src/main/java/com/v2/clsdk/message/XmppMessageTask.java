/*
 * Classifies a camera message by the numeric codes in its msgContent object into one of four model
 * types. It then posts dispatch to the main looper, which may rewrap the result into a more
 * specific model before calling CameraManager.dispatchEvent. Parsing runs on the caller's thread
 * and dispatch runs on the main thread. Parse errors are logged, not thrown.
 */
package com.v2.clsdk.message;

import android.os.Handler;
import android.os.Looper;

import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener.CameraEventType;
import com.camera.app.model.DownloadProgress;
import com.camera.app.model.TaggedValue;
import com.camera.app.model.XmppMessageResponse;
import com.camera.app.model.XmppSettingsRequest;
import com.camera.app.model.XmppSettingsResponse;
import com.camera.app.model.XmppUpdateResponse;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.model.BatteryStatus;
import com.v2.clsdk.model.CustomizedMessageInfo;
import com.v2.clsdk.model.MechanicalShutterInfo;
import com.v2.clsdk.model.Net4GStatus;

import org.json.JSONObject;

public class XmppMessageTask
{
    private String message = "";
    private String sourceId = "";
    /**
     * Shared by all instances and bound to the main looper when the class loads, so dispatch
     * always runs on the main thread whatever thread called start3.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public XmppMessageTask(String src, String message)
    {
        this.sourceId = src;
        this.message = message;
    }

    public void start3()
    {
        try
        {
            Object obj = null;
            JSONObject data = new JSONObject(message);
            // If msgContent is absent, optJSONObject returns null and optInt throws a
            // NullPointerException, which is caught below; missing integer fields read as 0.
            int responseRequest = data.optJSONObject("msgContent").optInt("responseRequest");
            int request = data.optJSONObject("msgContent").optInt("request");
            int subRequest = data.optJSONObject("msgContent").optInt("subRequest");

            ClSdkLog.logDebug("PROCESSXMPPMESSAGETASK", "responseReuest: " + responseRequest);
            // Precedence matters: a responseRequest of 4097 wins even if request also matches the
            // list below.
            if (responseRequest == 4097)
            {
                // The device id is the last 18 characters of sourceId, e.g. "xxxxS_" plus 18
                // characters leaves the 18. A shorter id throws StringIndexOutOfBoundsException,
                // which is caught below.
                String did = sourceId.substring(sourceId.length() - 18);
                obj = new XmppUpdateResponse(did, message);
            }
            else if ((request == 4098) || (request == 1816) || (request == 1820) || (request == 1813) || (request == 1830)
                    || (request == -268435455) || ((request == 1793) && (subRequest == 69)) || (request == 1827)
                    || (request == 4100) || (request == 4099))
            {
                String did = sourceId.substring(sourceId.length() - 18);
                obj = new XmppSettingsRequest(did, message);
            }
            else
            {
                JSONObject msgbody = new JSONObject(message);
                // Anything else is a response: a responseSubRequest of 81 makes an
                // XmppMessageResponse, and every other value falls back to XmppSettingsResponse.
                int responseSubRequest = msgbody.optJSONObject("msgContent").optInt("responseSubRequest");
                String did = sourceId.substring(sourceId.length() - 18);
                if (responseSubRequest == 81)
                {
                    obj = new XmppMessageResponse(did, message);
                }
                else
                {
                    obj = new XmppSettingsResponse(did, message);
                }
            }

            if (obj != null)
            {
                // A final copy is needed for the anonymous Runnable to capture the value.
                final Object result = obj;
                mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dispatch(result);
                        }
                    });
            }
        }
        catch (Exception e)
        {
            ClSdkLog.logException("PROCESSXMPPMESSAGETASK", e, "start() e2");
        }
    }

    private void dispatch(Object result)
    {
        // Starts from the Setting event with the object unchanged; the branches below replace both
        // only for the listed code combinations.
        CameraEventType eventType = CameraEventType.Setting;
        if (XmppSettingsResponse.class.isInstance(result))
        {
            XmppSettingsResponse xmppResponse = (XmppSettingsResponse)result;
            // Only a settings response with responseRequest 8193 and response 0 becomes
            // Customized; other values, including 8193 with a nonzero response, stay as Setting.
            if (xmppResponse.getResponseRequest() == 8193 && xmppResponse.getResponse() == 0)
            {
                eventType = CameraEventType.Customized;
                result = new CustomizedMessageInfo(xmppResponse.getSrcId(), xmppResponse.getResponseText());
            }
        }
        else if (XmppSettingsRequest.class.isInstance(result))
        {
            eventType = CameraEventType.CameraMessage;
            XmppSettingsRequest request = (XmppSettingsRequest)result;
            if (request.getWidth() == 1813)
            {
                eventType = CameraEventType.CameraMessage;
                result = new TaggedValue(request.getSourceId(), 1813, request.getParams());
            }
            else if (request.getWidth() == 1793 && request.getHeight() == 69)
            {
                eventType = CameraEventType.MechanicalShutter;
                // The params must print as an integer; otherwise a NumberFormatException is thrown
                // on the main thread, and nothing in this class catches it.
                int state = Integer.parseInt(String.valueOf(request.getParams()));
                // Only a state of 1 maps to true; every other value maps to false.
                result = new MechanicalShutterInfo(request.getSourceId(), (state == 0x01 ? true : false));
            }
            else if (request.getWidth() == 4099 && request.getHeight() == 106)
            {
                eventType = CameraEventType.BatteryStatusNotify;
                result = new BatteryStatus(request.getSourceId(), String.valueOf(request.getParams()));
            }
            else if (request.getWidth() == 4099 && request.getHeight() == 131)
            {
                eventType = CameraEventType.Net4GStatusNotify;
                result = new Net4GStatus(request.getSourceId(), String.valueOf(request.getParams()));
            }
        }
        else if (XmppUpdateResponse.class.isInstance(result))
        {
            eventType = CameraEventType.UpdatingCamera;
            XmppUpdateResponse xur = (XmppUpdateResponse)result;

            // A response of 0 becomes a DownloadProgress event; any other value keeps the raw
            // XmppUpdateResponse under UpdatingCamera.
            if (xur.getResponse() == 0)
            {
                eventType = CameraEventType.DownloadProgress;
                result = DownloadProgress.create(xur.getSrcId(), xur.getSize(), xur.getTotalSize(), xur.getMsgChannelNo());
            }
        }

        // Always called with a null attribute map, unlike the MessageProcessor helpers.
        CameraManager.getInstance().dispatchEvent(eventType, result, null);
    }
}
