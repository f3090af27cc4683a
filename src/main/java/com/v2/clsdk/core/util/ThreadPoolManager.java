/*
 * A lazily created singleton that owns three executors built in its constructor. Each has its own
 * thread factory, so threads are named per pool with a counter that starts at 1. Both execute and
 * submit go to the fixed pool. execute wraps a Runnable in TaskWrapper so that it can go through
 * submit as a Callable with a null result. It does not return the Future, so an exception thrown
 * by the runnable stays in that Future and is never rethrown to the caller.
 */
package com.v2.clsdk.core.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

    /**
     * 单例
     */
    private static volatile ThreadPoolManager instance;

    /**
     * 默认线程池 用于一般
     */
    private ExecutorService fixedPool;

    /**
     * 顺序线程池 一个
     */
    private ExecutorService sequencePool;

    /**
     * 优先级线程池
     */

    private ExecutorService priorityPool;

    /**
     * 默认线程工厂
     */
    private static final ThreadFactory defaultFactory = new ThreadFactory() {
        // Each factory has its own counter, so thread numbers start at 1 separately for each pool.
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "CLThread-default #" + counter.getAndIncrement());
        }
    };

    /**
     * 顺序线程工厂
     */
    private static final ThreadFactory sequenceFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "CLThread-sequence #" + counter.getAndIncrement());
        }
    };

    /**
     * 优先级线程工厂
     */
    private static final ThreadFactory priorityFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "CLThread-priority #" + counter.getAndIncrement());
        }
    };

    /**
     * 单例
     */
    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 执行一条任务
     *
     * @param runnable Runnable类型
     */
    public void execute(Runnable runnable) {
        submit(new TaskWrapper(runnable, null));
    }

    /**
     * 执行一条任务
     *
     * @param callable Callable类型
     * @param <T>      任务的返回值类型
     */
    public <T> Future<T> submit(Callable<T> callable) {
        return fixedPool.submit(callable);
    }

    /**
     * 私有化构造函数初始化
     */
    private ThreadPoolManager() {
        // With 4 processors the fixed pool gets 4 << 1 = 8 threads and the priority pool gets 4.
        // Core and maximum sizes are equal, so the keep-alive time never shrinks the priority
        // pool.
        int cpuNums = Runtime.getRuntime().availableProcessors();

        // CPU核心数*2
        this.fixedPool = Executors.newFixedThreadPool(cpuNums << 1, defaultFactory);

        // 单线程顺序池
        this.sequencePool = Executors.newSingleThreadExecutor(sequenceFactory);

        // 线程池优先级
        this.priorityPool = new ThreadPoolExecutor(
                cpuNums,
                cpuNums,
                Long.MAX_VALUE,
                TimeUnit.NANOSECONDS,
                new PriorityBlockingQueue<Runnable>(),
                priorityFactory
        );
    }

    /**
     * 任务包装类
     */
    private static class TaskWrapper<T> implements Callable<T> {
        private Runnable runnable;
        private Callable<T> callable;
        private T result;

        TaskWrapper(Runnable runnable, T result) {
            this.runnable = runnable;
            this.result = result;
        }

        @Override
        public T call() throws Exception {
            if (runnable != null) {
                runnable.run();
            }
            if (callable != null) {
                result = callable.call();
            }
            return result;
        }
    }
}
