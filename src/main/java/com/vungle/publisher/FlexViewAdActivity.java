/*
 * Times the construction of this flex-view ad activity with SafeDK and passes each touch to SafeDK
 * touch detection first. The public constructor's call to beginInit is evaluated as a constructor
 * argument, so timing begins before super() runs. The private constructor then stops that same
 * measurement.
 */
package com.vungle.publisher;

import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FlexViewAdActivity extends VungleAdActivity {

    public FlexViewAdActivity() {
        // Chaining through this(...) is what lets a static call run ahead of the superclass
        // constructor.
        this(beginInit());
    }

    private FlexViewAdActivity(StartTimeStats stats) {
        super();
        stats.stopMeasure("Lcom/vungle/publisher/FlexViewAdActivity;-><init>()V");
    }

    // Logs and starts the SafeDK measurement before the superclass constructor runs.
    private static StartTimeStats beginInit() {
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/FlexViewAdActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/FlexViewAdActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.vungle|Lcom/vungle/publisher/FlexViewAdActivity;-><init>()V");
        return instance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The result is ignored, so reporting and dispatch happen whether or not the SDK is
        // enabled.
        DexBridge.isSDKEnabled("com.vungle");
        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
