package com.arcsoft.privarex.timeline;

import org.json.JSONObject;

/**
 * 广告条目.
 */
public class AdItem {
	
	public int adId;
	public String name;
	public String function; 
	
	/**
	 * 广告显示时长
	 */
	public int durationSeconds = 3;
	
	/**
	 * 广告图显示地址
	 */
	public String imageUrl;
	/**
	 * 点击广告, 跳转到地址
	 */
	public String redirectUrl;
	
	/**
	 * 是否可跳过
	 */
	public boolean skippable;
	
	public static AdItem fromJson(JSONObject json) {
		if (json != null) {
			AdItem item = new AdItem();
			
			item.adId = json.optInt("id");
			item.name = json.optString("name");
			item.function = json.optString("function");
			item.durationSeconds = json.optInt("duration");					
			item.imageUrl = json.optString("image_url");
			item.redirectUrl = json.optString("redirect_url");
			// A missing or non-numeric "skippable" makes Integer.valueOf throw
			// NumberFormatException, and the caller's JSONException handler does not catch it.
			item.skippable = Integer.valueOf(json.optString("skippable")) > 0;
			
			return item;
		} 
		
		return null;
		
	}
	
	
}
