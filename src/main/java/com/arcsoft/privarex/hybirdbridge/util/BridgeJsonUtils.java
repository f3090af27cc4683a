/*
 * Extracts the JSON body from a bridge callback's data string. It returns null when the callback
 * is null, its data is empty, or BridgeJson cannot parse it.
 */
package com.arcsoft.privarex.hybirdbridge.util;

import android.text.TextUtils;

import dalrenor.BridgeCallback;

import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeMessage;

import org.json.JSONObject;

public class BridgeJsonUtils {

    public static JSONObject parseBody(BridgeCallback bridgeCallback) {
        if (null == bridgeCallback || TextUtils.isEmpty(bridgeCallback.data)) {
            return null;
        }
        BridgeMessage message = BridgeJson.parse(bridgeCallback.data);
        if (null == message) {
            return null;
        }
        return message.getJson();
    }

}
