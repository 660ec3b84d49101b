/*
 * Builds a thread pool sized from the CPU count.
 */
package com.torvitec.monetize.mxads.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {

    public static Executor createExecutor() {
        int cpuCores = Runtime.getRuntime().availableProcessors();

        // With an unbounded queue, the pool keeps to its core size: on 4 cores, 4 threads run and
        // further tasks wait in the queue.
        return new ThreadPoolExecutor(
                cpuCores,
                cpuCores * 2,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
    }
}
