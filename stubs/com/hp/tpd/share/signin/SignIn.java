/*
 * In this stub, grants are kept per token and never removed.
 */
package com.hp.tpd.share.signin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the sign-in service: it only records which arrays each session token reaches.
 */
public final class SignIn {

    private static final Map<String, Set<String>> ARRAYS_BY_SESSION = new ConcurrentHashMap<>();

    private SignIn() {
    }

    public static void grant(final String sessionToken, final String arrayUID) {
        ARRAYS_BY_SESSION.computeIfAbsent(sessionToken, token -> ConcurrentHashMap.newKeySet()).add(arrayUID);
    }

    /**
     * The UIDs of the arrays the session token reaches: none for an unknown token.
     */
    public static Set<String> getArrayUIDs(final String sessionToken) {
        return ARRAYS_BY_SESSION.getOrDefault(sessionToken, Collections.emptySet());
    }
}
