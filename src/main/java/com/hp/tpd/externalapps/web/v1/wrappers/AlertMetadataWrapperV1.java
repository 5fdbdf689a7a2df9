/*
 * Subclass of AlertMetadataV1 that adds copy, which builds a new wrapper by passing each of the
 * twelve getters to the matching setter.
 */
package com.hp.tpd.externalapps.web.v1.wrappers;

import com.hp.tpd.externalapps.web.v1.model.AlertMetadataV1;

/**
 * Builds an {@code AlertMetadataV1}.
 */
public class AlertMetadataWrapperV1 extends AlertMetadataV1 {

    /**
     * A new wrapper with the same values.
     */
    public AlertMetadataWrapperV1 copy() {
        // The copy shares the strings and the stateValue BigInteger, all immutable, so later
        // setter calls on one object never change the other.
        AlertMetadataWrapperV1 copy = new AlertMetadataWrapperV1();
        copy.setMessageCode(getMessageCode());
        copy.setIntroducedVersion(getIntroducedVersion());
        copy.setRetiredVersion(getRetiredVersion());
        copy.setAlertType(getAlertType());
        copy.setTypeDescription(getTypeDescription());
        copy.setStateText(getStateText());
        copy.setStateValue(getStateValue());
        copy.setForService(isForService());
        copy.setTier(getTier());
        copy.setCatalogKey(getCatalogKey());
        copy.setServiceCorrectiveAction(getServiceCorrectiveAction());
        copy.setCustomerCorrectiveAction(getCustomerCorrectiveAction());
        return copy;
    }
}
