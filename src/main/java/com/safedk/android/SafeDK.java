package com.safedk.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BannerFinder;
import com.safedk.android.analytics.brandsafety.BrandSafetyReporter;
import com.safedk.android.analytics.brandsafety.ImageUploadManager;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.safedk.android.analytics.brandsafety.creatives.ChartboostDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.analytics.brandsafety.creatives.MoPubDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.VungleDiscovery;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.analytics.reporters.DeviceReporter;
import com.safedk.android.internal.ANRWatchdog;
import com.safedk.android.internal.DeviceData;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.internal.SafeDKConfiguration;
import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;
import com.safedk.android.utils.SharedPreferencesUtils;

import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK monitor's hub. Started from the application; its API URL, app id and image store URL are the
 * manifest's meta-data "com.safedk.APIURL", "com.safedk.AppId" and "com.safedk.ImageStoreURL".
 */
public class SafeDK {
    private static final String TAG = "SafeDK";
    private static final String PREFERENCES = "SafeDKPreferences";
    private static final String USER_ID = "userId";
    private static final String CONFIGURATION = "configuration";
    private static final String CONFIG_URL = "/api/v1/config/";

    /**
     * Volatile, so a thread calling getInstance sees the settings and stored configuration that
     * start read before publishing.
     */
    private static volatile SafeDK instance;
    /**
     * The app's own handler, kept across starts so crashes can still be passed on to it.
     */
    private static Thread.UncaughtExceptionHandler appExceptionHandler;
    /**
     * Static, so it is created at most once per process however many times start runs.
     */
    private static BrandSafetyReporter brandSafetyReporter;

    private final Context applicationContext;
    private final SharedPreferences preferences;
    private final SafeDKConfiguration configuration = new SafeDKConfiguration();
    private final InterstitialFinder interstitialFinder = new InterstitialFinder();
    private BannerFinder bannerFinder;
    private String apiURL;
    private String imageStoreURL;
    private String appUid;
    private String userId;
    private DeviceData deviceData;

    private SafeDK(Context context) {
        applicationContext = context.getApplicationContext();
        preferences = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Null until started. */
    public static SafeDK getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance and replaces the previous one.
     */
    public static synchronized SafeDK start(Context context) {
        SafeDK safeDK = new SafeDK(context);
        safeDK.readSettings();
        // The last stored configuration applies at once, before any new download finishes.
        String storedConfiguration = safeDK.preferences.getString(CONFIGURATION, null);
        if (storedConfiguration != null) {
            safeDK.configuration.parse(storedConfiguration, safeDK.deviceData);
        }
        // Stats are reset before the new instance is published.
        StatsCollector.reset();
        instance = safeDK;
        // Published before monitoring starts, so code reached from here finds getInstance
        // non-null.
        safeDK.startMonitoring();
        return safeDK;
    }

    private void readSettings() {
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves the URLs and app id null instead of failing.
            Bundle metaData = info.metaData != null ? info.metaData : new Bundle();
            apiURL = metaData.getString("com.safedk.APIURL");
            appUid = metaData.getString("com.safedk.AppId");
            imageStoreURL = metaData.getString("com.safedk.ImageStoreURL");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to read SafeDK settings", e);
        }
        // A random id, made once and kept in preferences, identifies this install across starts.
        userId = preferences.getString(USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before it is used.
            preferences.edit().putString(USER_ID, userId).commit();
        }
        // Built last because it needs the user id.
        deviceData = new DeviceData(applicationContext, userId, configuration);
    }

    private void startMonitoring() {
        bannerFinder = new BannerFinder(configuration);
        CreativeInfoManager.registerDiscovery("com.chartboost", new ChartboostDiscovery());
        CreativeInfoManager.registerDiscovery("com.mopub", new MoPubDiscovery());
        CreativeInfoManager.registerDiscovery("com.vungle", new VungleDiscovery());
        // Brand safety follows the configuration held at start; a configuration downloaded later
        // does not start it here.
        if (configuration.isBrandSafetyEnabled()) {
            if (brandSafetyReporter == null) {
                brandSafetyReporter = new BrandSafetyReporter();
            }
            ImageUploadManager.getInstance();
        }
        // Lifecycle tracking needs an Application; any other context type skips it.
        if (applicationContext instanceof Application) {
            LifecycleManager.getInstance().register((Application) applicationContext);
        }
        // On a repeat start the default handler is already a CrashReporter, so the earlier app
        // handler is kept, not that reporter.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashReporter)) {
            appExceptionHandler = previous;
        }
        CrashReporter crashReporter = new CrashReporter(applicationContext, appExceptionHandler, apiURL, configuration.getAdsCrashTimeLimit());
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        crashReporter.reportUnsentCrashes();
        // The device report and configuration download run on their own threads, so start does not
        // wait on the network.
        new Thread(newDeviceReporter(), "SafeDK-DeviceReporter").start();
        new ANRWatchdog(this, applicationContext, ANRWatchdog.ANR_TIME_MILLIS).start();
        new Thread(this::downloadConfiguration, "SafeDK-Configuration").start();
    }

    private DeviceReporter newDeviceReporter() {
        int version = 0;
        boolean fromStore = false;
        try {
            PackageManager pm = applicationContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(applicationContext.getPackageName(), 0);
            // When the package info can't be read, version stays 0 and fromStore stays false.
            version = info.versionCode;
            // fromStore is true only when the Play Store app installed this app.
            fromStore = "com.android.vending".equals(pm.getInstallerPackageName(applicationContext.getPackageName()));
        } catch (Exception e) {
            Logger.e(TAG, "Failed to read the app version", e);
        }
        boolean debuggable = (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return new DeviceReporter(apiURL, appUid, version, debuggable, userId, new SharedPreferencesUtils(applicationContext), isTesting(), fromStore);
    }

    /** Downloads the configuration from the API URL; only one that verifies changes anything, and it is then stored. */
    private void downloadConfiguration() {
        // This early return skips the finally, so the downloading flag is left untouched here.
        if (!configuration.canDownload()) {
            return;
        }
        try {
            // The URL is the API URL, then "/api/v1/config/", then the app id.
            SafeDKUrlConnection connection = new SafeDKUrlConnection(new URL(apiURL + CONFIG_URL + appUid).openConnection());
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                String downloaded = Utils.readStream(connection.getInputStream());
                // With no configuration held yet, any download counts as changed.
                boolean changed = configuration.getRawConfiguration() == null || configuration.hasConfigurationChanged(downloaded);
                // Stored only when parse succeeds, so a bad download never replaces the stored
                // one.
                if (changed && configuration.parse(downloaded, deviceData)) {
                    preferences.edit().putString(CONFIGURATION, downloaded).commit();
                    Logger.d(TAG, "New configuration stored");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to download the configuration", e);
        } finally {
            configuration.setDownloading(false);
        }
    }

    public SafeDKConfiguration getConfiguration() {
        return configuration;
    }

    /** The configuration's live map. */
    public ConcurrentHashMap<String, SafeDKToggles> getToggles() {
        return configuration.getToggles();
    }

    /** Never null: an SDK the configuration does not name has every toggle on. */
    public SafeDKToggles getToggles(String sdkPackage) {
        SafeDKToggles toggles = configuration.getToggles().get(sdkPackage);
        return toggles != null ? toggles : new SafeDKToggles(new JSONObject());
    }

    /** The deactivated toggles of every SDK, by package. */
    public JSONObject getDeactivatedToggles() {
        JSONObject deactivated = new JSONObject();
        for (Map.Entry<String, SafeDKToggles> sdk : configuration.getToggles().entrySet()) {
            JSONArray off = sdk.getValue().getDeactivatedToggles(false);
            if (off.length() > 0) {
                try {
                    deactivated.put(sdk.getKey(), off);
                } catch (JSONException e) {
                    Logger.e(TAG, "Failed to list deactivated toggles", e);
                }
            }
        }
        return deactivated;
    }

    public boolean isTesting() {
        return configuration.isTesting();
    }

    public boolean isDebug() {
        return configuration.isDebug();
    }

    public String getUserId() {
        return userId;
    }

    public String getAppUid() {
        return appUid;
    }

    public String getApiURL() {
        return apiURL;
    }

    public String getImageStoreURL() {
        return imageStoreURL;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public InterstitialFinder getInterstitialFinder() {
        return interstitialFinder;
    }

    public BannerFinder getBannerFinder() {
        return bannerFinder;
    }

    public int getMaxNumberOfImagesToUpload() {
        return configuration.getMaxNumberOfImagesToUpload();
    }

    public boolean shouldSendJsonWhenNoCreativeId() {
        return configuration.getSendJsonWhenNoCreativeId();
    }

    public boolean shouldDisableDailyDeviceReport() {
        return configuration.getConfigDisableReportDailyNumDevices();
    }
}
