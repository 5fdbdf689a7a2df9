/*
 * Plain bean with no logic, one getter and setter per field, and each field at its Java default
 * (0, false or null) until set. StoreFrontMain prints it through a Jackson conversion of its
 * getters, and AlertMetadataWrapperV1.copy duplicates it field by field. A new field therefore
 * needs a getter to be printed and a line in copy to survive copying.
 */
package com.hp.tpd.externalapps.web.v1.model;

import java.math.BigInteger;

/**
 * The metadata of an alert, with its corrective actions, as published by the Store Front Repo.
 */
public class AlertMetadataV1 {

    /**
     * Because this is a primitive, an unset code reads as 0 rather than null, and it prints as 0
     * rather than none.
     */
    private long messageCode;

    private String introducedVersion;

    private String retiredVersion;

    private String alertType;

    private String typeDescription;

    private String stateText;

    /**
     * Holds a state value of any size. BigInteger is immutable, so copies can share the same
     * instance without affecting each other.
     */
    private BigInteger stateValue;

    private boolean forService;

    private String tier;

    private String catalogKey;

    private String serviceCorrectiveAction;

    private String customerCorrectiveAction;

    public long getMessageCode() {
        return this.messageCode;
    }

    public void setMessageCode(final long messageCode) {
        this.messageCode = messageCode;
    }

    public String getIntroducedVersion() {
        return this.introducedVersion;
    }

    public void setIntroducedVersion(final String introducedVersion) {
        this.introducedVersion = introducedVersion;
    }

    public String getRetiredVersion() {
        return this.retiredVersion;
    }

    public void setRetiredVersion(final String retiredVersion) {
        this.retiredVersion = retiredVersion;
    }

    public String getAlertType() {
        return this.alertType;
    }

    public void setAlertType(final String alertType) {
        this.alertType = alertType;
    }

    public String getTypeDescription() {
        return this.typeDescription;
    }

    public void setTypeDescription(final String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getStateText() {
        return this.stateText;
    }

    public void setStateText(final String stateText) {
        this.stateText = stateText;
    }

    public BigInteger getStateValue() {
        return this.stateValue;
    }

    public void setStateValue(final BigInteger stateValue) {
        this.stateValue = stateValue;
    }

    /**
     * The is prefix makes bean introspection, including the Jackson conversion StoreFrontMain
     * prints with, name this property forService. It prints false when never set.
     */
    public boolean isForService() {
        return this.forService;
    }

    public void setForService(final boolean forService) {
        this.forService = forService;
    }

    public String getTier() {
        return this.tier;
    }

    public void setTier(final String tier) {
        this.tier = tier;
    }

    public String getCatalogKey() {
        return this.catalogKey;
    }

    public void setCatalogKey(final String catalogKey) {
        this.catalogKey = catalogKey;
    }

    public String getServiceCorrectiveAction() {
        return this.serviceCorrectiveAction;
    }

    public void setServiceCorrectiveAction(final String serviceCorrectiveAction) {
        this.serviceCorrectiveAction = serviceCorrectiveAction;
    }

    public String getCustomerCorrectiveAction() {
        return this.customerCorrectiveAction;
    }

    public void setCustomerCorrectiveAction(final String customerCorrectiveAction) {
        this.customerCorrectiveAction = customerCorrectiveAction;
    }
}
