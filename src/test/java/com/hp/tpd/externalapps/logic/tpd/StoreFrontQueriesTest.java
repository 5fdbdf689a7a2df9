/*
 * Starts the fixture with sample data and refreshes the cache once. It then checks how
 * DeviceStoreFrontLogicV1 answers for the console, by array type, by session access and by
 * language. It also checks that the test-version properties override all three kinds of
 * recommended version.
 */
package com.hp.tpd.externalapps.logic.tpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hp.tpd.externalapps.logic.interfaces.StoreFrontLogic;
import com.hp.tpd.externalapps.web.v1.model.RecommendedVersionV1;
import com.hp.tpd.share.BaseException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The answers of DeviceStoreFrontLogicV1, and the versions set for tests.
 */
public class StoreFrontQueriesTest {

    private final StoreFrontLogic logic = new DeviceStoreFrontLogicV1();

    @BeforeClass
    public static void refresh() throws Exception {
        StoreFrontFixture.startWithSampleData();
        // One synchronous run before any test, so every answer reads data that has already been
        // fetched.
        StoreFrontCache.getInstance().run();
    }

    @Test
    public void consoleVersion() throws Exception {
        final RecommendedVersionV1 version = this.logic.getRecommendedVersionMC(null);

        assertFalse(version.isDataUnavailable());
        assertEquals("3.2.0", version.getVersion());
        assertEquals("https://notes.example/mc", version.getReleaseNotesUri());
    }

    @Test
    public void osVersionForTheArrayType() throws Exception {
        // wwn-current is a Model 8400, which is listed with OS 3.3.1. wwn-unlisted is a Model
        // 7000, listed nowhere, so its data is unavailable. wwn-unknown is not connected, so the
        // query gives 404.
        assertEquals("3.3.1", this.logic.getRecommendedVersionOS(null, "wwn-current").getVersion());
        assertTrue(this.logic.getRecommendedVersionOS(null, "wwn-unlisted").isDataUnavailable());
        assertEquals(404, assertThrows(BaseException.class, () -> this.logic.getRecommendedVersionOS(null, "wwn-unknown")).getHttpStatusCode());
    }

    @Test
    public void spVersionOnlyForAnArrayTheSessionReaches() throws Exception {
        // token-old reaches only the array "old", so wwn-current gives 404 and an unknown token
        // gives 401, matching SystemUtil.getAccessibleSystem.
        assertEquals("5.1.0", this.logic.getRecommendedVersionSP(null, "token-old", "wwn-old").getVersion());
        assertEquals(404, assertThrows(BaseException.class, () -> this.logic.getRecommendedVersionSP(null, "token-old", "wwn-current")).getHttpStatusCode());
        assertEquals(401, assertThrows(BaseException.class, () -> this.logic.getRecommendedVersionSP(null, "token-none", "wwn-old")).getHttpStatusCode());
    }

    @Test
    public void alertsMetadataInTheLanguageElseEnglish() throws Exception {
        assertEquals("Remplacez le disque", this.logic.getAlertsMetadata("fr").get(0).getCustomerCorrectiveAction());
        // The server holds no German file, so "de" falls back to English.
        assertEquals("Replace the disk", this.logic.getAlertsMetadata("de").get(0).getCustomerCorrectiveAction());
    }

    @Test
    public void testVersionsWinOverSfrmData() throws Exception {
        System.setProperty("sfrm.ssmcRecommendedVersion", "9.1");
        System.setProperty("sfrm.arrayRecommendedVersion", "9.2");
        System.setProperty("sfrm.spRecommendedVersion", "9.3");
        try {
            StoreFrontCache.getInstance().run();

            assertEquals("9.1", this.logic.getRecommendedVersionMC(null).getVersion());
            // wwn-unlisted has no listed version, yet the override gives it one.
            assertEquals("9.2", this.logic.getRecommendedVersionOS(null, "wwn-unlisted").getVersion());
            assertEquals("9.3", this.logic.getRecommendedVersionSP(null, "token-old", "wwn-old").getVersion());
        } finally {
            System.clearProperty("sfrm.ssmcRecommendedVersion");
            System.clearProperty("sfrm.arrayRecommendedVersion");
            System.clearProperty("sfrm.spRecommendedVersion");
            // Clearing the properties and refreshing again restores the server's data for tests
            // that run after this one.
            StoreFrontCache.getInstance().run();
        }
    }
}
