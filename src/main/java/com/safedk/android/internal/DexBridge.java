package com.safedk.android.internal;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;

/** The gate that the instrumented SDK classes call. */
public class DexBridge {

    /**
     * True until SafeDK starts, then the SDK's master toggle. The first check marks the SDK as
     * used, so its toggles stay fixed for the run.
     */
    public static boolean isSDKEnabled(String sdkPackage) {
        SafeDK safeDK = SafeDK.getInstance();
        // Before SafeDK starts, every SDK is treated as enabled.
        if (safeDK == null) {
            return true;
        }
        // Marked as used before reading the toggle, as the method comment requires.
        safeDK.getConfiguration().setUsed(sdkPackage);
        return safeDK.getToggles(sdkPackage).isSdkEnabled();
    }

    /** Takes "package|method": checks the SDK and, when it is enabled, starts measuring the method. */
    public static boolean startMeasureIfSDKEnabled(String sdkAndMethod) {
        // Splits at the first '|', so the method part may contain '|'. The string must contain
        // one, or substring throws.
        int separator = sdkAndMethod.indexOf('|');
        String sdkPackage = sdkAndMethod.substring(0, separator);
        boolean enabled = isSDKEnabled(sdkPackage);
        if (enabled) {
            StartTimeStats.getInstance().startMeasure(sdkPackage, sdkAndMethod.substring(separator + 1));
        }
        return enabled;
    }
}
