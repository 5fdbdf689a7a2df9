/*
 * Fills the protected fields of RecommendedVersionV1. One constructor sets the version and both
 * links; the other sets only the dataUnavailable flag.
 */
package com.hp.tpd.externalapps.web.v1.wrappers;

import com.hp.tpd.externalapps.web.v1.model.RecommendedVersionV1;

/**
 * Builds a {@code RecommendedVersionV1}.
 */
public class RecommendedVersionWrapperV1 extends RecommendedVersionV1 {

    public RecommendedVersionWrapperV1(final String revision, final String releaseNotesUri, final String installationStepsUri) {
        this.version = revision;
        this.releaseNotesUri = releaseNotesUri;
        this.installationStepsUri = installationStepsUri;
    }

    /**
     * A version whose details are unavailable when {@code dataUnavailable} is true.
     */
    public RecommendedVersionWrapperV1(final boolean dataUnavailable) {
        // The version and both links stay null, so StoreFrontMain prints each of them as none.
        this.dataUnavailable = dataUnavailable;
    }
}
