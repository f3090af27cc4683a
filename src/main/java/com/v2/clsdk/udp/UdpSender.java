package com.v2.clsdk.udp;

import com.v2.clsdk.apdevice.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * One UDP exchange with a camera on the local network (AP set-up, AP device requests, doorbell
 * wake-up): sends a datagram, by broadcast when the host is a broadcast address, and waits for the
 * camera's reply. A sender made with no data only listens (receiveLoop).
 */
public class UdpSender {
    private static final String TAG = "UdpSender";
    /** How long each try waits for a reply. */
    private static final int REPLY_TIMEOUT_MS = 2000;
    private static final int MAX_PACKET_SIZE = 8192;

    private final byte[] data;
    private final int length;
    private final String host;
    private final int port;
    private final int tries;

    private String localHost;
    private int localPort;
    private volatile DatagramSocket socket;
    private volatile boolean stopped;
    private String remoteHost;

    /**
     * @param tries how many times the datagram is sent; sendFor* stop at the first reply
     */
    public UdpSender(byte[] data, int length, String host, int port, int tries) {
        this.data = data;
        this.length = length;
        this.host = host;
        this.port = port;
        this.tries = tries;
    }

    /**
     * The local address to bind, before send or receiveLoop; a null host means any address.
     */
    public void setLocalAddress(String host, int port) {
        this.localHost = host;
        this.localPort = port;
    }

    /**
     * Sends the datagram tries times without waiting for a reply.
     */
    public void send() throws IOException {
        DatagramSocket s = open();
        try {
            DatagramPacket packet = new DatagramPacket(data, length, InetAddress.getByName(host), port);
            for (int i = 0; i < tries && !stopped; i++) {
                s.send(packet);
            }
        } finally {
            close();
        }
    }

    /**
     * @return the first reply, or null when no reply came after all tries
     */
    public byte[] sendForBytes() throws IOException {
        DatagramSocket s = open();
        try {
            s.setSoTimeout(REPLY_TIMEOUT_MS);
            DatagramPacket packet = new DatagramPacket(data, length, InetAddress.getByName(host), port);
            byte[] buffer = new byte[MAX_PACKET_SIZE];
            for (int i = 0; i < tries && !stopped; i++) {
                s.send(packet);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(reply);
                } catch (SocketTimeoutException e) {
                    ClSdkLog.logDebug(TAG, String.format("no reply from %s:%s, try %s", host, port, i + 1));
                    continue;
                }
                remoteHost = reply.getAddress().getHostAddress();
                return Arrays.copyOfRange(reply.getData(), reply.getOffset(), reply.getOffset() + reply.getLength());
            }
            return null;
        } finally {
            close();
        }
    }

    /**
     * sendForBytes with the reply read as UTF-8 text.
     */
    public String sendForString() throws IOException {
        byte[] reply = sendForBytes();
        return reply == null ? null : new String(reply, Charset.forName("UTF-8"));
    }

    /**
     * The address the last reply came from (the camera's own address after a broadcast).
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     * Passes every datagram that arrives on the local address to callback until stop is called.
     */
    public void receiveLoop(ResultCallback<byte[]> callback) throws IOException {
        DatagramSocket s = open();
        byte[] buffer = new byte[MAX_PACKET_SIZE];
        try {
            while (!stopped) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                if (callback != null) {
                    callback.onResult(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
                }
            }
        } catch (SocketException e) {
            // stop closes the socket, which ends receive with this exception
            if (!stopped) {
                throw e;
            }
        } finally {
            close();
        }
    }

    /**
     * Ends a running send or receiveLoop and frees the socket.
     */
    public void stop() {
        stopped = true;
        close();
    }

    private DatagramSocket open() throws SocketException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.setBroadcast(true);
        s.bind(localHost == null ? new InetSocketAddress(localPort) : new InetSocketAddress(localHost, localPort));
        socket = s;
        return s;
    }

    private void close() {
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
