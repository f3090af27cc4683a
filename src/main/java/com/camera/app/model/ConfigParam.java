/*
 * Copies the four identity fields of a ServerConfig and adds a token and a type; getCommandCode
 * always returns the fixed code 166.
 */
package com.camera.app.model;

public class ConfigParam extends ServerConfig {
    public String token;
    public int type;

    public ConfigParam() {
    }

    public ConfigParam(ServerConfig config, String token2, int type2) {
        super(config.uid, config.password, config.serverKey, config.region);
        this.token = token2;
        this.type = type2;
    }

    public int getCommandCode() {
        return 166;
    }
}
