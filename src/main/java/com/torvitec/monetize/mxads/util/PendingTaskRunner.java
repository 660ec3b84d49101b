/*
 * Runs the task stored in AdCallbackHolder, if any, on the calling thread. It leaves the task in
 * place, so a second call runs it again.
 */
package com.torvitec.monetize.mxads.util;

public class PendingTaskRunner {
    public static void runPending() {
        Runnable r = AdCallbackHolder.getPendingRunnable();
        if (r != null) r.run();
    }
}
