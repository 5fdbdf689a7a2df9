/*
 * Finds connected arrays by WWN through TPDApi's array manager. For session requests it also
 * checks the array UIDs that SignIn holds for the token against the array found.
 */
package com.hp.tpd.logic.util;

import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.signin.SignIn;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;

import java.net.URI;
import java.util.Set;

/**
 * Finds the connected storage arrays.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Returns the connected array with the given WWN.
     *
     * @throws BaseException 404 when no connected array has it
     */
    public static TPDStorageArray getStorageArray(final String systemWWN) throws BaseException {

        // Linear scan over every connected array; the first one whose WWN matches wins.
        for (TPDStorageArray storageArray : TPDApi.getInstance().getArrayManager().getAllArrays()) {
            if (storageArray.getSystemWWN().equals(systemWWN)) {
                return storageArray;
            }
        }

        throw new BaseException("No connected system has the WWN " + systemWWN, 404);
    }

    /**
     * Returns the connected array with the given WWN, when the session token reaches it.
     *
     * @throws BaseException 401 when the token reaches no array, 404 when it does not reach this one
     */
    public static TPDStorageArray getAccessibleSystem(final URI baseUri, final String sessionToken, final String systemWWN)
            throws BaseException {

        final Set<String> arrayUIDs = SignIn.getArrayUIDs(sessionToken);

        // This 401 check comes before the WWN lookup, so a token that reaches no array gets 401
        // even for an unknown WWN, as "token-none" does in the tests.
        if (arrayUIDs.isEmpty()) {
            throw new BaseException("The session is not signed in to any system", 401);
        }

        final TPDStorageArray storageArray = getStorageArray(systemWWN);

        // An unknown WWN and a known WWN outside the session both give 404, so a caller cannot
        // tell the two apart. In the tests, "token-old" asking for "wwn-current" gets 404.
        if (!arrayUIDs.contains(storageArray.getArrayUID())) {
            throw new BaseException("No system with the WWN " + systemWWN + " is accessible to the session", 404);
        }

        return storageArray;
    }
}
