/*
 * Keeps one static ThreadPoolExecutor for download work behind synchronized access, so execute,
 * cancel and stop always see the same pool or none.
 */
package com.melriren.download.executors;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs download tasks on a shared pool of at most three threads; further tasks wait in a queue.
 * The pool is created on first use and again after stop().
 */
public class DownLoadExecutor {

    private static final int POOL_SIZE = 3;

    private static ThreadPoolExecutor executor;

    private static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // Core and maximum sizes are both 3 with an unbounded queue, so a fourth task waits in
            // the queue rather than getting a fourth thread.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Lets idle threads end after 60 seconds, so a pool left unused holds no threads.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public static void execute(Runnable task) {
        getExecutor().execute(task);
    }

    /**
     * Removes a task that has not started yet. Returns true if it was removed, false if it is
     * already running or finished.
     */
    public static synchronized boolean cancel(Runnable task) {
        // Pass the same Runnable that was given to execute; it returns false when no pool exists
        // yet.
        return executor != null && executor.remove(task);
    }

    /** Interrupts the running tasks and drops the waiting ones. */
    public static synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the field makes the next execute build a new pool, because a pool that has
            // been shut down rejects tasks.
            executor = null;
        }
    }
}
