/*
 * Static hook that only writes a debug record through Logger; calling notifyListeners has no other
 * effect.
 */
package com.hp.tpd.foundation.preferences;

import com.hp.tpd.share.logger.Logger;

/**
 * Tells that the preferences changed. Nothing in this back end listens to it.
 */
public final class PreferenceChangeNotifier {

    private static final Logger logger = Logger.getLogger(PreferenceChangeNotifier.class);

    private PreferenceChangeNotifier() {
    }

    public static void notifyListeners() {
        logger.debug("Preferences changed");
    }
}
