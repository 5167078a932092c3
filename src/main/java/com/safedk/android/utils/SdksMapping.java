package com.safedk.android.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The SDKs this project instruments: package, display name and the class-name prefixes each owns. */
public class SdksMapping {
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    private static final Map<String, String> PREFIXES = new LinkedHashMap<>();   // class prefix -> SDK package
    private static final Map<String, List<String>> DEPENDENT_PACKAGES = new LinkedHashMap<>();

    static {
        add("com.applovin", "AppLovin", "com.applovin.");
        add("com.google.ads", "GoogleMobileAdsAdMob", "com.google.ads.", "com.google.android.gms.ads.");
        add("com.google.android.youtube.player", "YouTubeAndroidPlayer", "com.google.android.youtube.player.");
        add("com.vungle", "Vungle", "com.vungle.");
        add("com.mopub", "MoPub", "com.mopub.");
        add("com.google.android.exoplayer", "ExoPlayer", "com.google.android.exoplayer.");
        add("de.greenrobot.event", "EventBus", "de.greenrobot.event.");
        add("com.flurry", "FlurryAnalytics", "com.flurry.");
        add("com.chartboost", "Chartboost", "com.chartboost.");
        add("com.amazon.device.iap", "AmazonInAppPurchase", "com.amazon.device.iap.");
    }

    /**
     * A prefix registered again is overwritten by the later SDK. The trailing dot keeps
     * "com.vungle." from matching a class in "com.vunglex".
     */
    private static void add(String sdkPackage, String name, String... prefixes) {
        NAMES.put(sdkPackage, name);
        for (String prefix : prefixes) {
            PREFIXES.put(prefix, sdkPackage);
        }
    }

    /** The SDK owning the class: the longest owning prefix wins; null when no SDK owns it. */
    public static String getSdkPackageByClass(String className) {
        String best = null;
        int bestLength = -1;
        if (className == null) {
            return null;
        }
        for (Map.Entry<String, String> prefix : PREFIXES.entrySet()) {
            // The longest match wins. If "com.google." (11 chars) and "com.google.ads." (15 chars)
            // were both mapped, com.google.ads.Foo would go to the 15-char one.
            if (className.startsWith(prefix.getKey()) && prefix.getKey().length() > bestLength) {
                best = prefix.getValue();
                bestLength = prefix.getKey().length();
            }
        }
        return best;
    }

    /** The display name, or the package itself for an unknown SDK. */
    public static String getSdkNameByPackage(String sdkPackage) {
        String name = NAMES.get(sdkPackage);
        return name != null ? name : sdkPackage;
    }

    public static String getSdkUUIDByPackage(String sdkPackage) {
        // Only registered packages get an id. It is a name-based (MD5, version 3) UUID of the
        // UTF-8 package name, so it is the same on every run and device.
        if (sdkPackage == null || !NAMES.containsKey(sdkPackage)) {
            return null;
        }
        return UUID.nameUUIDFromBytes(sdkPackage.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static List<String> getAllSdkNames() {
        // A copy in registration order; changing it leaves the mapping untouched.
        return new ArrayList<>(NAMES.values());
    }

    public static boolean hasDependentPackages(String sdkPackage) {
        return DEPENDENT_PACKAGES.containsKey(sdkPackage);
    }

    public static List<String> getSdkDependentPackages(String sdkPackage) {
        List<String> packages = DEPENDENT_PACKAGES.get(sdkPackage);
        return packages != null ? packages : Collections.<String>emptyList();
    }
}
