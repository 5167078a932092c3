package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.safedk.android.internal.SafeDKConfiguration;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows the interstitial activities as they are resumed and left: a screenshot of each is stored for upload,
 * and leaving one reports its impression and click.
 */
public class InterstitialFinder extends BrandSafetyImageHandler {
    private static final String TAG = "InterstitialFinder";

    /** An interstitial on screen. */
    public static class InterstitialInfo extends AdInfo {
        private int numImagesTaken;
        private boolean reportedImpression;
        private boolean reportedClick;

        public InterstitialInfo(String sdk) {
            super("", sdk, BrandSafetyUtils.AdType.INTERSTITIAL);
        }

        public int getNumImagesTaken() {
            return numImagesTaken;
        }
    }

    /**
     * Volatile, so reads from any thread see the latest lifecycle change.
     */
    private volatile Activity currentActivity;
    private volatile InterstitialInfo currentInterstitial;
    private volatile InterstitialInfo persistentInterstitialInfo;
    private volatile String persistentInterstitialClassName;
    /** The activity the persistent info belongs to: it is kept only while that activity is paused and resumed. */
    private volatile String persistentInterstitialActivity;
    private volatile long activityStartTimestamp;
    private volatile long latestSeenInterstitialActivityTimestamp;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by hash. Holds only interstitials whose screenshot file was written.
     */
    private final Map<String, InterstitialInfo> interstitialsToUpload = new ConcurrentHashMap<>();

    public void onActivityResumed(final Activity activity) {
        currentActivity = activity;
        String className = activity.getClass().getName();
        if (!BrandSafetyUtils.isInterstitialActivity(className)) {
            // A non-interstitial activity clears the current interstitial but keeps the persistent
            // info for a later resume.
            currentInterstitial = null;
            return;
        }
        // The same activity instance coming back (same toString) keeps its info, start time, click
        // and report flags; any other activity starts afresh.
        if (!activity.toString().equals(persistentInterstitialActivity) || persistentInterstitialInfo == null) {
            persistentInterstitialInfo = new InterstitialInfo(SdksMapping.getSdkPackageByClass(className));
            persistentInterstitialClassName = className;
            persistentInterstitialActivity = activity.toString();
            activityStartTimestamp = SystemClock.elapsedRealtime();
        }
        // Captured so that the delayed screenshot is taken only if this same info is still
        // current.
        final InterstitialInfo shown = persistentInterstitialInfo;
        currentInterstitial = shown;
        latestSeenInterstitialActivityTimestamp = SystemClock.elapsedRealtime();
        Logger.d(TAG, "Interstitial on screen: " + className);
        // The screenshot waits one tick interval; if the interstitial was left by then,
        // storeScreenshot skips it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                storeScreenshot(activity, shown);
            }
        }, SafeDK.getInstance().getConfiguration().getBannerFinderTickInterval());
    }

    public void onActivityPaused(Activity activity) {
        InterstitialInfo left = currentInterstitial;
        if (activity == currentActivity && left != null) {
            // Setting the time before report makes the reported duration run up to this pause.
            latestSeenInterstitialActivityTimestamp = SystemClock.elapsedRealtime();
            currentInterstitial = null;
            report(left, activity);
        }
    }

    /** Stores a screenshot of the interstitial while it is still on screen, once, up to the configuration's number of images. */
    private void storeScreenshot(Activity activity, InterstitialInfo info) {
        SafeDKConfiguration configuration = SafeDK.getInstance().getConfiguration();
        // Skipped when the interstitial has moved on, already has a hash, or the store already
        // holds its maximum.
        if (info != currentInterstitial || !info.getHashValue().isEmpty()
                || interstitialsToUpload.size() >= configuration.getMaxNumberOfImagesToStore()) {
            return;
        }
        try {
            Bitmap screenshot = takeScreenshot(activity.getWindow().getDecorView(), configuration.getInterstitialDimensionMaxSize());
            if (screenshot != null) {
                String hash = hash(screenshot);
                String fileName = BrandSafetyUtils.saveToFile(screenshot, BrandSafetyUtils.AdType.INTERSTITIAL, hash, info.getSdk());
                // The hash and count are set even when the file was not written, so no further try
                // is made for this info. Only a written file is queued.
                info.setHashValue(hash);
                info.setFileName(fileName);
                info.setFileSizeKB(BrandSafetyUtils.getFileSizeInKB(fileName));
                info.numImagesTaken++;
                if (fileName != null) {
                    interstitialsToUpload.put(hash, info);
                }
                Logger.d(TAG, "Interstitial screenshot stored: " + hash);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to take the interstitial's screenshot", e);
        }
    }

    /** Reports the impression, and the click, of an interstitial that was left; each once. */
    private void report(InterstitialInfo info, Activity activity) {
        // Reports again only when a click came after the impression was reported.
        if (info.reportedImpression && (info.reportedClick || !info.isClicked())) {
            return;
        }
        // The creative is taken only with the first report.
        CreativeInfo creative = info.reportedImpression ? null : CreativeInfoManager.takeInterstitialCreative(info.getSdk());
        if (creative != null) {
            info.setClickUrl(creative.getClickUrl(), false);
            info.setCreativeId(creative.getCreativeId());
            info.setDspCreativeId(creative.getDspCreativeId());
            info.setVideoUrl(creative.getVideoUrl());
            info.setPlacementId(creative.getPlacementId());
        }
        int dimension = SafeDK.getInstance().getConfiguration().getInterstitialDimensionMaxSize();
        // The duration is elapsed-realtime millis from start to last seen. reportedImpression is
        // passed before it is set, which marks a repeat report.
        StatsCollector.getInstance().addBrandSafetyEvent(new BrandSafetyEvent(info.getSdk(), info.getHashValue(), info.adType.name(),
                info.numImagesTaken, info.isClicked(), info.getClickUrl(), info.getCreativeId(), info.getDspCreativeId(),
                info.getVideoUrl(), info.getPlacementId(), info.isInternalBrowser(), info.isAutoRedirect(), info.getAutoRedirectDuration(),
                info.getFileSizeKB(), dimension, latestSeenInterstitialActivityTimestamp - activityStartTimestamp, false,
                info.isClicked(), info.reportedImpression, BrandSafetyUtils.getActivityNamePart(activity.toString(), false)));
        info.reportedImpression = true;
        info.reportedClick = info.isClicked();
    }

    public void onActivityDestroyed(Activity activity) {
        if (activity == currentActivity) {
            // A screenshot still pending for this activity then finds its info no longer current
            // and skips.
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
        // While an interstitial is on screen, this is now.
        return currentInterstitial != null ? SystemClock.elapsedRealtime() : latestSeenInterstitialActivityTimestamp;
    }

    public String getPersistentInterstitialClassName() {
        return persistentInterstitialClassName;
    }

    public InterstitialInfo getPersistentInterstitialInfo() {
        return persistentInterstitialInfo;
    }

    public Set<String> getInterstitialsToReport() {
        // A live view of the map's keys: it shrinks as images are cleaned.
        return interstitialsToUpload.keySet();
    }

    @Override
    protected AdInfo getImageToUpload(String hash) {
        return interstitialsToUpload.get(hash);
    }

    @Override
    protected void clean(String hash) {
        // Removing from the map first means a second clean of the same hash finds nothing and
        // deletes no file.
        InterstitialInfo info = interstitialsToUpload.remove(hash);
        if (info != null) {
            BrandSafetyUtils.removeFile(info.getFileName());
        }
    }
}
