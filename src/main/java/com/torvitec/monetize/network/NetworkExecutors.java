/*
 * Provides one lazily created thread pool, which HttpClient's OkHttp dispatcher uses to run
 * asynchronous calls.
 */
package com.torvitec.monetize.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class NetworkExecutors {
    private static volatile ThreadPoolExecutor pool;
    /**
     * At least 1, even if the runtime reports fewer processors.
     */
    private static final int cpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    private static final Object lock = new Object();

    public static ExecutorService getExecutor() {
        if (pool == null) {
            synchronized (lock) {
                if (pool == null) {
                    ThreadFactory factory = createThreadFactory("network-");
                    // The core and maximum sizes are equal and capped at 8: 1 CPU gives 3 threads,
                    // 2 give 5, and 4 would give 9 but are capped to 8.
                    int coreSize = Math.min(8, cpuCount * 2 + 1);
                    pool = new ThreadPoolExecutor(coreSize, coreSize,
                            1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
                    // Lets even core threads exit after one idle second.
                    pool.allowCoreThreadTimeOut(true);
                }
            }
        }
        return pool;
    }

    private static ThreadFactory createThreadFactory(String name) {
        return new NamedThreadFactory(name);
    }

    private static class NamedThreadFactory implements java.util.concurrent.ThreadFactory {

        private final String namePrefix;
        AtomicInteger counter = new AtomicInteger(1);

        private NamedThreadFactory(String name) {
            this.namePrefix = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter is never reset, so thread names keep rising for the life of the pool.
            return new Thread(r, namePrefix + counter.getAndIncrement());
        }
    }
}
