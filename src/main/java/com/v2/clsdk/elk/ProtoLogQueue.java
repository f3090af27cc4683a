/*
 * Separates logging from sending. add only offers to an unbounded queue and never blocks. One
 * background thread, made by start and interrupted by stop, takes the records in order and passes
 * each to CLStatistic.send. start and stop share the instance lock, and start makes a thread only
 * when no thread is recorded.
 */
package com.v2.clsdk.elk;

import com.v2.clsdk.core.ClSdkLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the log records until a relay session is up: start (session created) runs a thread that
 * hands each record to CLStatistic for sending, stop (session destroyed) ends it and records wait
 * again. A record that fails to send is dropped.
 */
public class ProtoLogQueue {
    private static final String TAG = "ProtoLogQueue";

    private static final ProtoLogQueue instance = new ProtoLogQueue();

    /**
     * Unbounded, so records pile up in memory for as long as no session is up.
     */
    private final LinkedBlockingQueue<byte[]> records = new LinkedBlockingQueue<byte[]>();
    private Thread sender;

    public static ProtoLogQueue getInstance() {
        return instance;
    }

    void add(byte[] record) {
        records.offer(record);
    }

    public synchronized void start() {
        if (sender != null) {
            return;
        }
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // Blocks until a record arrives; the interrupt from stop ends this wait by
                        // throwing InterruptedException.
                        byte[] record = records.take();
                        int result = CLStatistic.send(record);
                        // CLStatistic.send gives -1 before init, so a record taken before init is
                        // logged here and dropped rather than kept.
                        if (result != 0) {
                            ClSdkLog.logWarn(TAG, String.format("send log failed, result=[%s], length=[%s]", result, record.length));
                        }
                    }
                } catch (InterruptedException e) {
                    // stop() ends the thread; queued records stay for the next start.
                }
            }
        }, TAG);
        sender.start();
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
    }
}
