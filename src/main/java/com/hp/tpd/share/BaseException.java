/*
 * Checked exception whose status code is fixed at construction and read back by getHttpStatusCode,
 * as StoreFrontMain does for its error line.
 */
package com.hp.tpd.share;

/**
 * A checked exception that carries the HTTP status code to answer with.
 */
public class BaseException extends Exception {

    private final int httpStatusCode;

    public BaseException(final String message, final int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * The message is taken from the cause's toString, as Exception(Throwable) does.
     */
    public BaseException(final int httpStatusCode, final Throwable cause) {
        super(cause);
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * With no explicit status, this constructor answers 500.
     */
    public BaseException(final String message, final Throwable cause) {
        super(message, cause);
        this.httpStatusCode = 500;
    }

    public int getHttpStatusCode() {
        return this.httpStatusCode;
    }
}
