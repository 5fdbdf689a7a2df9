/*
 * Always returns the same fixed-size list, English then French, built by Arrays.asList, so add or
 * remove throws UnsupportedOperationException.
 */
package com.hp.tpd.share.locale;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The locales a session may use.
 */
public final class SessionLocale {

    private static final List<Locale> SUPPORTED_LOCALES = Arrays.asList(Locale.ENGLISH, Locale.FRENCH);

    private SessionLocale() {
    }

    public static List<Locale> getSupportedLocales() {
        return SUPPORTED_LOCALES;
    }
}
