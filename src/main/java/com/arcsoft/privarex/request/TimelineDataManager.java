/*
 * Keeps one shared timeline of event and section records in an ObjectsRoster, answers time-based
 * lookups on it, and tells weakly held listeners about changes. Data comes in through mergeData,
 * which adopts the first roster and merges later ones into it. removeRange cuts a time span out of
 * both events and sections and then notifies listeners. setDataKey and reset discard everything.
 * Every read or write of the roster locks on the class object rather than the instance, so all
 * callers share one lock, and rangeMap separately records the spans passed to notifyRange with
 * added false, which hasDataAt consults.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.Logger;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.arcsoft.privarex.data.ObjectsRoster;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.utils.TimeFormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TimelineDataManager {

    public static String TAG = "TimelineDataManager";
    private static TimelineDataManager instance;

    private interface DataState {
        final int READY = 2;
    }

    private final int readyThreshold = DataState.READY;
    private ObjectsRoster timelineData;
    /**
     * Starts at READY and nothing here lowers it, so the gates in notifyListeners and notifyRange
     * pass as long as that holds.
     */
    private AtomicInteger state = new AtomicInteger(DataState.READY);
    /**
     * Holding listeners weakly means registering does not keep a listener alive; cleared
     * references stay queued and are skipped when notifying. The concurrent queue lets add and
     * remove run while another thread iterates.
     */
    private ConcurrentLinkedQueue<WeakReference<TimelineListener>> listeners;
    private String dataKey = "";

    /**
     * Maps span start to span end, both inclusive; addRange merges overlapping spans into one
     * entry.
     */
    private Map<Long, Long> rangeMap = new HashMap<Long, Long>();

    private Map<String,Integer> keyIndexes = new HashMap<>();
    
    public interface TimelineListener {
        void onEventsUpdated(List<TimelineEventInfo> results);

        void onRangeAdded(long start, long end);

        void onSectionsUpdated(List<TimelineSectionInfo> results);

        void onRangeRemoved(long start, long end);
    }

    private TimelineDataManager() {
        listeners = new ConcurrentLinkedQueue<WeakReference<TimelineListener>>();
    }

    /**
     * Static synchronized, so it locks the same class object as the roster blocks below.
     */
    public synchronized static TimelineDataManager getInstance() {
        if (instance == null) {
            instance = new TimelineDataManager();
        }

        return instance;
    }

    /**
     * Resets and drops the singleton so the next getInstance builds a fresh one; anyone still
     * holding the old reference keeps a reset object.
     */
    public synchronized void release() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Returns true and wipes all data when the key changes. For example, "a" then "a" returns
     * false, while "b" after that returns true and resets. Once the stored key is null, any call,
     * even with null, resets again.
     */
    public boolean setDataKey(String key) {
        if (dataKey == null || !dataKey.equals(key)) {
            dataKey = key;
            reset();
            return true;
        }
        return false;
    }

    public void addListener(TimelineListener l) {
        listeners.add(new WeakReference<TimelineListener>(l));
    }

    /**
     * Removes every reference whose referent is l, so duplicate registrations all go; references
     * already cleared are not pruned here.
     */
    public void removeListener(TimelineListener l) {
        // WeakReference has identity equality, so match on the referent
        for (WeakReference<TimelineListener> ref : listeners) {
            if (ref != null && ref.get() == l) {
                listeners.remove(ref);
            }
        }
    }

    public ObjectsRoster getData() {
        return timelineData;
    }


    /**
     * Scans sections, not events, in roster order and returns the first whose containsTime accepts
     * the timestamp; null when there is no data or no match.
     */
    public TimelineRecord findEventAt(long timestamp) {
        synchronized (TimelineDataManager.class) {
            if (timelineData != null && timelineData.getSectionCount() > 0) {
                int count = timelineData.getSectionCount();
                for (int i = 0; i < count; i++) {
                    TimelineRecord r = timelineData.getSectionRecord(i);

                    if (r.containsTime(timestamp)) {
                        return r;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Walks sections from index 0 while their start is at or after timestamp, keeping the last
     * such one, and stops at the first that starts earlier. Example: starts 300, 200, 100 with
     * timestamp 150 keep 300, then 200, then break on 100, so 200 is returned. Null when section 0
     * already starts before timestamp.
     */
    public TimelineRecord findEventBefore(long timestamp) {
        TimelineRecord result = null;
        if (timelineData != null && timelineData.getSectionCount() > 0) {
            int count = timelineData.getSectionCount();
            for (int i = 0; i < count; i++) {
                TimelineRecord currentResult = timelineData.getSectionRecord(i);

                if (currentResult.getStartTime() >= timestamp) {
                    result = currentResult;
                } else {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the distinct event types of events covering timestamp, in first-seen order; an empty
     * list, never null, when nothing matches or there is no data.
     */
    public List<EventInfo.EventType> getEventTypesAt(long timestamp) {
        synchronized (TimelineDataManager.class) {
            List<EventInfo.EventType> eventTypes = new ArrayList<EventInfo.EventType>();

            if (timelineData == null) {
                return eventTypes;
            }

            int count = timelineData.getEventCount();
            for (int i = 0; i < count; i++) {
                TimelineRecord r = timelineData.getEventRecord(i);

                if (r.containsTime(timestamp)) {
                    if (!eventTypes.contains(r.getEventInfo().getEventType())) {
                        eventTypes.add(r.getEventInfo().getEventType());
                    }
                }
            }
            return eventTypes;
        }
    }

    /**
     * End time (start plus duration) of event record 0, or -1 when there are no events.
     */
    public long getNewestEnd() {
        synchronized (TimelineDataManager.class) {
            if (timelineData != null && timelineData.getEventCount() > 0) {
                TimelineRecord r = timelineData.getEventRecord(0);
                return r.getStartTime() + r.getDuration();
            } else {
                return -1;
            }
        }
    }

    /**
     * Same as getNewestEnd but reads section record 0.
     */
    public long getOldestEnd() {
        synchronized (TimelineDataManager.class) {
            if (timelineData != null && timelineData.getSectionCount() > 0) {
                TimelineRecord r = timelineData.getSectionRecord(0);
                return r.getStartTime() + r.getDuration();
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns a shallow clone so callers can iterate without holding the lock while the records
     * themselves stay shared. The cast needs getEventRecords to return an ArrayList; otherwise it
     * throws ClassCastException.
     */
    public List<TimelineRecord> getAllEvents() {
        synchronized (TimelineDataManager.class) {
            if (timelineData != null) {
                return (ArrayList<TimelineRecord>) ((ArrayList<TimelineRecord>) timelineData.getEventRecords()).clone();
            }
            return new ArrayList<TimelineRecord>();
        }
    }

    /**
     * Keeps roster order and uses a strict comparison, so an event starting exactly at timestamp
     * is left out.
     */
    public List<TimelineRecord> getEventsAfter(long timestamp) {
        synchronized (TimelineDataManager.class) {
            final List<TimelineRecord> out = new ArrayList<TimelineRecord>();
            if (timelineData != null) {
                final int count = timelineData.getEventCount();
                for (int i = 0; i < count; i++) {
                    final TimelineRecord r = timelineData.getEventRecord(i);
                    if (r.getStartTime() > timestamp) {
                        out.add(r);
                    }
                }
            }
            return out;
        }
    }

    public List<TimelineRecord> getAllSections() {
        synchronized (TimelineDataManager.class) {
            if (timelineData != null) {
                return (ArrayList<TimelineRecord>) ((ArrayList<TimelineRecord>) timelineData.getSectionRecords()).clone();
            }
            return new ArrayList<TimelineRecord>();
        }
    }

    /**
     * Walks sections from the last index to the first, so the result is in reverse roster order.
     * It keeps those whose end is strictly after timestamp. Holds both the instance monitor and
     * the class lock.
     */
    public synchronized List<TimelineRecord> getEventsEndingAfter(long timestamp) {
        synchronized (TimelineDataManager.class) {
            List<TimelineRecord> out = new ArrayList<TimelineRecord>();

            if (timelineData != null) {
                for (int i = timelineData.getSectionCount() - 1; i >= 0; i--) {
                    TimelineRecord r = timelineData.getSectionRecord(i);

                    // If event ends after timestamp, it's interesting
                    if (r.getStartTime() + r.getDuration() > timestamp) {
                        out.add(r);
                    }
                }
            }
            return out;
        }
    }

    /**
     * Matches by record id ignoring case, scanning events from the end, and returns the stored
     * instance rather than the argument.
     */
    public synchronized TimelineRecord findRecord(TimelineRecord record) {

        synchronized (TimelineDataManager.class) {
            if (timelineData != null && record != null) {
                for (int i = timelineData.getEventCount() - 1; i >= 0; i--) {
                    TimelineRecord r = timelineData.getEventRecord(i);
                    if (r != null && record.getRecordId().equalsIgnoreCase(r.getRecordId())) {
                        return r;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The casts are unchecked, so a wrong element type only fails when a listener reads the list.
     * Any exception from a listener, cast or not, is logged and stops the remaining listeners from
     * being called. removeRange passes a null list, which listeners must accept.
     */
    public <T> void notifyListeners(List<T> dataList, boolean isEvent) {

        if (state.get() < DataState.READY) {
            return;
        }

        try {
            for (WeakReference<TimelineListener> ref : listeners) {
                if (ref != null && ref.get() != null) {
                    if (isEvent) {
                        ref.get().onEventsUpdated((List<TimelineEventInfo>) dataList);
                    } else {
                        ref.get().onSectionsUpdated((List<TimelineSectionInfo>) dataList);
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "cast exception");
            return;
        }
    }

    public void notifyRange(long start, long end, boolean added) {

        // Returning here also skips the addRange below, so ranges reported while not ready are
        // never recorded.
        if (state.get() < DataState.READY) {
            return;
        }

        for (WeakReference<TimelineListener> ref : listeners) {
            if (ref != null && ref.get() != null) {
                if (added) {
                    ref.get().onRangeAdded(start, end);
                } else {
                    ref.get().onRangeRemoved(start, end);
                }
            }
        }
        // Only section ranges (added false, passed on as removals) are recorded in rangeMap, once
        // per call: hasDataAt asks whether sections were loaded there.
        if (!added) {
            addRange(start, end);
        }
    }
    /**
     * Bounds are inclusive: with {100→200}, 200 gives true and 201 false. It returns false when no
     * range has been recorded, for example right after reset.
     */
    public boolean hasDataAt(long currentTime){

        boolean found = false;
        for(Map.Entry<Long,Long> entry:rangeMap.entrySet()){
            long start = entry.getKey();
            long end = entry.getValue();
            if(currentTime <= end && currentTime >= start){
                found = true;
                break;
            }
        }
        return found;
    }
    
    // Merges [startTime, endTime] into the known data ranges and logs the result
    private void addRange(long startTime,long endTime){
            // Zero-length spans are ignored.
            if(startTime == endTime)
                return;

            // The first span is stored directly; the loop then finds it as its own container and
            // stops without adding it again.
            if(rangeMap.isEmpty()){
                rangeMap.put(startTime,endTime);
            }

            Iterator iter = rangeMap.entrySet().iterator();
            boolean found = false;
            while(iter.hasNext()){
                Map.Entry<Long,Long> entry = (Map.Entry<Long,Long>)iter.next();
                long oldStart = entry.getKey();
                long oldEnd = entry.getValue();
                long newStart = oldStart;
                long newEnd = oldEnd;
                boolean isMerge = false;
                // A stored span is extended on the left when the new span starts before it and
                // reaches its start, and on the right when the new span starts within it and ends
                // past it. A new span lying wholly inside a stored one changes nothing; one fully
                // disjoint from it moves on to the next entry.
                if(startTime < oldStart && endTime >= oldStart){
                    isMerge = true;
                    newStart = startTime;
                }
                if(startTime <= oldEnd && endTime > oldEnd){
                    isMerge = true;
                    newEnd = endTime;
                }
                if(newStart != oldStart){
                    // The key is the start, so moving the start means removing the old entry
                    // before putting the merged one.
                    rangeMap.remove(oldStart);
                }
                if(isMerge || startTime < oldStart || endTime > oldEnd){
                    if(!isMerge){
                        continue;
                    }
                    long mergedEnd = newEnd;
                    // A stored span starting exactly at the merged end is swallowed too. Example:
                    // {100→200, 300→400} plus [150,300] reaching 100→200 gives newEnd 300, absorbs
                    // 300→400 and leaves {100→400}.
                    if(rangeMap.containsKey(newEnd)){    
                        mergedEnd = rangeMap.get(newEnd);
                        rangeMap.remove(newEnd);
                    }
                    rangeMap.put(newStart,mergedEnd);
                }
                // At most one stored span is merged per call. The map is edited directly rather
                // than through the iterator, which only works because the loop breaks here without
                // calling next again.
                found = true;
                break;

            }

            if(!found){
                // No stored span overlapped or contained the new one, so it becomes a separate
                // entry.
                rangeMap.put(startTime,endTime);
            }

            // Logs every stored span after each change.
            iter = rangeMap.entrySet().iterator();
            Logger.info(TAG,"----------------------");
            while(iter.hasNext()) {
                Map.Entry<Long,Long> entry = (Map.Entry<Long,Long>)iter.next();
                Logger.info(TAG,String.format("hasData:[%s]-[%s]",TimeFormatUtils.formatSlashDateTime(entry.getKey()),TimeFormatUtils.formatSlashDateTime(entry.getValue())));
            }
            Logger.info(TAG,"----------------------");
        }

    
    public void reset() {
        // The hook runs first, while the data is still present; listeners and dataKey are left
        // untouched.
        onReset();
        setData(null);
        keyIndexes.clear();
        rangeMap.clear();
    }

    public void onReset() {
        // hook called before the data is cleared
    }

    /**
     * clearAll empties the previous roster object itself, so anyone holding it from getData sees
     * it emptied.
     */
    private void setData(ObjectsRoster list) {
        synchronized (TimelineDataManager.class) {
            if (timelineData != null) {
                timelineData.clearAll();
            }
            this.timelineData = list;
        }
    }

    /**
     * The first non-null roster is adopted as is, not copied; later ones go to ObjectsRoster.merge
     * with the events-or-sections flag. Null input is ignored, and no listener is notified here.
     */
    public void mergeData(ObjectsRoster list, boolean areEvents) {

        synchronized (TimelineDataManager.class) {
            if (list != null) {
                if (timelineData == null) {
                    timelineData = list;
                } else {
                    timelineData.merge(list, areEvents);
                }
            }
        }
    }

    // Cuts [fromTime, toTime] out of the events and sections, keeping the parts of records outside it
    public void removeRange(long fromTime, long toTime) {

        // A reversed span is ignored; fromTime equal to toTime still proceeds.
        if (toTime < fromTime) {
            return;
        }

        // Works on clones so the scan runs without the lock; the edits are applied together under
        // the lock at the end.
        List<TimelineRecord> currentEvents = getAllEvents();
        ArrayList<TimelineRecord> eventsToRemove = new ArrayList<TimelineRecord>();

        for (int i = currentEvents.size() - 1; i >= 0; i--) {
            TimelineRecord record = currentEvents.get(i);
            // A record is chosen when fromTime lies inside it, ends included, or when it starts
            // after fromTime and no later than toTime. Example: record 100–200 is chosen for
            // (150,300) and for (50,120), but not for (10,90).
            if ((fromTime >= record.getStartTime() && fromTime <= record.getStartTime() + record.getDuration()) || (toTime >= record.getStartTime() && record.getStartTime() > fromTime)) {
                eventsToRemove.add(record);
            }
        }
        ArrayList<TimelineRecord> eventsToAdd = new ArrayList<TimelineRecord>();
        for (int i = 0; i < eventsToRemove.size(); i++) {
            TimelineRecord existingRecord = eventsToRemove.get(i);
            // Each chosen record is removed whole, and the parts outside the cut come back as new
            // records with the same info and server. For a record 100–200: cutting (100,150)
            // leaves 150–200, (120,200) leaves 100–120, (120,150) leaves both 100–120 and 150–200,
            // (120,250) leaves 100–120 and (50,150) leaves 150–200. A fully covered record matches
            // no branch and is dropped.
            if (fromTime == existingRecord.getStartTime() && toTime < existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord aRecord = new TimelineRecord(toTime, existingRecord.getStartTime() + existingRecord.getDuration() - toTime, existingRecord.getEventInfo(), existingRecord.getServer());
                eventsToAdd.add(aRecord);
            } else if (fromTime > existingRecord.getStartTime() && toTime == existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord bRecord = new TimelineRecord(existingRecord.getStartTime(), fromTime - existingRecord.getStartTime(), existingRecord.getEventInfo(), existingRecord.getServer());
                eventsToAdd.add(bRecord);
            } else if (fromTime > existingRecord.getStartTime() && toTime < existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord bRecord = new TimelineRecord(existingRecord.getStartTime(), fromTime - existingRecord.getStartTime(), existingRecord.getEventInfo(), existingRecord.getServer());
                TimelineRecord cRecord = new TimelineRecord(toTime, existingRecord.getStartTime() + existingRecord.getDuration() - toTime, existingRecord.getEventInfo(), existingRecord.getServer());
                eventsToAdd.add(bRecord);
                eventsToAdd.add(cRecord);
            } else if (fromTime > existingRecord.getStartTime() && toTime > existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord bRecord = new TimelineRecord(existingRecord.getStartTime(), fromTime - existingRecord.getStartTime(), existingRecord.getEventInfo(), existingRecord.getServer());
                eventsToAdd.add(bRecord);
            } else if (fromTime < existingRecord.getStartTime() && toTime < existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord cRecord = new TimelineRecord(toTime, existingRecord.getStartTime() + existingRecord.getDuration() - toTime, existingRecord.getEventInfo(), existingRecord.getServer());
                eventsToAdd.add(cRecord);
            }
        }
        // Same selection and splitting for sections, carrying the section info instead of the
        // event info.
        List<TimelineRecord> currentSections = getAllSections();
        ArrayList<TimelineRecord> sectionsToRemove = new ArrayList<TimelineRecord>();
        for (int i = currentSections.size() - 1; i >= 0; i--) {
            TimelineRecord record = currentSections.get(i);
            if ((fromTime >= record.getStartTime() && fromTime <= record.getStartTime() + record.getDuration()) || (toTime >= record.getStartTime() && record.getStartTime() > fromTime)) {
                sectionsToRemove.add(record);
            }
        }
        ArrayList<TimelineRecord> sectionsToAdd = new ArrayList<TimelineRecord>();
        for (int i = 0; i < sectionsToRemove.size(); i++) {
            TimelineRecord existingRecord = sectionsToRemove.get(i);
            if (fromTime == existingRecord.getStartTime() && toTime < existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord aRecord = new TimelineRecord(toTime, existingRecord.getStartTime() + existingRecord.getDuration() - toTime, existingRecord.getSectionInfo(), existingRecord.getServer());
                sectionsToAdd.add(aRecord);
            } else if (fromTime > existingRecord.getStartTime() && toTime == existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord bRecord = new TimelineRecord(existingRecord.getStartTime(), fromTime - existingRecord.getStartTime(), existingRecord.getSectionInfo(), existingRecord.getServer());
                sectionsToAdd.add(bRecord);
            } else if (fromTime > existingRecord.getStartTime() && toTime < existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord bRecord = new TimelineRecord(existingRecord.getStartTime(), fromTime - existingRecord.getStartTime(), existingRecord.getSectionInfo(), existingRecord.getServer());
                TimelineRecord cRecord = new TimelineRecord(toTime, existingRecord.getStartTime() + existingRecord.getDuration() - toTime, existingRecord.getSectionInfo(), existingRecord.getServer());
                sectionsToAdd.add(bRecord);
                sectionsToAdd.add(cRecord);
            } else if (fromTime > existingRecord.getStartTime() && toTime > existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord bRecord = new TimelineRecord(existingRecord.getStartTime(), fromTime - existingRecord.getStartTime(), existingRecord.getSectionInfo(), existingRecord.getServer());
                sectionsToAdd.add(bRecord);
            } else if (fromTime < existingRecord.getStartTime() && toTime < existingRecord.getStartTime() + existingRecord.getDuration()) {
                TimelineRecord cRecord = new TimelineRecord(toTime, existingRecord.getStartTime() + existingRecord.getDuration() - toTime, existingRecord.getSectionInfo(), existingRecord.getServer());
                sectionsToAdd.add(cRecord);
            }
        }

        // Events are edited and announced before sections. Listeners run while the class lock is
        // held, so a listener reading back through getAllEvents on the same thread re-enters the
        // lock. Without data nothing is applied and nobody is notified.
        synchronized (TimelineDataManager.class) {
            if (timelineData != null) {
                timelineData.removeEvents(eventsToRemove);
                timelineData.addEvents(eventsToAdd);
                notifyListeners(null, true);
                timelineData.removeSections(sectionsToRemove);
                timelineData.addSections(sectionsToAdd);
                notifyListeners(null, false);
            }
        }
    }

}
