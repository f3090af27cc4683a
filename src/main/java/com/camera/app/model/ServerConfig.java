/*
 * Base for connection parameter classes: ConfigParam, ConnectConfig and TcpConnectParam copy uid,
 * password, serverKey and region from an existing instance through the four-argument constructor.
 */
package com.camera.app.model;

public class ServerConfig {
    /**
     * These static host and port values are shared by every instance and can be changed globally.
     */
    public static String primaryHost = "203.0.113.10";
    public static int primaryPort = 19302;
    public static String relayHost = "203.0.113.20";
    public static int relayPort = 5000;
    public String clientName;
    public String clientVersion;
    public String deviceName;
    public String password;
    public String region;
    public String serverKey;
    public String sessionToken;
    public String uid;

    public ServerConfig() {
    }

    public ServerConfig(String uid2, String password2, String serverKey2, String region2) {
        this.uid = uid2;
        this.password = password2;
        this.serverKey = serverKey2;
        this.region = region2;
    }
}
