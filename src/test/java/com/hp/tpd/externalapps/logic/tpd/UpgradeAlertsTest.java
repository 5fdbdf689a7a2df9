/*
 * Checks, through the log lines counted by StoreFrontFixture, that the upgrade-available alerts
 * for the console and for arrays are raised and then auto-fixed. Both tests share the one fixture
 * started in refresh() and the singleton StoreFrontCache, and each later run() is steered through
 * system properties. tpd.version is set and never cleared, so it stays 3.2.0 for anything that
 * runs later in the same JVM.
 */
package com.hp.tpd.externalapps.logic.tpd;

import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.awaitLogged;
import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.connect;
import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.logged;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console and array OS upgrade-available alerts, raised and auto-fixed.
 */
public class UpgradeAlertsTest {

    @BeforeClass
    public static void refresh() throws Exception {
        // The sample data must be in place before the first run(), since each test starts by
        // asserting what that run logged.
        StoreFrontFixture.startWithSampleData();
        StoreFrontCache.getInstance().run();
    }

    @Test
    public void consoleAlertRaisedWhenOlderAndAutoFixedWhenUpToDate() throws Exception {
        // The first run logs exactly one matching line.
        assertEquals(1, logged("Alert raised", "type SSMC_UPGRADE_AVAILABLE, array null, parameters [3.2.0]"));

        // Setting the console version to 3.2.0, the alert's own parameter, makes the next run()
        // expected to auto-fix it.
        System.setProperty("tpd.version", "3.2.0");
        StoreFrontCache.getInstance().run();

        assertEquals(1, logged("Alert auto-fixed", "type SSMC_UPGRADE_AVAILABLE, array null, parameters [3.2.0]"));
    }

    @Test
    public void osAlertRaisedForOlderArraysAndAtOnceForOneThatConnects() throws Exception {
        // Only the array named old is alerted; current and unlisted log nothing at all.
        assertEquals(1, logged("Alert raised", "type OS_UPGRADE_AVAILABLE, array old, parameters [3.3.1]"));
        assertEquals(0, logged("array current"));
        assertEquals(0, logged("array unlisted"));

        // These addresses start with mimicker and simulator, which TPDConnectorFactory treats as a
        // mimicker and a simulator.
        connect("mimicker-1.example", "mimicker", "Model 8200", "3.2.0");
        connect("simulator-1.example", "simulator", "Model 8200", "3.2.0");
        connect("late.example", "late", "Model 8200", "3.2.0");

        // The checks run in the order the arrays connected.
        awaitLogged(1, "Alert raised", "type OS_UPGRADE_AVAILABLE, array late, parameters [3.3.1]");
        // No line is expected for these two, although they report the same 3.2.0 as late.
        assertEquals(0, logged("array mimicker"));
        assertEquals(0, logged("array simulator"));

        // Up to date once the recommended version is its own.
        System.setProperty("sfrm.arrayRecommendedVersion", "3.2.0");
        // This run uses the overridden recommended version 3.2.0.
        StoreFrontCache.getInstance().run();
        // The property is cleared at once, so later runs fall back to the normal recommended
        // version.
        System.clearProperty("sfrm.arrayRecommendedVersion");

        // The auto-fix line still names the parameter 3.3.1 that was given when the alert was
        // raised.
        assertEquals(1, logged("Alert auto-fixed", "type OS_UPGRADE_AVAILABLE, array old, parameters [3.3.1]"));
    }
}
