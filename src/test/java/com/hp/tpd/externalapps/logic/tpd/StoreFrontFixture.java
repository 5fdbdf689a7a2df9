/*
 * Shared setup for the Store Front tests. start captures every log record into LOG, sets this back
 * end's version, serves the given files from a local SfrmServer on a free port with sfrm.url
 * pointed at it, then creates the cache. connect grants sessions and connects arrays. logged and
 * awaitLogged count captured records so tests can see alerts and refreshes.
 */
package com.hp.tpd.externalapps.logic.tpd;

import static org.junit.Assert.fail;

import com.hp.tpd.share.signin.SignIn;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDXlatType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import sfrm.SfrmServer;

/**
 * Joins the parts as the start does: the SFRM stand-in on a free port of 127.0.0.1, the connector
 * pointed at it, arrays connected through TPDApi. Alerts are seen through the log.
 */
final class StoreFrontFixture {

    /**
     * Single quotes keep the literal readable and are turned into double quotes. It lists console
     * version 3.2.0 with a release notes link, and for Model 8200 and Model 8400 an OS of 3.3.1
     * with SP 5.1.0.
     */
    static final String RECOMMENDED_VERSIONS = ("{'members': [{'ssmcVersion': {'revision': '3.2.0', 'releaseNotesUri': 'https://notes.example/mc'},"
            + " 'recommendedVersions': [{'models': ['Model 8200', 'Model 8400'],"
            + " 'version': {'revision': '3.3.1', 'spVersion': {'revision': '5.1.0'}}}]}]}").replace('\'', '"');

    /**
     * A copy-on-write list, because job threads may publish records while a test thread counts
     * them. The list is static and never cleared, so counts include records from earlier tests in
     * the same JVM.
     */
    static final List<LogRecord> LOG = new CopyOnWriteArrayList<>();

    private StoreFrontFixture() {
    }

    static String alertsMetadata(final String customerAction) {
        // The message code is written in hex as "0x10"; only the customer action differs between
        // files.
        return "{\"members\": [{\"messageCodeHex\": \"0x10\", \"correctiveActionCustomer\": \"" + customerAction + "\"}]}";
    }

    /**
     * Starts the SFRM stand-in with the given files (name, content, ...), with this back end at 3.1.0.
     */
    static void start(final String... files) throws IOException {
        // Every call to start adds another root handler, so after two starts in one JVM each
        // record is added to LOG twice.
        Logger.getLogger("").addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                LOG.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        System.setProperty("tpd.version", "3.1.0");
        // Port 0 lets the server pick a free port, which is then read back from its address.
        System.setProperty("sfrm.url", "http://127.0.0.1:" + SfrmServer.start(0, write(Files.createTempDirectory("sfrm"), files)).getAddress().getPort());
        // Creating the singleton here, after sfrm.url is set and before any array connects,
        // matches the order StoreFrontMain keeps for the connection listener.
        StoreFrontCache.getInstance();
    }

    /**
     * Starts SFRM with English and French metadata, and connects an array older than its recommended
     * OS, one up to date, and one of a type no entry lists.
     */
    static void startWithSampleData() throws IOException {
        start("recommendedVersions.json", RECOMMENDED_VERSIONS, "alertsMetadata.en.json", alertsMetadata("Replace the disk"),
                "alertsMetadata.fr.json", alertsMetadata("Remplacez le disque"));
        connect("old.example", "old", "Model 8200", "3.2.0", "token-old");
        connect("current.example", "current", "Model 8400", "3.3.1.410 (MU1)", "token-current");
        connect("unlisted.example", "unlisted", "Model 7000", "1.0");
    }

    static Path write(final Path folder, final String... namesAndContents) throws IOException {
        // Arguments come in name and content pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. A name may contain subfolders, which
        // are created first.
        for (int index = 0; index < namesAndContents.length; index += 2) {
            Files.createDirectories(folder.resolve(namesAndContents[index]).getParent());
            Files.write(folder.resolve(namesAndContents[index]), namesAndContents[index + 1].getBytes(StandardCharsets.UTF_8));
        }
        return folder;
    }

    /**
     * Connects the array with the WWN "wwn-" + uid, reached by the given session tokens.
     */
    static void connect(final String address, final String uid, final String systemType, final String version, final String... sessions) {
        for (String sessionToken : sessions) {
            SignIn.grant(sessionToken, uid);
        }
        TPDApi.getInstance().connect(address, new TPDStorageArray(uid, "wwn-" + uid, new TPDXlatType(systemType), version));
    }

    static long logged(final String... parts) {
        // A record counts when its message contains every part, in any order.
        return LOG.stream().filter(record -> Arrays.stream(parts).allMatch(record.getMessage()::contains)).count();
    }

    /**
     * Waits up to 10 s for the given number of records with all the parts.
     */
    static void awaitLogged(final int count, final String... parts) throws InterruptedException {
        for (int tries = 0; logged(parts) < count; tries++) {
            if (tries == 100) {
                fail("Not logged: " + Arrays.toString(parts));
            }
            Thread.sleep(100);
        }
    }
}
