package com.safedk.android.analytics.events;

import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** An ad request of an SDK that was filled or not; fills and no-fills of the same minute are counted apart. */
public class AdIntelligenceFillEvent extends StatsEvent {
    private final boolean fill;

    /**
     * Timestamped at construction, in epoch seconds.
     */
    public AdIntelligenceFillEvent(String sdkPackage, boolean fill) {
        super(sdkPackage, "ad_fill", Utils.toSeconds(System.currentTimeMillis()));
        this.fill = fill;
    }

    @Override
    public String getAggregationKey() {
        // Three fills and one no-fill of one SDK in one minute become two events, with counts 3
        // and 1.
        return super.getAggregationKey() + "|" + fill;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("fill", fill);
    }
}
