/*
 * Adds the relay list to the common EsdRequestResult status. Each entry pairs a device id with a
 * host and a port, all read as text.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of the relay IP list: iplist holds one relay address per device. The port is kept as a
 * string, as in SMBGetDeviceListResult.SMBEsdDeviceInfo.IpInfo.
 */
public class GetRelayIpInfoListResult extends EsdRequestResult {

    List<RelayIpInfo> iplist;

    public List<RelayIpInfo> getIplist() {
        return iplist;
    }

    /**
     * One relay address; a missing key leaves its field null.
     */
    public static class RelayIpInfo {

        String deviceid;
        String relayhost;
        /**
         * Text, so turn it into a number before opening a socket. A missing key leaves it null,
         * not 0.
         */
        String relayport;

        public String getDeviceid() {
            return deviceid;
        }

        public String getRelayhost() {
            return relayhost;
        }

        public String getRelayport() {
            return relayport;
        }
    }
}
