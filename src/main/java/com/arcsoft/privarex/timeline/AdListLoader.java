/*
 * Posts a cloud request for a named ad list and hands the parsed items to a callback. load sends
 * requestPath with listKey and expects a reply message holding JSON whose "code" is "200" and
 * whose "data" object holds an array under listKey. parseAdList turns that array into AdItem
 * objects, and any failure along the way reports a null list with the same key.
 */
package com.arcsoft.privarex.timeline;

import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.http.client.HttpResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器交互，获取相关广告列表.
 */
public class AdListLoader {
	
	private String requestPath;	
	private String listKey;
	private AdListCallback callback;
	
	public AdListLoader(String requestPath, String listKey, AdListCallback callback) {
		this.requestPath = requestPath;
		this.listKey = listKey;
		this.callback = callback;
	}
	
	public void load() {
		CloudApiManager.getInstance().postCloudRequest(requestPath, listKey, new ResultCallback<HttpResult>() {
			@Override
			public void onResult(HttpResult result) {
				// Parsing starts only when the SDK code is 0 and the message is non-empty.
				if ( (result != null) 
						&& (result.getSdkCode() == 0) 
						&& !TextUtils.isEmpty(result.getMessage())) {
					
					try {
						JSONObject jsonCode = new JSONObject(result.getMessage());
						if ("200".equalsIgnoreCase(jsonCode.optString("code"))) {
							
							String data = jsonCode.optString("data");
							if (!TextUtils.isEmpty(data)) {
								JSONObject jsonData = new JSONObject(data);
								
								List<AdItem> adsList = parseAdList(jsonData.optString(listKey));
								if ( callback != null ) {
									callback.onAdsLoaded(adsList, listKey);
									// Returning here keeps the failure callback below from also
									// firing; a JSONException falls through to it.
									return;
								}
							}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}										
				}
				
				if ( callback != null ) {
					callback.onAdsLoaded(null, listKey);
				}
			}
		});
	}

	/**
	 * Returns null for an empty string, an empty array or malformed JSON, and drops any element
	 * for which AdItem.fromJson returns null. So a non-empty array whose items all fail gives an
	 * empty list, while an exception partway through discards the items already parsed.
	 */
	public List<AdItem> parseAdList(String strJson) {
		if ( !TextUtils.isEmpty(strJson)) {
			List<AdItem> adsList = new ArrayList<AdItem>();
			
			try {
				JSONArray arrData = new JSONArray(strJson);
				if ( arrData.length() > 0) {
					
					for (int i=0; i < arrData.length(); i++) {
						AdItem item = AdItem.fromJson(arrData.getJSONObject(i));
						if ( item != null) {
							adsList.add(item);
						}
					}	
					
					return adsList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public interface AdListCallback {
		void onAdsLoaded(List<AdItem> adsList, String listKey);
	}
}
