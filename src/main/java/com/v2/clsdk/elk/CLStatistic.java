/*
 * Holds the one sender that ProtoLogQueue's thread uses to deliver records; init may replace it at
 * any time, and the latest init wins.
 */
package com.v2.clsdk.elk;

import android.content.Context;

/**
 * Where the full-link log records leave the SDK: init (when the domains are loaded) sets the sender
 * that writes them to the relay session.
 */
public class CLStatistic {
    private static CLStatisticSender sender;

    /**
     * @param deviceId the phone's prefixed device id; the records already carry it in each event
     * @param extra    callers pass ""; not used
     * @param mode     callers pass 0; not used
     */
    public static synchronized void init(Context context, String deviceId, String extra, int mode, CLStatisticSender sender) {
        CLStatistic.sender = sender;
    }

    /**
     * @return the sender's result, or -1 before init
     */
    static int send(byte[] record) {
        CLStatisticSender current;
        // The sender is read under the class lock but called outside it, so a slow sendLog never
        // holds up init.
        synchronized (CLStatistic.class) {
            current = sender;
        }
        return current == null ? -1 : current.sendLog(record);
    }
}
