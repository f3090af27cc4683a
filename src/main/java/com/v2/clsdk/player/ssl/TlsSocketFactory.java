/*
 * Decorates another SSL socket factory so that each socket it hands out has only TLSv1.2 enabled
 * whenever that socket is an SSLSocket. Cipher-suite queries pass straight through to the wrapped
 * factory. Each createSocket overload first delegates with the same arguments and then runs the
 * result through enableTls, so every creation path applies the same protocol rule.
 */
package com.v2.clsdk.player.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory and restricts the created SSL sockets to TLSv1.2.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * setEnabledProtocols replaces the socket's whole enabled list, so every other protocol, older
     * or newer, is switched off.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

    /**
     * The wrapped factory does the real socket creation; it is set once in the constructor and
     * never changed.
     */
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSocket instances come back untouched, and the same socket object is
     * returned, not a wrapper.
     */
    private Socket enableTls(Socket s) {
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return s;
    }

}
