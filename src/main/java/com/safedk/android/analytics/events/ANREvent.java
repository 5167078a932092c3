package com.safedk.android.analytics.events;

import org.json.JSONException;
import org.json.JSONObject;

/** An ANR report, with both main-thread stacks in the report. */
public class ANREvent extends CaughtCrashEvent {
    private final String message;

    /**
     * Same report and aggregation as a caught crash, under the type "anr", with the message added
     * to the JSON.
     */
    public ANREvent(String sdkPackage, JSONObject report, String message) {
        super(sdkPackage, "anr", report);
        this.message = message;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("message", message);
    }
}
