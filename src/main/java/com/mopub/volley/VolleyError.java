/*
 * An exception for failed network requests that can carry a NetworkResponse and a network time,
 * with every public constructor and accessor gated on whether the SafeDK "com.mopub" SDK is
 * enabled. Each public constructor calls beginConstructor inside its this(...) call. That logs and
 * starts the measurement before the superclass constructor runs, then passes the enabled flag to a
 * private constructor. The private constructor either keeps the given message and cause or uses
 * DISABLED_MESSAGE and leaves the fields at their defaults. The public constructor then stops the
 * measurement, and the accessors follow the same order: log, check, start, delegate, stop.
 */
package com.mopub.volley;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class VolleyError extends Exception {
    private static final String DISABLED_MESSAGE = "SafeDK: SDK com.mopub has been disabled";

    /**
     * Set only by the NetworkResponse constructor while the SDK is enabled; every other path
     * leaves it null.
     */
    public NetworkResponse networkResponse;
    /**
     * Stays 0 until setNetworkTimeMs runs with the SDK enabled.
     */
    private long networkTimeMs;

    public VolleyError() {
        // The check has to sit inside the this(...) argument because Java requires the delegating
        // call to come first, and its result picks which message the superclass receives.
        this(beginConstructor("Lcom/mopub/volley/VolleyError;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/volley/VolleyError;-><init>()V");
    }

    private VolleyError(boolean sdkEnabled) {
        // When disabled, the message becomes DISABLED_MESSAGE and the early return leaves every
        // field at its default.
        super(sdkEnabled ? null : DISABLED_MESSAGE);
        if (!sdkEnabled) {
            return;
        }
        this.networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        this(response, beginConstructor("Lcom/mopub/volley/VolleyError;-><init>(Lcom/mopub/volley/NetworkResponse;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/volley/VolleyError;-><init>(Lcom/mopub/volley/NetworkResponse;)V");
    }

    private VolleyError(NetworkResponse response, boolean sdkEnabled) {
        super(sdkEnabled ? null : DISABLED_MESSAGE);
        if (!sdkEnabled) {
            return;
        }
        this.networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        this(exceptionMessage, beginConstructor("Lcom/mopub/volley/VolleyError;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/volley/VolleyError;-><init>(Ljava/lang/String;)V");
    }

    private VolleyError(String exceptionMessage, boolean sdkEnabled) {
        super(sdkEnabled ? exceptionMessage : DISABLED_MESSAGE);
        if (!sdkEnabled) {
            return;
        }
        this.networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        this(exceptionMessage, reason, beginConstructor("Lcom/mopub/volley/VolleyError;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/volley/VolleyError;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    private VolleyError(String exceptionMessage, Throwable reason, boolean sdkEnabled) {
        super(sdkEnabled ? exceptionMessage : DISABLED_MESSAGE);
        if (!sdkEnabled) {
            return;
        }
        // initCause is allowed here because super(String) leaves the cause unset; a second call
        // would throw IllegalStateException.
        initCause(reason);
        this.networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        this(cause, beginConstructor("Lcom/mopub/volley/VolleyError;-><init>(Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/volley/VolleyError;-><init>(Ljava/lang/Throwable;)V");
    }

    private VolleyError(Throwable cause, boolean sdkEnabled) {
        // The message comes from the cause, so new IOException("timeout") gives
        // "java.io.IOException: timeout", and a null cause gives a null message.
        super(sdkEnabled ? (cause == null ? null : cause.toString()) : DISABLED_MESSAGE);
        if (!sdkEnabled) {
            return;
        }
        initCause(cause);
        this.networkResponse = null;
    }

    /**
     * Logs the constructor call and starts its SafeDK measurement; returns whether the SDK is enabled.
     */
    private static boolean beginConstructor(String signature) {
        Logger.d("MoPub|SafeDK: Execution> " + signature);
        Logger.d("MoPub|SafeDK: Execution> " + signature);
        // The key joins package and signature with "|", unlike the two-argument startMeasure used
        // by the accessors.
        return DexBridge.startMeasureIfSDKEnabled("com.mopub|" + signature);
    }

    void setNetworkTimeMs(long networkTimeMs) {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/volley/VolleyError;->setNetworkTimeMs(J)V");
        // When disabled the store is skipped, so any earlier value is kept.
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/volley/VolleyError;->setNetworkTimeMs(J)V");
        safedk_VolleyError_setNetworkTimeMs_b59311cde47af359056b5ddb9c1f8c1d(networkTimeMs);
        instance.stopMeasure("Lcom/mopub/volley/VolleyError;->setNetworkTimeMs(J)V");
    }

    void safedk_VolleyError_setNetworkTimeMs_b59311cde47af359056b5ddb9c1f8c1d(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/volley/VolleyError;->getNetworkTimeMs()J");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            // A disabled SDK returns 0L, the same value as a time that was never set, so callers
            // cannot tell the two apart.
            return 0L;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/volley/VolleyError;->getNetworkTimeMs()J");
        long networkTimeMs = safedk_VolleyError_getNetworkTimeMs_73398ff9c96ae4de2301045df43b719e();
        instance.stopMeasure("Lcom/mopub/volley/VolleyError;->getNetworkTimeMs()J");
        return networkTimeMs;
    }

    public long safedk_VolleyError_getNetworkTimeMs_73398ff9c96ae4de2301045df43b719e() {
        return this.networkTimeMs;
    }
}
