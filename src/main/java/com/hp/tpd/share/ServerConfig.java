/*
 * Static reads of system properties, evaluated on every call, so a property set later takes effect
 * at the next call.
 */
package com.hp.tpd.share;

import java.io.File;

/**
 * The server's settings, read from system properties.
 */
public final class ServerConfig {

    private ServerConfig() {
    }

    /**
     * True (system property {@code sfrm.useDemo}) to use the demo SFRM host instead of production.
     */
    public static boolean isUseDemoSFRM() {
        // Boolean.getBoolean is true only for the value "true", in any case; an unset property or
        // any other value gives false.
        return Boolean.getBoolean("sfrm.useDemo");
    }

    /**
     * The i18n directory (system property {@code i18n.directory}), ending with a separator.
     */
    public static String getI18nDirectory() {
        return System.getProperty("i18n.directory", "i18n" + File.separator);
    }
}
