package com.hp.tpd.externalapps.logic.tpd;

import com.google.common.collect.ImmutableSet;
import com.hp.tpd.externalapps.web.v1.model.AlertMetadataV1;
import com.hp.tpd.externalapps.web.v1.model.RecommendedVersionV1;
import com.hp.tpd.externalapps.web.v1.wrappers.AlertMetadataWrapperV1;
import com.hp.tpd.externalapps.web.v1.wrappers.RecommendedVersionWrapperV1;
import com.hp.tpd.foundation.preferences.PreferenceChangeNotifier;
import com.hp.tpd.notification.intercomm.JobWithApplicationAlerts;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.ServerTestConfig;
import com.hp.tpd.share.locale.SessionLocale;
import com.hp.tpd.share.metaservice.MetaRestService;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.api.TPDConnectionListener;
import com.tpd.inform.comm.TPDConnectorFactory;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDXlatType;
import com.tpd.inform.data.event.TPDApplicationAlertType;
import com.tpd.inform.datastore.immutable.IList;
import com.tpd.inform.util.TPDJob;
import com.tpd.inform.util.TPDJobScheduler;
import com.tpd.inform.util.TPDThreadContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class keeps an up-to-date list of metadata retrieved from the Store Front Repo.
 */
public class StoreFrontCache extends JobWithApplicationAlerts implements TPDConnectionListener {

    private StoreFrontConnector sfrConnector = null;

    /**
     * Starts as an unavailable placeholder so getCachedRecommendedVersionMC never returns null
     * before the first refresh.
     */
    private RecommendedVersionWrapperV1 cachedRecommendedVersionMC = createUnavailableVersion();

    /**
     * Keys are sets of system type descriptions. Request threads read these maps while the refresh
     * job refills them and then drops the keys that are gone.
     */
    private Map<ImmutableSet<String>, RecommendedVersionWrapperV1> cachedRecommendedVersionsOS = new ConcurrentHashMap<>();

    private Map<ImmutableSet<String>, RecommendedVersionWrapperV1> cachedRecommendedVersionsSP = new ConcurrentHashMap<>();

    private String currentMCversionAlertUID = null;

    /**
     * Maps an array UID to the UID of that array's outstanding OS upgrade alert.
     */
    private Map<String, String> currentOSversionAlertUIDs = new HashMap<>();

    private Map<Locale, List<AlertMetadataWrapperV1>> cachedAlertMetadata = new ConcurrentHashMap<>();

    private final static Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /**
     * The default is 1800 s, or 30 minutes. ServerTestConfig may override it.
     */
    private final static int SLEEP_INTERVAL_SECONDS = 1800;

    /**
     * Registering as a connection listener lets a newly connected array get its OS alert check
     * without waiting for the next poll.
     */
    private StoreFrontCache() {
        this.sfrConnector = new StoreFrontConnector();
        TPDApi.getInstance().addConnectionListener(this);
    }

    /**
     * The holder class is initialized on the first getInstance call, so exactly one instance is
     * built, and only when first needed.
     */
    private static class SingletonHolder {
        private static final StoreFrontCache INSTANCE = new StoreFrontCache();
    }

    /**
     * Singleton that returns a {@code StoreFrontCache} implementation.
     *
     * @return a {@code StoreFrontCache} implementation
     */
    public static StoreFrontCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the StorageServ Management Console (SSMC) recommended version.
     */
    public RecommendedVersionV1 getCachedRecommendedVersionMC() {
        return this.cachedRecommendedVersionMC;
    }

    /**
     * Returns the StoreServ Operating System recommended version for a given storage array.
     */
    public RecommendedVersionV1 getCachedRecommendedVersionOS(TPDStorageArray storageArray) {

        // A configured test version overrides the cached data for every array, whatever its system
        // type.
        String testRecommendedVersion = getTestRecommendedVersion(StoreFrontConnector.ProductType.StoreServOS);

        if (testRecommendedVersion != null) {
            return buildTestRecommendedVersion(StoreFrontConnector.ProductType.StoreServOS, testRecommendedVersion);
        }

        return getCachedRecommendedVersion(storageArray, this.cachedRecommendedVersionsOS);
    }

    /**
     * Returns the Storage Plugin recommended version for a given storage array.
     */
    public RecommendedVersionV1 getCachedRecommendedVersionSP(TPDStorageArray storageArray) {

        String testRecommendedVersion = getTestRecommendedVersion(StoreFrontConnector.ProductType.StoreServSP);

        if (testRecommendedVersion != null) {
            return buildTestRecommendedVersion(StoreFrontConnector.ProductType.StoreServSP, testRecommendedVersion);
        }

        return getCachedRecommendedVersion(storageArray, this.cachedRecommendedVersionsSP);
    }

    /**
     * Looks up the recommended version whose system type set contains the type of the given storage array.
     */
    private RecommendedVersionV1 getCachedRecommendedVersion(TPDStorageArray storageArray,
            Map<ImmutableSet<String>, RecommendedVersionWrapperV1> recommendedVersions) {

        TPDXlatType systemType = storageArray.getSystemType();

        // An array with no system type can match no entry.
        if (systemType == null) {
            return createUnavailableVersion();
        }

        // The first set containing the description wins. If sets overlap, map iteration order
        // decides which entry applies, and that order is not fixed. The cached wrapper itself is
        // returned, not a copy.
        for (Map.Entry<ImmutableSet<String>, RecommendedVersionWrapperV1> entry : recommendedVersions.entrySet()) {
            if (entry.getKey().contains(systemType.getDescription())) {
                return entry.getValue();
            }
        }

        return createUnavailableVersion();
    }

    /**
     * Retrieves all the corrective action alerts metadata in the specified language.
     *
     * @param language
     * @return copies of the cached alert metadata, or null if none is cached
     */
    public List<AlertMetadataV1> getCachedAlertMetadata(String language) {

        // Keys are the supported locales, so matching is exact. For example, "fr-FR" does not
        // match a cached "fr" entry and falls back to English. A null language throws from
        // Locale.forLanguageTag.
        List<AlertMetadataWrapperV1> cachedAlertMetadataWrapper = this.cachedAlertMetadata.get(Locale.forLanguageTag(language));

        if (cachedAlertMetadataWrapper == null) {
            cachedAlertMetadataWrapper = this.cachedAlertMetadata.get(DEFAULT_LOCALE);
        }

        if (cachedAlertMetadataWrapper == null) {
            return null;
        }

        // Each call builds a new list from item.copy() results, so callers can change it without
        // touching the cache.
        return cachedAlertMetadataWrapper.stream().map(item -> item.copy()).collect(Collectors.toList());
    }

    // //////////////////////////////////////////////////////////////////////////
    // ///////// Implementation of JobWithApplicationAlerts interface ///////////
    // //////////////////////////////////////////////////////////////////////////

    @Override
    protected String getThreadName() {
        return "StoreFrontCache";
    }

    @Override
    protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
        return context;
    }

    @Override
    public void _run() {

        logger.warn("Starting SFRM cache");

        // Refresh recommended versions and corrective action metadata.
        refreshRecommendedVersionMC();
        // The OS map is refreshed before its alert checks run, so the checks read the new data.
        refreshRecommendedVersionsOS();
        refreshRecommendedVersionsSP();
        refreshAlertsMetaData();
    }

    @Override
    public int getInterval() {
        return ServerTestConfig.getSfrmPollIntervalSeconds(SLEEP_INTERVAL_SECONDS);
    }

    @Override
    public TimeUnit getIntervalUnits() {
        return TimeUnit.SECONDS;
    }

    /**
     * Perform SSMC recommended version update process.
     */
    private void refreshRecommendedVersionMC() {

        RecommendedVersionWrapperV1 recommendedVersionMC = null;

        // Overwrite the current recommended version if needed for testing.
        String testRecommendedVersion = getTestRecommendedVersion(StoreFrontConnector.ProductType.StoreServMC);

        if (testRecommendedVersion != null) {
            recommendedVersionMC = buildTestRecommendedVersion(StoreFrontConnector.ProductType.StoreServMC, testRecommendedVersion);
        } else {

            // Update the recommened version for SSMC
            recommendedVersionMC = this.sfrConnector.getRecommendedVersionMC();

            // Unlike OS and SP, a failed MC fetch replaces the old value with "unavailable". That
            // also clears any existing upgrade alert below.
            if (recommendedVersionMC == null) {
                recommendedVersionMC = createUnavailableVersion();
            }
        }

        // Update notifiers for new data
        this.cachedRecommendedVersionMC = recommendedVersionMC;
        // Listeners are notified after the field is assigned, so they read the new value.
        PreferenceChangeNotifier.notifyListeners();

        // Adjust SSMC upgrade available alert as needed.
        if (!this.cachedRecommendedVersionMC.isDataUnavailable()) {

            // getSsmcVersion can block this job for about 5 s when the version is not yet known.
            if (!this.cachedRecommendedVersionMC.isUpToDate(getSsmcVersion())) {

                List<String> messageParameters = new ArrayList<>();
                messageParameters.add(this.cachedRecommendedVersionMC.getVersion());
                // The new alert is created before the old one is auto-fixed. If createAlert
                // returns the same UID, the existing alert is kept rather than fixed.
                String newAlertUID = super.createAlert(TPDApplicationAlertType.SSMC_UPGRADE_AVAILABLE, messageParameters);

                // Discard the existing alert if any!
                if (this.currentMCversionAlertUID != null && !StringUtils.equals(this.currentMCversionAlertUID, newAlertUID)) {
                    super.autoFixAlert(this.currentMCversionAlertUID);
                }
                this.currentMCversionAlertUID = newAlertUID;
            } else {

                // Discard the existing alert if any!
                if (this.currentMCversionAlertUID != null) {
                    super.autoFixAlert(this.currentMCversionAlertUID);
                    this.currentMCversionAlertUID = null;
                }
            }
        } else {

            // Discard the existing alert if any!
            if (this.currentMCversionAlertUID != null) {
                super.autoFixAlert(this.currentMCversionAlertUID);
                this.currentMCversionAlertUID = null;
            }
        }
    }

    /**
     * Returns the SSMC version, retrying once after a short wait if it is not yet available.
     */
    private String getSsmcVersion() {

        String ssmcVersion = MetaRestService.getVersion();

        if (ssmcVersion == null) {

            // It is possible for SSMC to not have its version on the first startup
            // so we have to wait and try again
            try {
                // An interrupt only ends the wait early. The second lookup still runs.
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException e) {
                // Keep the interrupt for the job runner to see.
                Thread.currentThread().interrupt();
            }

            ssmcVersion = MetaRestService.getVersion();
        }

        return ssmcVersion;
    }

    /**
     * Perform array recommended version update process.
     */
    private void refreshRecommendedVersionsOS() {

        Map<ImmutableSet<String>, RecommendedVersionWrapperV1> recommendedVersionsOS = this.sfrConnector.getRecommendedVersionsOS();

        // A null result keeps the previous map. A non-null result, even an empty one, replaces it
        // completely.
        if (recommendedVersionsOS != null) {

            // New entries go in before the old keys are dropped, so a reader never finds the map
            // empty in between.
            this.cachedRecommendedVersionsOS.putAll(recommendedVersionsOS);
            this.cachedRecommendedVersionsOS.keySet().retainAll(recommendedVersionsOS.keySet());
        }

        // Every known array is rechecked on each poll, not just those whose data changed.
        IList<TPDStorageArray> storageArrays = TPDApi.getInstance().getArrayManager().getAllArrays();

        if (storageArrays != null) {
            storageArrays.forEach(storageArray -> {
                checkAlertRecommendedVersionOS(storageArray);
            });
        }
    }

    /**
     * Perform array recommended version update process for a specified system. Creates or removes the array upgrade
     * recommended alert if necessary.
     *
     * @param storageArray
     */
    private synchronized void checkAlertRecommendedVersionOS(TPDStorageArray storageArray) {

        // This goes through the public getter, so a test override also drives the alerts.
        RecommendedVersionV1 cachedRecommendedVersionOS = getCachedRecommendedVersionOS(storageArray);

        if (!cachedRecommendedVersionOS.isDataUnavailable()) {

            if (!cachedRecommendedVersionOS.isUpToDate(storageArray.getVersion())) {

                List<String> messageParameters = new ArrayList<>();
                messageParameters.add(cachedRecommendedVersionOS.getVersion());

                String newAlertUID = super.createAlert(storageArray.getArrayUID(), TPDApplicationAlertType.OS_UPGRADE_AVAILABLE,
                        messageParameters);

                // Discard the existing alert if any!
                String currentOSversionAlertUID = this.currentOSversionAlertUIDs.get(storageArray.getArrayUID());

                if (currentOSversionAlertUID != null && !StringUtils.equals(currentOSversionAlertUID, newAlertUID)) {
                    super.autoFixAlert(currentOSversionAlertUID);
                }

                this.currentOSversionAlertUIDs.put(storageArray.getArrayUID(), newAlertUID);

            } else {

                // Discard the existing alert if any!
                String currentOSversionAlertUID = this.currentOSversionAlertUIDs.remove(storageArray.getArrayUID());

                if (currentOSversionAlertUID != null) {
                    super.autoFixAlert(currentOSversionAlertUID);
                }
            }
        } else {

            // Discard the existing alert if any!
            String currentOSversionAlertUID = this.currentOSversionAlertUIDs.remove(storageArray.getArrayUID());

            if (currentOSversionAlertUID != null) {
                super.autoFixAlert(currentOSversionAlertUID);
            }
        }
    }

    /**
     * Perform storage plugin recommended version update process.
     */
    private void refreshRecommendedVersionsSP() {

        Map<ImmutableSet<String>, RecommendedVersionWrapperV1> recommendedVersionsSP = this.sfrConnector.getRecommendedVersionsSP();

        if (recommendedVersionsSP != null) {

            this.cachedRecommendedVersionsSP.putAll(recommendedVersionsSP);
            this.cachedRecommendedVersionsSP.keySet().retainAll(recommendedVersionsSP.keySet());
        }
    }

    /**
     * Perform corrective action metadata update process.
     */
    private void refreshAlertsMetaData() {

        // Each locale is handled on its own. An error for one locale leaves the others untouched.
        for (Locale locale : SessionLocale.getSupportedLocales()) {

            try {

                List<AlertMetadataWrapperV1> alertMetadata = this.sfrConnector.getAlertsMetadata(locale);

                // An empty result falls back to the file. That fallback loads only if nothing is
                // cached yet for the locale.
                if (!alertMetadata.isEmpty()) {
                    this.cachedAlertMetadata.put(locale, alertMetadata);
                } else {
                    loadAlertsMetaDataFromFile(locale);
                }

            } catch (BaseException ex) {

                // 304: not modified, keep the current cache
                if (ex.getHttpStatusCode() != 304) {
                    loadAlertsMetaDataFromFile(locale);
                }
            }
        }
    }

    /**
     * Get alert metadata from file. Used in case we are not able to access SFRM or data is not available
     * for some reason.
     *
     * @param locale
     */
    private void loadAlertsMetaDataFromFile(final Locale locale) {

        // The file is only a fallback. Once anything is cached for this locale, from SFRM or an
        // earlier file read, it is neither reread nor replaced.
        if (this.cachedAlertMetadata.containsKey(locale)) {
            return;
        }

        StringBuilder localFilePath = new StringBuilder(ServerConfig.getI18nDirectory());
        localFilePath.append("correctiveActions").append(File.separatorChar);
        // For English this builds "<i18n dir>correctiveActions/LatestCorrectiveActions.en". No
        // separator is added after the i18n directory, so that value must end with one.
        localFilePath.append("LatestCorrectiveActions").append('.').append(locale.toLanguageTag());

        File caFile = new File(localFilePath.toString());

        if (caFile.exists()) {

            logger.info("Getting alerts metadata from file: " + localFilePath.toString());

            try {

                // Read the alerts from file, build the object and cache it.
                String jsonContent = new String(Files.readAllBytes(caFile.toPath()), "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonContent);

                // Without "members" the cache stays unchanged, and the file is tried again on the
                // next poll.
                if (jsonObject.has("members")) {
                    JSONArray members = jsonObject.getJSONArray("members");
                    List<AlertMetadataWrapperV1> alertMetadata = StoreFrontConnector.buildAlertsMetadata(members, locale);
                    this.cachedAlertMetadata.put(locale, alertMetadata);
                }

            } catch (IOException ioEx) {
                logger.warn("Failed to read data from " + caFile.toPath().toString(), ioEx);
            } catch (JSONException jsonEx) {
                logger.warn("Failed to parse JSON data from " + caFile.toPath().toString(), jsonEx);
            }
        }
    }

    /**
     * Create a partial {@code RecommendedVersionWrapperV1}, set its details as unavailable.
     *
     * @return {@code RecommendedVersionWrapperV1} object.
     */
    private RecommendedVersionWrapperV1 createUnavailableVersion() {

        // Create default data to send when no data is available.
        return new RecommendedVersionWrapperV1(true);
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////// Implementation of TPDConnectionListener interface ///////////////
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void connected(final String sysIpAddress, final String arrayUID) {

        // Connections to mimicker or simulator addresses trigger no check here.
        if (TPDConnectorFactory.isMimicker(sysIpAddress) || TPDConnectorFactory.isSimulator(sysIpAddress)) {
            return;
        }

        // The check runs as its own job with no delay, so this listener callback returns without
        // waiting for it.
        TPDJobScheduler.getInstance().scheduleOnce(new TPDJob() {

            @Override
            public String getThreadName() {
                return "ConnectedArrayCHeckVersion:" + arrayUID;
            }

            @Override
            protected TPDThreadContext updateThreadContext(final TPDThreadContext context) {
                context.arrayUID = arrayUID;
                return context;
            }

            @Override
            public void _run() {

                final TPDStorageArray array = TPDApi.getInstance().getArrayManager().getArray(arrayUID);
                // The array may have been removed by the time the job runs.
                if (array == null) {
                    return;
                }

                checkAlertRecommendedVersionOS(array);
            }
        }, 0L);
    }

    @Override
    public void disconnected(final String sysIpAddress, final String arrayUID, final boolean remote, final String reason) {
        // do nothing
    }

    @Override
    public void linkLost(final String sysIpAddress, final String arrayUID, final String reason) {
        // do nothing
    }

    @Override
    public void linkEstablished(final String sysIpAddress, final String arrayUID) {
        // do nothing
    }

    @Override
    public void eventsLinkLost(final String sysIpAddress, final String arrayUID, final String reason) {
        // do nothing
    }

    @Override
    public void eventsLinkEstablished(final String sysIpAddress, final String arrayUID) {
        // do nothing
    }

    @Override
    public void restartConnection(final String sysIpAddress, final String arrayUID, final Object data) {
        // do nothing
    }

    @Override
    public void shutdownConnection(final String sysIpAddress, final String arrayUID, final Object data) {
        // do nothing
    }

    @Override
    public void userPasswordChanged(final String username, final String newPassword) {
        // unused
    }

    @Override
    public void userLoginFailed(final String sysIpAddress, final String arrayUID, final String username) {
        // unused
    }

    @Override
    public void trustedCredentialFailed(final String ip, final String arrayuid, final Object data) {
        // do nothing
    }

    // TEST AND DEBUG
    private String getTestRecommendedVersion(StoreFrontConnector.ProductType productType) {

        // Passing null as the default means no override unless one is configured.
        switch (productType) {

        case StoreServMC:
            return ServerTestConfig.getSfrmSsmcRecommendedVersion(null);

        case StoreServOS:
            return ServerTestConfig.getSfrmArrayRecommendedVersion(null);

        case StoreServSP:
            return ServerTestConfig.getSfrmSpRecommendedVersion(null);

        default:
            return null;
        }
    }

    // TEST AND DEBUG
    private RecommendedVersionWrapperV1 buildTestRecommendedVersion(StoreFrontConnector.ProductType type, String testVersion) {

        // Only these three product types have test links. Any other type gets the unavailable
        // version.
        if (type == StoreFrontConnector.ProductType.StoreServMC) {
            return new RecommendedVersionWrapperV1(testVersion,
                    "https://www.storage-vendor.example/us/en/storage/management-orchestration.html",
                    "https://www.storage-vendor.example/us/en/storage/management-orchestration.html");

        } else if (type == StoreFrontConnector.ProductType.StoreServOS) {
            return new RecommendedVersionWrapperV1(testVersion, "https://www.storage-vendor.example/us/en/storage.html",
                    "https://www.storage-vendor.example/us/en/storage.html");

        } else if (type == StoreFrontConnector.ProductType.StoreServSP) {
            return new RecommendedVersionWrapperV1(testVersion,
                    "https://www.storage-vendor.example/us/en/storage/management-orchestration.html",
                    "https://www.storage-vendor.example/us/en/storage/management-orchestration.html");
        }

        return createUnavailableVersion();
    }
}
