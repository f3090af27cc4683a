/*
 * Builds and reads the JSON messages passed across the web bridge. Outgoing data is assembled by
 * joinBasePostData, which merges an optional JSONObject, the shared static baseParams map and any
 * extra pairs. buildQuery then encrypts that through EncryptUtils and returns it as a single
 * "jsonstr=..." field. Incoming raw JSON becomes a BridgeMessage in parseMessage, and results go
 * back out through buildResultJson; most public methods just forward to these.
 */
package com.privarex.cljsbridge.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.v2.clsdk.core.ClSdkLog;

public final class BridgeJson {
    // Starts empty, not null: nothing calls setBaseParams, and putBaseParam drops values on null.
    private static HashMap<String, Object> baseParams = new HashMap<String, Object>();

    /**
     * Replaces the shared map wholesale, so later putBaseParam calls write into the caller's own
     * map; passing null makes every put a no-op and every get return null.
     */
    public static void setBaseParams(HashMap<String, Object> baseParams) {
        BridgeJson.baseParams = baseParams;
    }

    public static void putBaseParam(String key, String value) {
        if (null != baseParams) {
            baseParams.put(key, value);
        }
    }

    public static void putGlobalParam(String key, String value) {
        putBaseParam(key, value);
    }

    public static void putValue(String key, String value) {
        putBaseParam(key, value);
    }

    public static Object getBaseParam(String key) {
        return baseParams == null ? null : baseParams.get(key);
    }

    public static Object getValue(String key) {
        return getBaseParam(key);
    }

    /**
     * Produces {"action":..., "data":{activity, code, msg, paymentType, status}}; with org.json a
     * null activity or msg drops that key instead of storing null. bridgeResult must be non-null
     * because a NullPointerException is not caught.
     */
    public static String buildResultJson(String action, BridgeResult bridgeResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            JSONObject dataObj = new JSONObject();
            dataObj.put("activity", bridgeResult.getActivity());
            dataObj.put("code", bridgeResult.getCode());
            dataObj.put("msg", bridgeResult.getMsg());
            dataObj.put("paymentType", bridgeResult.getPaymentType());
            dataObj.put("status", bridgeResult.getStatus());
            jsonObject.put("data", dataObj);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String wrap(String action, BridgeResult bridgeResult) {
        return buildResultJson(action, bridgeResult);
    }

    /**
     * With baseParams holding u=1 and the pair ("k","v"), the encrypted plaintext holds both u=1
     * and k=v; with no pairs it holds only the base params.
     */
    public static String buildQuery(Pair<String, String>... extras) {
        return buildQuery("jsonstr", null, extras);
    }

    /**
     * data is changed in place: the base params are written into the caller's own object before
     * encryption, overwriting any key it shares with them.
     */
    public static String buildQuery(JSONObject data) {
        return buildQuery("jsonstr", data);
    }

    public static String build(Pair<String, String>... extras) {
        return buildQuery(extras);
    }

    public static String build(JSONObject data) {
        return buildQuery(data);
    }

    public static String toJson(Pair<String, String>... extras) {
        return buildQuery(extras);
    }

    public static String toJson(JSONObject data) {
        return buildQuery(data);
    }

    public static String toJsonString(JSONObject data) {
        return buildQuery(data);
    }

    public static String buildPostData(Pair<String, String>... extras) {
        return buildQuery(extras);
    }

    public static String fromPairs(Pair<String, String>... extras) {
        return buildQuery(extras);
    }

    public static String encode(Pair<String, String>... extras) {
        return buildQuery(extras);
    }

    public static BridgeMessage parse(String data) {
        return parseMessage(data);
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object; fields are read
     * with opt* so missing keys give empty strings or null objects instead of failing.
     */
    private static BridgeMessage parseMessage(String rawJson) {
        BridgeMessage bridgeMessage = null;
        if (TextUtils.isEmpty(rawJson)) {
            return bridgeMessage;
        }

        bridgeMessage = new BridgeMessage();
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            if (jsonObject != null) {
                bridgeMessage.setAction(jsonObject.optString("action"));
                bridgeMessage.setType(jsonObject.optString("type"));
                // For a post request the url's query becomes the body: url "path?a=1&b=2" gives
                // url "path" and nextPostData "jsonstr=" plus the encrypted a=1, b=2 and base
                // params, where base params win on a shared key.
                if ("post".equalsIgnoreCase(bridgeMessage.getType())) {
                    String rawUrl = jsonObject.optString("url");
                    Uri uri = Uri.parse(rawUrl);
                    String rawQuery = uri.getQuery();
                    JSONObject queryJson = EncryptUtils.keyValueStringToJsonObject(rawQuery);
                    if (queryJson != null) {
                        bridgeMessage.setUrl(rawUrl.replace("?" + rawQuery, ""));
                    } else {
                        // Without a usable query, queryJson is null, so the url stays whole and
                        // the body below carries only the base params.
                        bridgeMessage.setUrl(rawUrl);
                    }
                    String nextPostData = buildQuery(queryJson);
                    bridgeMessage.setNextPostData(nextPostData);
                } else {
                    bridgeMessage.setUrl(jsonObject.optString("url"));
                }
                bridgeMessage.setData(jsonObject.optJSONObject("data"));
                bridgeMessage.setTheme(jsonObject.optJSONObject("theme"));

                ClSdkLog.logInfo("CLH5Protocol", String.format("CLH5RequestReturn url = [%s], action = [%s], type = [%s], info = [%s], nextPostData = [%s]",
                    bridgeMessage.getUrl(), bridgeMessage.getAction(), bridgeMessage.getType(), bridgeMessage.getData(), bridgeMessage.getNextPostData()));
            }
        } catch (JSONException e) {
            // A malformed payload discards the half-filled message, so callers get the same null
            // as for empty input.
            bridgeMessage = null;
            ClSdkLog.logError("CLH5Protocol", String.format("parseData error, exception = [%s]", e.toString()));
        }
        return bridgeMessage;
    }
    /**
     * Never returns null: if encryption fails EncryptUtils returns an empty string, giving just
     * "jsonstr=". The plaintext is at least "{}", so encryption never receives empty text.
     */
    private static String buildQuery(String key, JSONObject tokenInfo, Pair<String, String>... extras) {
        String rawString = joinBasePostData(tokenInfo, extras).toString();
        return key + "=" + EncryptUtils.encrypt(rawString);
    }

    /**
     * Merge order sets precedence: tokenInfo first, then base params, then extras, so a later
     * source overwrites an earlier one on the same key. A JSONException stops the merge partway
     * but still returns what was put.
     */
    private static JSONObject joinBasePostData(JSONObject tokenInfo, Pair<String, String>... extras) {
        JSONObject base = (null == tokenInfo) ? new JSONObject() : tokenInfo;
        try {
            if (null != baseParams) {
                for (Map.Entry<String, Object> entry : baseParams.entrySet()) {
                    base.put(entry.getKey(), entry.getValue());
                }
            }
            if (null != extras) {
                for (Pair<String, String> pair : extras) {
                    base.put(pair.first, pair.second);
                }
            }
        } catch (JSONException e) {
            ClSdkLog.logError("CLH5Protocol", String.format("jointBasePostData error, exception = [%s]", e.toString()));
        }
        return base;
    }

    public static JSONObject buildBasePostData(Pair<String, String>... extras) {
        return joinBasePostData(null, extras);
    }

    public static JSONObject toJsonPair(Pair<String, String>... extras) {
        return buildBasePostData(extras);
    }

    /**
     * Returns the live shared map, not a copy, so writes to it reach every later message; the
     * empty map returned on null is not stored.
     */
    public static HashMap<String, Object> getBaseParams() {
        return baseParams == null ? new HashMap<String, Object>() : baseParams;
    }

    public static HashMap<String, Object> getDefaultParams() {
        return getBaseParams();
    }

    /**
     * A copy of the base params, so a caller can add its own keys without changing them.
     */
    public static HashMap<String, Object> createParams() {
        return new HashMap<String, Object>(getBaseParams());
    }
}
