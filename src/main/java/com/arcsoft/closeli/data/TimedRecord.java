/*
 * A serializable record of a named time span that falls back to a formatted timestamp label when
 * it is given none. Only the constructor applies that fallback; setLabel later stores any value,
 * empty included.
 */
package com.arcsoft.closeli.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimedRecord implements Serializable {
    /**
     * Each thread gets its own SimpleDateFormat because that class is not thread-safe; being
     * static, the ThreadLocal is not part of the serialized state.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return createFormat();
        }

        public SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
        }
    };

    private String name;
    private long time;
    private long duration;
    private String label;
    private boolean shared = true;
    private String extra;

    public TimedRecord(String name, long time, long duration, String label, boolean shared, String extra) {
        this.name = name;
        this.time = time;
        this.duration = duration;
        // A null or empty label becomes the time formatted as yyyy-MM-dd HHmmss in the default
        // zone, e.g. time 0 under UTC gives 1970-01-01 000000.
        this.label =  TextUtils.isEmpty(label) ? DATE_FORMAT.get().format(new Date(time)) : label;
        this.shared = shared;
        this.extra = extra;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }
}
