/*
 * Measures how long screens take to show a stage and reports the duration with a success flag
 * through StatReporter. startStage stamps a start time and finishStage stamps the end time and
 * reports. Since both times live in the enum constants, each stage holds a single measurement
 * shared across the process. The first-thumbnail stage reports at most once per start, and later
 * finishes are ignored until startStage runs again.
 */
package com.arcsoft.privarex.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计界面展示耗时
 */
public class ShowTimeTracker {
	
	/**
	 * 各个耗时统计阶段
	 *
	 */
	public static enum ShowTimeStage {
		GetFirstThumbnail("thumbnail_showtime"),
		RenderLiveStream("livestream_showtime"),
		RenderTimeline("timeline_showtime");
		
		private String label;
		private long startTime;
		private long endTime;
		
		private ShowTimeStage(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
		
		public void setStartTime(long t) {
			startTime = t;
		}
		
		public void setEndTime(long t) {
			endTime = t;
		}
		
		/**
		 * Returns -1 when the stage was never started or the end is not after the start; for
		 * example start 1000 and end 1350 give 350, while end 1000 gives -1.
		 */
		public int getDuration() {
			if ((endTime <= startTime) || (startTime == 0)) {
				return -1;
			} 
			
			return (int)(endTime - startTime);
		}
		
	}
	
	/**
	 * 标识首个缩略图阶段是否已统计过
	 */
	private static boolean reported;
	
	public static final void startStage(ShowTimeStage stage) {
		switch(stage) {
		case GetFirstThumbnail:
			// Clearing the flag allows exactly one report for this thumbnail measurement.
			reported = false;
			stage.setStartTime(System.currentTimeMillis());
			break;
		default:
			stage.setStartTime(System.currentTimeMillis());
			break;
		}
	}
	
	/**
	 * 报告某个阶段用时
	 * @param stage 阶段
	 * @param success 阶段是否成功
	 */
	public static final void reportStage(Context context, ShowTimeStage stage, boolean success) {
		finishStage(context, stage, null, success);
	}
	
	/**
	 * 报告某个阶段用时,并添加阶段设置的参数
	 * @param parameters 附加参数，可为null
	 * @param success 阶段是否成功
	 */
	public static final void finishStage(Context context, ShowTimeStage stage, Map<String, String> parameters, boolean success) {
		switch(stage) {
		case GetFirstThumbnail:
			// Further finishes of the thumbnail stage neither report nor overwrite its end time.
			if (!reported) {
				reported = true;
				stage.setEndTime(System.currentTimeMillis());
				StatReporter.reportEvent(context, stage.getLabel(), addResultParam(parameters, success), stage.getDuration());
			}
			break;
		default:
			stage.setEndTime(System.currentTimeMillis());
			StatReporter.reportEvent(context, stage.getLabel(), addResultParam(parameters, success), stage.getDuration());
			break;
		}
	}
	
	/**
	 * Writes "result" as "true" or "false" into the caller's map, replacing any existing value, or
	 * into a new map when given null, and returns that map.
	 */
	private static final Map<String, String> addResultParam(Map<String, String> parameters, boolean success) {
		if (parameters == null) {
			parameters = new HashMap<String, String>();
		}
		
		if (success) {
			parameters.put("result", "true");
		} else {
			parameters.put("result", "false");
		}
		
		return parameters;
	}
}
