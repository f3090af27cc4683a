/*
 * Parses a settings response from JSON text into a status, request and sub-request codes and, for
 * some codes, a Wi-Fi network list or a response text. The constructor passes the text to the
 * superclass and keeps it for toString. It then reads msgContent, and parseMessage dispatches on
 * responseRequest and responseSubRequest. Any parsing failure is logged and leaves fields at their
 * defaults, so callers must handle a null wifi list and null text.
 */
package com.camera.app.model;

import android.text.TextUtils;
import android.util.Base64;

import com.v2.clsdk.core.ClSdkLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppSettingsResponse extends XmppResponse {

	private String rawJson2;
	/**
	 * Default status reported when msgContent or its response key is missing.
	 */
	private int response = -1879048193;
	private int responseRequest = -1;
	private int responseSubRequest = -1;
	private List<WifiInfo2> wifiList;
	private String responseText;

	public XmppSettingsResponse(String sourceId, String json) {
		super(sourceId, json);
		this.rawJson2 = json;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject msgContent = jsonObject.optJSONObject("msgContent");
			parseMessage(msgContent);
		} catch (Exception e) {
			ClSdkLog.logException("XMPPSETTINGSRESPONSE", e, "XmppSettingsResponse error");
		}
	}

	@Override
	public int getResponse() {
		return response;
	}

	@Override
	public int getResponseRequest() {
		return responseRequest;
	}

	@Override
	public int getResponseSubRequest() {
	    return responseSubRequest;
	}

	public List<WifiInfo2> getWifiList() {
	    return wifiList;
	}

	public String getResponseText() {
		return responseText;
	}

	@Override
	public String toString() {
		return TextUtils.isEmpty(rawJson2) ? "" : rawJson2;
	}

	private void parseMessage(JSONObject msgContent) {
		if(msgContent == null) {
			return;
		}

		this.response = msgContent.optInt("response", -1879048193);
		this.responseRequest = msgContent.optInt("responseRequest", -1);
		this.responseSubRequest = msgContent.optInt("responseSubRequest", -1);

		ClSdkLog.logDebug("XMPPSETTINGSRESPONSE", String.format("%s, %s", this.response, this.responseRequest));
		// The 1792/16 case must stay ahead of the generic 1792 branch, which would otherwise take
		// it as plain text. Codes matching no branch leave wifiList and responseText null.
		if(responseRequest == 1792 && responseSubRequest == 16) {
			JSONArray value = msgContent.optJSONArray("responseParams");
			parseWifiList(value);
		} else if (this.responseRequest == 1793 && this.responseSubRequest == 152) {
			String value;
			// optString yields an empty string when responseParams is absent, so responseText is
			// then "" rather than null.
			value = msgContent.optString("responseParams");
			this.responseText = value;
		} else if (responseRequest == 8193){
			JSONObject value;
			value = msgContent.optJSONObject("responseParams");
			parseText(value);
		} else if (responseRequest == 1792){
			String value;
			value = msgContent.optString("responseParams");
			this.responseText = value;
		}
	}

	private void parseText(JSONObject value) {
		if(value == null) {
			return;
		}
		// Malformed Base64 throws IllegalArgumentException, which this catch does not handle. It
		// reaches the constructor's catch, and responseText stays null.
		String responseParam = value.optString("value");
		if (!TextUtils.isEmpty(responseParam)) {
			try {
				// 2 = Base64.NO_WRAP
				byte[] responseParam_bin = Base64.decode(responseParam, 2);
				String text = new String(responseParam_bin, "UTF-8");
				this.responseText = text;
			} catch (UnsupportedEncodingException e) {
				ClSdkLog.logException("XMPPSETTINGSRESPONSE", e, "ResponseParams parseFromJsonn() error");
			}
		}
	}
	
	private void parseWifiList(JSONArray value) {
		if(value == null) {
			return;
		}
		wifiList = new ArrayList<WifiInfo2>();
		// Entries that are not objects are skipped. Missing fields default to empty strings and 0,
		// and an empty array gives an empty, non-null list.
		for(int i = 0; i < value.length(); i++) {
			JSONObject wifi = value.optJSONObject(i);
			if(wifi != null) {
				String bssid = wifi.optString("bssid");
				String ssid = wifi.optString("ssid");
				int signal = wifi.optInt("signal");
				String encryption = wifi.optString("encryption");
				int bConnected = wifi.optInt("bConnected");
				WifiInfo2 info = new WifiInfo2(bssid, ssid, signal, encryption, bConnected);
				wifiList.add(info);
			}
		}
	}


}
