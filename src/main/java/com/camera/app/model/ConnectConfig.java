package com.camera.app.model;

import com.camera.app.stream.StreamUrls;

public class ConnectConfig extends ServerConfig {
    public StreamUrls.StreamConfigProvider provider;
    /**
     * The logon identity, set by LogonSession.connect before each login: the account, the unified
     * id (login type 2), the access token (a non-empty token logs in by token) and the secret
     * handed to StartP2P.
     */
    public String account;
    public String unifiedId;
    public String token;
    public String secret;

    /**
     * Copies only uid, password, serverKey and region from the given config. Client and device
     * fields stay null.
     */
    public ConnectConfig(ServerConfig config, StreamUrls.StreamConfigProvider streamConfigProvider) {
        super(config.uid, config.password, config.serverKey, config.region);
        this.provider = streamConfigProvider;
    }
}
