/*
 * Returns a new thread pool from ExecutorFactory on each call, so callers do not share one pool.
 */
package com.torvitec.monetize.mxads.util;

import java.util.concurrent.Executor;

public final class ExecutorProvider {

    public static Executor getExecutor(AdConfig adConfig) {
        return ExecutorFactory.createExecutor();
    }
}
