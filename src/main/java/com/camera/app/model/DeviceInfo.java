/*
 * An immutable record of one relay lookup: the source device id, the session token used, the
 * lookup url and the raw JSON reply, all fixed at construction.
 */
package com.camera.app.model;

/**
 * A device's relay lookup result, as GetRelayIpPortTask hands it to its callback.
 */
public class DeviceInfo {
    private final String srcId;
    private final String sessionId;
    /**
     * Has no getter; only toString reads it, for logging.
     */
    private final String relayUrl;
    private final String ipList;

    /**
     * @param sessionId the token the lookup was made with
     * @param relayUrl the relay lookup url
     * @param ipList the lookup's reply (relay host and port) as JSON
     */
    public DeviceInfo(String srcId, String sessionId, String relayUrl, String ipList) {
        this.srcId = srcId;
        this.sessionId = sessionId;
        this.relayUrl = relayUrl;
        this.ipList = ipList;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getIpList() {
        return ipList;
    }

    @Override
    public String toString() {
        // Leaves out sessionId, so log lines built from this string do not include the token.
        return "DeviceInfo{srcId=" + srcId + ", relayUrl=" + relayUrl + ", ipList=" + ipList + "}";
    }
}
