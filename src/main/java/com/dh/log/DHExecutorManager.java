/*
 * Static front over one shared scheduled pool of two threads: post runs a task at once, postDelay
 * runs it after a delay in milliseconds, and the schedule methods repeat it, so every caller's
 * tasks compete for the same two threads.
 */
package com.dh.log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DHExecutorManager {
    /**
     * Declared as Executor but created as a ScheduledExecutorService, which is what lets the casts
     * below succeed.
     */
    private static Executor executors = Executors.newScheduledThreadPool(2);

    public DHExecutorManager() {

    }

    public static void post(Runnable t) {
        if (t != null) {
            executors.execute(t);
        }
    }


    public static void postDelay(Runnable t, long delay) {
        if (t != null) {
            ((ScheduledExecutorService) executors).schedule(t, delay, TimeUnit.MILLISECONDS);
        }
    }

    // period is given in seconds
    public static void scheduleAtFixedRate(Runnable command, long period) {
        // Starts at once; the period is turned into milliseconds, e.g. 5 becomes 5000.
        if (command != null) {
            ((ScheduledExecutorService) executors).scheduleAtFixedRate(command, 0, 1000 * period, TimeUnit.MILLISECONDS);
        }
    }

    // period is given in seconds; runs at a fixed rate
    public static void scheduleWithFixedDelay(Runnable command, long period) {

        if (command != null) {
            ((ScheduledExecutorService) executors).scheduleAtFixedRate(command, 0, 1000 * period, TimeUnit.MILLISECONDS);
        }
    }

    public static void scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit timeUnit) {

        if (command != null) {
            ((ScheduledExecutorService) executors).scheduleWithFixedDelay(command, initialDelay, delay, timeUnit);
        }
    }

}
