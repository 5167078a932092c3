// Stand-in for the Flurry analytics SDK, which no registry serves: a small working replacement for
// the members FlurryPlugin calls. It keeps the API key, the session and each timed event's start,
// and writes every event with its parameters, and a timed event's duration, to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static boolean sessionActive;
    private static final Map<String, Long> timedEventStarts = new ConcurrentHashMap<>();

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Flurry needs a context and an API key");
        }
        apiKey = key;
        Log.i(TAG, "init " + key);
    }

    public static void onStartSession(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Flurry needs a context and an API key");
        }
        apiKey = key;
        sessionActive = true;
        Log.i(TAG, "session started " + key);
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
        Log.i(TAG, "session ended " + apiKey);
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, Collections.<String, String>emptyMap(), false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, Collections.<String, String>emptyMap(), timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) {
            timedEventStarts.put(eventId, System.currentTimeMillis());
        }
        Log.i(TAG, (timed ? "timed event started " : "event ") + eventId + " " + new TreeMap<>(parameters) + session());
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, Collections.<String, String>emptyMap());
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Long start = timedEventStarts.remove(eventId);
        String duration = start == null ? "not started" : (System.currentTimeMillis() - start) + " ms";
        Log.i(TAG, "timed event ended " + eventId + " " + new TreeMap<>(parameters) + " duration " + duration + session());
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error " + errorId + ": " + message + " (" + errorClass + ")" + session());
    }

    public static void onPageView() {
        Log.i(TAG, "page view" + session());
    }

    private static String session() {
        return sessionActive ? "" : " (no session)";
    }
}
