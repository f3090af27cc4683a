/*
 * Runs relay address lookups on a bounded thread pool. Each request becomes a GetRelayIpPortTask,
 * which builds the stream URL through relayApi and delivers a DeviceInfo to the callback on the
 * worker thread, not the caller's.
 */
package com.stream.session;

import com.camera.app.model.DeviceInfo;
import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudClient {
    /**
     * Passed into every task, which calls its buildStreamUrl.
     */
    private StreamUrls.StreamConfigProvider relayApi;

    public CloudClient(StreamUrls.StreamConfigProvider provider) {
        this.relayApi = provider;
    }

    /**
     * 10 core threads run first, then the queue takes 15 more, then the pool grows to 20 threads.
     * With all tasks still busy, 10 + 15 + 10 = 35 are accepted, and the 36th is rejected.
     */
    private final int corePoolSize = 10;
    private final int maxPoolSize = 20;
    /**
     * Threads beyond the core count exit after one idle second.
     */
    private final int keepAliveSeconds = 1;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(15);
    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Names count up from 1 across all threads this factory creates.
            return new Thread(r, "Get Relay IP And Port Task #" + threadNumber.getAndIncrement());
        }
    };

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory
    );

    /**
     * accessKey becomes the task's srcId, and it is also the first field of the DeviceInfo handed
     * back.
     */
    public void requestRelayIpPort(String accessKey,
                                   String token,
                                   String peerId,
                                   int deviceType,
                                   String relayUrl,
                                   String userId,
                                   ResultCallback<DeviceInfo> callback) {
        createAndSubmit(accessKey, token, peerId, deviceType, relayUrl, userId, callback);
    }

    private void createAndSubmit(String accessKey, String token, String peerId, int deviceType, String relayUrl, String userId, ResultCallback<DeviceInfo> resultCallback) {
        execute(new GetRelayIpPortTask(relayApi,
                resultCallback,
                accessKey,
                token,
                peerId,
                deviceType,
                relayUrl,
                userId));
    }

    private void execute(RelayTask task) {
        // A rejected task throws RejectedExecutionException; it is then run on its own thread so
        // that request's callback is still called.
        try {
            synchronized (executor) {
                executor.execute(task);
            }
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
            new Thread(task, "Get Relay IP And Port Task (overflow)").start();
        } catch (Exception ex) {
            // Any other failure is only printed, so that task never runs and its callback is never
            // called.
            ex.printStackTrace();
        }


    }
}
