package com.safedk.android.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** What SafeDK knows of this device and user. */
public class DeviceData {
    private final Context context;
    private final String userId;
    private final SafeDKConfiguration configuration;

    public DeviceData(Context context, String userId, SafeDKConfiguration configuration) {
        this.context = context;
        this.userId = userId;
        this.configuration = configuration;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("apiLevel", Build.VERSION.SDK_INT);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("appVersion", info.versionName);
        } catch (Exception e) {
            // Keeps the key present when the package info cannot be read.
            json.put("appVersion", "");
        }
        json.put("locale", Locale.getDefault().toString());
        return json;
    }

    /** True when every key of the criterion other than "toggles" equals the same key of toJSON(). */
    public boolean isMatchingCriteria(String sdk, JSONObject criterion) throws JSONException {
        // Built anew on each call, including the package lookup.
        JSONObject device = toJSON();
        for (Iterator<String> keys = criterion.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are compared as text, so 29 and "29" match. A key the device data lacks
            // compares against "null".
            if (!key.equals("toggles") && !String.valueOf(criterion.get(key)).equals(String.valueOf(device.opt(key)))) {
                return false;
            }
        }
        return true;
    }

    /** The user's stable sampling bucket (0-99) and whether it falls within the sample percentages. */
    public JSONObject getAudienceStatistics() throws JSONException {
        // Taking % 100 before abs keeps the bucket within 0-99 for every hash, Integer.MIN_VALUE
        // included. A hash of -257 gives -57, then 57.
        int bucket = Math.abs(userId.hashCode() % 100);
        JSONObject audience = new JSONObject();
        audience.put("bucket", bucket);
        // A percentage of 0 puts no user in the sample and 100 puts every user in it.
        audience.put("inUsersSample", bucket < configuration.getSampleUsersPercentage());
        audience.put("inBrandSafetySample", bucket < configuration.getBrandSafetySampleUsersPercentage());
        return audience;
    }
}
