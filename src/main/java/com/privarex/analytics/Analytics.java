/*
 * Logs app events through one path: every overload and alias funnels into the four-argument
 * logEvent, which writes a single log line. Timed events keep their start time in a map shared
 * across threads; startEvent stores elapsed realtime under the event name, and endEvent removes it
 * and logs the difference. Activity pages reuse this with the simple class name as the event, so
 * onResume must come before onPause for a duration to appear.
 */
package com.privarex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.arcsoft.privarex.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own event statistics, apart from Tencent MTA (MtaStatisticUtils) and the full-link
 * CLGP events. No analytics service is attached, so every event is written to the app log with its
 * parameters and value. A timed event, and each resumed activity as a page, logs its duration in
 * milliseconds as the value when it ends. trackEvent, onEvent and reportEvent are other names the
 * callers use for logEvent; activityStarted/Resumed/Paused/Stopped for onStart/onResume/onPause/onStop.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * Created lazily under the synchronized getInstance, so every caller shares one map of pending
     * events.
     */
    private static Analytics instance;

    /**
     * Keyed by event name, so two timed events with the same name overlap: a second start
     * overwrites the first and only one duration is logged.
     */
    private final Map<String, Long> eventStarts = new HashMap<String, Long>();

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void onStart(Activity activity) {
        // Start and stop only write a line; no duration is tracked between them, unlike resume and
        // pause.
        Logger.info(TAG, String.format("activity start=[%s]", activity.getClass().getSimpleName()));
    }

    public void onResume(Activity activity) {
        // Two activities with the same simple class name, even in different packages, share one
        // key.
        startEvent(activity, activity.getClass().getSimpleName(), true);
    }

    public void onPause(Activity activity) {
        endEvent(activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        Logger.info(TAG, String.format("activity stop=[%s]", activity.getClass().getSimpleName()));
    }

    public void activityStarted(Activity activity) {
        onStart(activity);
    }

    public void activityResumed(Activity activity) {
        onResume(activity);
    }

    public void activityPaused(Activity activity) {
        onPause(activity);
    }

    public void activityStopped(Activity activity) {
        onStop(activity);
    }

    public void logEvent(Context context, String event, Map<String, String> params, int value) {
        // params prints through its toString and a null map prints as "null"; value is boxed for
        // %s.
        Logger.info(TAG, String.format("event=[%s], params=[%s], value=[%s]", event, params, value));
    }

    public void logEvent(Context context, String event) {
        logEvent(context, event, null, 0);
    }

    public void logEvent(Context context, String event, String key, String value) {
        // A one-entry map; HashMap accepts a null key or value, so nothing here rejects them.
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        logEvent(context, event, params, 0);
    }

    public void trackEvent(Context context, String event) {
        logEvent(context, event, null, 0);
    }

    public void trackEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params, 0);
    }

    public void trackEvent(Context context, String event, String key, String value) {
        logEvent(context, event, key, value);
    }

    public void trackEvent(Context context, String event, Map<String, String> params, int value) {
        logEvent(context, event, params, value);
    }

    public void onEvent(Context context, String event) {
        logEvent(context, event, null, 0);
    }

    public void onEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params, 0);
    }

    public void reportEvent(Context context, String event, Map<String, String> params, int value) {
        logEvent(context, event, params, value);
    }

    /**
     * A timed event logs nothing now; endEvent logs it with its duration. An untimed one is logged
     * at once.
     */
    public void startEvent(Context context, String event, boolean timed) {
        if (!timed) {
            logEvent(context, event, null, 0);
            return;
        }
        synchronized (eventStarts) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // a duration stays right if the user changes the time.
            eventStarts.put(event, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Does nothing for an event that was not started as timed, or was already ended.
     */
    public void endEvent(String event) {
        Long start;
        synchronized (eventStarts) {
            // Removing under the lock hands the start to only one of two concurrent endEvent calls
            // for the same event, so it is logged at most once; the logging itself runs outside
            // the lock.
            start = eventStarts.remove(event);
        }
        if (start != null) {
            // The int cast holds durations up to about 24.8 days; for example, a page resumed at
            // 10000 ms and paused at 13500 ms logs value 3500. No Context is at hand here, so null
            // is passed, and logEvent never uses it.
            logEvent(null, event, null, (int) (SystemClock.elapsedRealtime() - start));
        }
    }
}
