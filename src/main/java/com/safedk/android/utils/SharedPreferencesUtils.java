package com.safedk.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The device report's stored date and app version. */
public class SharedPreferencesUtils {
    private static final String LAST_REPORT = "lastReport";
    private static final String LAST_VERSION = "lastVersion";
    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("SafeDKDeviceReport", Context.MODE_PRIVATE);
    }

    public long getLastReport() {
        // 0 means no report was saved yet. getLastVersion likewise returns 0.
        return preferences.getLong(LAST_REPORT, 0L);
    }

    public int getLastVersion() {
        return preferences.getInt(LAST_VERSION, 0);
    }

    public void saveReport(long date, int version) {
        // Both values go in one edit. commit blocks until they are written, unlike apply.
        preferences.edit().putLong(LAST_REPORT, date).putInt(LAST_VERSION, version).commit();
    }
}
