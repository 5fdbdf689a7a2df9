package com.hp.tpd.externalapps.logic.tpd;

import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.awaitLogged;
import static org.junit.Assert.assertEquals;

import com.tpd.inform.util.TPDJobScheduler;

import org.junit.Test;

/**
 * Job 1, and the poll interval setting of job 8.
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
    }
}
