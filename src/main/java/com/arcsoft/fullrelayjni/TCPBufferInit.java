/*
 * Holds the STUN and TURN server hosts and ports passed to AM_Tcp_Buffer_Init. It has setters
 * only, and anything left unset stays 0 for ports and null for hosts.
 */
package com.arcsoft.fullrelayjni;

public class TCPBufferInit {
    private int stunserverport;
    private int turnserverport;
    private String stunserver;
    private String turnserver;

    public void setStunServerPort(int port) {
        this.stunserverport = port;
    }

    public void setTurnServerPort(int port) {
        this.turnserverport = port;
    }

    public void setStunServer(String server) {
        this.stunserver = server;
    }

    public void setTurnServer(String server) {
        this.turnserver = server;
    }
}
