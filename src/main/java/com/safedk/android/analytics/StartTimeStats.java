package com.safedk.android.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Times the instrumented SDK methods and counts the threads each SDK starts. */
public class StartTimeStats {
    private static final StartTimeStats instance = new StartTimeStats();

    /**
     * Keyed by method name alone, so starting a method again before its stop replaces the open
     * measure.
     */
    private final Map<String, Object[]> openMeasures = new ConcurrentHashMap<>();   // method -> {sdk, start nanos}
    private final Map<String, AtomicLong> totalNanos = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> threads = new ConcurrentHashMap<>();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public void startMeasure(String sdkPackage, String method) {
        openMeasures.put(method, new Object[] {sdkPackage, System.nanoTime()});
    }

    /** Ends the open measure of the method, if any, adding its time to the SDK's total. */
    public void stopMeasure(String method) {
        Object[] measure = openMeasures.remove(method);
        if (measure != null) {
            // Only nanoTime differences mean anything: a start at 1000 and a stop at 4500 add 3500
            // ns.
            totalNanos.computeIfAbsent((String) measure[0], k -> new AtomicLong()).addAndGet(System.nanoTime() - (Long) measure[1]);
        }
    }

    public void addThreadEvent(String sdkPackage) {
        // computeIfAbsent makes each counter once, so concurrent events for a new SDK are all
        // counted.
        threads.computeIfAbsent(sdkPackage, k -> new AtomicInteger()).incrementAndGet();
    }
}
