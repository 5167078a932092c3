package com.safedk.android.utils;

import android.util.Log;

/** SafeDK's log lines, through android.util.Log. */
public class Logger {
    private static final String TAG = "SafeDK";

    /**
     * Only this overload logs under the "SafeDK" tag. The others use the tag the caller passes.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
