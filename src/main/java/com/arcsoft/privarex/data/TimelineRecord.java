/*
 * Represents one timeline entry, either an event or a section, as a start time and duration in the
 * units of the source info, plus a record id prefixed "event" or "section" that ObjectsRoster uses
 * to match records. The event constructors also set off-state flags from the event type and read
 * face ids from the event's personIds JSON. compareTo orders by ascending start, whereas
 * RecordStartComparator, which ObjectsRoster sorts with, orders by descending start. copy and
 * clone build a new record that shares the same info objects and face list.
 */
package com.arcsoft.privarex.data;

import android.text.TextUtils;

import com.arcsoft.privarex.adapter.ViewTypeItem;
import com.arcsoft.privarex.utils.TimelineUtils;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimelineRecord implements ViewTypeItem, Cloneable, Comparable {
    private String server;
    private Long startTime;
    private Long duration;
    /**
     * Stays true unless a section constructor ran; the three-argument constructor leaves it true.
     */
    private boolean event = true;

    /**
     * True only after an event constructor found at least one entry in faceList.
     */
    public boolean hasFaces() {
        return hasFaces;
    }

    private boolean hasFaces = false;

    public TimelineEventInfo getEventInfo() {
        return eventInfo;
    }

    public void setSectionInfo(TimelineSectionInfo info) {
        sectionInfo = info;
    }

    public TimelineSectionInfo getSectionInfo() {
        return sectionInfo;
    }

    private TimelineEventInfo eventInfo = null;
    private TimelineSectionInfo sectionInfo = null;
    /**
     * Stays empty for the three-argument constructor and therefore for every copy.
     */
    private String recordId = "";
    private ArrayList<String> faceIds;

    /**
     * Each off flag mirrors one event type and stays false for sections and bare records.
     */
    public boolean isOffByFr() {
        return offByFr;
    }

    public boolean isOffByManual() {
        return offByManual;
    }

    public boolean isOffBySchedule() {
        return offBySchedule;
    }

    private boolean offByFr = false;
    private boolean offByManual = false;
    private boolean offBySchedule = false;

    private boolean updatable = false;

    public boolean isEvent() {
        return event;
    }

    /**
     * A bare record with no event or section info; recordId is empty and the record counts as an
     * event.
     */
    public TimelineRecord(long startTime, long duration, String server) {
        this.recordId = "";
        this.server = server;
        this.startTime = startTime;
        this.duration = duration;
    }

    public TimelineRecord(long startTime, long duration, TimelineEventInfo eventInfo, String server) {
        // The prefix keeps an event and a section with the same key from sharing an id.
        this.recordId = "event" + TimelineUtils.eventKey(eventInfo);
        this.server = server;
        this.startTime = startTime;
        this.duration = duration;
        this.eventInfo = eventInfo;
        this.event = true;

        offByFr = (eventInfo.getEventType() == EventInfo.EventType.OffByFR);
        offByManual = (eventInfo.getEventType() == EventInfo.EventType.OffByManaul);
        offBySchedule = (eventInfo.getEventType() == EventInfo.EventType.OffBySchedule);

        // personIds is parsed as a JSON object whose "faceList" array holds objects with an "id"
        // string; hasFaces is set only when that array is non-empty. A parse error or a non-object
        // element ends the parse, keeping any ids already gathered.
        String faces = eventInfo.getPersonIds();
        if (!TextUtils.isEmpty(faces)) {
            try {
                JSONObject obj = new JSONObject(eventInfo.getPersonIds());
                JSONArray faceArray = obj.optJSONArray("faceList");
                if (faceArray != null && faceArray.length() > 0) {
                    int faceNum = faceArray.length();
                    hasFaces = true;
                    this.faceIds = new ArrayList<String>(faceNum);
                    for (int i = 0; i < faceNum; i++) {
                        obj = faceArray.optJSONObject(i);
                        faceIds.add(obj.optString("id"));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public TimelineRecord(long startTime, long duration, TimelineSectionInfo sectionInfo, String server) {
        this.recordId = "section" + TimelineUtils.sectionKey(sectionInfo);
        this.server = server;
        this.startTime = startTime;
        this.duration = duration;
        this.sectionInfo = sectionInfo;
        this.event = false;
    }

    public TimelineRecord(TimelineEventInfo eventInfo, String server) {
        this.recordId = "event" + TimelineUtils.eventKey(eventInfo);
        this.server = server;
        this.startTime = eventInfo.getStartTime();
        // Duration is end minus start, e.g. 1000 to 4000 gives 3000.
        this.duration = eventInfo.getEndTime() - eventInfo.getStartTime();
        this.eventInfo = eventInfo;
        this.event = true;

        offByFr = (eventInfo.getEventType() == EventInfo.EventType.OffByFR);
        offByManual = (eventInfo.getEventType() == EventInfo.EventType.OffByManaul);
        offBySchedule = (eventInfo.getEventType() == EventInfo.EventType.OffBySchedule);

        String faces = eventInfo.getPersonIds();
        if (!TextUtils.isEmpty(faces)) {
            try {
                JSONObject obj = new JSONObject(eventInfo.getPersonIds());
                JSONArray faceArray = obj.optJSONArray("faceList");
                if (faceArray != null && faceArray.length() > 0) {
                    int faceNum = faceArray.length();
                    hasFaces = true;
                    this.faceIds = new ArrayList<String>(faceNum);
                    for (int i = 0; i < faceNum; i++) {
                        obj = faceArray.optJSONObject(i);
                        faceIds.add(obj.optString("id"));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Section counterpart of the constructor above: duration is end minus start, and no flags or
     * faces are set.
     */
    public TimelineRecord(TimelineSectionInfo sectionInfo, String server) {
        this.recordId = "section" + TimelineUtils.sectionKey(sectionInfo);
        this.server = server;
        this.startTime = sectionInfo.getStartTime();
        this.duration = sectionInfo.getEndTime() - sectionInfo.getStartTime();
        this.sectionInfo = sectionInfo;
        this.event = false;
    }

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int compareStartTo(TimelineRecord record) {
        Long startTime2 = record.getStartTime();
        // Ascending by start time; equal start times give 0.
        return startTime.compareTo(startTime2);
    }

    public String getServer() {
        return server;
    }

    @Override
    public int compareTo(Object record) {
        // An argument that is not a TimelineRecord fails the cast with ClassCastException.
        return compareStartTo((TimelineRecord) record);
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getRecordId() {
        return recordId;
    }

    public boolean isUpdating() {
        // Sections never count as updating; an event does when its type is Updating.
        if (isEvent() && eventInfo.getEventType() == EventInfo.EventType.Updating) {
            return true;
        }
        return false;
    }

    public boolean containsTime(long timeStamp) {
        // Both ends are inclusive: start 1000 with duration 500 contains 1000 and 1500 but not
        // 1501.
        return (timeStamp >= startTime) && (timeStamp <= (startTime + duration));
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public int getViewType() {
        // 1 while checked, 0 otherwise.
        return isChecked() ? 1 : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public TimelineRecord copy() {
        // Built through the three-argument constructor, so the copy has an empty recordId and
        // checked false; eventInfo, sectionInfo and faceIds are shared, not duplicated.
        TimelineRecord record = new TimelineRecord(startTime, duration, server);
        record.eventInfo = this.eventInfo;
        record.sectionInfo = this.sectionInfo;
        record.event = this.event;
        record.hasFaces = this.hasFaces;
        record.offByFr = this.offByFr;
        record.offByManual = this.offByManual;
        record.offBySchedule = this.offBySchedule;
        record.faceIds = this.faceIds;
        return record;
    }

    static class RecordStartComparator implements Comparator {
        @Override
        public int compare(Object t0, Object t1) {
            return compareStartTimes((TimelineRecord) t0, (TimelineRecord) t1);
        }

        /**
         * The larger start sorts first: starts 200 and 100 give -1, so the 200 record comes first;
         * equal starts give 0.
         */
        public int compareStartTimes(TimelineRecord lhs, TimelineRecord rhs) {
            if (lhs.getStartTime().longValue() == rhs.getStartTime().longValue()) {
                return 0;
            }
            return lhs.getStartTime() > rhs.getStartTime() ? -1 : 1;
        }
    }
}
