/*
 * Base for scheduled jobs that raise alerts and later clear them. Outstanding alerts live only in
 * each job instance's map. Raising the same description again returns the existing UID, so a job
 * can report the same condition on every run without duplicates.
 */
package com.hp.tpd.notification.intercomm;

import com.hp.tpd.share.logger.Logger;
import com.tpd.inform.data.event.TPDApplicationAlertType;
import com.tpd.inform.util.TPDJob;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A job that raises and auto-fixes application alerts. Each alert is logged at info, which is how
 * a user sees it.
 */
public abstract class JobWithApplicationAlerts extends TPDJob {

    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * Maps the description of each outstanding alert (type, array, parameters) to its UID.
     */
    private final Map<String, String> outstandingAlerts = new ConcurrentHashMap<>();

    protected String createAlert(final TPDApplicationAlertType type, final List<String> parameters) {
        return createAlert(null, type, parameters);
    }

    /**
     * Returns the UID of the outstanding alert with the same array, type and parameters, or raises a
     * new one.
     */
    protected String createAlert(final String arrayUID, final TPDApplicationAlertType type, final List<String> parameters) {

        // Uses the list's toString, so a console alert with parameters ["9.0"] reads "type
        // SSMC_UPGRADE_AVAILABLE, array null, parameters [9.0]". Two lists with equal elements
        // give the same key.
        final String description = "type " + type + ", array " + arrayUID + ", parameters " + parameters;

        // ConcurrentHashMap runs this lambda at most once per absent key, so concurrent calls for
        // one description log a single raise and share one UID.
        return this.outstandingAlerts.computeIfAbsent(description, key -> {
            final String alertUID = UUID.randomUUID().toString();
            logger.info("Alert raised: UID " + alertUID + ", " + key);
            return alertUID;
        });
    }

    protected void autoFixAlert(final String alertUID) {

        // Removing through the iterator is allowed on ConcurrentHashMap's entry view. A UID that
        // is not in the map removes and logs nothing.
        for (Iterator<Map.Entry<String, String>> it = this.outstandingAlerts.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, String> alert = it.next();
            if (alert.getValue().equals(alertUID)) {
                it.remove();
                logger.info("Alert auto-fixed: UID " + alertUID + ", " + alert.getKey());
            }
        }
    }
}
