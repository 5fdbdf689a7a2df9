/*
 * Holds a recommended version with its release notes and installation steps links, or only a
 * dataUnavailable flag, and compares an installed version string against it. The fields are
 * protected and have no setters, so only subclasses such as RecommendedVersionWrapperV1 fill them.
 */
package com.hp.tpd.externalapps.web.v1.model;

import java.util.Arrays;

/**
 * A recommended version of a product, as published by the Store Front Repo.
 */
public class RecommendedVersionV1 {

    protected String version;

    protected String releaseNotesUri;

    protected String installationStepsUri;

    protected boolean dataUnavailable;

    public String getVersion() {
        return this.version;
    }

    public String getReleaseNotesUri() {
        return this.releaseNotesUri;
    }

    public String getInstallationStepsUri() {
        return this.installationStepsUri;
    }

    public boolean isDataUnavailable() {
        return this.dataUnavailable;
    }

    /**
     * Tells whether the given version is this one or newer. Both are read as the numbers between
     * their non-digits, compared in order, a missing number counting 0: "3.3.1.410 (MU1)" is up to
     * date against "3.3.1". A null version is not up to date.
     */
    public boolean isUpToDate(final String currentVersion) {

        if (currentVersion == null) {
            return false;
        }

        // For example, "3.2.0" against "3.3.1" gives [3, 2, 0] and [3, 3, 1]. They first differ at
        // index 1, where 2 < 3, so the result is false.
        final long[] current = numbers(currentVersion);
        final long[] recommended = numbers(this.version);

        for (int index = 0; index < Math.max(current.length, recommended.length); index++) {
            final long currentNumber = index < current.length ? current[index] : 0;
            final long recommendedNumber = index < recommended.length ? recommended[index] : 0;
            if (currentNumber != recommendedNumber) {
                return currentNumber > recommendedNumber;
            }
        }

        return true;
    }

    /**
     * Text starting with a non-digit, as in "v3.1", splits into an empty first part, which the
     * filter drops. A digit run beyond the long range makes parseLong throw NumberFormatException.
     */
    private static long[] numbers(final String version) {
        return Arrays.stream(version.split("\\D+")).filter(part -> !part.isEmpty()).mapToLong(Long::parseLong).toArray();
    }
}
