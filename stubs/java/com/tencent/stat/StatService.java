package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Stand-in for Tencent's statistics SDK (MTA), which no registry serves. It records nothing and
 * sends nothing: each call only logs the event and its properties.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "event=" + event + " properties=" + properties);
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "begin event=" + event + " properties=" + properties);
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "end event=" + event + " properties=" + properties);
    }
}
