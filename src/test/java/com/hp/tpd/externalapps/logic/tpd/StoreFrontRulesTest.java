/*
 * Tests two rules directly, without starting a server: how a JSON array of alerts metadata becomes
 * AlertMetadataWrapperV1 entries, and when RecommendedVersionWrapperV1.isUpToDate accepts a
 * version string. The cases cover entries that are kept or dropped, version text that is trimmed,
 * and version parts that are compared as numbers.
 */
package com.hp.tpd.externalapps.logic.tpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.tpd.externalapps.web.v1.wrappers.AlertMetadataWrapperV1;
import com.hp.tpd.externalapps.web.v1.wrappers.RecommendedVersionWrapperV1;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The rules the jobs rest on: how SFRM's alerts metadata is read, and when a version is up to date.
 */
public class StoreFrontRulesTest {

    @Test
    public void buildAlertsMetadata() {
        // The array uses single quotes, which the org.json parser accepts. It mixes two usable
        // objects with a bare string and an object that has no messageCodeHex.
        final List<AlertMetadataWrapperV1> metadata = StoreFrontConnector.buildAlertsMetadata(new JSONArray("["
                + "{'messageCodeHex': '0x1A', 'introducedVersion': 'v3.2.1.GA-b12', 'retiredVersion': '3.3.1.GA', 'stateValue': '3',"
                + " 'forService': true, 'correctiveActionCustomer': 'Call support'},"
                + "'not an object',"
                + "{'messageCodeHex': '0x1B', 'forService': false, 'correctiveActionCustomer': 'Restart', 'correctiveActionService': 'Replace'},"
                + "{'introducedVersion': '3.1'}]"), Locale.ENGLISH);

        // Only the two objects that carry messageCodeHex are expected to survive; the bare string
        // and the object holding only introducedVersion are left out.
        assertEquals(2, metadata.size());

        // A service alert without its service action is kept, with the customer action.
        assertEquals(0x1A, metadata.get(0).getMessageCode());
        // 'v3.2.1.GA-b12' is expected back as '3.2.1': the leading v and everything from .GA on
        // are dropped.
        assertEquals("3.2.1", metadata.get(0).getIntroducedVersion());
        // '3.3.1.GA' loses its .GA suffix in the same way.
        assertEquals("3.3.1", metadata.get(0).getRetiredVersion());
        // stateValue arrives as the text '3' and is expected as the Integer 3.
        assertEquals(3, metadata.get(0).getStateValue().intValue());
        assertNull(metadata.get(0).getServiceCorrectiveAction());
        assertEquals("Call support", metadata.get(0).getCustomerCorrectiveAction());

        // '0x1B' is read as hexadecimal text, giving 27.
        assertEquals(0x1B, metadata.get(1).getMessageCode());
        assertFalse(metadata.get(1).isForService());
        assertEquals("Restart", metadata.get(1).getCustomerCorrectiveAction());
        assertEquals("Replace", metadata.get(1).getServiceCorrectiveAction());
    }

    @Test
    public void isUpToDate() {
        // Only the first constructor argument, the recommended version, matters to the assertions
        // below.
        final RecommendedVersionWrapperV1 recommended = new RecommendedVersionWrapperV1("3.3.1", null, null);

        assertTrue(recommended.isUpToDate("3.3.1"));
        // A build number and a bracketed suffix after a matching 3.3.1 still count as up to date.
        assertTrue(recommended.isUpToDate("3.3.1.410 (MU1)"));
        // Parts are compared as numbers: 10 is above 3, so 3.10 passes even though "3.10" sorts
        // before "3.3.1" as text.
        assertTrue(recommended.isUpToDate("3.10"));
        // A missing third part counts as lower, so 3.3 is below 3.3.1.
        assertFalse(recommended.isUpToDate("3.3"));
        assertFalse(recommended.isUpToDate("3.2.9"));
        // A null version is never up to date.
        assertFalse(recommended.isUpToDate(null));
        // In reverse, a recommended version with build 410 needs more than a bare 3.3.1.
        assertFalse(new RecommendedVersionWrapperV1("3.3.1.410 (MU1)", null, null).isUpToDate("3.3.1"));
    }
}
