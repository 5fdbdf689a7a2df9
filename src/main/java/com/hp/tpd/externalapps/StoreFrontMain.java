/*
 * Reads the arrays file, grants each listed session token access to its array and connects each
 * array through TPDApi. With only the file argument it hands the StoreFrontCache job to the
 * scheduler and waits for ever. Otherwise it refreshes the cache once in this thread, answers one
 * query through DeviceStoreFrontLogicV1 and prints the answer field by field. Usage errors exit
 * with status 2, and a BaseException from the query exits with status 1.
 */
package com.hp.tpd.externalapps;

import com.hp.tpd.externalapps.logic.interfaces.StoreFrontLogic;
import com.hp.tpd.externalapps.logic.tpd.DeviceStoreFrontLogicV1;
import com.hp.tpd.externalapps.logic.tpd.StoreFrontCache;
import com.hp.tpd.externalapps.web.v1.model.AlertMetadataV1;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.signin.SignIn;
import com.hp.tpd.share.web.wrappers.util.WebUtil;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDXlatType;
import com.tpd.inform.util.TPDJobScheduler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the Store Front back end: connects the arrays of a JSON file, then either keeps the cache
 * refreshing, or refreshes it once and answers one query.
 */
public final class StoreFrontMain {

    /**
     * Printed to standard error, followed by exit status 2, when no argument is given or the query
     * word is not one of the four.
     */
    private static final String USAGE = "Usage: StoreFrontMain <arrays file> [mc | os <wwn> | sp <session token> <wwn> | alerts <language>]";

    private StoreFrontMain() {
    }

    public static void main(final String[] args) throws Exception {

        if (args.length == 0) {
            System.err.println(USAGE);
            System.exit(2);
        }

        // The cache registers itself as connection listener, so it is created before any array
        // connects.
        final StoreFrontCache cache = StoreFrontCache.getInstance();

        // The file holds an object whose "arrays" member lists objects with uid, sessions,
        // address, wwn, systemType and version members. A missing member makes org.json throw,
        // which ends main before the later arrays connect.
        final JSONArray arrays = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8))
                .getJSONArray("arrays");

        for (int index = 0; index < arrays.length(); index++) {
            final JSONObject array = arrays.getJSONObject(index);
            final String arrayUID = array.getString("uid");
            // Each token is bound to this array's uid, which SystemUtil.getAccessibleSystem later
            // checks for the sp query.
            for (Object sessionToken : array.getJSONArray("sessions")) {
                SignIn.grant(sessionToken.toString(), arrayUID);
            }
            TPDApi.getInstance().connect(array.getString("address"), new TPDStorageArray(arrayUID, array.getString("wwn"),
                    new TPDXlatType(array.getString("systemType")), array.getString("version")));
        }

        // Joining the current thread never returns unless it is interrupted, so service mode never
        // reaches the query code below.
        if (args.length == 1) {
            TPDJobScheduler.getInstance().schedule(cache);
            Thread.currentThread().join();
        }

        cache.run();
        final StoreFrontLogic logic = new DeviceStoreFrontLogicV1();

        try {
            // args[1] picks the query. os reads the WWN from args[2], and sp reads the session
            // token from args[2] and the WWN from args[3].
            switch (args[1]) {
            case "mc":
                print(logic.getRecommendedVersionMC(null));
                break;
            case "os":
                print(logic.getRecommendedVersionOS(null, args[2]));
                break;
            case "sp":
                print(logic.getRecommendedVersionSP(null, args[2], args[3]));
                break;
            case "alerts":
                final List<AlertMetadataV1> alertsMetadata = logic.getAlertsMetadata(args[2]);
                if (alertsMetadata == null) {
                    print(null);
                } else {
                    for (AlertMetadataV1 alertMetadata : alertsMetadata) {
                        print(alertMetadata);
                        System.out.println();
                    }
                }
                break;
            default:
                System.err.println(USAGE);
                System.exit(2);
            }
        } catch (BaseException ex) {
            // For a WWN no connected array has, this prints "error 404: No connected system has
            // the WWN " followed by that WWN.
            System.out.println("error " + ex.getHttpStatusCode() + ": " + ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * Prints each field of the value, and "none" for null.
     */
    private static void print(final Object value) {

        if (value == null) {
            System.out.println("none");
            return;
        }

        // Jackson builds the map from the value's getters. A RecommendedVersionV1 therefore prints
        // version, releaseNotesUri, installationStepsUri and dataUnavailable, one per line, with a
        // null property shown as none.
        final Map<?, ?> fields = WebUtil.initResolverObjectMapper().convertValue(value, Map.class);
        fields.forEach((name, field) -> System.out.println(name + ": " + (field == null ? "none" : field)));
    }
}
