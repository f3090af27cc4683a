/*
 * Static wrappers that log each custom event and forward it with the application context to
 * StatService. Plain events and timed begin and end calls carry no properties, while onEventFrom
 * sends one source value under the "from" key. Every alias at the end delegates to onEvent or
 * onEventFrom, so it behaves exactly like the method it calls.
 */
package com.arcsoft.privarex.stats;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 使用腾讯的MTA进行自定义事件统计
 */
public class MtaStatisticUtils {
	public static void onEvent(String event) {
		AppLog.info("MTAStatisticUtils", String.format("onEvent=[%s]", event));
		StatService.trackCustomKVEvent(IPCamApplication.getAppContext(), event, null);
	}
	
	public static void startTiming(String event) {
		AppLog.info("MTAStatisticUtils", String.format("onEventStart=[%s]", event));
		// Begins a timed event that endTiming closes when given the same event name.
		StatService.trackCustomBeginKVEvent(IPCamApplication.getAppContext(), event, null);
	}
	
	public static void endTiming(String event) {
		AppLog.info("MTAStatisticUtils", String.format("onEventEnd=[%s]", event));
		StatService.trackCustomEndKVEvent(IPCamApplication.getAppContext(), event, null);
	}
	
	/**
	 * 统计带来源属性的事件
	 * @param event 事件
	 * @param value 来源
	 */
	public static void onEventFrom(String event, String value){
		AppLog.info("MTAStatisticUtils", String.format("onEventFrom=[%s], from=[%s]", event, value));
		// Properties is a Hashtable, so a null source value makes put throw a
		// NullPointerException; callers must pass a non-null value.
		Properties properties = new Properties();
		properties.put("from", value);
		onEvent(event, properties);
	}
	
	public static void onEvent(String event, Properties properties) {
		// Only the "from" property is logged, shown as "null" when properties are null or lack
		// that key; all properties are still sent.
		AppLog.info("MTAStatisticUtils", String.format("onEvent=[%s] value=[%s]", event, properties == null ? "null" : properties.getProperty("from", "null")));
		StatService.trackCustomKVEvent(IPCamApplication.getAppContext(), event, properties);
	}

	/**
	 * Each alias from here on is a one-line call to onEvent or onEventFrom with the same
	 * arguments.
	 */
	public static void track(String event) { onEvent(event); }
	public static void track(String event, String from) { onEventFrom(event, from); }
	public static void track(String event, Properties properties) { onEvent(event, properties); }
	public static void trackEvent(String event) { onEvent(event); }
	public static void trackEvent(String event, String from) { onEventFrom(event, from); }
	public static void trackEvent(String event, Properties properties) { onEvent(event, properties); }
	public static void reportEvent(String event) { onEvent(event); }
	public static void reportEvent(String event, String from) { onEventFrom(event, from); }
	public static void reportEvent(String event, Properties properties) { onEvent(event, properties); }
	public static void reportEventWithLabel(String event, String from) { onEventFrom(event, from); }
	public static void reportEventWithProperties(String event, Properties properties) { onEvent(event, properties); }
	public static void logEvent(String event, String from) { onEventFrom(event, from); }
	public static void report(String event, String from) { onEventFrom(event, from); }
	public static void countEvent(String event) { onEvent(event); }
}
