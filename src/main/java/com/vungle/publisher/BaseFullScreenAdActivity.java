/*
 * Times the construction of this VungleAdActivity subclass with SafeDK and passes every touch to
 * SafeDK touch detection before normal dispatch. The public constructor hands beginInit's result
 * to a private constructor. That lets the measurement start before super() and stop right after
 * it.
 */
package com.vungle.publisher;

import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class BaseFullScreenAdActivity extends VungleAdActivity {

    public BaseFullScreenAdActivity() {
        this(beginInit());
    }

    private BaseFullScreenAdActivity(StartTimeStats stats) {
        super();
        // Stops the measurement under the same method signature that beginInit started, once the
        // superclass constructor has returned.
        stats.stopMeasure("Lcom/vungle/publisher/BaseFullScreenAdActivity;-><init>()V");
    }

    // Logs and starts the SafeDK measurement before the superclass constructor runs.
    private static StartTimeStats beginInit() {
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/BaseFullScreenAdActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/BaseFullScreenAdActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.vungle|Lcom/vungle/publisher/BaseFullScreenAdActivity;-><init>()V");
        return instance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The returned flag is discarded, so the touch is always reported and then dispatched.
        DexBridge.isSDKEnabled("com.vungle");
        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
