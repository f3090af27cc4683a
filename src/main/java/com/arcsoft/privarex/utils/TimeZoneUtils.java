/*
 * Time zone helpers built on the timezones XML resource. loadZones parses the resource into maps
 * keyed id, name, gmt and offset. The public methods look up display names, check whether the
 * device's default zone is listed, sort the list by name or offset, and format GMT offsets. Each
 * lookup parses the resource again, and offsets are taken at parse time, so labels and sort order
 * follow daylight saving on that date.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

import tosee.tocoding.com.en.R;

public class TimeZoneUtils {

	private static List<HashMap<String, Object>> zoneList = new ArrayList<HashMap<String, Object>>();
	private static String currentZoneId;
	
	// Reads the time zone list from res/xml/timezones.xml
	private static List<HashMap<String, Object>> loadZones(Context context) {
		List<HashMap<String, Object>> timezones = new ArrayList<HashMap<String, Object>>();
		// One timestamp is shared by all entries, so every offset is measured at the same instant.
		long when = Calendar.getInstance().getTimeInMillis();
		try {
			XmlResourceParser xrp = context.getResources().getXml(R.xml.timezones);
			// Skips to the root start tag, then steps once past it toward the first child.
			while (xrp.next() != XmlResourceParser.START_TAG) {}
			xrp.next();
			// Walks the root's children. Each pass advances to the next start tag, returning what
			// was collected if the document ends. A timezone element is then read, and the parser
			// skips to that element's end tag and one step beyond. The walk stops at the root's
			// end tag.
			while (xrp.getEventType() != XmlResourceParser.END_TAG) {
				while (xrp.getEventType() != XmlResourceParser.START_TAG) {
					if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
						return timezones;
					}
					xrp.next();
				}
				if (xrp.getName().equals("timezone")) {
					// The id is read by position, so it must be the first attribute of each
					// timezone element; the element text becomes the display name.
					String id = xrp.getAttributeValue(0);
					String displayName = xrp.nextText();
					addZone(timezones, id, displayName, when);
				}
				while (xrp.getEventType() != XmlResourceParser.END_TAG) {
					xrp.next();
				}
				xrp.next();
			}
			xrp.close();
		} 
		catch (XmlPullParserException xppe) {
			Logger.info("ZonePicker", "Ill-formatted timezones.xml file");
		} 
		catch (IOException ioe) {
			Logger.info("ZonePicker", "Unable to read timezones.xml file");
		}

		return timezones;	
	}	
	
	/**
	 * Linear search by id; an empty id, or one not in the list, yields the setting_time_zone
	 * string.
	 */
	public static String getZoneName(Context context, String zoneId) {
		if (TextUtils.isEmpty(zoneId)) {
			return getDefaultZoneName(context);
		}
		
		List<HashMap<String, Object>> zones = loadZones(context);
		for (HashMap<String, Object> zone : zones) {
			if (zoneId.equals(zone.get("id"))) {
				return (String)zone.get("name");
			}
		}
		
		return getDefaultZoneName(context);
	}
	
	private static String getDefaultZoneName(Context context) {
		return context.getResources().getString(R.string.setting_time_zone);
	}
	
	public static TimeZone getMatchingTimeZone(Context context) {
		// Returns the default zone only if its id appears in the resource list, and null
		// otherwise.
		String defaultId = TimeZone.getDefault().getID();
		
		List<HashMap<String, Object>> zones = loadZones(context);
		
		for (int i = 0; i < zones.size(); i++) {
			HashMap<String, Object> item = zones.get(i);
			if (defaultId.equals(item.get("id"))) {
				return TimeZone.getDefault();
			}
		}
		
		return null;
	}
	
	/**
	 * Sorting by "name" compares display names with case-sensitive String.compareTo. Sorting by
	 * "offset" compares the Integer offsets in milliseconds, from west to east.
	 */
	public static List<HashMap<String, Object>> getSortedZones(Context context, boolean byName) {
		final String sortedBy = byName ? "name" : "offset";
		
		Comparator<HashMap<String, Object>> comparator = new TimeZoneComparator(sortedBy);
		List<HashMap<String, Object>> sortedList = loadZones(context);
		Collections.sort(sortedList, comparator);
		return sortedList;
	}

	private static void addZone(List<HashMap<String, Object>> timezones, String id, String name, long date) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("id", id);
		map.put("name", name);
		TimeZone tz = TimeZone.getTimeZone(id);
		if(tz == null)
			return;
		
		// An offset of -12600000 ms gives p = 12600000, hours 12600000/3600000 = 3, minutes
		// 12600000/60000 = 210, and 210 % 60 = 30, so "GMT-3:30". 19800000 gives "GMT+5:30" and
		// zero gives "GMT+0:00"; hours are not zero-padded.
		int offset = tz.getOffset(date);
		int p = Math.abs(offset);
		StringBuilder name2 = new StringBuilder();
		name2.append("GMT");

		if (offset < 0) {
			name2.append('-');
		}
		else {
			name2.append('+');
		}
		name2.append(p / (3600*1000));
		name2.append(':');
		int min = p / 60000;
		min %= 60;

		if (min < 10) {
			name2.append('0');
		}
		name2.append(min);

		map.put("gmt", name2.toString());
		// Kept as an Integer so the offset comparator can sort numerically.
		map.put("offset", offset);
		timezones.add(map);
	}
	
	/**
	 * Produces the same format as the gmt entry in addZone, but at the current time; a null zone
	 * gives an empty string.
	 */
	public static String formatGmtOffset(TimeZone timezone) {
		if (timezone == null)
			return "";
		
	    int offset = timezone.getOffset(Calendar.getInstance().getTimeInMillis());  
	    int p = Math.abs(offset);
		StringBuilder name = new StringBuilder();
		name.append("GMT");

		if (offset < 0) {
			name.append('-');
		}
		else {
			name.append('+');
		}
		name.append(p / (3600*1000));
		name.append(':');
		int min = p / 60000;
		min %= 60;

		if (min < 10) {
			name.append('0');
		}
		name.append(min);
		return name.toString();  
	}

	/**
	 * Takes the text before the first space as the zone id, so "Europe/Paris 10:00" looks up
	 * "Europe/Paris". A leading space leaves an empty first part and returns the default name.
	 */
	public static String getZoneNameFromTimeString(Context context, String timeString) {
		if (!TextUtils.isEmpty(timeString)) {
			String[] parts = timeString.split(" ");
			if (parts != null && parts.length > 0) {
				String zoneId = parts[0];
				if (!TextUtils.isEmpty(zoneId)) {
					return getZoneName(context, zoneId);
				}
			}
		}
		
		return getDefaultZoneName(context);
	}

    /**
     * Returns the first listed id the message starts with, checking in offset order; with
     * startsWith, an id that is a prefix of a longer one matches whichever comes first. Empty
     * input or no match returns the device's default id.
     */
    public static String getZoneIdFromString(String tzErrorMsg) {
        if(TextUtils.isEmpty(tzErrorMsg)) {
            return TimeZone.getDefault().getID();
        }
        List<HashMap<String, Object>> currentZones = TimeZoneUtils.getSortedZones(IPCamApplication.getAppContext(), false);
        for (HashMap<String, Object> zone : currentZones) {
            if(tzErrorMsg.startsWith((String) zone.get("id"))) {
                return (String)zone.get("id");
            }
        }
        return TimeZone.getDefault().getID();
    }

    /**
     * Raw Comparator over the zone maps that compares only the values stored under one key.
     */
    private static class TimeZoneComparator implements Comparator {
        private String sortKey;

        @Override
        public int compare(Object a, Object b) {
            return compareByKey((HashMap<?, ?>)a, (HashMap<?, ?>)b);
        }

        public TimeZoneComparator(String key) {
            sortKey = key;
        }

        /**
         * For example, comparing a map without the key to one holding 3600000 returns 1, and two
         * maps without it compare as 0.
         */
        public int compareByKey(HashMap<?, ?> a, HashMap<?, ?> b) {
            Object av = a.get(sortKey);
            Object bv = b.get(sortKey);

            /* Nulls and non-comparable values sort last. */
            if (!isComparable(av)) {
                return isComparable(bv) ? 1 : 0;
            } else if (!isComparable(bv)) {
                return -1;
            }
            @SuppressWarnings("unchecked")
            Comparable acmp = (Comparable) av;
            @SuppressWarnings("unchecked")
            Comparable bcmp = (Comparable) bv;
            return acmp.compareTo(bcmp);
        }

        private boolean isComparable(Object v) {
            return (v != null) && (v instanceof Comparable);
        }
    }
}
