package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

import com.safedk.android.SafeDK;

/** Touches on the instrumented ad activities. */
public class DetectTouchUtils {
    /** A touch on the current interstitial marks it clicked. */
    public static void activityOnTouch(MotionEvent event) {
        SafeDK safeDK = SafeDK.getInstance();
        // Only ACTION_UP counts, so one tap marks the click once, and down or move events are
        // ignored.
        if (safeDK != null && safeDK.getInterstitialFinder() != null && event.getAction() == MotionEvent.ACTION_UP) {
            safeDK.getInterstitialFinder().onTouch();
        }
    }
}
