/*
 * Pairs a host name or address with a port; both fields are public and mutable.
 */
package com.camera.app.model;

public class HostPort {
    public String host;
    public int port;
}
