/*
 * Fetches JSON from a remote REST service and turns it into recommended-version wrappers and
 * alert-metadata wrappers. Each public getter calls getSfrResponse, which keys a Guava cache by
 * endpoint path plus locale language. On a miss it sends a GET carrying the stored ETag, follows
 * 301/302 redirects, checks the returned language and pulls the "members" array out of the body.
 * ETags and the last members array are kept per key in two concurrent maps that outlive the
 * 5-minute cache entries, so a later 304 can be answered from memory. The parsing helpers log and
 * skip malformed entries, and a load that throws BaseException ends as null, which the getters
 * return as null or an empty list.
 */
package com.hp.tpd.externalapps.logic.tpd;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableSet;
import com.hp.tpd.externalapps.web.v1.wrappers.AlertMetadataWrapperV1;
import com.hp.tpd.externalapps.web.v1.wrappers.RecommendedVersionWrapperV1;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.ServerTestConfig;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.web.WebTargetHelper;
import com.hp.tpd.share.web.wrappers.util.WebUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that will allow callers to build a http request for getting data from Store Front
 * Remote. This class will handle http response caching.
 */
final class StoreFrontConnector {

    /**
     * Product kinds passed alongside each version object to makeRecommendedVersion.
     */
    enum ProductType {
        StoreServMC, StoreServOS, StoreServSP;
    }

    private ObjectMapper mapper = null;
    /**
     * Last ETag received per cache key, sent as If-None-Match on the next load; these entries do
     * not expire with the cache, and a failure other than 304 removes the key's entry.
     */
    private Map<String, String> sfrmResponsesEtag = new ConcurrentHashMap<String, String>();
    /**
     * The members last received for each cache key, served again when SFRM answers "not modified".
     */
    private Map<String, JSONArray> sfrmResponsesMembers = new ConcurrentHashMap<String, JSONArray>();
    /**
     * Holds responses per cache key with a 5-minute expire-after-write set in the constructor, so
     * while loads succeed a key goes to the network at most once every 5 minutes.
     */
    private Cache<String, JSONArray> sfrmResponsesCache = null;
    private static Logger logger = Logger.getLogger(StoreFrontConnector.class);

    /**
     * Base URLs, chosen between by getFullResourceUri from the demo flag in ServerConfig.
     */
    private static final String DEMO_SFRM = "https://demo.storefrontremote.com";
    private static final String PRODUCTION_SFRM = "https://www.storefrontremote.com";
    /**
     * Paths appended to the base URL; the console, OS and service-processor getters all use the
     * recommended-versions path with no locale, so they share one cache entry and one fetch.
     */
    private static final String GET_RECOMMENDED_VERSIONS_URI = "/api/storeserv/v1/recommendedVersions";
    private static final String GET_ALERTS_METADATA_URI = "/api/storeserv/alert/metadata/latest";

    /**
     * Must run before any getter, since getSfrResponse dereferences the cache built here.
     */
    StoreFrontConnector() {
        mapper = WebUtil.initResolverObjectMapper();
        sfrmResponsesCache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES)
            .build();
    }

    /**
     * Gets the current recommended version of StoreServe Management Console
     */
    public RecommendedVersionWrapperV1 getRecommendedVersionMC() {
        // Null means the fetch failed and was already logged; only the first member is read, and
        // it must hold an ssmcVersion object or the JSONException below leads to null.
        JSONArray members = getSfrResponse(GET_RECOMMENDED_VERSIONS_URI, null);
        if (members == null) {
            return null;
        }
        try {
            JSONObject responseObject = members.getJSONObject(0);
            JSONObject jsonSsmcVersion = responseObject.getJSONObject("ssmcVersion");
            return makeRecommendedVersion(jsonSsmcVersion, ProductType.StoreServMC);
        }
        catch (JSONException ex) {
            // With debug on, the stack trace is logged; otherwise only the message goes out at
            // warn level, a pattern repeated in the other catch blocks.
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to create StoreServ Management Console recommended versions",
                    ex);
            }
            else {
                logger.warn("Failed to create StoreServ Management Console recommended versions: "
                    + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Gets the current recommended versions of StoreServe OS mapped by supported models.
     * Returns null when the fetch fails, so the cache keeps what it has.
     */
    public Map<ImmutableSet<String>, RecommendedVersionWrapperV1> getRecommendedVersionsOS() {
        // Entries are added one at a time, so a JSONException partway through still returns the
        // entries gathered before it, while a failed fetch returns null instead.
        Map<ImmutableSet<String>, RecommendedVersionWrapperV1> recommendedVersions = new HashMap<ImmutableSet<String>, RecommendedVersionWrapperV1>();
        JSONArray members = getSfrResponse(GET_RECOMMENDED_VERSIONS_URI, null);
        if (members == null) {
            return null;
        }
        try {
            JSONObject responseObject = members.getJSONObject(0);
            JSONArray jsonRecommendedVersions = responseObject.getJSONArray("recommendedVersions");
            // Each entry needs a non-empty models list or it is skipped; two entries with the same
            // model set leave only the later one, as put replaces the earlier value.
            for (int versionIndex = 0; versionIndex < jsonRecommendedVersions.length(); versionIndex++) {
                JSONObject jsonRecommendedVersion = jsonRecommendedVersions.getJSONObject(versionIndex);
                ImmutableSet<String> modelsSet = makeModels(jsonRecommendedVersion);
                if (!modelsSet.isEmpty()) {
                    JSONObject jsonVersion = jsonRecommendedVersion.getJSONObject("version");
                    // A version object without a revision makes this null, and the entry is
                    // dropped.
                    RecommendedVersionWrapperV1 recommendedVersion = makeRecommendedVersion(
                        jsonVersion, ProductType.StoreServOS);
                    if (recommendedVersion != null) {
                        recommendedVersions.put(modelsSet, recommendedVersion);
                    }
                }
            }
        }
        catch (JSONException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to create StoreServ OS recommended versions", ex);
            }
            else {
                logger.warn("Failed to create StoreServ OS recommended versions: "
                    + ex.getMessage());
            }
        }
        return recommendedVersions;
    }

    /**
     * Gets the current recommended versions of StoreServe Service Processor mapped by supported
     * models.
     * Returns null when the fetch fails, so the cache keeps what it has.
     */
    public Map<ImmutableSet<String>, RecommendedVersionWrapperV1> getRecommendedVersionsSP() {
        // Same walk and the same partial-result rule as the OS method, but the wrapper comes from
        // the spVersion object nested in each version.
        Map<ImmutableSet<String>, RecommendedVersionWrapperV1> recommendedVersions = new HashMap<ImmutableSet<String>, RecommendedVersionWrapperV1>();
        JSONArray members = getSfrResponse(GET_RECOMMENDED_VERSIONS_URI, null);
        if (members == null) {
            return null;
        }
        try {
            JSONObject responseObject = members.getJSONObject(0);
            JSONArray jsonRecommendedVersions = responseObject.getJSONArray("recommendedVersions");
            for (int versionIndex = 0; versionIndex < jsonRecommendedVersions.length(); versionIndex++) {
                JSONObject jsonRecommendedVersion = jsonRecommendedVersions.getJSONObject(versionIndex);
                ImmutableSet<String> modelsSet = makeModels(jsonRecommendedVersion);
                if (!modelsSet.isEmpty()) {
                    JSONObject jsonVersion = jsonRecommendedVersion.getJSONObject("version");
                    // An entry without an SP version is skipped; the later ones are still read.
                    RecommendedVersionWrapperV1 recommendedVersion = jsonVersion.has("spVersion")
                        ? makeRecommendedVersion(jsonVersion.getJSONObject("spVersion"), ProductType.StoreServSP)
                        : null;
                    if (recommendedVersion != null) {
                        recommendedVersions.put(modelsSet, recommendedVersion);
                    }
                }
            }
        }
        catch (JSONException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    "Failed to create StoreServ Service Console recommended versions", ex);
            }
            else {
                logger.warn("Failed to create StoreServ Service Console recommended versions: "
                    + ex.getMessage());
            }
        }
        return recommendedVersions;
    }

    /**
     * Returns the members array for the path and locale, taken from the cache when present, or
     * null when the load failed with a checked exception.
     */
    private JSONArray getSfrResponse(final String sfrUri, final Locale locale) {
        try {
            // Example: a null locale gives "/api/storeserv/v1/recommendedVersions-none", and a
            // French locale on the alerts path gives "/api/storeserv/alert/metadata/latest-fr".
            final String cacheKey = sfrUri + "-" + (locale != null ? locale.getLanguage() : "none");
            // Only a successful load is cached, a 304 serving the members last received. When the
            // loader throws, Guava wraps the error in ExecutionException, nothing is stored, the
            // caller gets null, and the next call fetches again.
            return sfrmResponsesCache.get(cacheKey, new Callable<JSONArray>() {

                @Override
                public JSONArray call() throws BaseException {
                    try {
                        Response response = followRedirects(executeUri(
                            getFullResourceUri(sfrUri), sfrmResponsesEtag.get(cacheKey), locale));
                        // Any non-null locale other than Locale.ENGLISH is checked before the
                        // status is; a Content-Language that differs or is absent becomes a 415
                        // BaseException, which drops the stored etag below.
                        if (locale != null && locale != Locale.ENGLISH) {
                            String responseLocale = response.getHeaderString(HttpHeaders.CONTENT_LANGUAGE);
                            if (!StringUtils.equals(responseLocale, locale.getLanguage())) {
                                logger.warn(sfrUri
                                    + " response returned from SFRM in the wrong locale.  "
                                    + "Requested = " + locale.getLanguage() + 
                                    ", Received = " + responseLocale);
                                throw new BaseException("Wrong locale returned from SFRM",
                                    415);
                            }
                                
                        }
                        // Only a response carrying an ETag replaces the stored one; without it the
                        // previous value stays and is sent again on the next load.
                        String etag = response.getHeaderString(HttpHeaders.ETAG);
                        if (etag != null) {
                            sfrmResponsesEtag.put(cacheKey, response.getHeaderString(HttpHeaders.ETAG));
                        }
                        // getMembers throws for every status but 200, so members are stored only
                        // after a successful parse.
                        JSONArray members = getMembers(response);
                        sfrmResponsesMembers.put(cacheKey, members);
                        return members;
                    }
                    catch (BaseException ex) {
                        // A 304 reaches here because getMembers turns every non-200 status into a
                        // BaseException. Only then is the stored etag kept and the members last
                        // received loaded again; any other failure drops the etag, so the next
                        // request goes out without one.
                        JSONArray lastMembers = sfrmResponsesMembers.get(cacheKey);
                        // If nothing was stored for this key, a 304 is rethrown and the etag is
                        // kept.
                        if (ex.getHttpStatusCode() == 304 && lastMembers != null) {
                            return lastMembers;
                        }
                        if (ex.getHttpStatusCode() != 304) {
                            // Drop the stored etag unless SFRM answered "not modified".
                            sfrmResponsesEtag.remove(cacheKey);
                        }
                        throw ex;
                    }
                }

                // Each hop closes the previous response and re-sends the stored etag and locale. A
                // Location that does not already end with the endpoint path gets the path
                // appended, so a Location of just a host becomes that host plus the path.
                private Response followRedirects(Response response) throws BaseException {
                    while (response.getStatus() == 301
                        || response.getStatus() == 302) {
                        String newLocation = response.getLocation().toString();
                        if (!newLocation.endsWith(sfrUri)) {
                            newLocation += sfrUri;
                        }
                        response.close();
                        response = executeUri(newLocation, sfrmResponsesEtag.get(cacheKey), locale);
                    }
                    return response;
                }
            });
        }
        catch (ExecutionException ex) {
            // Logged with the full URL, after which null is returned and nothing is cached.
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get response from SFR for " + getFullResourceUri(sfrUri), ex);
            }
            else {
                logger.warn("Failed to get response from SFR for " + getFullResourceUri(sfrUri)
                    + ": " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * The revision string is required; releaseNotesUri and installationStepsUri are optional and
     * left null when absent. A missing revision logs and returns null, which both callers treat as
     * a skipped entry.
     */
    private RecommendedVersionWrapperV1 makeRecommendedVersion(JSONObject jsonObject,
        ProductType productType) {
        try {
            String revision = jsonObject.getString("revision");
            String releaseNotesUri = jsonObject.has("releaseNotesUri") 
                ? jsonObject.getString("releaseNotesUri")
                : null;
            String installationStepsUri = jsonObject.has("installationStepsUri") 
                ? jsonObject.getString("installationStepsUri") 
                : null;
            return new RecommendedVersionWrapperV1(revision, releaseNotesUri,
                installationStepsUri);
        }
        catch (JSONException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to create recommended version object", ex);
            }
            else {
                logger.warn("Failed to create recommended version object: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Collects the models strings into an immutable set, so duplicates collapse. A missing key
     * gives an empty set, and a JSONException partway returns the models read before it.
     */
    private ImmutableSet<String> makeModels(JSONObject jsonObject) {
        ImmutableSet.Builder<String> modelsBuilder = ImmutableSet.builder();
        try {
            if (jsonObject.has("models")) {
                JSONArray jsonModels = jsonObject.getJSONArray("models");
                for (int modelIndex = 0; modelIndex < jsonModels.length(); modelIndex++) {
                    modelsBuilder.add(jsonModels.getString(modelIndex));
                }
            }
        }
        catch (JSONException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to create models", ex);
            }
            else {
                logger.warn("Failed to create models: " + ex.getMessage());
            }
        }
        return modelsBuilder.build();
    }

    /**
     * Get the Alerts Metadata from SFRM for the provided locale
     */
    public List<AlertMetadataWrapperV1> getAlertsMetadata(Locale locale) throws BaseException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Alerts Metadata from SFRM for locale: " + locale.getLanguage());
        }
        // A failed fetch becomes an empty list here, where the recommended-version getters return
        // null.
        JSONArray members = getSfrResponse(GET_ALERTS_METADATA_URI, locale);
        if (members == null) {
            return Collections.emptyList();
        }
        return buildAlertsMetadata(members, locale);
    }

    /**
     * Builds one wrapper per array element. A non-object element is skipped and counted as a
     * format issue. A JSONException or a malformed number on a field drops that element only and
     * is not counted.
     */
    static public List<AlertMetadataWrapperV1> buildAlertsMetadata(JSONArray jsonArray,
        Locale locale) {
        // A fresh list is returned even for null input, so callers never get null.
        List<AlertMetadataWrapperV1> alertsMetadata = new ArrayList<AlertMetadataWrapperV1>();
        if (jsonArray == null) {
            return alertsMetadata;
        }
        // Set only for an element that is not an object or for a missing corrective-action key;
        // fields that fail to parse are logged per element instead.
        boolean issuesWithFormat = false;
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(index);
            }
            catch (JSONException jsonEx) {
                issuesWithFormat = true;
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to get JSON object from array at index " + index, jsonEx);
                }
                continue;
            }
            try {
                AlertMetadataWrapperV1 wrapper = new AlertMetadataWrapperV1();
                // Long.decode needs a radix prefix for hex: "0x1F" or "#1F" gives 31, a bare "1F"
                // throws NumberFormatException and drops this element, and a leading zero reads as
                // octal, so "010" gives 8.
                wrapper.setMessageCode(Long.decode(jsonObject.getString("messageCodeHex")));
                // Both versions pass through cleanupVersion before being stored.
                if (jsonObject.has("introducedVersion")) {
                    wrapper.setIntroducedVersion(cleanupVersion(jsonObject
                        .getString("introducedVersion")));
                }
                if (jsonObject.has("retiredVersion")) {
                    wrapper.setRetiredVersion(cleanupVersion(jsonObject.getString("retiredVersion")));
                }
                if (jsonObject.has("alertType")) {
                    wrapper.setAlertType(jsonObject.getString("alertType"));
                }
                if (jsonObject.has("typeDescription")) {
                    wrapper.setTypeDescription(jsonObject.getString("typeDescription"));
                }
                if (jsonObject.has("state")) {
                    wrapper.setStateText(jsonObject.getString("state"));
                }
                // Parsed as a decimal BigInteger, so "12" gives 12, and any non-numeric text drops
                // the whole element.
                if(jsonObject.has("stateValue")) {
                    String stateValue = jsonObject.getString("stateValue");
                    if(stateValue != null) {
                        wrapper.setStateValue(new BigInteger(stateValue));
                    }
                }
                if (jsonObject.has("forService")) {
                    wrapper.setForService(jsonObject.getBoolean("forService"));
                }
                if (jsonObject.has("tier")) {
                    wrapper.setTier(jsonObject.getString("tier"));
                }
                if (jsonObject.has("catalogKey")) {
                    wrapper.setCatalogKey(jsonObject.getString("catalogKey"));
                }
                // The wrapper's forService flag picks which corrective action is required: the
                // service text when it is true, the customer text otherwise, with the other one
                // optional. A missing required key only flags a format issue, and the wrapper is
                // still added.
                if (wrapper.isForService()) {
                    if (!jsonObject.has("correctiveActionService")) {
                        issuesWithFormat = true;
                        if (logger.isDebugEnabled()) {
                            logger.debug("correctiveActionService key is missing from JSON: "
                                + jsonObject.toString());
                        }
                    }
                    else {
                        wrapper.setServiceCorrectiveAction(jsonObject
                            .getString("correctiveActionService"));
                    }
                    if (jsonObject.has("correctiveActionCustomer")) {
                        wrapper.setCustomerCorrectiveAction(jsonObject
                            .getString("correctiveActionCustomer"));
                    }
                }
                else {
                    if (!jsonObject.has("correctiveActionCustomer")) {
                        issuesWithFormat = true;
                        if (logger.isDebugEnabled()) {
                            logger.debug("correctiveActionCustomer key is missing from JSON: "
                                + jsonObject.toString());
                        }
                    }
                    else {
                        wrapper.setCustomerCorrectiveAction(jsonObject
                            .getString("correctiveActionCustomer"));
                    }
                    if (jsonObject.has("correctiveActionService")) {
                        wrapper.setServiceCorrectiveAction(jsonObject
                            .getString("correctiveActionService"));
                    }
                }
                alertsMetadata.add(wrapper);
            }
            catch (JSONException | NumberFormatException jsonEx) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to create object from json object: "
                        + jsonObject.toString(), jsonEx);
                }
                else {
                    logger.warn("Failed to create object from json object: "
                        + jsonObject.toString() + ", ERROR: " + jsonEx.getMessage());
                }
            }
        }
        // With debug on, each issue was already logged in full, so this summary is written only
        // when debug is off.
        if (issuesWithFormat && !logger.isDebugEnabled()) {
            logger.info("THERE ARE ISSUES WITH THE FORMAT OF ALERTS METADATA (locale = "
                + locale.getLanguage() + "). TURN ON DEBUG LEVEL LOGGING TO SEE MORE INFORMATION.");
        }
        return alertsMetadata;
    }

    /**
     * Example: "v3.1.2.GA" loses the last ".GA" and everything after it, giving "v3.1.2", then its
     * leading non-digits, giving "3.1.2". A string with no digit at all comes back as it stands,
     * and an empty string stays empty.
     */
    private static String cleanupVersion(String version) {
        if (version == null) {
            return null;
        }
        int index = version.lastIndexOf(".GA");
        if (index != -1) {
            version = version.substring(0, index);
        }

        if (!version.isEmpty() && !Character.isDigit(version.charAt(0))) {
            if (logger.isDebugEnabled()) {
                logger.debug("Bad version format: " + version);
            }
            // Strip any leading non-digit prefix
            for (int i = 0; i < version.length(); i++) {
                if (Character.isDigit(version.charAt(i))) {
                    version = version.substring(i);
                    break;
                }
            }
        }
        
        return version;
    }

    /**
     * Builds a client through WebTargetHelper with a 5-second argument, asks for UTF-8 JSON, and
     * adds If-None-Match and Accept-Language only when given. Any exception other than
     * BaseException is wrapped with status 500, so the loader drops the stored etag.
     */
    private Response executeUri(String uri, String etag, Locale locale) throws BaseException  {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Sending GET request to " + uri);
            }
            ResteasyClient resteasyClient = WebTargetHelper.getResteasyClient(uri, 5, TimeUnit.SECONDS, true);
            WebTarget webTarget = resteasyClient.target(uri);
            Invocation.Builder request = webTarget.request().accept(MediaType.APPLICATION_JSON + ";charset=UTF-8");
            if(etag != null){
                request.header(HttpHeaders.IF_NONE_MATCH, etag);
            }
            if(locale != null) {
                request.acceptLanguage(locale.getLanguage());
            }
            return request.get();
        }catch(BaseException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new BaseException(500, ex);
        }
    }

    /**
     * Only status 200 is parsed: the body must be a JSON object holding a "members" array, or a
     * BaseException is thrown after the raw data is logged.
     */
    private JSONArray getMembers(Response response) throws BaseException {
        if (response.getStatus() == 200) {
            response.getEntity();
            String jsonData = response.readEntity(String.class);
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                return jsonObject.getJSONArray("members");
            }
            catch (JSONException jsonEx) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to parse JSON data: " + jsonData, jsonEx);
                }
                else {
                    logger.warn("Failed to parse JSON data", jsonEx);
                }
                throw new BaseException("Failed to parse JSON data", jsonEx);
            }
        }
        else {
            // The status code is carried in the exception, and 304, which has no body, lands here
            // as well.
            throw new BaseException(response.hasEntity() ? response.readEntity(String.class) : null, response.getStatus());
        }
    }

    /**
     * The demo flag in ServerConfig picks the base handed to ServerTestConfig.getSfrmUrl, and the
     * endpoint path is appended to whatever it returns.
     */
    private String getFullResourceUri(String endpoint) {
        if (ServerConfig.isUseDemoSFRM()) {
            return ServerTestConfig.getSfrmUrl(DEMO_SFRM) + endpoint;
        }
        else {
            return ServerTestConfig.getSfrmUrl(PRODUCTION_SFRM) + endpoint;
        }
    }
}
