/*
 * Runs against a server that has English alerts metadata only and no recommendedVersions.json,
 * plus a French corrective-actions file in a temporary i18n directory. It checks that the console
 * version reads as unavailable and that an alert raised from a test override is auto-fixed once
 * the override is gone. It also checks that French metadata comes from the local file and that the
 * file is read only once.
 */
package com.hp.tpd.externalapps.logic.tpd;

import static com.hp.tpd.externalapps.logic.tpd.StoreFrontFixture.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.tpd.externalapps.logic.interfaces.StoreFrontLogic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the jobs do when SFRM serves no recommended versions, and English alerts metadata only.
 */
public class SfrmFallbackTest {

    private static Path i18nDirectory;

    private final StoreFrontLogic logic = new DeviceStoreFrontLogicV1();

    @BeforeClass
    public static void start() throws Exception {
        i18nDirectory = StoreFrontFixture.write(Files.createTempDirectory("i18n"), "correctiveActions/LatestCorrectiveActions.fr",
                StoreFrontFixture.alertsMetadata("Depuis le fichier"));
        // A separator is appended because ServerConfig's own default also ends with one.
        System.setProperty("i18n.directory", i18nDirectory + File.separator);
        StoreFrontFixture.start("alertsMetadata.en.json", StoreFrontFixture.alertsMetadata("Replace the disk"));
    }

    @Test
    public void failedConsoleFetchTurnsTheVersionUnavailableAndClearsItsAlert() throws Exception {
        assertTrue(this.logic.getRecommendedVersionMC(null).isDataUnavailable());

        // With the override, one run raises the alert checked below. Clearing the override before
        // the next run leaves no console version, so that run auto-fixes the alert.
        System.setProperty("sfrm.ssmcRecommendedVersion", "9.0");
        StoreFrontCache.getInstance().run();
        System.clearProperty("sfrm.ssmcRecommendedVersion");
        assertEquals(1, logged("Alert raised", "type SSMC_UPGRADE_AVAILABLE, array null, parameters [9.0]"));

        StoreFrontCache.getInstance().run();

        assertTrue(this.logic.getRecommendedVersionMC(null).isDataUnavailable());
        assertEquals(1, logged("Alert auto-fixed", "type SSMC_UPGRADE_AVAILABLE, array null, parameters [9.0]"));
    }

    @Test
    public void wrongContentLanguageIsRefusedAndTheLocalFileReadOnce() throws Exception {
        StoreFrontCache.getInstance().run();
        // Rewriting the file after the first refresh shows it is not read again, because the
        // French action stays "Depuis le fichier".
        StoreFrontFixture.write(i18nDirectory, "correctiveActions/LatestCorrectiveActions.fr", StoreFrontFixture.alertsMetadata("Changed"));
        StoreFrontCache.getInstance().run();

        assertEquals("Depuis le fichier", this.logic.getAlertsMetadata("fr").get(0).getCustomerCorrectiveAction());
        assertEquals("Replace the disk", this.logic.getAlertsMetadata("en").get(0).getCustomerCorrectiveAction());
    }
}
