/*
 * Keeps one app-wide, in-memory list of message keys per camera. It answers whether a message was
 * already recorded and reads a timestamp from a camera's most recent record. The instance is
 * created lazily with double-checked locking on a volatile field, and each public operation is
 * synchronized on it.
 */
package com.privarex.devicecomponents;

import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;

public class MsgTimestampCache {
    private static volatile MsgTimestampCache instance = null;

    public static MsgTimestampCache getInstance() {
        if (instance == null) {
            synchronized (MsgTimestampCache.class) {
                if (instance == null) {
                    instance = new MsgTimestampCache();
                }
            }
        }
        return instance;
    }

    /**
     * Kept in insertion order; a duplicate key is appended again and nothing is ever removed.
     */
    private List<String> records = new ArrayList<>();

    public synchronized void addRecord(String srcId, String msgUIDHash) {
        String key = buildKey(srcId, msgUIDHash);
        records.add(key);
    }

    public synchronized boolean containsRecord(String srcId, String msgUIDHash) {
        String key = buildKey(srcId, msgUIDHash);
        return records.contains(key);
    }

    /**
     * Scans from the newest record back and returns the time of the most recently added key that
     * starts with srcId, or 0 if there is none.
     */
    public synchronized long getLatestTime(String srcId) {
        long timeStampMax = 0;
        if (records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                String record = records.get(i);
                if (record.startsWith(srcId)) {
                    timeStampMax = parseTime(record);
                    break;
                }
            }
        }
        return timeStampMax;
    }

    private String buildKey(String srcId, String msgUIDHash) {
        return srcId + "_" + msgUIDHash;
    }

    /**
     * The time is the third "_" separated part, so it is found only when msgUIDHash carries its
     * own "_time" part. E.g. "cam1" and "h9_42" give "cam1_h9_42" and time 42; fewer parts or a
     * non-number give 0.
     */
    private long parseTime(String record) {
        String[] strings = record.split("_");
        long time = 0;
        if (strings.length > 2) {
            try {
                time = Long.parseLong(strings[2]);
            } catch (NumberFormatException e) {
                ClSdkLog.logDebug("DoorbellMsgManager", "time parse error " + record);
            }
        }
        return time;
    }
}
