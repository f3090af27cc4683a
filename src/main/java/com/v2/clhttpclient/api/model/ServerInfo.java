/*
 * Holds connection settings for a server endpoint as strings: a port, a secret, a mode value and a
 * UDP endpoint, each with a plain getter and setter.
 */
package com.v2.clhttpclient.api.model;

public class ServerInfo {


    //server 端口
    private String port;
    //server 密钥
    private String secret;
    //加密模式
    private String serectMode;
    //服务器 UDP 端点
    private String udpEndpoint;


    /**
     * Returns the port as text, which is null if it was never set. Numeric use needs parsing by
     * the caller.
     */
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSerectMode() {
        return serectMode;
    }

    public void setSerectMode(String serectMode) {
        this.serectMode = serectMode;
    }

    public String getUdpEndpoint() {
        return udpEndpoint;
    }

    public void setUdpEndpoint(String udpEndpoint) {
        this.udpEndpoint = udpEndpoint;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "port='" + port + '\'' +
                ", secret='" + secret + '\'' +
                ", serectMode='" + serectMode + '\'' +
                ", udpEndpoint='" + udpEndpoint + '\'' +
                '}';
    }
}
