/*
 * In this stub, all four values are fixed when the array is constructed.
 */
package com.tpd.inform.data.array;

import com.tpd.inform.data.base.TPDXlatType;

/**
 * STAND-IN for the storage-array API: a connected array.
 */
public class TPDStorageArray {

    private final String arrayUID;

    private final String systemWWN;

    private final TPDXlatType systemType;

    private final String version;

    public TPDStorageArray(final String arrayUID, final String systemWWN, final TPDXlatType systemType, final String version) {
        this.arrayUID = arrayUID;
        this.systemWWN = systemWWN;
        this.systemType = systemType;
        this.version = version;
    }

    public String getArrayUID() {
        return this.arrayUID;
    }

    public String getSystemWWN() {
        return this.systemWWN;
    }

    public TPDXlatType getSystemType() {
        return this.systemType;
    }

    /**
     * The array's OS version.
     */
    public String getVersion() {
        return this.version;
    }
}
