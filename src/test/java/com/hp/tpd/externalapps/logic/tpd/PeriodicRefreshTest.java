/*
 * Checks that the scheduled StoreFrontCache job refreshes at once and again after a poll interval
 * set to 1 second. It also checks that cached data survives a "not modified" answer and an
 * unreachable SFRM. It reaches the connector's response cache by reflection to force refetches,
 * and counts refreshes and alerts through the fixture's log capture.
 */
package com.hp.tpd.externalapps.logic.tpd;

import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.awaitLogged;
import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.logged;
import static org.junit.Assert.assertEquals;

import com.google.common.cache.Cache;
import com.tpd.inform.util.TPDJobScheduler;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The periodic refresh from SFRM, at the poll interval that ServerTestConfig sets.
 */
public class PeriodicRefreshTest {

    @Test
    public void scheduledCacheRefreshesNowAndEveryPollInterval() throws Exception {
        System.setProperty("sfrm.pollIntervalSeconds", "1");
        StoreFrontFixture.startWithSampleData();

        TPDJobScheduler.getInstance().schedule(StoreFrontCache.getInstance());

        // At once, and again a second later.
        awaitLogged(2, "Starting SFRM cache");

        final DeviceStoreFrontLogicV1 logic = new DeviceStoreFrontLogicV1();
        assertEquals("3.2.0", logic.getRecommendedVersionMC(null).getVersion());
        assertEquals("Remplacez le disque", logic.getAlertsMetadata("fr").get(0).getCustomerCorrectiveAction());

        // The cached responses expire, and SFRM answers "not modified": what it sent before stays.
        final Field connector = StoreFrontCache.class.getDeclaredField("sfrConnector");
        final Field responses = StoreFrontConnector.class.getDeclaredField("sfrmResponsesCache");
        connector.setAccessible(true);
        responses.setAccessible(true);
        // The cache singleton holds the connector in sfrConnector, which holds sfrmResponsesCache.
        // Renaming either field makes this lookup throw NoSuchFieldException.
        final Cache<?, ?> responsesCache = (Cache<?, ?>) responses.get(connector.get(StoreFrontCache.getInstance()));
        responsesCache.invalidateAll();
        StoreFrontCache.getInstance().run();

        assertEquals("3.2.0", logic.getRecommendedVersionMC(null).getVersion());
        assertEquals(0, logged("Alert auto-fixed"));
        assertEquals(0, logged("StoreFrontCache failed"));

        // SFRM out of reach: the array versions cached before stay, and so do their alerts.
        System.setProperty("sfrm.url", "http://127.0.0.1:1");
        responsesCache.invalidateAll();
        StoreFrontCache.getInstance().run();

        assertEquals("3.3.1", logic.getRecommendedVersionOS(null, "wwn-old").getVersion());
        // Counts only OS_UPGRADE_AVAILABLE fixes. The old array stays below 3.3.1, so its alert
        // has to remain outstanding.
        assertEquals(0, logged("Alert auto-fixed", "OS_UPGRADE_AVAILABLE"));
    }
}
