/*
 * Holds the result of a relay assignment as plain strings: a failure flag and message, plus the
 * relay host, port and domain name, each read and written through an unchecked getter and setter.
 */
package com.v2.clsdk.api.model;

import java.util.Locale;

public class AssignRelayIpResult {
    String failflag;
    String failmsg;
    String relayDomainName;
    String relayhost;
    /**
     * The port is kept as text, so a caller that needs a number must parse it.
     */
    String relayport;

    public String getFailflag() {
        return this.failflag;
    }

    public void setFailflag(String failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return this.failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public String getRelayhost() {
        return this.relayhost;
    }

    public void setRelayhost(String relayhost) {
        this.relayhost = relayhost;
    }

    public String getRelayport() {
        return this.relayport;
    }

    public void setRelayport(String relayport) {
        this.relayport = relayport;
    }

    public String getRelayDomainName() {
        return this.relayDomainName;
    }

    public void setRelayDomainName(String relayDomainName) {
        this.relayDomainName = relayDomainName;
    }

    @Override
    public String toString() {
        // Only %s conversions are used, so Locale.CHINA does not change the output; a null field
        // prints as "null".
        return String.format(Locale.CHINA, "[failflag=%s, failmsg=%s, relayhost=%s, relayport=%s, relayDomainName=%s]", new Object[]{this.failflag, this.failmsg, this.relayhost, this.relayport, this.relayDomainName});
    }
}
