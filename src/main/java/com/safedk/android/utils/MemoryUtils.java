package com.safedk.android.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static boolean isLowRamMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service counts as not low-RAM.
        return activityManager != null && activityManager.isLowRamDevice();
    }
}
