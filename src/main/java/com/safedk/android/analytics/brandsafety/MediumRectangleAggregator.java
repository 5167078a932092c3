/*
 * Recognizes medium rectangle ads by shape. A view is classified only while visible and only when
 * its width-to-height ratio falls inside a fixed band; otherwise the result is null.
 */
package com.safedk.android.analytics.brandsafety;

import android.view.View;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.utils.Logger;

import java.util.Map;

public class MediumRectangleAggregator extends AdAggregator {

    private static final String TAG = MediumRectangleAggregator.class.getSimpleName();

    /**
     * Inclusive ratio band: 300 by 250 gives 1.2 and matches, while 320 by 50 gives 6.4 and does
     * not.
     */
    private static final float MEDIUM_RECTANGLE_PROPORTIONS_MIN = 1.1f;
    private static final float MEDIUM_RECTANGLE_PROPORTIONS_MAX = 1.3f;

    public MediumRectangleAggregator(int maxImagesToStore, long touchThreshold, Map<String, CreativeInfo> pendingCreativeInfos) {
        super(maxImagesToStore, touchThreshold, BrandSafetyUtils.AdType.MEDIUMRECTANGLE, pendingCreativeInfos);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public BrandSafetyUtils.AdType identifyAd(View view) {
        BrandSafetyUtils.AdType adType = null;

        try {
            float width = view.getWidth();
            float height = view.getHeight();
            if (View.VISIBLE == view.getVisibility()) {
                adType = identifyAdProportions(width, height);
            }
        } catch (Throwable t) {
            Logger.d(TAG, "failed to identify Medium Rectangle", t);
        }

        return adType;
    }

    @Override
    public BrandSafetyUtils.AdType identifyAdProportions(float width, float height) {
        float proportion = 0;
        BrandSafetyUtils.AdType adType = null;
        if (height > 0) {
            proportion = width / height;
        }

        try {
            boolean mediumRectProportion = proportion >= MEDIUM_RECTANGLE_PROPORTIONS_MIN && proportion <= MEDIUM_RECTANGLE_PROPORTIONS_MAX;

            if (mediumRectProportion) {
                adType = BrandSafetyUtils.AdType.MEDIUMRECTANGLE;
            }
        } catch (Throwable t) {
            Logger.d(TAG, "failed to identify proportions of a Medium Rectangle", t);
        }

        return adType;
    }
}
