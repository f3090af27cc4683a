/*
 * A single eagerly built instance, reached through getInstance, holds both values; the private
 * constructor keeps it the only one.
 */
package com.stream.session;

/**
 * Keeps the relay host and port the cloud last assigned to the websocket connection; CLSDKClient
 * stores them when the websocket asks for a relay.
 */
public class TimeZoneHelper {
    private static final TimeZoneHelper instance = new TimeZoneHelper();

    /**
     * volatile so a value written on one thread is seen on others; host and port are set by
     * separate calls.
     */
    private volatile String relayHost;
    private volatile String relayPort;

    private TimeZoneHelper() {
    }

    public static TimeZoneHelper getInstance() {
        return instance;
    }

    public void setRelayHost(String relayHost) {
        this.relayHost = relayHost;
    }

    public void setRelayPort(String relayPort) {
        this.relayPort = relayPort;
    }
}
