/*
 * Holds the SDK monitor's runtime configuration: feature toggles for each SDK, plus global flags
 * and numeric settings that start from built-in defaults. parse accepts a raw JSON string only
 * after verifySignature checks an RSA SHA-256 signature embedded in that string. It then builds
 * toggles for each SDK entry, applying device-specific criteria overrides, reads the top-level
 * flags, and passes the "settings" object to setSettings. SDKs marked through setUsed keep their
 * current toggles on later parses, while getDeactivatedSdksDescriptions re-parses the stored
 * string to compare this run's toggles with the ones a fresh parse would produce. canDownload and
 * setDownloading let only one configuration download run at a time.
 */
package com.safedk.android.internal;

import android.util.Base64;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.ImageUploadManager;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeDKConfiguration {

    private static final String TAG = "SafeDKConfiguration";

    /**
     * Decimal modulus of the RSA public key that verifySignature builds together with
     * RSA_PUBLIC_KEY_EXPONENT. Changing either value makes every signature made with the matching
     * private key fail, and parse would then reject every configuration.
     */
    private static final String RSA_PUBLIC_KEY_MODULUS =
            "23824237013560750209815615556270641858174777286620626678999847346668222288563635375610254151974653827794423294322665205386751525303109807197734387749394765591346846122126741432295313747220032215804401861379899333377054524590926633064036715334361105832628089736389152202096909938632030865966462372902460005540627353274207589642522371757749437309626387258390072417635816524939995883378439015855123095740558496044123598886210601988080497113614081534796063004577787287164803835153685143571925743015920066922977072814348890957367069295536866592681985411419567740735439147722070299279675733056883470752866246862486768977511";

    private static final String RSA_PUBLIC_KEY_EXPONENT = "65537";

    /**
     * Keys of the top-level JSON object. "config" is an array of SDK entries, each with a "name",
     * a default "toggles" object and an optional "criteria" array; the other keys are read
     * directly from the root.
     */
    private static final String JSON_CONFIG_NAME = "config";
    private static final String JSON_TOGGLES_NAME = "toggles";
    private static final String JSON_SDK_NAME = "name";
    private static final String JSON_CRITERIA_NAME = "criteria";
    private static final String JSON_DEBUG_NAME = "showDebugMsgs";
    private static final String JSON_IS_ALIVE_NAME = "isAlive";
    private static final String JSON_IS_ACTIVE_NAME = "isActive";
    private static final String JSON_SETTINGS = "settings";
    private static final String JSON_TESTING_DEVICES = "testingDevices";

    /**
     * Keys read from the "settings" object by setSettings; each string must match the JSON key
     * exactly, or the built-in fallback is used.
     */
    private static final String SAMPLE_USERS_PERC = "sampleUsersPercent";
    private static final String SAMPLE_REQUESTS_PERC = "sampleRequetsPercent";
    private static final String BRAND_SAFETY_PERC = "brandSafetyUsersPercent";
    private static final String BANNER_FINDER_SCAN_INTERVAL = "bannerFinderScanInterval";
    private static final String REPORT_INTERVAL = "statsReportInterval";
    private static final String DEFAULT_REPORT_INTERVAL = "defaultStatsReportInterval";
    private static final String CONFIG_DOWNLOAD_INTERVAL_MINUTES = "configDownloadIntervalMinutes";
    private static final String BACKGROUND_CONFIG_DOWNLOAD_INTERVAL_MINUTES = "backgroundConfigDownloadIntervalMinutes";
    private static final String FULL_LOG_DEVICE_IDS = "fullLogDeviceIds";
    private static final String REPORT_SDK_CRASHES_ONLY = "reportSdkCrashesOnly";
    private static final String CONFIG_DISABLE_REPORT_DAILY_DEVICES = "configDisableReportDailyDevices";
    private static final String MAXIMUM_STATS_EVENTS_SIZE = "maximumStatsSetSize";
    private static final String AGGREGATION_THRESHOLD = "aggregationThreshold";
    private static final String ANR_MATCH_ENTIRE_STACKTRACE = "anrMatchEntireStacktrace";
    private static final String DONT_RESOLVE_NON_STORE_URLS = "dontResolveNonStoreURLs";
    private static final String AWS_UPLOAD_TIMEOUT = "awsUploadTimeout";
    private static final String ADS_CRASH_TIME_LIMIT = "adsCrashTimeLimit";
    private static final String BRAND_SAFETY_DISABLED = "brandSafetyDisabled";
    private static final String INTERSTITIAL_ACTIVITIES = "interstitialActivities";
    private static final String NON_INTERSTITIAL_ACTIVITIES = "nonInterstitialActivities";
    private static final String INTERSTITIAL_VALID_FILESIZE = "interstitialValidFilesize";
    private static final String INTERSTITIAL_SAMPLING_FILESIZE = "interstitialSamplingFilesize";
    private static final String INTERSTITIAL_DIMENSION_MAX_SIZE = "interstitialDimensionMaxSize";
    private static final String BANNER_DIMENSION_MAX_SIZE = "bannerDimensionMaxSize";
    private static final String MAX_IMAGES_TO_STORE = "maxImagesToStore";
    private static final String MAX_IMAGES_TO_UPLOAD = "maxImagesToUpload";
    private static final String MIN_AUTO_REDIRECT_THRESHOLD = "minAutoRedirectThreshold";
    private static final String BANNER_FINDER_TICK_INTERVAL = "bannerFinderTickInterval";
    private static final String SEND_JSON_WHEN_NO_CREATIVEID = "sendJsonWhenNoCreativeId";

    /**
     * Fallbacks used both by the constructor and by setSettings when a sampling key is absent.
     */
    private static final double DEFAULT_SAMPLE_PERCENTAGE = 100.0;
    private static final double DEFAULT_BRAND_SAFETY_SAMPLE_USERS_PERCENTAGE = 100.0;

    public static final int DEFAULT_INITIAL_REPORT_INTERVAL_SEC = 60;
    public static final int DEFAULT_REPORT_INTERVAL_SEC = 300;
    /**
     * A zero interval is the default, and shouldDownloadConfigInBackground treats zero as off, so
     * background downloads stay disabled unless settings supply a positive value.
     */
    private static final int DEFAULT_CONFIG_DOWNLOAD_INTERVAL_MINUTES = 0;
    private static final int DEFAULT_BACKGROUND_CONFIG_DOWNLOAD_INTERVAL_MINUTES = 0;
    public static final int DEFAULT_AGGREGATION_THRESHOLD = 500; // max no. of reporting aggregated events
    public static final int DEFAULT_MAXIMUM_STATS_SET_SIZE = 5000;
    public static final int DEFAULT_AWS_UPLOAD_TIMEOUT = 10000;
    private static final int DEFAULT_ADS_CRASH_TIME_LIMIT = 5000;


    /**
     * Keyed by the SDK "name" string from the configuration. getToggles hands out this same map,
     * so puts done by parse are visible to holders of it.
     */
    private ConcurrentHashMap<String, SafeDKToggles> toggles;
    /**
     * The last string that passed verifySignature in parse, stored before its JSON is parsed; null
     * until the first verified parse. prepareFutureToggles and hasConfigurationChanged read it.
     */
    private String rawConfiguration;

    private boolean isTesting;
    private boolean isAlive;
    private boolean isActive;
    private boolean showDebugMsgs;

    /**
     * The boxed Double fields are only ever assigned double values, by the constructor and by
     * setSettings, so the unboxing getters below cannot meet null.
     */
    private Double sampleUsers;
    private Double brandSafetySampleUsers;
    private int bannerFinderScanInterval;
    private Double sampleRequests;
    private int initialReportInterval;
    private int reportInterval;
    private int configDownloadIntervalMinutes;
    private int backgroundConfigDownloadIntervalMinutes;
    private boolean configDisableReportDailyNumDevices; // switch to disable daily num devices reporting
    private Set<String> fullLogDeviceIds; // devices for full logging
    private boolean reportSdkCrashesOnly; // switch to report only SDK crashes
    private boolean sendNetworkURLs;
    private boolean brandSafetyDisabled; // switch to disable brand safety
    private int maximumStatsSetSize; // configures reported stats set size
    private int aggregationThreshold; // configures number of reported aggregated events
    private boolean anrMatchEntireStacktrace;
    private boolean dontResolveNonStoreURLs;
    private int awsUploadTimeout; // AWS upload timeout
    private int adsCrashTimeLimit; // ads crash time limit
    private int interstitialValidFilesize; // minimum interstitial filesize
    private int interstitialSamplingFilesize; // interstitial sample size
    private int interstitialDimensionMaxSize; // interstitial dimension max size
    private int bannerDimensionMaxSize; // banner dimension max size
    private int maxNumberOfImagesToStore; // max images to store
    private int maxNumberOfImagesToUpload; // max images to upload
    private int minAutoRedirectThreshold; // banner auto redirect threshold
    private boolean sendJsonWhenNoCreativeId;

    /**
     * Starts true, and parse ANDs in the advertising-ID toggle of each SDK it parses. Once any SDK
     * turns it off it stays false for the life of this object, even if a later configuration turns
     * it back on.
     */
    private boolean advertisingIdEnabledForAllSdks = true;

    /**
     * Download-in-progress flag shared across threads through canDownload and setDownloading.
     */
    private AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * SDK names passed to setUsed; parse leaves the toggles of these SDKs unchanged.
     */
    private HashSet<String> usedSdks;
    private int bannerFinderTickInterval;


    /**
     * Sets every setting to the same number that setSettings uses as its fallback for a missing
     * key, so a default has to be changed in both places to stay consistent.
     */
    public SafeDKConfiguration() {
        this.toggles = new ConcurrentHashMap<>();
        this.isTesting = false;
        this.isAlive = true;
        this.isActive = true;
        this.showDebugMsgs = false;
        this.sampleUsers = DEFAULT_SAMPLE_PERCENTAGE;
        this.brandSafetySampleUsers = DEFAULT_SAMPLE_PERCENTAGE;
        this.bannerFinderScanInterval = 5000;
        this.sampleRequests = DEFAULT_SAMPLE_PERCENTAGE;
        this.initialReportInterval = DEFAULT_INITIAL_REPORT_INTERVAL_SEC;
        this.reportInterval = DEFAULT_REPORT_INTERVAL_SEC;
        this.configDownloadIntervalMinutes = DEFAULT_CONFIG_DOWNLOAD_INTERVAL_MINUTES;
        this.backgroundConfigDownloadIntervalMinutes = DEFAULT_BACKGROUND_CONFIG_DOWNLOAD_INTERVAL_MINUTES;
        this.configDisableReportDailyNumDevices = false; /* by default daily devices reporting is enabled */
        this.fullLogDeviceIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        this.reportSdkCrashesOnly = false; /* by default all app crashes are sent */
        this.sendNetworkURLs = true;
        this.brandSafetyDisabled = false; /* by default brand safety is enabled */
        this.maximumStatsSetSize = DEFAULT_MAXIMUM_STATS_SET_SIZE;
        this.aggregationThreshold = DEFAULT_AGGREGATION_THRESHOLD;
        this.anrMatchEntireStacktrace = false;
        this.dontResolveNonStoreURLs = false; /* by default URLs resolution is enabled */
        this.awsUploadTimeout = DEFAULT_AWS_UPLOAD_TIMEOUT;
        this.usedSdks = new HashSet<>();
        this.adsCrashTimeLimit = DEFAULT_ADS_CRASH_TIME_LIMIT;
        this.interstitialValidFilesize = 5;
        this.interstitialSamplingFilesize = 25;
        this.interstitialDimensionMaxSize = 540;
        this.bannerDimensionMaxSize = 480;
        this.maxNumberOfImagesToStore = 3;
        this.maxNumberOfImagesToUpload = ImageUploadManager.DEFAULT_MAX_IMAGES_TO_UPLOAD;
        this.minAutoRedirectThreshold = 2000;
        this.bannerFinderTickInterval = 1000;
        this.sendJsonWhenNoCreativeId = false;
    }

    public double getBrandSafetySampleUsersPercentage(){
        return brandSafetySampleUsers;
    }

    /**
     * Logs on each call, so frequent callers produce one debug line per check.
     */
    public boolean isBrandSafetyEnabled() {
        Logger.d(TAG, "Brand Safety enabled = " + (!brandSafetyDisabled));

        return !brandSafetyDisabled;
    }

    public double getSampleUsersPercentage() {
        return sampleUsers;
    }

    public int getBannerFinderScanInterval() {
        return bannerFinderScanInterval;
    }

    public double getSampleRequestsPercentage() {
        return sampleRequests;
    }

    public int getInitialReportInterval() {
        return initialReportInterval;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    /**
     * setSettings keeps this value when the settings object has no report-interval key, so a value
     * set here survives such a parse.
     */
    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public int getConfigDownloadIntervalInMinutes() {
        return this.configDownloadIntervalMinutes;
    }

    public int getBackgroundConfigDownloadIntervalInMinutes() {
        return this.backgroundConfigDownloadIntervalMinutes;
    }

    /**
     * True only for a positive background interval; zero (the default) or a negative value from
     * settings disables background downloads.
     */
    public boolean shouldDownloadConfigInBackground() {
        return backgroundConfigDownloadIntervalMinutes > 0;
    }

    public boolean getConfigDisableReportDailyNumDevices() {
        return configDisableReportDailyNumDevices;
    }

    /**
     * Returns the live set. setSettings clears and refills it whenever settings contain the
     * device-ID list.
     */
    public Set<String> getFullLogDeviceIds() {
        return fullLogDeviceIds;
    }

    public boolean reportSdkCrashesOnly() {
        return reportSdkCrashesOnly;
    }

    public int getMaximumStatsSetSize() {
        return maximumStatsSetSize;
    }

    public void setMaximumStatsSetSize(int size) {
        maximumStatsSetSize = size;
    }

    public int getAggregationThreshold() {
        return aggregationThreshold;
    }

    public void setAggregationThreshold(int aggregationThreshold) {
        this.aggregationThreshold = aggregationThreshold;
    }

    public boolean getANRMatchEntireStacktrace() { return anrMatchEntireStacktrace; }

    public boolean getDontResolveNonStoreURLs() { return dontResolveNonStoreURLs; }

    public int getAWSUploadTimeout() { return awsUploadTimeout; }

    public int getAdsCrashTimeLimit() { return adsCrashTimeLimit; }

    public int getInterstitialValidFilesize() { return interstitialValidFilesize; }

    public int getInterstitialSamplingFilesize() { return interstitialSamplingFilesize; }

    public int getInterstitialDimensionMaxSize() { return interstitialDimensionMaxSize; }

    public int getBannerDimensionMaxSize() { return bannerDimensionMaxSize; }

    public int getMaxNumberOfImagesToStore() { return maxNumberOfImagesToStore; }
    public int getMaxNumberOfImagesToUpload() { return maxNumberOfImagesToUpload; }

    public int getMinAutoRedirectThreshold() { return minAutoRedirectThreshold; }

    /**
     * Returns the live map rather than a copy; parse may add or replace entries while callers hold
     * it.
     */
    public ConcurrentHashMap<String, SafeDKToggles> getToggles() {
        return toggles;
    }

    /**
     * Replaces any toggles already stored under the same SDK name.
     */
    public void setToggles(String sdk, SafeDKToggles safeDKToggles) {
        this.toggles.put(sdk, safeDKToggles);
    }

    public String getRawConfiguration() {
        return rawConfiguration;
    }

    public boolean isTesting() {
        return isTesting;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public void setAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isDebug() {
        return showDebugMsgs;
    }

    public void setDebug(boolean showDebugMsgs) {
        this.showDebugMsgs = showDebugMsgs;
    }

    /**
     * The signature is a "signature" member inside the JSON itself. The regex matches an optional
     * leading comma and whitespace, the quoted key, and everything after it up to the next
     * character in the class (brace, comma, bar or parenthesis). Splitting that match on quotes
     * gives [prefix, "signature", ":", value, ...], so arr[3] is the Base64 value. The signed
     * message is the raw text with the matched span cut out. Any exception, such as a match
     * without a quoted value or a bad key, leaves the result false.
     */
    private  boolean verifySignature(String rawConf) {
        boolean signatureVerified = false;

        // Example: for {"a":1, "signature":"XYZ"} the match is `, "signature":"XYZ"`, the split
        // yields "XYZ" at index 3, and the message verified is {"a":1}.
        Pattern pattern = Pattern.compile(",?\\s*\"signature\"[^(}|,)]*");
        Matcher matcher = pattern.matcher(rawConf);

        if(matcher.find())
        {
            try {
                String[] arr = matcher.group(0).split("\"");
                // The regex \\n matches a literal backslash followed by n, so JSON-escaped line
                // breaks inside the Base64 text are dropped before decoding.
                String base64String = arr[3].replaceAll("\\\\n","");

                // Removing the leading comma along with the member restores exactly the text that
                // was signed; any other byte difference makes verify return false.
                String rawConfSigned = rawConf.substring(0, matcher.start()) + rawConf.substring(matcher.end(), rawConf.length());

                BigInteger modulus = new BigInteger(RSA_PUBLIC_KEY_MODULUS);
                BigInteger exponent = new BigInteger(RSA_PUBLIC_KEY_EXPONENT);
                RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);

                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

                Signature instance = Signature.getInstance("SHA256withRSA");
                instance.initVerify(publicKey);
                // The message is hashed as ASCII bytes, so the signer must have hashed the same
                // byte sequence.
                byte[] messageBytes = rawConfSigned.getBytes("ASCII");
                instance.update(messageBytes);

                byte[] signatureData = base64String.getBytes("ASCII");
                byte[] decodedSignatureData = Base64.decode(signatureData, Base64.DEFAULT);

                signatureVerified = instance.verify(decodedSignatureData);
            }
            catch (Throwable e){
                Logger.e(TAG, "Signature verification failed", e);
            }
        }
        else {
            Logger.e(TAG, "Failed to extract signature from configuration");
        }

        Logger.d(TAG, "Signature verified = " + signatureVerified);

        return signatureVerified;
    }

    /**
     * Builds the SDK's toggles from its required "toggles" object; if that key is missing,
     * getJSONObject throws and parse fails. Each criteria entry that userDeviceData accepts for
     * this SDK then has its own required "toggles" applied through setToggles. Entries are applied
     * in array order, so a later matching entry is applied after an earlier one.
     */
    private SafeDKToggles parseSdkToggles(JSONObject sdkDetails, String sdkName, DeviceData userDeviceData) throws JSONException {

        JSONObject defaultToggles = sdkDetails.getJSONObject(JSON_TOGGLES_NAME);

        SafeDKToggles safeDKToggles = new SafeDKToggles(defaultToggles);

        if (sdkDetails.has(JSON_CRITERIA_NAME)) {

            JSONArray matcherArr = sdkDetails.getJSONArray(JSON_CRITERIA_NAME);

            for (int matcherIdx = 0; matcherIdx < matcherArr.length(); matcherIdx++) {
                JSONObject matcher = matcherArr.getJSONObject(matcherIdx);
                if (userDeviceData.isMatchingCriteria(sdkName, matcher)) {
                    JSONObject toggles = matcher.getJSONObject(JSON_TOGGLES_NAME);
                    safeDKToggles.setToggles(toggles);
                    Logger.d(TAG, "Overriding toggles for " + sdkName + toggles);
                }
            }
        }

        return safeDKToggles;
    }

    /**
     * Re-parses the stored raw configuration into a separate map without touching the toggles
     * field, and includes SDKs that parse would skip as used. This shows what toggles the next run
     * would get. A null raw string yields an empty map.
     */
    private HashMap<String, SafeDKToggles> prepareFutureToggles(DeviceData userDeviceData) {
        HashMap<String, SafeDKToggles> futureToggles = new HashMap<>();
        if (rawConfiguration != null) {
            try {
                JSONObject rootObject = new JSONObject(rawConfiguration);
                JSONArray sdkConfigurations = rootObject.getJSONArray(JSON_CONFIG_NAME);

                for (int i = 0; i < sdkConfigurations.length(); i++) {
                    JSONObject sdkDetails = (JSONObject) sdkConfigurations.get(i);
                    String sdkName = sdkDetails.getString(JSON_SDK_NAME);
                    futureToggles.put(sdkName,parseSdkToggles(sdkDetails, sdkName, userDeviceData));
                }
            } catch (JSONException e) {
                // A JSON error stops the loop, and the entries collected before the failing one
                // are still returned.
                e.printStackTrace();
            }
        }

        return futureToggles;
    }


    /**
     * Describes the deactivated toggles of each SDK for this run and the next run, in the form:
     * sdk: This run - Blocked [toggles]. Next run - Enabled
     * @return the description, or an empty string on failure
     */

    public String getDeactivatedSdksDescriptions(DeviceData userDeviceData) {
        // Returns "" if anything fails. Otherwise it returns the header followed by one line per
        // SDK that has deactivated toggles now or in the recomputed set, for example "Deactivated
        // SDKs:\nname: This run - Blocked [...]. Next run - Enabled".
        String deactivatedSdksDescriptions = "";
        try {
            StringBuilder deactivatedSdksDescriptionsBuilder = new StringBuilder();
            HashMap<String, SafeDKToggles> futureToggles = prepareFutureToggles(userDeviceData);
            // The union covers SDKs present in only one of the two maps; a side without an entry
            // counts as having no deactivated toggles and is reported as "Enabled".
            Set<String> allSdksList = new HashSet<>();
            allSdksList.addAll(toggles.keySet());
            allSdksList.addAll(futureToggles.keySet());
            deactivatedSdksDescriptionsBuilder.append("Deactivated SDKs:");
            int deactivatedSdksCount = 0;
            for (String allSdk : allSdksList) {
                JSONArray currentDeactivatedToggles;
                if (toggles.get(allSdk) != null) {
                    currentDeactivatedToggles = toggles.get(allSdk).getDeactivatedToggles(true);
                } else {
                    currentDeactivatedToggles = new JSONArray();
                }
                JSONArray futureDeactivatedToggles;
                if (futureToggles.get(allSdk) != null) {
                    futureDeactivatedToggles = futureToggles.get(allSdk).getDeactivatedToggles(true);
                } else {
                    futureDeactivatedToggles = new JSONArray();
                }
                // Converts the package-style key into the name shown in the description.
                String sdkName = SdksMapping.getSdkNameByPackage(allSdk);
                if (currentDeactivatedToggles.length() > 0 || futureDeactivatedToggles.length() > 0) {
                    deactivatedSdksDescriptionsBuilder.append("\n" + sdkName + ": This run - ");
                    // The toggle names are printed as JSON array text with "master" rewritten to
                    // "full".
                    deactivatedSdksDescriptionsBuilder.append(currentDeactivatedToggles.length() > 0 ? "Blocked " + currentDeactivatedToggles.toString().replace("master","full") : "Enabled");
                    deactivatedSdksDescriptionsBuilder.append(". Next run - ");
                    deactivatedSdksDescriptionsBuilder.append(futureDeactivatedToggles.length() > 0 ? "Blocked " + futureDeactivatedToggles.toString().replace("master","full") : "Enabled");
                    deactivatedSdksCount++;
                }
            }
            // When no SDK qualified, the result is "Deactivated SDKs: None".
            if (deactivatedSdksCount == 0 ) {
                deactivatedSdksDescriptionsBuilder.append(" None");
            }
            deactivatedSdksDescriptions = deactivatedSdksDescriptionsBuilder.toString();
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to create deactivated SDKs description", e);
            // Failures are also sent to the crash reporter, and the empty initial string is
            // returned.
            new CrashReporter().caughtException(e);
        }
        return deactivatedSdksDescriptions;
    }

    public boolean areAllAdvertisingIdsEnabled() {
        return advertisingIdEnabledForAllSdks;
    }

    /**
     * True only when the new string is non-null, differs textually from the stored raw
     * configuration, and carries a valid signature. Any whitespace or ordering difference counts
     * as a change. The cheap checks run first, so an identical string never reaches the RSA
     * verification. Call it after a successful parse, because it compares against the stored raw
     * string.
     */
    public boolean hasConfigurationChanged(String newConfiguration) {

        boolean hasConfigurationChanged = false;

        if (newConfiguration != null && !rawConfiguration.equals(newConfiguration) && verifySignature(newConfiguration)) {
            hasConfigurationChanged = true;
        }

        return hasConfigurationChanged;
    }

    /**
     * An unverified signature returns false before any state changes. After verification the raw
     * string is stored first, so a later JSON failure still replaces rawConfiguration and keeps
     * any toggles already put, yet returns false. Top-level flags change only when their keys are
     * present.
     */
    public boolean parse(String configuration, DeviceData userDeviceData) {

        boolean isValidConfig = true;

        try {

            if (!verifySignature(configuration)) {
                Logger.d(TAG, "Configuration signature not verified");
                return false;
            }

            rawConfiguration = configuration;
            JSONObject rootObject = new JSONObject(configuration);
            JSONArray sdkConfigurations = rootObject.getJSONArray(JSON_CONFIG_NAME);

            for (int i = 0; i < sdkConfigurations.length(); i++) {

                JSONObject sdkDetails = (JSONObject) sdkConfigurations.get(i);
                String sdkName = sdkDetails.getString(JSON_SDK_NAME);

                // SDKs already in use keep the toggles from an earlier parse, so their behavior
                // does not change mid-run; their advertising-ID value is also not ANDed in again.
                if (!isUsed(sdkName)) {
                    SafeDKToggles safeDKToggles = parseSdkToggles(sdkDetails, sdkName, userDeviceData);
                    // Compound AND: a single SDK with the advertising ID off makes
                    // areAllAdvertisingIdsEnabled false.
                    advertisingIdEnabledForAllSdks &= safeDKToggles.isAdvertisingIdEnabled();
                    toggles.put(sdkName, safeDKToggles);
                }
                else {
                    Logger.d(TAG, "Not updating toggles for already used sdk " + sdkName);
                }
            }

            // isNull is true both for a missing key and for JSON null, so either leaves the
            // current value in place.
            if (!rootObject.isNull(JSON_DEBUG_NAME)) {
                showDebugMsgs = rootObject.getBoolean(JSON_DEBUG_NAME);
            }
            if (!rootObject.isNull(JSON_IS_ALIVE_NAME)) {
                isAlive = rootObject.getBoolean(JSON_IS_ALIVE_NAME);
            }
            if (!rootObject.isNull(JSON_IS_ACTIVE_NAME)) {
                isActive = rootObject.getBoolean(JSON_IS_ACTIVE_NAME);
            }

            if(!rootObject.isNull(JSON_SETTINGS)) {
                setSettings(rootObject.getJSONObject(JSON_SETTINGS));
            }

            // isTesting is recomputed only when the list is present; otherwise the previous result
            // stays.
            if(!rootObject.isNull(JSON_TESTING_DEVICES)) {
                JSONArray testingDevices = rootObject.getJSONArray(JSON_TESTING_DEVICES);
                isTesting = checkIfTesting(userDeviceData.getUserId(), testingDevices);
            }

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to parse configuration", e);
            isValidConfig = false;
        } catch (Throwable e) {
            Logger.e(TAG, "Configuration parsing failed", e);
            isValidConfig = false;
        }
        return isValidConfig;
    }

    /**
     * Exact, case-sensitive comparison against each entry; an empty array gives false.
     */
    private boolean checkIfTesting(String currentDeviceId,
                                   JSONArray testingDevices) throws JSONException {
        for (int deviceIdx = 0; deviceIdx < testingDevices.length(); ++deviceIdx) {
            if (currentDeviceId.equals(testingDevices.getString(deviceIdx))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public entry for settings delivered as text; malformed JSON is logged and leaves every
     * setting unchanged.
     */
    public void setSettings(String settings){
        try {
            setSettings(new JSONObject(settings));
        } catch (JSONException e) {
            Logger.e(TAG, "Wrong settings format", e);
        }
    }

    /**
     * Most keys fall back to the built-in default, not the current value, so a settings object
     * that omits a key resets it. For example, after one configuration sets maximumStatsSetSize to
     * 8000, a later one without that key sets it back to 5000. Exceptions: reportInterval keeps
     * its current value, the full-log device set changes only when its list is present, and the
     * brand-safety percentage falls back to the user percentage.
     */
    private void setSettings(JSONObject settings) {

        reportInterval = settings.optInt(REPORT_INTERVAL, reportInterval);

        // The initial interval comes from the "defaultStatsReportInterval" key, not from the key
        // used for reportInterval.
        initialReportInterval = settings.optInt(DEFAULT_REPORT_INTERVAL, DEFAULT_INITIAL_REPORT_INTERVAL_SEC);

        sampleRequests = settings.optDouble(SAMPLE_REQUESTS_PERC, DEFAULT_SAMPLE_PERCENTAGE);

        sampleUsers = settings.optDouble(SAMPLE_USERS_PERC, DEFAULT_SAMPLE_PERCENTAGE);

        bannerFinderScanInterval = settings.optInt(BANNER_FINDER_SCAN_INTERVAL, 5000);

        // Must run after sampleUsers is assigned, because that value is the fallback. For example,
        // sampleUsersPercent 20 with no brand-safety key gives 20, not 100.
        brandSafetySampleUsers = settings.optDouble(BRAND_SAFETY_PERC, sampleUsers);

        configDownloadIntervalMinutes = settings.optInt(CONFIG_DOWNLOAD_INTERVAL_MINUTES, DEFAULT_CONFIG_DOWNLOAD_INTERVAL_MINUTES);

        backgroundConfigDownloadIntervalMinutes = settings.optInt(BACKGROUND_CONFIG_DOWNLOAD_INTERVAL_MINUTES, DEFAULT_BACKGROUND_CONFIG_DOWNLOAD_INTERVAL_MINUTES);

        brandSafetyDisabled = settings.optBoolean(BRAND_SAFETY_DISABLED, false);

        maximumStatsSetSize = settings.optInt(MAXIMUM_STATS_EVENTS_SIZE, DEFAULT_MAXIMUM_STATS_SET_SIZE);

        aggregationThreshold = settings.optInt(AGGREGATION_THRESHOLD, DEFAULT_AGGREGATION_THRESHOLD);

        anrMatchEntireStacktrace = settings.optBoolean(ANR_MATCH_ENTIRE_STACKTRACE, false);

        dontResolveNonStoreURLs = settings.optBoolean(DONT_RESOLVE_NON_STORE_URLS, false);

        awsUploadTimeout = settings.optInt(AWS_UPLOAD_TIMEOUT, DEFAULT_AWS_UPLOAD_TIMEOUT);

        adsCrashTimeLimit = settings.optInt(ADS_CRASH_TIME_LIMIT, DEFAULT_ADS_CRASH_TIME_LIMIT);

        interstitialValidFilesize = settings.optInt(INTERSTITIAL_VALID_FILESIZE, 5);

        interstitialSamplingFilesize = settings.optInt(INTERSTITIAL_SAMPLING_FILESIZE, 25);

        interstitialDimensionMaxSize = settings.optInt(INTERSTITIAL_DIMENSION_MAX_SIZE, 540);

        bannerDimensionMaxSize = settings.optInt(BANNER_DIMENSION_MAX_SIZE, 480);

        maxNumberOfImagesToStore = settings.optInt(MAX_IMAGES_TO_STORE, 3);

        maxNumberOfImagesToUpload = settings.optInt(MAX_IMAGES_TO_UPLOAD, ImageUploadManager.DEFAULT_MAX_IMAGES_TO_UPLOAD);

        minAutoRedirectThreshold = settings.optInt(MIN_AUTO_REDIRECT_THRESHOLD, 2000);

        bannerFinderTickInterval = settings.optInt(BANNER_FINDER_TICK_INTERVAL, 1000);

        sendJsonWhenNoCreativeId = settings.optBoolean(SEND_JSON_WHEN_NO_CREATIVEID, false);

        // The set is cleared only when the array is present, so omitting the key keeps the earlier
        // device IDs instead of emptying them.
        JSONArray jsonFullLogDeviceIds = settings.optJSONArray(FULL_LOG_DEVICE_IDS);
        if (jsonFullLogDeviceIds != null) {
            fullLogDeviceIds.clear();
            for (int i = 0; i < jsonFullLogDeviceIds.length(); i++) {
                fullLogDeviceIds.add(jsonFullLogDeviceIds.optString(i));
            }
        }

        reportSdkCrashesOnly = settings.optBoolean(REPORT_SDK_CRASHES_ONLY, false);

        configDisableReportDailyNumDevices = settings.optBoolean(CONFIG_DISABLE_REPORT_DAILY_DEVICES, false);

        // Both activity lists are passed one name at a time to static helpers in BrandSafetyUtils,
        // so their effect outlives this object and builds up across calls. All additions run
        // before any removals.
        JSONArray interstitialActivities = settings.optJSONArray(INTERSTITIAL_ACTIVITIES);
        if (interstitialActivities != null) {
            for (int i = 0; i < interstitialActivities.length(); i++) {
                BrandSafetyUtils.addInterstitialActivity(interstitialActivities.optString(i));
            }
        }

        JSONArray nonInterstitialActivities = settings.optJSONArray(NON_INTERSTITIAL_ACTIVITIES);
        if (nonInterstitialActivities != null) {
            for (int i = 0; i < nonInterstitialActivities.length(); i++) {
                BrandSafetyUtils.removeInterstitialActivity(nonInterstitialActivities.optString(i));
            }
        }
    }

    /**
     * Atomically flips the flag from false to true, so only one caller gets true until
     * setDownloading(false) is called. A caller that never resets the flag blocks every later
     * download.
     */
    public boolean canDownload() {
        return isDownloading.compareAndSet(false, true);
    }

    public void setDownloading(boolean downloading) {
        isDownloading.set(downloading);
    }

    /**
     * Names must use the same string form as the configuration "name" values, or parse will not
     * recognize the SDK as used; the contains check only keeps the log line to the first marking.
     */
    public void setUsed(String sdkClassName) {
        if (!usedSdks.contains(sdkClassName) ){
            Logger.d(TAG, "Marking " + sdkClassName + " as used");
            usedSdks.add(sdkClassName);
        }
    }

    private boolean isUsed(String sdkClassName) {
        return usedSdks.contains(sdkClassName);
    }

    /**
     * False by default and whenever settings omit the key.
     */
    public boolean getSendJsonWhenNoCreativeId() {
        return sendJsonWhenNoCreativeId;
    }

    /**
     * 1000 both from the constructor and whenever settings omit the tick-interval key.
     */
    public int getBannerFinderTickInterval() {
        return bannerFinderTickInterval;
    }
}
