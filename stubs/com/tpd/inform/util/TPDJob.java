/*
 * In this stub, run() names the thread, passes in a fresh context and logs any RuntimeException.
 */
package com.tpd.inform.util;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * STAND-IN for the job runner of the storage-array API: a job that TPDJobScheduler runs.
 */
public abstract class TPDJob implements Runnable {

    protected abstract String getThreadName();

    protected abstract TPDThreadContext updateThreadContext(TPDThreadContext context);

    public abstract void _run();

    /**
     * How often the job repeats, in getIntervalUnits(); 0, the default, is not at all.
     */
    public int getInterval() {
        return 0;
    }

    public TimeUnit getIntervalUnits() {
        return TimeUnit.SECONDS;
    }

    @Override
    public void run() {
        Thread.currentThread().setName(getThreadName());
        updateThreadContext(new TPDThreadContext());
        try {
            _run();
        } catch (RuntimeException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, getThreadName() + " failed", ex);
        }
    }
}
