/*
 * Builds XmppSettingsRequest objects for camera commands and holds no state of its own. Each
 * request starts with 1792 or 1793, then a per-command number, an optional value and a wait time.
 * forCommand maps a PtzDirection to one of the private movement builders, and the public methods
 * build the other requests directly. Most builders then set a timeout: 0 for movement and some
 * setters, 30000 for most others.
 */
package com.stream.session;

import com.e.a.camera.StreamInfo;
import com.camera.app.model.WifiInfo2;
import com.camera.app.model.XmppSettingsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandFactory {

    /**
     * Switching on a null direction throws NullPointerException. pos is read only for SetPosition,
     * which uses pos[0] as pan and pos[1] as tilt and so needs two entries, and for DoStep, which
     * uses pos[0]; other directions may pass null. speed doubles as the direction value for
     * DoContinuos, and constants without a case give null.
     */
    public static XmppSettingsRequest forCommand(String streamUrl, PtzDirection direction, int speed, int[] pos, int waitInMillis) {

        switch (direction) {

            case CLXPTZTypeDoOnce:
                return doOnce(streamUrl, speed, waitInMillis);

            case CLXPTZTypeDoContinuos:
                return doContinuous(streamUrl, speed, waitInMillis);

            case CLXPTZTypeStopContinuos:
                return stopContinuous(streamUrl, waitInMillis);

            case CLXPTZTypeResetPosition:
                return resetPosition(streamUrl, waitInMillis);

            case CLXPTZTypeSetPosition:
                return setPosition(streamUrl, pos[0], pos[1], waitInMillis);

            case CLXPTZTypeDoStep:
                return doStep(streamUrl, speed, pos[0], waitInMillis);

            default:
                return null;
        }
    }

    /**
     * Unlike most builders here, setMode, queryMode, queryStatus and queryInfo leave the timeout
     * at whatever the constructor sets.
     */
    public static XmppSettingsRequest setMode(String serverAddr, int waitInMillis) {
        return new XmppSettingsRequest(1793,
                87, waitInMillis);
    }

    /**
     * Declared to return StreamInfo, so callers see the request only through that type;
     * queryStatus and queryInfo do the same and use the two-argument constructor with no wait
     * time.
     */
    public static StreamInfo queryMode(String serverAddr, int waitInMillis) {
        return new XmppSettingsRequest(1792,
                16, waitInMillis);
    }

    public static StreamInfo queryStatus(String streamUrl) {
        return new XmppSettingsRequest(1792,
                162);
    }

    public static StreamInfo queryInfo(String streamUrl) {
        return new XmppSettingsRequest(1792,
                131);
    }

    /**
     * Sends the WifiInfo2 as the value, with timeout 0.
     */
    public static XmppSettingsRequest startWithParam(String serverAddr, WifiInfo2 wf, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                17, wf, waitInMillis);
        r.setTimeout(0);
        return r;
    }

    public static XmppSettingsRequest queryTimed(String serverAddr, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1792,
                81, waitInMillis);
        r.setTimeout(30000);
        return r;
    }

    /**
     * doOnce, doStep and resetPosition share command number 5; doStep sends a JSON object instead
     * of a bare integer.
     */
    private static XmppSettingsRequest doOnce(String serverAddr, int speed, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                5, Integer.valueOf(speed), waitInMillis);
        r.setTimeout(0);
        return r;
    }

    /**
     * A JSONException from putOpt is only printed, so the request is still built with whatever
     * keys were set; for speed 3 and pos 2 the value is {"value":3,"step":2}.
     */
    private static XmppSettingsRequest doStep(String serverAddr, int speed, int pos, int waitInMillis) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("value", speed);
            json.putOpt("step", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                5, json, waitInMillis);
        r.setTimeout(0);
        return r;
    }

    /**
     * dir receives the speed passed through by forCommand; stopContinuous builds the same request
     * with dir 0.
     */
    private static XmppSettingsRequest doContinuous(String serverAddr, int dir, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                82, Integer.valueOf(dir), waitInMillis);
        r.setTimeout(0);
        return r;
    }

    /**
     * The int parameter named direction receives waitInMillis from forCommand, as in resetPosition
     * and setPosition.
     */
    private static XmppSettingsRequest stopContinuous(String serverAddr, int direction) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                82, Integer.valueOf(0), direction);
        r.setTimeout(0);
        return r;
    }

    /**
     * Gives the same request as doOnce with speed 0: code 5, value Integer 0, timeout 0.
     */
    private static XmppSettingsRequest resetPosition(String serverAddr, int direction) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                5, Integer.valueOf(0), direction);
        r.setTimeout(0);
        return r;
    }

    /**
     * Passes pan and tilt as two separate int arguments under code 81, the same code queryTimed
     * uses with 1792.
     */
    private static XmppSettingsRequest setPosition(String serverAddr, int pan, int tilt, int direction) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                81, pan, tilt, direction);
        r.setTimeout(0);
        return r;
    }

    public static XmppSettingsRequest queryRecord(String serverAddr, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1792,
                106, waitInMillis);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest sendText(String serverAddr, String value, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                128, value, waitInMillis);
        r.setTimeout(30000);
        return r;
    }

    /**
     * true is sent as Integer 1 and false as Integer 0.
     */
    public static XmppSettingsRequest setEnabled(boolean value, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                160, Integer.valueOf(value ? 1 : 0), waitInMillis);
        r.setTimeout(0);
        return r;
    }

    /**
     * The only builder here that calls setVersion.
     */
    public static XmppSettingsRequest syncTime(int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                152, waitInMillis);
        r.setTimeout(30000);
        r.setVersion(1);
        return r;
    }

    public static XmppSettingsRequest queryConfig(int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1792,
                109, waitInMillis);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest setValue(int value, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                100, Integer.valueOf(value), waitInMillis);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest queryDefault() {
        XmppSettingsRequest r = new XmppSettingsRequest(1792,
                85);
        r.setTimeout(30000);
        return r;
    }

    /**
     * payload is passed as a plain Object, so how its type is handled is left to the
     * XmppSettingsRequest constructor.
     */
    public static XmppSettingsRequest sendPayload(Object payload, int waitInMillis) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                71, payload, waitInMillis);
        r.setTimeout(30000);
        return r;
    }

    /**
     * gotoPreset through stopTour pass -1 where other builders pass waitInMillis, and each sets a
     * 30000 timeout; queryTour also passes -1 but sets no timeout.
     */
    public static XmppSettingsRequest gotoPreset(int value) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                23,
                Integer.valueOf(value), -1);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest clearPreset(int value) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                167,
                Integer.valueOf(value), -1);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest setPatrol(int value) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                91,
                Integer.valueOf(value), -1);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest stopPatrol(int value) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                102,
                Integer.valueOf(value), -1);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest setTour(int value) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                107,
                Integer.valueOf(value), -1);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest stopTour(int value) {
        XmppSettingsRequest r = new XmppSettingsRequest(1793,
                36,
                Integer.valueOf(value), -1);
        r.setTimeout(30000);
        return r;
    }

    public static XmppSettingsRequest queryTour(int value) {
        return new XmppSettingsRequest(1793,
                19,
                Integer.valueOf(value), -1);
    }
}
