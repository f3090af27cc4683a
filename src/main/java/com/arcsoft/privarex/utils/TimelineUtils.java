/*
 * Derives string keys for timeline events and sections: the C_Key when present, otherwise the
 * event or section id, and an empty string for null input. Each lookup is logged.
 */
package com.arcsoft.privarex.utils;

import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;

public class TimelineUtils {
	
	public static String eventKey(TimelineEventInfo eventInfo) {
		String key = "";
		if (null != eventInfo) {
			Logger.info("TimelineUtils", String.format("get event key, key=[%s], id=[%s]", eventInfo.getC_Key(), eventInfo.getEventId()));
			// An empty C_Key, not only a null one, falls back to the event id, which may itself be
			// null.
			key = !TextUtils.isEmpty(eventInfo.getC_Key()) ? eventInfo.getC_Key() : eventInfo.getEventId();
		} else {
			Logger.info("TimelineUtils", "get event key failed, event info is null");
		}
		return key;
	}
	
	public static String sectionKey(TimelineSectionInfo sectionInfo) {
		String key = "";
		if (null != sectionInfo) {
			Logger.info("TimelineUtils", String.format("get  section key, key=[%s], id=[%s]", sectionInfo.getC_Key(), sectionInfo.getSectionId()));
			// Start and end times are formatted only for this log line; the key does not depend on
			// them.
			Logger.info("TimelineUtils", String.format("get  section , sectionStart=[%s], sectionEnd=[%s]",
					  TimeFormatUtils.formatDateWithZone(IPCamApplication.getAppContext(), sectionInfo.getStartTime()),
					  TimeFormatUtils.formatDateWithZone(IPCamApplication.getAppContext(), sectionInfo.getEndTime())));
			key = !TextUtils.isEmpty(sectionInfo.getC_Key()) ? sectionInfo.getC_Key() : sectionInfo.getSectionId();
		} else {
			Logger.info("TimelineUtils", "get section key failed, section info is null");
		}
		return key;
	}
	
}
