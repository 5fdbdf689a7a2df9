/*
 * Case-sensitive prefix match; a null address throws.
 */
package com.tpd.inform.comm;

/**
 * STAND-IN for the storage-array API. Its rule: an address that begins with "mimicker" is a
 * mimicker, and one that begins with "simulator" is a simulator.
 */
public final class TPDConnectorFactory {

    private TPDConnectorFactory() {
    }

    public static boolean isMimicker(final String address) {
        return address.startsWith("mimicker");
    }

    public static boolean isSimulator(final String address) {
        return address.startsWith("simulator");
    }
}
