package com.safedk.android.analytics;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.tasks.AddBrandSafetyEventTask;
import com.safedk.android.analytics.tasks.AddEventsToRepositoryTask;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.internal.SafeDKConfiguration;
import com.safedk.android.utils.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/** Collects stats events on one background executor and sends them once the report interval has passed. */
public class StatsCollector {
    /**
     * Replaced by a new collector after reset(); a collector taken before that keeps its own
     * executor and state.
     */
    private static StatsCollector instance;

    /**
     * One daemon thread runs every task in the order it was submitted. Repository changes
     * therefore never interleave, and the thread does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SafeDK-StatsCollector");
        thread.setDaemon(true);
        return thread;
    });
    private final StatsRepository statsRepository = new StatsRepository();
    private final Set<StatsEvent> eventsToSend = ConcurrentHashMap.newKeySet();
    private final StatsReporter statsReporter = new StatsReporter(eventsToSend);
    /**
     * Epoch seconds. Starting at now makes the first report wait one full interval.
     */
    private final AtomicLong lastReportedAt = new AtomicLong(Utils.toSeconds(System.currentTimeMillis()));
    /**
     * Epoch seconds at or after which the next active-user event may be added; 0 lets the first
     * one through.
     */
    private final AtomicLong lastActiveUserReportedAt = new AtomicLong(0);
    private final AtomicLong onForegroundTime = new AtomicLong(System.currentTimeMillis());

    public static synchronized StatsCollector getInstance() {
        if (instance == null) {
            instance = new StatsCollector();
        }
        return instance;
    }

    /** A new start of SafeDK begins with a new collector. */
    public static synchronized void reset() {
        instance = null;
    }

    private static int reportInterval() {
        SafeDK safeDK = SafeDK.getInstance();
        return safeDK != null ? safeDK.getConfiguration().getReportInterval() : SafeDKConfiguration.DEFAULT_REPORT_INTERVAL_SEC;
    }

    private static boolean isBackground() {
        return LifecycleManager.getInstance().isInBackground();
    }

    public void addStatsEvent(StatsEvent event) {
        // The background state and the report interval are read here on the caller's thread, not
        // when the task runs.
        executor.execute(new AddEventsToRepositoryTask(isBackground(), Collections.singleton(event), statsRepository, lastReportedAt,
                lastActiveUserReportedAt, onForegroundTime, true, eventsToSend, statsReporter, SafeDK.getInstance() != null, reportInterval()));
    }

    public void addBrandSafetyEvent(StatsEvent event) {
        executor.execute(new AddBrandSafetyEventTask(SafeDK.getInstance() != null, isBackground(), Collections.singleton(event), statsRepository,
                eventsToSend, lastReportedAt, statsReporter, reportInterval()));
    }

    /** Adds an active-user event for this minute, once a minute. */
    public void addActiveUsers(Set<StatsEvent> events) {
        long now = System.currentTimeMillis();
        // The stored mark is compared in seconds with now, so no further event is added until now
        // reaches it.
        if (checkHasActiveUserInMinute(lastActiveUserReportedAt.get(), now, true)) {
            lastActiveUserReportedAt.set(Utils.toNearestWholeRubyMinute(now) + 60L);
            events.add(new ActiveUserEvent(Utils.toSeconds(now)));
        }
    }

    /** The app went to the background: the foreground's events are stored for the background, and what is due is sent. */
    public void onBackground() {
        executor.execute(() -> {
            Set<StatsEvent> foreground = statsRepository.loadSet(false);
            // Long.MAX_VALUE is above every timestamp, so this takes all foreground events out.
            // They are then added uncounted, so the move does not push the store towards
            // aggregation.
            statsRepository.removeEventsFromLastMinute(foreground, Long.MAX_VALUE, false);
            statsRepository.addEvents(foreground, true, false);
        });
        // Queued after the move, so on the single thread this task sees those events already in
        // the background store.
        executor.execute(new AddEventsToRepositoryTask(true, Collections.<StatsEvent>emptySet(), statsRepository, lastReportedAt,
                lastActiveUserReportedAt, onForegroundTime, true, eventsToSend, statsReporter, SafeDK.getInstance() != null, reportInterval()));
    }

    /** True once the interval (seconds) has passed since the last report (epoch seconds). */
    public static boolean checkInterval(long lastReportedAtSeconds, long nowMillis, long intervalSeconds) {
        // Example: last report at 1000, now 1,300,000 ms (1300 s), interval 300 gives true.
        return Utils.toSeconds(nowMillis) - lastReportedAtSeconds >= intervalSeconds;
    }

    /** True when no active user was reported for the minute of now, in the main process. */
    public static boolean checkHasActiveUserInMinute(long lastActiveUserReportedAtSeconds, long nowMillis, boolean isMainProcess) {
        return isMainProcess && Utils.toSeconds(nowMillis) >= lastActiveUserReportedAtSeconds;
    }
}
