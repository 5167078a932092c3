package com.safedk.android.analytics.brandsafety;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Brand-safety helpers: ad types and the set of interstitial activities. */
public class BrandSafetyUtils {
    /** In upload order. */
    public enum AdType { INTERSTITIAL, BANNER, MEDIUMRECTANGLE }

    private static final Set<String> interstitialActivities = ConcurrentHashMap.newKeySet();

    static {
        addInterstitialActivity("com.applovin.adview.AppLovinInterstitialActivity");
        addInterstitialActivity("com.vungle.publisher.VideoFullScreenAdActivity");
        addInterstitialActivity("com.vungle.publisher.MraidFullScreenAdActivity");
        addInterstitialActivity("com.vungle.publisher.FlexViewAdActivity");
    }

    public static void addInterstitialActivity(String activityClassName) {
        interstitialActivities.add(activityClassName);
    }

    public static void removeInterstitialActivity(String activityClassName) {
        interstitialActivities.remove(activityClassName);
    }

    public static boolean isInterstitialActivity(String activityClassName) {
        return interstitialActivities.contains(activityClassName);
    }

    /** The interstitial activity whose name the class name contains (an inner class of it, say); "" when none. */
    public static String findInterstitalActivityWithSubstring(String className) {
        for (String activity : interstitialActivities) {
            if (className.contains(activity)) {
                return activity;
            }
        }
        return "";
    }
}
