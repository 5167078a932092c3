/*
 * Measures construction time of this video full-screen activity and reports every touch to SafeDK
 * ahead of normal dispatch. It extends BaseFullScreenAdActivity, so that class's own measurement
 * is nested within this one. That measurement starts in beginInit and stops after super() returns.
 */
package com.vungle.publisher;

import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class VideoFullScreenAdActivity extends BaseFullScreenAdActivity {

    public VideoFullScreenAdActivity() {
        this(beginInit());
    }

    private VideoFullScreenAdActivity(StartTimeStats stats) {
        super();
        // Reached only after the nested BaseFullScreenAdActivity measurement has already stopped.
        stats.stopMeasure("Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
    }

    // Logs and starts the SafeDK measurement before the superclass constructor runs.
    private static StartTimeStats beginInit() {
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.vungle|Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
        return instance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DexBridge.isSDKEnabled("com.vungle");
        DetectTouchUtils.activityOnTouch(event);
        // The value returned is the superclass's dispatch result, unchanged by the touch reporting
        // above.
        return super.dispatchTouchEvent(event);
    }
}
