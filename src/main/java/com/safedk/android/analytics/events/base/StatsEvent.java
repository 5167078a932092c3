package com.safedk.android.analytics.events.base;

import org.json.JSONException;
import org.json.JSONObject;

/** A stats event of one SDK, at a time in epoch seconds; events with the same aggregation key are merged, adding their counts. */
public abstract class StatsEvent {
    protected final String sdkPackage;
    protected final String type;
    protected final long timestamp;
    /**
     * Each event counts itself; merging adds the other event's count through addCount.
     */
    private int count = 1;

    protected StatsEvent(String sdkPackage, String type, long timestamp) {
        this.sdkPackage = sdkPackage;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getSdkPackage() {
        return sdkPackage;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public void addCount(int more) {
        count += more;
    }

    /** By default, events of the same SDK and type in the same minute are merged. */
    public String getAggregationKey() {
        // The key rounds down to the start of the minute: timestamp 125 gives 120, as does 179.
        return sdkPackage + "|" + type + "|" + (timestamp - timestamp % 60);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sdk", sdkPackage);
        json.put("type", type);
        json.put("timestamp", timestamp);
        json.put("count", count);
        return json;
    }
}
