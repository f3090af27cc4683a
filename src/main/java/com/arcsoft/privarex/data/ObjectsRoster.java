/*
 * Keeps two lists of TimelineRecord, one for events and one for sections, built from server
 * timeline data and later combined with other rosters. The constructor turns a raw list into
 * records, dropping entries whose start is not before their end, except an open first entry with
 * end 0, which is measured up to the current time; for events it also consults TimelineDataManager
 * and lengthens a record already held there instead of adding it. merge places an incoming batch
 * by comparing its span with the current head and tail, then re-sorts newest start first. Most
 * public methods synchronize on the list they touch.
 */
package com.arcsoft.privarex.data;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.timeline.TimelineSection;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * class that holds data from event list and section list
 */
public class ObjectsRoster {

    /**
     * Ordered newest start first once sortEvents has run, so index 0 is the newest record and the
     * last index the oldest; the constructor keeps input order.
     */
    private List<TimelineRecord> eventRecords;
    /**
     * Same ordering rule as eventRecords, for section records.
     */
    private List<TimelineRecord> sectionRecords;

    /**
     * With immediatelyAdd set, the list must hold TimelineSection items and isEvent is ignored;
     * otherwise isEvent picks TimelineEventInfo or TimelineSectionInfo items. Any other element
     * type fails the cast with ClassCastException.
     */
    public <T> ObjectsRoster(List<T> list, boolean isEvent, boolean immediatelyAdd) {
        eventRecords = new ArrayList<>();
        sectionRecords = new ArrayList<>();

        if (immediatelyAdd) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    TimelineSection section = (TimelineSection) list.get(i);
                    if (section != null) {
                        // The TimelineSection is copied into a SectionInfo and wrapped as a
                        // TimelineSectionInfo, so the record carries the same type that the
                        // non-immediate section path builds.
                        SectionInfo sectionWraperInfo = new SectionInfo();
                        sectionWraperInfo.setStartTime(section.getStartTime());
                        sectionWraperInfo.setEndTime(section.getEndTime());
                        sectionWraperInfo.setC_key(section.getC_Key());
                        sectionWraperInfo.setSectionId(Long.valueOf(section.getSectionId()));
                        TimelineSectionInfo sectionInfo = new TimelineSectionInfo(sectionWraperInfo, section.getServer());
                        // A section is kept as is only when its start precedes its end; an open
                        // one is kept only at index 0, and any other, such as start 500 with end
                        // 300, is dropped.
                        if (sectionInfo.getStartTime() < sectionInfo.getEndTime()) {
                            sectionRecords.add(new TimelineRecord(sectionInfo, sectionInfo.getServer()));
                        } else if (sectionInfo.getEndTime() == 0 && i == 0) {
                            // This open section is stored in sectionRecords and built as a
                            // section record.
                            sectionRecords.add(new TimelineRecord(sectionInfo.getStartTime(), System.currentTimeMillis() - sectionInfo.getStartTime(), sectionInfo, sectionInfo.getServer()));
                        }
                    }
                }
            }
        } else {
            if (isEvent) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        TimelineEventInfo info = (TimelineEventInfo) list.get(i);
                        TimelineRecord tmpTimelineRecord = new TimelineRecord(info, info.getServer());
                        // Asks TimelineDataManager for a record matching this one; when one is
                        // found, that shared record is lengthened in place and nothing is added to
                        // this roster.
                        TimelineRecord tmpGetRecord = TimelineDataManager.getInstance().findRecord(tmpTimelineRecord);

                        if (info.getStartTime() < info.getEndTime()) {
                            if (tmpGetRecord == null) {
                                Logger.debug("ObjectsRoster", "mObjEventRoster eventId not exist, id is " + tmpTimelineRecord.getRecordId());
                                eventRecords.add(tmpTimelineRecord);
                            } else {
                                Logger.debug("ObjectsRoster", "mObjEventRoster eventId exist, update end time , id is " + tmpTimelineRecord.getRecordId());
                                long currentStartTime = tmpGetRecord.getStartTime();
                                long currentEndTime = currentStartTime + tmpGetRecord.getDuration();
                                // Duration only grows: with a held record starting at 1000 lasting
                                // 500 (end 1500) and info running from 1000 to 2000, duration
                                // becomes 1000; a later info ending at 1200 changes nothing.
                                if (currentEndTime < info.getEndTime()) {
                                    long tmpEndTime = info.getEndTime();
                                    long tmpStartTime = info.getStartTime();
                                    tmpGetRecord.setDuration(tmpEndTime - tmpStartTime);
                                }
                            }
                        } else if (info.getEndTime() == 0 && i == 0) {
                            long tmpEndTime = System.currentTimeMillis();
                            if (tmpGetRecord == null) {
                                Logger.debug("ObjectsRoster", "mObjEventRoster eventId not exist, id is " + tmpTimelineRecord.getRecordId());
                                eventRecords.add(tmpTimelineRecord);
                            } else {
                                Logger.debug("ObjectsRoster", "mObjEventRoster eventId exist, update end time , id is " + tmpTimelineRecord.getRecordId());
                                long currentStartTime = tmpGetRecord.getStartTime();
                                long currentEndTime = currentStartTime + tmpGetRecord.getDuration();
                                if (currentEndTime < tmpEndTime) {
                                    tmpGetRecord.setDuration(tmpEndTime - info.getStartTime());
                                }
                            }
                        }
                    }

                }
            } else {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        TimelineSectionInfo sectionInfo = (TimelineSectionInfo) list.get(i);
                        if (sectionInfo != null) {
                            if (sectionInfo.getStartTime() < sectionInfo.getEndTime()) {
                                sectionRecords.add(new TimelineRecord(sectionInfo, sectionInfo.getServer()));
                            } else if (sectionInfo.getEndTime() == 0 && i == 0) {
                                // Same open-section rule as the immediatelyAdd path: duration runs
                                // from start to now.
                                sectionRecords.add(new TimelineRecord(sectionInfo.getStartTime(), System.currentTimeMillis() - sectionInfo.getStartTime(), sectionInfo, sectionInfo.getServer()));
                            }
                        }
                    }
                }
                Logger.info("ObjectsRoster", "ObjectsRoster init size : " + sectionRecords.size());
            }
        }
    }

    /**
     * Start of the last event, the oldest once sorted, or Long.MAX_VALUE when there are none.
     */
    private long getEventTailStart() {
        long eventTailStatrTime = Long.MAX_VALUE;
        int eventVideoCount = eventRecords.size();
        if (eventVideoCount > 0) {
            eventTailStatrTime = eventRecords.get(eventVideoCount - 1).getStartTime();
        }
        return eventTailStatrTime;
    }

    /**
     * End (start plus duration) of the first event, the newest once sorted, or Long.MAX_VALUE when
     * empty.
     */
    private long getEventHeadEnd() {
        long eventHeadEndTime = Long.MAX_VALUE;
        if (eventRecords.size() > 0) {
            eventHeadEndTime = eventRecords.get(0).getStartTime() + eventRecords.get(0).getDuration();
        }
        return eventHeadEndTime;
    }

    /**
     * Section counterparts of the two event bounds above, with the same Long.MAX_VALUE fallback.
     */
    private long getSectionTailStart() {
        long sectionTailStatrTime = Long.MAX_VALUE;
        int sectionVideoCount = sectionRecords.size();
        if (sectionVideoCount > 0) {
            sectionTailStatrTime = sectionRecords.get(sectionVideoCount - 1).getStartTime();
        }
        return sectionTailStatrTime;
    }

    private long getSectionHeadEnd() {
        long sectionHeadEndTime = Long.MAX_VALUE;
        if (sectionRecords.size() > 0) {
            sectionHeadEndTime = sectionRecords.get(0).getStartTime() + sectionRecords.get(0).getDuration();
        }
        return sectionHeadEndTime;
    }

    /**
     * Despite its name, this searches eventRecords for an event and sectionRecords for a section,
     * matching by record id and returning the first match's position or -1.
     */
    private int findEventIndex(TimelineRecord record) {
        String recordID = null;
        if (record == null) {
            return -1;
        } else {
            if (record.isEvent()) {
                if (eventRecords == null) {
                    return -1;
                }
                for (TimelineRecord r : eventRecords) {
                    recordID = r.getRecordId();
                    if (record.getRecordId().equals(recordID)) {
                        return eventRecords.indexOf(r);
                    }
                }
            } else {
                if (sectionRecords == null) {
                    return -1;
                }
                for (TimelineRecord r : sectionRecords) {
                    recordID = r.getRecordId();
                    if (record.getRecordId().equals(recordID)) {
                        return sectionRecords.indexOf(r);
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Returns one past the last record that starts after r ends, or -1 when none does. With starts
     * [500, 400, 300] and r ending at 350, entries 0 and 1 qualify, giving 2, the slot between 400
     * and 300.
     */
    private int findInsertIndex(TimelineRecord r) {
        if (r == null) {
            return -1;
        }
        int i = -1;
        int insertIndex = -1;
        if (r.isEvent()) {
            if (eventRecords == null) {
                return -1;
            }
            final int count = eventRecords.size();
            for (i = 0; i < count; i++) {
                if ((r.getStartTime() + r.getDuration()) < eventRecords.get(i).getStartTime()) {
                    insertIndex = i + 1;
                }
            }
        } else {
            if (sectionRecords == null) {
                return -1;
            }
            final int count = sectionRecords.size();
            for (i = 0; i < count; i++) {
                if ((r.getStartTime() + r.getDuration()) < sectionRecords.get(i).getStartTime()) {
                    insertIndex = i + 1;
                }
            }
        }
        return insertIndex;
    }


    public boolean merge(ObjectsRoster roster, boolean event) {
        return event ? mergeEvents(roster) : mergeSections(roster);
    }

    /**
     * Locks only this roster's eventRecords; the incoming roster's list is read without its lock.
     */
    private boolean mergeEvents(ObjectsRoster roster) {
        synchronized (eventRecords) {
            if (roster == null) {
                return false;
            }
            // A null or empty incoming roster returns false without changing anything.
            int newSize = roster.eventRecords.size();
            if (newSize == 0) {
                return false;
            }

            boolean result = false;
            try {
                Logger.info("ObjectsRoster", "ObjectsRoster add event size : " + roster.eventRecords.size());

                // With an empty current list tailStartTime is Long.MAX_VALUE, so an ordinary
                // incoming batch takes the else branch below and is appended whole before sorting.
                long tailStartTime = getEventTailStart();
                long headEndTime = getEventHeadEnd();
                TimelineRecord firstRecord = roster.eventRecords.get(0);
                TimelineRecord tailRecord = roster.eventRecords.get(newSize - 1);

                Logger.info("ObjectsRoster", "ObjectsRoster add event currentStartTime : " + tailStartTime + " currentEndTime : " + headEndTime);
                Logger.info("ObjectsRoster", "ObjectsRoster add event first record time : " + firstRecord.getStartTime() + " end record time : " + (tailRecord.getStartTime() + tailRecord.getDuration()));

                // The batch starts at or after the oldest held event, so it overlaps the held
                // range or is newer than all of it.
                if (firstRecord.getStartTime() >= tailStartTime) {
                    // insert new video at head of list
                    if (tailRecord.getStartTime() + tailRecord.getDuration() >= headEndTime) {
                        // Walks the batch from last to first so that each record not already held
                        // is pushed to index 0 ahead of the ones placed before it; a held record
                        // with the same id is replaced where it sits.
                        for (int k = newSize - 1; k >= 0; k--) {
                            TimelineRecord tRecord = roster.eventRecords.get(k);
                            int index = findEventIndex(tRecord);
                            if (index >= 0) {
                                eventRecords.set(index, tRecord);
                            } else {
                                eventRecords.add(0, tRecord);
                            }
                        }
                    } else {
                        // Placement is decided by the batch's first record only; -1, meaning
                        // nothing starts after it ends, puts the batch at the head.
                        final int idx = findInsertIndex(firstRecord);
                        if ((idx >= 0) && (idx < eventRecords.size())) {
                            result = eventRecords.addAll(idx, roster.eventRecords);
                        } else {
                            if (idx == eventRecords.size()) {
                                result = eventRecords.addAll(roster.eventRecords);
                            } else {
                                result = eventRecords.addAll(0, roster.eventRecords);
                            }
                        }
                    }
                } else {
                    // The batch begins before the oldest held event; if its first record is
                    // already held, that one is skipped and the rest are appended, leaving order
                    // to sortEvents.
                    int pos = findEventIndex(firstRecord);
                    if (pos >= 0) {
                        // The event is already exist, so we have to skip the current one
                        result = eventRecords.addAll(roster.eventRecords.subList(1, newSize));
                    } else {
                        // This is new event, do not care its index
                        result = eventRecords.addAll(roster.eventRecords);
                    }
                    Logger.info("ObjectsRoster", "ObjectsRoster add event end pos : " + pos);
                }
                // Re-sorts whatever order the inserts produced so the newest start comes first.
                sortEvents();
            } catch (Exception e) {
            }
            // Any exception in the merge is swallowed and the result gathered so far is returned.
            return result;
        }
    }

    /**
     * Same placement rules as mergeEvents, except that in the overlapping case only the batch's
     * last record is checked for a held duplicate.
     */
    private boolean mergeSections(ObjectsRoster roster) {
        synchronized (sectionRecords) {
            if (roster == null) {
                return false;
            }
            int newSize = roster.sectionRecords.size();
            if (newSize == 0) {
                return false;
            }

            boolean result = false;
            try {
                Logger.info("ObjectsRoster", "ObjectsRoster add section size : " + roster.sectionRecords.size());

                long tailStartTime = getSectionTailStart();
                long headEndTime = getSectionHeadEnd();
                TimelineRecord firstRecord = roster.sectionRecords.get(0);
                TimelineRecord tailRecord = roster.sectionRecords.get(newSize - 1);

                Logger.info("ObjectsRoster", "ObjectsRoster add section currentStartTime : " + tailStartTime + " currentEndTime : " + headEndTime);
                Logger.info("ObjectsRoster", "ObjectsRoster add section first record time : " + firstRecord.getStartTime() + " end record time : " + (tailRecord.getStartTime() + tailRecord.getDuration()));

                if (firstRecord.getStartTime() >= tailStartTime) {
                    // insert new video at head of list
                    if (tailRecord.getStartTime() + tailRecord.getDuration() >= headEndTime) {
                        // findEventIndex searches sectionRecords here because the record is a
                        // section. A held match is replaced in place, and the rest of the batch
                        // goes to the head in its own order.
                        int pos = findEventIndex(tailRecord);
                        if (pos >= 0) {
                            sectionRecords.set(pos, tailRecord);
                            // subList(0, newSize - 1) leaves out the last record, which set has
                            // just placed.
                            result = sectionRecords.addAll(0, roster.sectionRecords.subList(0, newSize - 1));
                        } else {
                            result = sectionRecords.addAll(0, roster.sectionRecords);
                        }
                        Logger.info("ObjectsRoster", "ObjectsRoster add section first pos : " + pos);
                    } else {
                        final int insertIndex = findInsertIndex(firstRecord);
                        if ((insertIndex >= 0) && (insertIndex < sectionRecords.size())) {
                            result = sectionRecords.addAll(insertIndex, roster.sectionRecords);
                        } else {
                            if (insertIndex == sectionRecords.size()) {
                                result = sectionRecords.addAll(roster.sectionRecords);
                            } else {
                                result = sectionRecords.addAll(0, roster.sectionRecords);
                            }
                        }
                    }
                } else {
                    int pos = findEventIndex(firstRecord);
                    if (pos >= 0) {
                        // The event is already exist, so we have to skip the current one
                        result = sectionRecords.addAll(roster.sectionRecords.subList(1, newSize));
                    } else {
                        // This is new event, do not care its index
                        result = sectionRecords.addAll(roster.sectionRecords);
                    }
                    Logger.info("ObjectsRoster", "ObjectsRoster add section end pos : " + pos);
                }
                sortSections();
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * Returns the live list itself; changes made through it do not take the list's lock.
     */
    public List<TimelineRecord> getEventRecords() {
        return eventRecords;
    }

    public List<TimelineRecord> getSectionRecords() {
        return sectionRecords;
    }

    /**
     * Returns null for an index outside the list, negative ones included.
     */
    public TimelineRecord getEventRecord(int idx) {
        synchronized (eventRecords) {
            TimelineRecord timelineRecord = null;
            try {
                timelineRecord = eventRecords.get(idx);
            } catch (IndexOutOfBoundsException e) {
            }
            return timelineRecord;
        }
    }

    public TimelineRecord getSectionRecord(int idx) {
        synchronized (sectionRecords) {
            TimelineRecord timelineRecord = null;
            try {
                timelineRecord = sectionRecords.get(idx);
            } catch (IndexOutOfBoundsException e) {
            }
            return timelineRecord;
        }
    }

    public void clearAll() {
        try {
            eventRecords.clear();
            sectionRecords.clear();
        } catch (Exception e) {
        }
    }

    public int getEventCount() {
        synchronized (eventRecords) {
            return eventRecords != null ? eventRecords.size() : 0;
        }
    }

    public int getSectionCount() {
        synchronized (sectionRecords) {
            return sectionRecords != null ? sectionRecords.size() : 0;
        }
    }

    /**
     * removeAll matches by equals, and TimelineRecord does not override it, so only the very same
     * instances are removed.
     */
    public void removeEvents(ArrayList<TimelineRecord> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        synchronized (eventRecords) {
            eventRecords.removeAll(list);
        }
    }

    public void removeSections(ArrayList<TimelineRecord> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        synchronized (sectionRecords) {
            sectionRecords.removeAll(list);
        }
    }

    /**
     * Appends, then re-sorts; returns false for null or empty input or when either step throws.
     */
    public boolean addEvents(ArrayList<TimelineRecord> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        synchronized (eventRecords) {
            boolean result;
            try {
                result = eventRecords.addAll(list);
                sortEvents();
            } catch (Exception e) {
                return false;
            }
            return result;
        }
    }


    public boolean addSections(ArrayList<TimelineRecord> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }

        synchronized (sectionRecords) {
            boolean result;
            try {
                result = sectionRecords.addAll(list);
                sortSections();
            } catch (Exception e) {
                return false;
            }
            return result;
        }
    }

    public void sortEvents() {
        synchronized (eventRecords) {
            // Switches the JVM to legacy merge sort. TimSort is likely to throw
            // IllegalArgumentException on an inconsistent comparator.
            // Any IllegalArgumentException that still occurs is swallowed, and the order may then
            // be left partly sorted.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(eventRecords, new TimelineRecord.RecordStartComparator());
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Sorts newest start first via RecordStartComparator, under the same legacy merge sort setting
     * as sortEvents.
     */
    public void sortSections() {
        synchronized (sectionRecords) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(sectionRecords, new TimelineRecord.RecordStartComparator());
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
