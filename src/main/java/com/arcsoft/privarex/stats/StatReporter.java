/*
 * Forwards event reports, with their parameters and duration, to the Analytics singleton.
 */
package com.arcsoft.privarex.stats;

import android.content.Context;

import com.privarex.analytics.Analytics;

import java.util.Map;

/**
 * 事件统计
 */
public class StatReporter {
	private static Context appContext;
	private static boolean started;
	private static boolean initialized;
	private static boolean debugEnabled;

	public static void reportEvent(Context context, String event, Map<String, String> resultParameters, int duration) {
		// The duration is passed through unchanged, so a stage from ShowTimeTracker that was not
		// properly timed arrives as -1.
		Analytics.getInstance().reportEvent(context, event, resultParameters, duration);
	}
}
