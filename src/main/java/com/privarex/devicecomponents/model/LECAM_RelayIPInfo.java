/*
 * Plain record for one relay entry: channel number and name, host, port and device ID.
 */
package com.privarex.devicecomponents.model;

public class LECAM_RelayIPInfo {

    public int channelNo = 0;
    public String channelName = null;
    public String relayHost = null;
    /**
     * The port is held as a String, not an int.
     */
    public String relayPort = null;
    public String deviceId = null;
}
