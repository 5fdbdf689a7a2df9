/*
 * Only these two alert types exist here.
 */
package com.tpd.inform.data.event;

/**
 * STAND-IN for the storage-array API: the application alert types raised here.
 */
public enum TPDApplicationAlertType {
    SSMC_UPGRADE_AVAILABLE, OS_UPGRADE_AVAILABLE
}
