/*
 * Result holder for a bell wake-up call: a fail flag and message plus a relay host, relay port and
 * description, all set through plain setters.
 */
package com.v2.clhttpclient.api.model;

public class BellWakeUpResult {
    int failflag;

    /**
     * failflag starts at -1, so an unfilled result does not read as 0; the other fields default to
     * null or 0.
     */
    public BellWakeUpResult(){
        failflag = -1;
    }
    public int getFailflag() {
        return failflag;
    }

    public void setFailflag(int failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    String failmsg;

    public String getRelayhost() {
        return relayhost;
    }

    public void setRelayhost(String relayhost) {
        this.relayhost = relayhost;
    }

    public int getRelayport() {
        return relayport;
    }

    public void setRelayport(int relayport) {
        this.relayport = relayport;
    }

    String relayhost;
    int relayport;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    String description;

    @Override
    public String toString() {
        // String.format without a Locale follows the device's default locale for %d. relayport
        // goes through %s, which still prints the int in decimal, such as 3478.
        return String.format("[failflag=%d, failmsg=%s, relayhost=%s, relayport=%s, desc=%s]", failflag, failmsg, relayhost, relayport, description);
    }
}
