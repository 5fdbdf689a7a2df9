/*
 * A single mutable public field.
 */
package com.tpd.inform.util;

/**
 * STAND-IN for the job runner of the storage-array API: what a job's thread works for.
 */
public class TPDThreadContext {

    public String arrayUID;
}
