package com.safedk.android.analytics.events;

import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A crash report of an exception that SafeDK caught. */
public class CaughtCrashEvent extends StatsEvent {
    /**
     * Held as given, not copied, so later changes to the report show up in toJSON.
     */
    protected final JSONObject report;

    public CaughtCrashEvent(String sdkPackage, JSONObject report) {
        this(sdkPackage, "caught_crash", report);
    }

    /**
     * Lets subclasses report under their own type, for example "anr".
     */
    protected CaughtCrashEvent(String sdkPackage, String type, JSONObject report) {
        super(sdkPackage, type, Utils.toSeconds(System.currentTimeMillis()));
        this.report = report;
    }

    public JSONObject getReport() {
        return report;
    }

    /** Each report stands alone. */
    @Override
    public String getAggregationKey() {
        // Reports with the same REPORT_ID, SDK, type and minute merge into one event with a higher
        // count.
        return super.getAggregationKey() + "|" + report.optString("REPORT_ID");
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("report", report);
    }
}
