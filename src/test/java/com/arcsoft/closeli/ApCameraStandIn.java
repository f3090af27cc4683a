/*
 * Runs the AP camera as a child shell process, waits until it announces itself, then keeps
 * collecting its output so tests can search it and send it commands on standard input. start must
 * come before stop, logged or pushBattery, because they all use the static process. The log is
 * static and is never cleared, so it keeps lines from every start.
 */
package com.arcsoft.closeli;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts and stops the AP camera stand-in (stubs/apcamera) and keeps the requests it logs. */
public class ApCameraStandIn {

    private static Process camera;
    private static final List<String> log = new ArrayList<>();

    /** Starts a camera whose password is the given one; the device-info broadcast reaches it on this machine. */
    public static void start(String password) throws Exception {
        // Set before the process starts and never cleared, so it stays in force for the rest of
        // the JVM run.
        System.setProperty("clsdk.ap.broadcast", "127.255.255.255");
        camera = new ProcessBuilder("sh", "stubs/apcamera/run.sh", password).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(camera.getInputStream()));
        String line;
        // Echoes startup output until the ready line arrives; if the process exits first, readLine
        // returns null and start returns anyway.
        while ((line = out.readLine()) != null && !line.startsWith("ap camera stand-in on")) {
            System.err.println("[apcamera] " + line);
        }
        // Keeps draining the merged output so the child never blocks on a full pipe; the thread
        // ends when the stream closes on stop.
        new Thread(() -> {
            try {
                String logged;
                while ((logged = out.readLine()) != null) {
                    System.err.println("[apcamera] " + logged);
                    synchronized (log) {
                        log.add(logged);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    public static void stop() throws Exception {
        camera.destroy();
        camera.waitFor();
    }

    /** The lines logged so far that contain the text. */
    public static List<String> logged(String text) {
        List<String> found = new ArrayList<>();
        synchronized (log) {
            for (String line : log) {
                if (line.contains(text)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** Has the camera push its battery to the phone. */
    public static void pushBattery(int percent) throws Exception {
        // For example, pushBattery(42) writes the line "battery 42"; the flush sends it to the
        // process at once.
        OutputStream in = camera.getOutputStream();
        in.write(("battery " + percent + "\n").getBytes());
        in.flush();
    }
}
