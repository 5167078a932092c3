package com.safedk.android.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BannerFinder;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;

/** Follows the app's activities: the foreground one, and whether the app is in the background. */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleManager instance = new LifecycleManager();

    /**
     * Lifecycle callbacks arrive on the main thread, so these fields are read and written there.
     */
    private Activity foregroundActivity;
    private int startedActivities;

    public static LifecycleManager getInstance() {
        return instance;
    }

    public void register(Application application) {
        // Unregistering first keeps a repeated register from adding this twice and counting each
        // start twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public boolean isInBackground() {
        // Treating counts of zero or below as background covers stops whose starts came before
        // registration.
        return startedActivities <= 0;
    }

    private static InterstitialFinder interstitialFinder() {
        // Null until SafeDK starts, so callers check before use.
        return SafeDK.getInstance() == null ? null : SafeDK.getInstance().getInterstitialFinder();
    }

    private static BannerFinder bannerFinder() {
        return SafeDK.getInstance() == null ? null : SafeDK.getInstance().getBannerFinder();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
        if (interstitialFinder() != null) {
            interstitialFinder().onActivityResumed(activity);
        }
        if (bannerFinder() != null) {
            bannerFinder().onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (interstitialFinder() != null) {
            interstitialFinder().onActivityPaused(activity);
        }
        if (bannerFinder() != null) {
            bannerFinder().onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Cleared only when the stopped activity is still the foreground one, because the next
        // activity is resumed before the previous one stops.
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
        if (isInBackground()) {
            // Runs each time the last started activity stops.
            StatsCollector.getInstance().onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
        if (interstitialFinder() != null) {
            interstitialFinder().onActivityDestroyed(activity);
        }
        if (bannerFinder() != null) {
            bannerFinder().onActivityDestroyed(activity);
        }
    }
}
