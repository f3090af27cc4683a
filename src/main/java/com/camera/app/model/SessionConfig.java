/*
 * A mutable settings holder: public fields added on top of ServerConfig, filled in before sessions
 * are built and read directly by each one, with no validation here.
 */
package com.camera.app.model;

/**
 * SessionRouter's settings: what init2 and connect2 were given, shared by the logon, websocket and
 * TCP buffer sessions it builds.
 */
public class SessionConfig extends ServerConfig {
    public String storagePath;
    public String userId;
    public String fullRelayAccount;
    public String relayServer;
    public String appVersion;
    public String appName;
    public int port;
    public String flowInfo;
    public String account;
    public String sessionKey;
    public String serverInfo;
}
