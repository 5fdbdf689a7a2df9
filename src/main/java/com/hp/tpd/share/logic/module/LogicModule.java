package com.hp.tpd.share.logic.module;

/**
 * Marks an interface as a logic module of the server.
 */
public interface LogicModule {
}
