/*
 * Sends a provisioning message as repeated UDP broadcasts from a single shared instance. start
 * blocks its calling thread, so it has to be called off the UI thread. stop, called from another
 * thread, clears a volatile flag that the send loop checks once per round. The socket is opened
 * and closed inside start, so each start call owns its own socket.
 */
package com.v2.clsdk.smartlink;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.util.NetUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SmartLink: broadcasts a provisioning message on the phone's Wi-Fi so that a camera listening
 * without a network can read it and join. The message is sent as UDP broadcasts (to
 * {@link NetUtils#getBroadcastAddress()}) on port {@link #PORT}, again and again until {@link #stop()}.
 */
public class SmartLinkManager {
    public static final int PORT = 20189;
    private static final long INTERVAL_MS = 200;
    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still get one
     * instance.
     */
    private static SmartLinkManager instance;

    /**
     * Volatile so a stop() from another thread is seen by the loop in start.
     */
    private volatile boolean running;

    public static synchronized SmartLinkManager getInstance() {
        if (instance == null) {
            instance = new SmartLinkManager();
        }
        return instance;
    }

    /**
     * Blocks, sending message until {@link #stop()} or until the calling thread is interrupted.
     * The message already holds the network and the account; ssid and password name the network
     * it is for, visibility tells whether that network broadcasts its SSID, and every round sends
     * the message repeat times, then waits interval rounds of {@link #INTERVAL_MS}.
     */
    public void start(String message, String ssid, String password, int visibility, int repeat, int interval) {
        // start resets the flag to true, so a stop() issued before start has no effect.
        running = true;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // Encoded once; the same packet is resent every time.
            byte[] data = message.getBytes("UTF-8");
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    InetAddress.getByName(NetUtils.getBroadcastAddress()), PORT);
            ClSdkLog.logInfo("SmartLinkManager", "start, ssid=" + ssid + ", visibility=" + visibility);
            // stop is noticed only between rounds, so it can take up to one full sleep to end the
            // loop.
            while (running && !Thread.currentThread().isInterrupted()) {
                // At least one send per round, even when repeat is zero or negative.
                for (int i = 0; i < Math.max(1, repeat); i++) {
                    socket.send(packet);
                }
                // For example, interval 5 waits 1000 ms and interval 0 or below waits 200 ms.
                Thread.sleep(INTERVAL_MS * Math.max(1, interval));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see that it was interrupted.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            ClSdkLog.logError("SmartLinkManager", "send failed: " + e.getMessage());
        } finally {
            // Leaves the flag false however the loop ended.
            running = false;
            if (socket != null) {
                socket.close();
            }
        }
    }

    public void stop() {
        running = false;
    }
}
