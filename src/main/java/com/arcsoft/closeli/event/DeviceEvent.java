/*
 * An immutable value passed from a poster to its subscribers: an int type set at construction and
 * an optional payload, which is null when the one-argument constructor is used.
 */
package com.arcsoft.closeli.event;

/**
 * A device change posted on the EventBus; the type tells what changed and the data, when there is
 * one, names the device it concerns (for example a gateway MAC).
 */
public class DeviceEvent {

    private int type;
    private Object data;

    public DeviceEvent(int type) {
        this(type, null);
    }

    public DeviceEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
