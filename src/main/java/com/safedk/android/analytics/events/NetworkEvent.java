package com.safedk.android.analytics.events;

import android.net.Uri;

import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A network request of an SDK; requests to the same host in the same minute are merged. */
public class NetworkEvent extends StatsEvent {
    private final String host;
    private final long durationMillis;

    public NetworkEvent(String sdkPackage, String url, String requestType, long startTime) {
        // The minute bucket follows the start of the request, not its end.
        super(sdkPackage, "network_" + requestType, Utils.toSeconds(startTime));
        // String.valueOf turns a missing host into "null", so URLs without a host are grouped
        // together.
        this.host = String.valueOf(Uri.parse(url).getHost());
        // Measured when the event is built: a request started 800 ms before construction gets 800.
        // Build it when the request completes.
        this.durationMillis = System.currentTimeMillis() - startTime;
    }

    @Override
    public String getAggregationKey() {
        return super.getAggregationKey() + "|" + host;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("host", host).put("durationMillis", durationMillis);
    }
}
