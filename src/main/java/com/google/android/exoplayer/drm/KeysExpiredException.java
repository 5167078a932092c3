package com.google.android.exoplayer.drm;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class KeysExpiredException extends Exception {
    public KeysExpiredException() {
        // Java allows no statements before this(), so the stats instance is obtained inside the
        // argument expression, which runs first.
        this(startStats());
    }

    private KeysExpiredException(StartTimeStats stats) {
        // The measurement starts while this argument is evaluated, so it covers the Exception
        // constructor and is closed right after it returns.
        super(disabledMessage());
        // Only reached from the public constructor, so this ends its measurement.
        stats.stopMeasure("Lcom/google/android/exoplayer/drm/KeysExpiredException;-><init>()V");
    }

    // Logs the execution before the delegating constructor call and hands over the stats instance.
    private static StartTimeStats startStats() {
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/drm/KeysExpiredException;-><init>()V");
        return StartTimeStats.getInstance();
    }

    // Null message when the SDK is enabled, otherwise a note that it has been disabled.
    private static String disabledMessage() {
        // This repeats the log line from startStats, so each construction logs it twice.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/drm/KeysExpiredException;-><init>()V");
        return DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/drm/KeysExpiredException;-><init>()V") ? null : "SafeDK: SDK com.google.android.exoplayer has been disabled";
    }
}
