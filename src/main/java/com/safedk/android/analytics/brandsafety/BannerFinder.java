package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.internal.SafeDKConfiguration;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans the foreground activity's views for banners and medium rectangles: visible WebViews of their proportions.
 * Everything but the upload runs on the main thread, as the aggregators' banner maps need.
 */
public class BannerFinder extends BrandSafetyImageHandler {
    private static final String TAG = "BannerFinder";
    /** A banner seen longer than this is reported, and seen anew at the next scan. */
    private static final int MAX_BANNER_AGE_MILLIS = 60000;

    /**
     * Main-looper handler: scans run on the same thread as the lifecycle calls, so the activity
     * field is read and written there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by both aggregators.
     */
    private final Map<String, CreativeInfo> pendingCreativeInfos = new ConcurrentHashMap<>();
    private final AdAggregator bannerAggregator;
    private final AdAggregator mediumRectangleAggregator;
    private final SafeDKConfiguration configuration;
    private Activity activity;

    private final Runnable scanner = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                scan(activity);
                // The scan reschedules itself only while an activity is set; clearing the activity
                // ends the chain.
                handler.postDelayed(this, configuration.getBannerFinderScanInterval());
            }
        }
    };

    public BannerFinder(SafeDKConfiguration configuration) {
        this.configuration = configuration;
        bannerAggregator = new BannerAggregator(configuration.getMaxNumberOfImagesToStore(), configuration.getMinAutoRedirectThreshold(), pendingCreativeInfos);
        mediumRectangleAggregator = new MediumRectangleAggregator(configuration.getMaxNumberOfImagesToStore(), configuration.getMinAutoRedirectThreshold(), pendingCreativeInfos);
        // Screenshots stored by an earlier run are reloaded, so the server can still ask for them.
        bannerAggregator.restoreImagesForUpload();
        mediumRectangleAggregator.restoreImagesForUpload();
    }

    public void onActivityResumed(Activity resumed) {
        activity = resumed;
        // Removing first keeps a single scan chain when resumes arrive without a pause between
        // them.
        handler.removeCallbacks(scanner);
        handler.postDelayed(scanner, configuration.getBannerFinderScanInterval());
    }

    public void onActivityPaused(Activity paused) {
        // A pause of an activity other than the one being scanned leaves the scan running.
        if (paused == activity) {
            activity = null;
            handler.removeCallbacks(scanner);
        }
    }

    public void onActivityDestroyed(Activity destroyed) {
        bannerAggregator.onActivityDestroyed(destroyed.toString());
        mediumRectangleAggregator.onActivityDestroyed(destroyed.toString());
    }

    private void scan(Activity scanned) {
        try {
            // The name with its address ties unseen banners to this activity instance.
            String activityAddress = BrandSafetyUtils.getActivityNamePart(scanned.toString(), true);
            List<WebView> webViews = new ArrayList<>();
            findWebViews(scanned.getWindow().getDecorView(), webViews);
            List<Pair<String, BrandSafetyUtils.AdType>> seen = new ArrayList<>();
            AdAggregator[] aggregators = {bannerAggregator, mediumRectangleAggregator};
            for (WebView webView : webViews) {
                for (AdAggregator aggregator : aggregators) {
                    // Hidden WebViews are skipped; one WebView may be identified by both
                    // aggregators.
                    BrandSafetyUtils.AdType adType = webView.isShown() ? aggregator.identifyAd(webView) : null;
                    if (adType != null) {
                        String address = BrandSafetyUtils.getWebViewAddress(webView.toString());
                        seen.add(new Pair<>(address, adType));
                        // Only an address the aggregator does not already hold gets a screenshot,
                        // so each address is taken once while it is held.
                        if (aggregator.getBannerInfo(address) == null) {
                            addBanner(aggregator, webView, address, adType, scanned);
                        }
                    }
                }
            }
            for (AdAggregator aggregator : aggregators) {
                // Every aggregator gets the full seen list of both types.
                aggregator.reportUnseenBanners(seen, activityAddress);
                aggregator.reportOldBanners(MAX_BANNER_AGE_MILLIS);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "Failed while scanning the screen for banners", e);
        }
    }

    private void addBanner(AdAggregator aggregator, WebView webView, String address, BrandSafetyUtils.AdType adType, Activity scanned) throws Exception {
        Bitmap screenshot = takeScreenshot(webView, configuration.getBannerDimensionMaxSize());
        String hash = hash(screenshot);
        String sdk = sdkOf(webView);
        BannerInfo info = new BannerInfo(hash, sdk, address, BrandSafetyUtils.getActivityNamePart(scanned.toString(), true),
                BrandSafetyUtils.getActivityNamePart(scanned.toString(), false), adType);
        aggregator.addBannerInfo(address, info);
        aggregator.saveBannerBitmapToFile(info, screenshot, hash, sdk);
    }

    private static void findWebViews(View view, List<WebView> found) {
        // Descent stops at a WebView; WebViews nested inside one are not searched.
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWebViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The SDK owning the class of the view or of its nearest parent that an SDK owns; "unknown" when none. */
    private static String sdkOf(View view) {
        String sdk = SdksMapping.getSdkPackageByClass(view.getClass().getName());
        // Walks up until a class is mapped; the view's own class is checked first.
        for (ViewParent parent = view.getParent(); sdk == null && parent != null; parent = parent.getParent()) {
            sdk = SdksMapping.getSdkPackageByClass(parent.getClass().getName());
        }
        return sdk != null ? sdk : "unknown";
    }

    public Set<String> getBannersToReport() {
        return bannerAggregator.getBannersToReport();
    }

    public Set<String> getMediumRectanglesToReport() {
        return mediumRectangleAggregator.getBannersToReport();
    }

    @Override
    protected AdInfo getImageToUpload(String hash) {
        // The banner aggregator is asked first; the medium-rectangle one only when the banner
        // aggregator has nothing for the hash.
        BannerInfo info = bannerAggregator.getBannerToUpload(hash);
        return info != null ? info : mediumRectangleAggregator.getBannerToUpload(hash);
    }

    @Override
    protected void clean(String hash) {
        // The medium rectangle is cleaned only when the banner aggregator's clean returns false.
        if (!bannerAggregator.clean(hash)) {
            mediumRectangleAggregator.clean(hash);
        }
    }
}
