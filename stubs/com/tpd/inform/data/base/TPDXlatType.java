/*
 * Description fixed at construction.
 */
package com.tpd.inform.data.base;

/**
 * STAND-IN for the storage-array API: a value with its description, such as a system type.
 */
public class TPDXlatType {

    private final String description;

    public TPDXlatType(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
