/*
 * Thin wrapper that offers debug, info and warn over a java.util.logging logger named after the
 * given class. Every level goes through log, so handlers on the root logger, such as the test
 * fixture's, receive each record.
 */
package com.hp.tpd.share.logger;

import java.util.logging.Level;

/**
 * The server's logger, over java.util.logging; debug is FINE.
 */
public final class Logger {

    private final java.util.logging.Logger logger;

    private Logger(final java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(final Class<?> type) {
        // Each call builds a new wrapper, but java.util.logging returns the same named logger, so
        // all wrappers for one class share its level and handlers.
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }

    public boolean isDebugEnabled() {
        return this.logger.isLoggable(Level.FINE);
    }

    public void debug(final String message) {
        log(Level.FINE, message, null);
    }

    public void debug(final String message, final Throwable thrown) {
        log(Level.FINE, message, thrown);
    }

    public void info(final String message) {
        log(Level.INFO, message, null);
    }

    public void warn(final String message) {
        log(Level.WARNING, message, null);
    }

    public void warn(final String message, final Throwable thrown) {
        log(Level.WARNING, message, thrown);
    }

    private void log(final Level level, final String message, final Throwable thrown) {
        // The logger's name is given as the source, rather than this class.
        this.logger.logp(level, this.logger.getName(), null, message, thrown);
    }
}
