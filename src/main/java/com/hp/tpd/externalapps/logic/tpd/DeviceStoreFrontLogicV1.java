/*
 * Answers store front queries from the shared StoreFrontCache singleton, whose background job
 * refills it from the repository, so no call here contacts the repository itself. The OS and SP
 * lookups first resolve a storage array from the WWN and then match its system type against the
 * cached versions.
 */
package com.hp.tpd.externalapps.logic.tpd;

import com.hp.tpd.externalapps.logic.interfaces.StoreFrontLogic;
import com.hp.tpd.externalapps.web.v1.model.AlertMetadataV1;
import com.hp.tpd.externalapps.web.v1.model.RecommendedVersionV1;
import com.hp.tpd.logic.util.SystemUtil;
import com.hp.tpd.share.BaseException;
import com.tpd.inform.data.array.TPDStorageArray;

import java.net.URI;
import java.util.List;

public class DeviceStoreFrontLogicV1 implements StoreFrontLogic {

    @Override
    public RecommendedVersionV1 getRecommendedVersionOS(final URI baseUri, final String systemWWN) throws BaseException {

        final TPDStorageArray storageArray = SystemUtil.getStorageArray(systemWWN);
        // An array with no system type, or one matching no cached set, yields an
        // unavailable-version object rather than null.
        return StoreFrontCache.getInstance().getCachedRecommendedVersionOS(storageArray);
    }

    @Override
    public RecommendedVersionV1 getRecommendedVersionMC(final URI baseUri) throws BaseException {

        return StoreFrontCache.getInstance().getCachedRecommendedVersionMC();
    }

    @Override
    public RecommendedVersionV1 getRecommendedVersionSP(final URI baseUri, final String sessionToken, final String systemWWN) throws BaseException {

        // Lookup the specified system accessible with the given session token.
        final TPDStorageArray storageArray = SystemUtil.getAccessibleSystem(baseUri, sessionToken, systemWWN);

        // SP lookup resolves the array only through the session token, unlike the OS lookup.
        return StoreFrontCache.getInstance().getCachedRecommendedVersionSP(storageArray);
    }

    @Override
    public List<AlertMetadataV1> getAlertsMetadata(final String language) throws BaseException {

        // An unknown language falls back to English; returns null if neither is cached yet.
        return StoreFrontCache.getInstance().getCachedAlertMetadata(language);
    }

}
