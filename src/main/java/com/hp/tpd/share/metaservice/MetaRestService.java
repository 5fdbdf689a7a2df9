/*
 * Reads the tpd.version property on each call; the test fixture sets it to 3.1.0.
 */
package com.hp.tpd.share.metaservice;

/**
 * Tells about the running server.
 */
public final class MetaRestService {

    private MetaRestService() {
    }

    /**
     * This server's own version (system property {@code tpd.version}), or null while it is unknown.
     */
    public static String getVersion() {
        return System.getProperty("tpd.version");
    }
}
