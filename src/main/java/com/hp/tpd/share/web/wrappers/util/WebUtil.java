/*
 * Each call returns a new Jackson 1 ObjectMapper with default settings, so callers share no mapper
 * state.
 */
package com.hp.tpd.share.web.wrappers.util;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Helpers for the web layer.
 */
public final class WebUtil {

    private WebUtil() {
    }

    public static ObjectMapper initResolverObjectMapper() {
        return new ObjectMapper();
    }
}
