package com.camera.app.model;

import com.camera.app.stream.StreamUrls;

public class ConnectConfig extends ServerConfig {
    public StreamUrls.StreamConfigProvider provider;

    /**
     * Copies only uid, password, serverKey and region from the given config. Client and device
     * fields stay null.
     */
    public ConnectConfig(ServerConfig config, StreamUrls.StreamConfigProvider streamConfigProvider) {
        super(config.uid, config.password, config.serverKey, config.region);
        this.provider = streamConfigProvider;
    }
}
