package com.hp.tpd.externalapps.logic.interfaces;

import com.hp.tpd.externalapps.web.v1.model.AlertMetadataV1;
import com.hp.tpd.externalapps.web.v1.model.RecommendedVersionV1;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.logic.module.LogicModule;

import java.net.URI;
import java.util.List;

/**
 * Provides the recommended versions and alert metadata retrieved from the Store Front Repo.
 */
public interface StoreFrontLogic extends LogicModule {

    /**
     * Retrieves the recommended Operating System (OS) version, for the specified system.
     *
     * @param systemWWN
     * @return RecommendedVersionV1 object.
     */
    RecommendedVersionV1 getRecommendedVersionOS(URI baseUri, String systemWWN) throws BaseException;

    /**
     * Retrieves the recommended StorageServ Management Console (SSMC) version.
     *
     * @return RecommendedVersionV1 object.
     */
    RecommendedVersionV1 getRecommendedVersionMC(URI baseUri) throws BaseException;

    /**
     * Retrieves the recommended Storage Plugin (SP) version, for the specified system.
     *
     * @param sessionToken
     * @param systemWWN
     * @return RecommendedVersionV1 object.
     *
     * @throws BaseException
     */
    RecommendedVersionV1 getRecommendedVersionSP(URI baseUri, String sessionToken, String systemWWN) throws BaseException;

    /**
     * Retrieves the alerts metadata from the Store Front Repo.
     *
     * @param language
     * @return A list of metadata objects.
     *
     * @throws BaseException
     */
    List<AlertMetadataV1> getAlertsMetadata(String language) throws BaseException;
}
