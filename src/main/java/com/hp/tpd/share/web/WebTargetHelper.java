/*
 * Builds RESTEasy clients whose connect and read timeouts both use the given amount and unit; for
 * example, (30, SECONDS) sets 30 seconds for each.
 */
package com.hp.tpd.share.web;

import com.hp.tpd.share.BaseException;

import java.util.concurrent.TimeUnit;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

/**
 * Builds the REST clients the server uses to reach other hosts.
 */
public final class WebTargetHelper {

    private WebTargetHelper() {
    }

    /**
     * A new client for the given URI, with the given connect and read timeout.
     */
    public static ResteasyClient getResteasyClient(final String uri, final int timeout, final TimeUnit unit,
            final boolean disableTrustManager) throws BaseException {

        // A new builder on each call gives every caller its own client, which that caller owns and
        // closes.
        ResteasyClientBuilder builder = new ResteasyClientBuilder().connectTimeout(timeout, unit).readTimeout(timeout, unit);

        if (disableTrustManager) {
            builder.disableTrustManager();
        }

        return builder.build();
    }
}
