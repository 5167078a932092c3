package com.safedk.android.analytics;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.internal.SafeDKConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the stats events waiting to be sent: those of the foreground and those stored for the
 * background. It is capped by the configuration's maximum stats set size, and aggregated once
 * the counted events reach the aggregation threshold.
 */
public class StatsRepository {
    private final Set<StatsEvent> foregroundEvents = ConcurrentHashMap.newKeySet();
    private final Set<StatsEvent> backgroundEvents = ConcurrentHashMap.newKeySet();
    /**
     * Counts counted adds into either store since the last aggregation it triggered.
     */
    private int aggregationThresholdCounter;

    private static SafeDKConfiguration configuration() {
        return SafeDK.getInstance() != null ? SafeDK.getInstance().getConfiguration() : new SafeDKConfiguration();
    }

    /** Adds the events, up to the maximum size; counted events move the store towards aggregation. */
    public synchronized void addEvents(Set<StatsEvent> events, boolean isBackground, boolean countForAggregation) {
        SafeDKConfiguration configuration = configuration();
        Set<StatsEvent> store = isBackground ? backgroundEvents : foregroundEvents;
        for (StatsEvent event : events) {
            // A full store is aggregated first. If that frees no room, the rest of the events are
            // dropped.
            if (store.size() >= configuration.getMaximumStatsSetSize()) {
                aggregateEvents(store);
                if (store.size() >= configuration.getMaximumStatsSetSize()) {
                    break;
                }
            }
            store.add(event);
            // Example: with threshold 3, the third counted add aggregates this store and the count
            // starts again at 0.
            if (countForAggregation && ++aggregationThresholdCounter >= configuration.getAggregationThreshold()) {
                aggregateEvents(store);
                resetAggregationThresholdCounter();
            }
        }
    }

    public Set<StatsEvent> getStatsEvents() {
        // A copy of the foreground store only.
        return new HashSet<>(foregroundEvents);
    }

    /** The events stored for the background (or, with false, those of the foreground). */
    public Set<StatsEvent> loadSet(boolean isBackground) {
        return new HashSet<>(isBackground ? backgroundEvents : foregroundEvents);
    }

    /** Returns the given events older than the current minute, and takes them out of the store. */
    public synchronized Set<StatsEvent> removeEventsFromLastMinute(Set<StatsEvent> events, long nowMinutes, boolean isBackground) {
        Set<StatsEvent> older = new HashSet<>();
        for (StatsEvent event : events) {
            // An event is taken out only if it is both in the given set and older than nowMinutes;
            // the given set itself is left unchanged.
            if (event.getTimestamp() < nowMinutes) {
                older.add(event);
            }
        }
        (isBackground ? backgroundEvents : foregroundEvents).removeAll(older);
        return older;
    }

    public synchronized void resetAggregationThresholdCounter() {
        aggregationThresholdCounter = 0;
    }

    /** Merges the events that share an aggregation key into one, adding their counts. */
    public static void aggregateEvents(Set<StatsEvent> events) {
        // Not synchronized itself; addEvents calls it while holding the repository's lock.
        Map<String, StatsEvent> byKey = new HashMap<>();
        for (Iterator<StatsEvent> it = events.iterator(); it.hasNext(); ) {
            StatsEvent event = it.next();
            // The first event met for a key is kept and absorbs the counts of later ones, which
            // are removed through the iterator.
            StatsEvent first = byKey.putIfAbsent(event.getAggregationKey(), event);
            if (first != null) {
                first.addCount(event.getCount());
                it.remove();
            }
        }
    }
}
