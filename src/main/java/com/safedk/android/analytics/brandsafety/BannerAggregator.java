/*
 * Recognizes banners by shape: a visible view counts as BANNER when its width-to-height ratio
 * falls in one of two bands, 6 to 8 or 12 to 14, and any other view gives null. Tracking,
 * reporting and file handling come unchanged from AdAggregator, set up with AdType.BANNER.
 */
package com.safedk.android.analytics.brandsafety;

import android.view.View;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.utils.Logger;

import java.util.Map;

/**
 * This class aggregates banner info
 */
public class BannerAggregator extends AdAggregator {

    private static final String TAG = BannerAggregator.class.getSimpleName();
    private static final int PORTRAIT_BANNER_SIZE_PROPORTIONS_MIN = 6;
    private static final int PORTRAIT_BANNER_SIZE_PROPORTIONS_MAX = 8;
    private static final int LANDSCAPE_BANNER_SIZE_PROPORTIONS_MIN = 12;
    private static final int LANDSCAPE_BANNER_SIZE_PROPORTIONS_MAX = 14;

    @Override
    public String getTag() {
        return TAG;
    }

    public BannerAggregator(
            int maxImagesToStore,
            long touchThreshold,
            Map<String, CreativeInfo> pendingCreativeInfos) {

        super(maxImagesToStore, touchThreshold, BrandSafetyUtils.AdType.BANNER, pendingCreativeInfos);
    }

    @Override
    public BrandSafetyUtils.AdType identifyAd(View potentialAd) {

        BrandSafetyUtils.AdType adType = null;
        try {
            // Views that are not VISIBLE are skipped, and any failure while reading the view is
            // logged and gives null.
            if (potentialAd.getVisibility() == View.VISIBLE) {
                adType = identifyAdProportions(potentialAd.getWidth(), potentialAd.getHeight());
            }
        } catch (Throwable e) {
            Logger.e(TAG, "failed to identify banner", e);
        }

        return adType;
    }

    @Override
    public BrandSafetyUtils.AdType identifyAdProportions(float width, float height) {
        // A zero or negative height gives a ratio of 0, which lies outside both bands. Examples:
        // 320 by 50 gives 6.4 and counts; 728 by 90 gives about 8.09 and does not; 600 by 46 gives
        // about 13.04 and counts.
        float proportions = height > 0 ?  width / height : 0;

        boolean haveBannerSizeProportion =
                        (proportions >= PORTRAIT_BANNER_SIZE_PROPORTIONS_MIN
                                && proportions <= PORTRAIT_BANNER_SIZE_PROPORTIONS_MAX)
                                ||
                        (proportions >= LANDSCAPE_BANNER_SIZE_PROPORTIONS_MIN
                                && proportions <= LANDSCAPE_BANNER_SIZE_PROPORTIONS_MAX);

        BrandSafetyUtils.AdType adType = null;
        if (haveBannerSizeProportion) {
            try {
                adType = BrandSafetyUtils.AdType.BANNER;
            } catch (Throwable e) {
                Logger.e(TAG, "failed to identify banner proportions:", e);
            }
        }

        return adType;
    }
}
