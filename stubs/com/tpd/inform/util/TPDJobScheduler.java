/*
 * In this stub, one daemon thread runs all jobs in turn, and a repeating job waits its interval
 * after each run ends.
 */
package com.tpd.inform.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the job runner of the storage-array API: runs jobs on a daemon thread, in the order
 * they fall due.
 */
public final class TPDJobScheduler {

    private static final TPDJobScheduler INSTANCE = new TPDJobScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(job -> {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        return thread;
    });

    public static TPDJobScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the job now, then again every getInterval() getIntervalUnits() when that is above 0.
     */
    public void schedule(final TPDJob job) {
        if (job.getInterval() > 0) {
            this.executor.scheduleWithFixedDelay(job, 0, job.getInterval(), job.getIntervalUnits());
        } else {
            this.executor.execute(job);
        }
    }

    public void scheduleOnce(final TPDJob job, final long delayMillis) {
        this.executor.schedule(job, delayMillis, TimeUnit.MILLISECONDS);
    }
}
