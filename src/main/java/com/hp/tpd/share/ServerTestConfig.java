/*
 * Each getter reads its property on every call, so tests can set and clear these properties
 * between cache refreshes.
 */
package com.hp.tpd.share;

/**
 * Test and debug settings, read from system properties: each returns the given default when unset.
 */
public final class ServerTestConfig {

    private ServerTestConfig() {
    }

    public static int getSfrmPollIntervalSeconds(final int defaultValue) {
        // Integer.getInteger also returns the default when the property cannot be decoded as an
        // integer.
        return Integer.getInteger("sfrm.pollIntervalSeconds", defaultValue);
    }

    public static String getSfrmSsmcRecommendedVersion(final String defaultValue) {
        return System.getProperty("sfrm.ssmcRecommendedVersion", defaultValue);
    }

    public static String getSfrmArrayRecommendedVersion(final String defaultValue) {
        return System.getProperty("sfrm.arrayRecommendedVersion", defaultValue);
    }

    public static String getSfrmSpRecommendedVersion(final String defaultValue) {
        return System.getProperty("sfrm.spRecommendedVersion", defaultValue);
    }

    /**
     * The SFRM address, scheme and host, in place of the demo or production host.
     */
    public static String getSfrmUrl(final String defaultValue) {
        // The test fixture points this at its local SfrmServer's port, and PeriodicRefreshTest
        // points it at port 1 on the loopback address.
        return System.getProperty("sfrm.url", defaultValue);
    }
}
