package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.os.SystemClock;

import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

/** Follows the interstitial activities as they are resumed and left. */
public class InterstitialFinder {
    private static final String TAG = "InterstitialFinder";

    /** An interstitial on screen. */
    public static class InterstitialInfo extends AdInfo {
        private int numImagesTaken;

        public InterstitialInfo(String sdk) {
            super("", sdk, BrandSafetyUtils.AdType.INTERSTITIAL);
        }

        public int getNumImagesTaken() {
            return numImagesTaken;
        }
    }

    private volatile Activity currentActivity;
    private volatile InterstitialInfo currentInterstitial;
    private volatile InterstitialInfo persistentInterstitialInfo;
    private volatile String persistentInterstitialClassName;
    private volatile long activityStartTimestamp;
    private volatile long latestSeenInterstitialActivityTimestamp;

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        String className = activity.getClass().getName();
        if (!BrandSafetyUtils.isInterstitialActivity(className)) {
            currentInterstitial = null;
            return;
        }
        if (!className.equals(persistentInterstitialClassName) || persistentInterstitialInfo == null) {
            persistentInterstitialInfo = new InterstitialInfo(SdksMapping.getSdkPackageByClass(className));
            persistentInterstitialClassName = className;
            activityStartTimestamp = SystemClock.elapsedRealtime();
        }
        currentInterstitial = persistentInterstitialInfo;
        latestSeenInterstitialActivityTimestamp = SystemClock.elapsedRealtime();
        Logger.d(TAG, "Interstitial on screen: " + className);
    }

    public void onActivityPaused(Activity activity) {
        if (activity == currentActivity && currentInterstitial != null) {
            latestSeenInterstitialActivityTimestamp = SystemClock.elapsedRealtime();
            currentInterstitial = null;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            currentInterstitial = null;
        }
    }

    /** A touch on the current interstitial marks it clicked. */
    void onTouch() {
        InterstitialInfo info = currentInterstitial;
        if (info != null) {
            info.setIsClicked(true);
        }
    }

    public InterstitialInfo getCurrentActivityInterstitial() {
        return currentInterstitial;
    }

    public boolean isCurrentlyInterstitial() {
        return currentInterstitial != null;
    }

    /** When the current interstitial activity started, on the elapsed-realtime clock. */
    public long getActivityStartTimestamp() {
        return activityStartTimestamp;
    }

    /** When an interstitial was last seen on screen, on the elapsed-realtime clock; 0 when never. */
    public long getLatestSeenInterstitialActivityTimestamp() {
        return currentInterstitial != null ? SystemClock.elapsedRealtime() : latestSeenInterstitialActivityTimestamp;
    }

    public String getPersistentInterstitialClassName() {
        return persistentInterstitialClassName;
    }

    public InterstitialInfo getPersistentInterstitialInfo() {
        return persistentInterstitialInfo;
    }
}
