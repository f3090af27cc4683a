/*
 * Builds the JSON envelope sent to the web page: an outer object with action "message" and a
 * nested data object. The data object's "activity" field names the event, and put adds further
 * fields to it.
 */
package com.arcsoft.closeli.h5;

import org.json.JSONException;
import org.json.JSONObject;

public class JsMessage {
    private JSONObject message;
    private JSONObject data;
    private JsMessage(String activity) {
        message = new JSONObject();
        data = new JSONObject();
        try {
            // putOpt skips the key when activity is null, so a null activity gives a data object
            // with no activity field.
            data.putOpt("activity",activity);
            message.put("action","message");
            message.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JsMessage create(String activity) {
        return new JsMessage(activity);
    }

    public JSONObject getData() {
        return data;
    }

    public void put(String name, Object value) {
        try {
            // A failing put, such as a null name or a NaN number, is only printed, so that field
            // is simply left out of the message.
            data.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        return message.toString();
    }
}
