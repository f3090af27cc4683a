/*
 * Base for timeline events that turns the server's event type code into an EventType once, at
 * construction. It keeps the download server and channel id for subclasses. Subclasses supply the
 * id, key, name, tag, thumbnail count, time range and person data.
 */
package com.v2.clsdk.model;

/**
 * An event on the timeline (TimelineEventInfo wraps a cloud event). The event type code the
 * server sends is kept as an EventType; codes that mark the camera's own state changes get their
 * own value, every other event is Normal.
 */
public abstract class EventInfo {

    public enum EventType {
        Normal(-1),
        /**
         * Camera firmware update.
         */
        Updating(7),
        /**
         * Camera turned off by the user.
         */
        OffByManaul(8),
        /**
         * Camera turned off by its schedule.
         */
        OffBySchedule(9),
        /**
         * Camera turned off by face recognition (a known face came home).
         */
        OffByFR(10),
        /**
         * The event's video was deleted.
         */
        Deleted(11);

        /**
         * Matched against the parsed server code; Normal's -1 only matches when the server
         * actually sends "-1".
         */
        private final int code;

        EventType(int code) {
            this.code = code;
        }

        /**
         * A missing or unknown code gives Normal.
         */
        static EventType fromCode(String code) {
            try {
                // A null, empty or non-numeric code throws NumberFormatException here, which the
                // empty catch swallows so the method falls through to Normal.
                int value = Integer.parseInt(code);
                for (EventType type : values()) {
                    if (type.code == value) {
                        return type;
                    }
                }
            } catch (NumberFormatException e) {
            }
            return Normal;
        }
    }

    private final EventType eventType;
    /**
     * The server the event's thumbnails and video are fetched from.
     */
    protected String downloadServer;
    /**
     * Stored for subclasses; this class has no getter for it.
     */
    protected long channelid;

    public EventInfo(String eventType, String downloadServer, long channelid) {
        // Parsed once, so getEventType never re-reads the raw string and never throws.
        this.eventType = EventType.fromCode(eventType);
        this.downloadServer = downloadServer;
        this.channelid = channelid;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getServer() {
        return downloadServer;
    }

    public abstract String getEventId();

    public abstract String getC_Key();

    public abstract String getName();

    public abstract String getTag();

    public abstract int getThumbnailCount();

    public abstract long getStartTime();

    public abstract long getEndTime();

    /**
     * The faces recognized in the event as JSON, may be empty.
     */
    public abstract String getPersonIds();
}
