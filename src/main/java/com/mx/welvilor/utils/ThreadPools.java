/*
 * Hands out three lazily created, process-wide thread pools, for hard work, IO and network, each
 * built once under its own lock and returned on every later call. Each pool has a fixed thread
 * count, an unbounded queue and threads that exit after one idle second, and names its threads
 * from a prefix and a counter.
 */
package com.mx.welvilor.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    /**
     * Clamped to at least 1 so the pool sizes below stay positive.
     */
    private final static int CPU_COUNT = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    private static ThreadPoolExecutor hardExecutor;
    private final static Object hardLock = new Object();
    private static ThreadPoolExecutor ioExecutor;
    private final static Object ioLock = new Object();
    private static ThreadPoolExecutor networkExecutor;
    private final static Object networkLock = new Object();

    public static ExecutorService getHardExecutor() {
        if (hardExecutor == null) {
            synchronized (hardLock) {
                if (hardExecutor == null) {
                    ThreadFactory threadFactory = newThreadFactory("hard-");
                    // Twice the CPU count plus one, capped at 4: one CPU gives 3, two or more give
                    // 4.
                    int size = Math.min(4, CPU_COUNT * 2 + 1);
                    // Core and maximum size are equal and the queue has no bound, so the pool
                    // never grows past size and extra tasks wait in the queue.
                    hardExecutor = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
                    // Lets even core threads stop after one idle second, so an unused pool holds
                    // no threads.
                    hardExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return hardExecutor;
    }

    public static ExecutorService getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ioLock) {
                if (ioExecutor == null) {
                    ThreadFactory threadFactory = newThreadFactory("io-");
                    int size = Math.min(4, CPU_COUNT * 2 + 1);
                    ioExecutor = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
                    ioExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return ioExecutor;
    }

    public static ExecutorService getNetworkExecutor() {
        if (networkExecutor == null) {
            synchronized (networkLock) {
                if (networkExecutor == null) {
                    ThreadFactory threadFactory = newThreadFactory("network-");
                    // The network pool caps at 8 instead: two CPUs give 5, four or more give 8.
                    int size = Math.min(8, CPU_COUNT * 2 + 1);
                    networkExecutor = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
                    networkExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return networkExecutor;
    }

    private static ThreadFactory newThreadFactory(final String name) {
        return new NamedThreadFactory(name);
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String namePrefix;
        AtomicInteger threadCounter;

        private NamedThreadFactory(String name) {
            threadCounter = new AtomicInteger(1);
            this.namePrefix = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Each factory's counter starts at 1 and never resets, so threads created after
            // earlier ones timed out get the next numbers, such as io-3 after io-1 and io-2.
            return new Thread(runnable, namePrefix + threadCounter.getAndIncrement());
        }
    }
}
