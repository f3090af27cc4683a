/*
 * Keeps one shared executor with 100 fixed worker threads, reached through getInstance. execute
 * runs a Runnable and logs, rather than throwing, if the pool refuses it. submit wraps a Callable
 * in a FutureTask and returns it so callers can wait for its result.
 */
package com.arcsoft.closeli.h5.cache;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private ExecutorService executor;

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(100);
    }

    public void execute(Runnable task) {
        if (task != null) {
            try {
                executor.execute(task);
            } catch (Exception e) {
                Log.e("ThreadPoolManager", "", e);
            }
        }
    }

    public FutureTask submit(Callable<Boolean> callable) {
        // A null callable returns null, so callers must check before calling get. Unlike execute,
        // submit does not catch a refusal from the pool.
        if (callable == null) return null;
        FutureTask futureTask = new FutureTask(callable);
        executor.submit(futureTask);
        return futureTask;
    }
}
