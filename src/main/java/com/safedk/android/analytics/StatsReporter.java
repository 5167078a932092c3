package com.safedk.android.analytics;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.brandsafety.ImageUploadManager;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts stats events, with the brand-safety images waiting for upload, to the SafeDK server and hands its answer
 * to the registered listeners.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";
    private static final String STATS_URL = "/api/v1/stats";
    /**
     * Shared by every reporter. Copy-on-write, so a listener can register while an answer is being
     * handed out.
     */
    private static final List<IStatsResponseListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The same set the collector fills. It is cleared only on a 2xx answer, so events from a
     * failed send stay pending.
     */
    private final Set<StatsEvent> eventsToSend;

    /** The pending set is emptied once the server has taken its events. */
    public StatsReporter(Set<StatsEvent> eventsToSend) {
        this.eventsToSend = eventsToSend;
    }

    public static void registerListener(IStatsResponseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public JSONArray convertToJSON(Set<StatsEvent> events) {
        JSONArray array = new JSONArray();
        for (StatsEvent event : events) {
            try {
                // An event that fails to convert is logged and left out, so the array can be
                // shorter than the set.
                array.put(event.toJSON());
            } catch (JSONException e) {
                Logger.e(TAG, "Failed to convert event", e);
            }
        }
        return array;
    }

    public void reportEvents(JSONArray events) {
        SafeDK safeDK = SafeDK.getInstance();
        try {
            JSONObject body = new JSONObject();
            body.put("appId", safeDK.getAppUid());
            body.put("userId", safeDK.getUserId());
            body.put("device", safeDK.getDeviceData().toJSON());
            body.put("events", events);
            if (safeDK.getConfiguration().isBrandSafetyEnabled()) {
                body.put("images", ImageUploadManager.getInstance().getImagesToUpload());
            }
            SafeDKUrlConnection connection = new SafeDKUrlConnection(new URL(safeDK.getApiURL() + STATS_URL).openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(body.toString());
            // Closing the writer finishes the body before the response code is asked for.
            writer.close();
            int responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                eventsToSend.clear();
                // The answer is read only on success; other codes reach listeners as "HTTP " and
                // the code.
                String answer = Utils.readStream(connection.getInputStream());
                for (IStatsResponseListener listener : listeners) {
                    listener.onResponse(answer);
                }
            } else {
                String error = "HTTP " + responseCode;
                for (IStatsResponseListener listener : listeners) {
                    listener.onError(error);
                }
            }
        } catch (Exception e) {
            // Any failure, including building the body or the URL, reaches every listener as
            // onError with the exception's text. The pending set is then kept.
            Logger.e(TAG, "Failed to report stats", e);
            for (IStatsResponseListener listener : listeners) {
                listener.onError(String.valueOf(e));
            }
        }
    }

}
