/*
 * Stores a batch of events in the repository and then, if StatsCollector.checkInterval says
 * reportInterval has passed since lastReportedAt, sends the repository's events through the shared
 * sendEvents logic. Background runs read the stored set with loadSet. Foreground runs take
 * getStatsEvents. The repository, the outgoing set and the lastReportedAt counter come from the
 * creator and are shared with it.
 */
package com.safedk.android.analytics.tasks;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.StatsReporter;
import com.safedk.android.analytics.StatsRepository;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class AddBrandSafetyEventTask extends SendsEventsBaseTask implements Runnable {
    private static final String TAG = AddBrandSafetyEventTask.class.getSimpleName();

    protected final Set<StatsEvent> eventsToAdd = new HashSet<StatsEvent>();

    // time interval between dispatches
    private long reportInterval;

    public AddBrandSafetyEventTask(boolean isProperInit, boolean isBackground, Set<StatsEvent> statsEvents,
                                   StatsRepository statsRepository, Set<StatsEvent> eventsToSend,
                                   AtomicLong lastReportedAt,
                                   StatsReporter statsReporter, int reportInterval){
        super(isProperInit, isBackground, statsRepository, eventsToSend, lastReportedAt, statsReporter);

        // The events are copied into this task's own set, so adding to or removing from the
        // caller's set later does not change what run() stores.
        this.eventsToAdd.addAll(statsEvents);
        this.reportInterval = reportInterval;
    }

    public void run(){
        Logger.d(TAG, "run()");

        // Storing happens before the interval check, so the batch is kept even when this run sends
        // nothing. The third argument is false here, while AddEventsToRepositoryTask passes true.
        statsRepository.addEvents(eventsToAdd, isBackground, false);
        Set<StatsEvent> eventsToDispatch;
        long now = System.currentTimeMillis();
        if(StatsCollector.checkInterval(lastReportedAt.get(), now, reportInterval)) {
            eventsToDispatch = isBackground ? statsRepository.loadSet(isBackground) : statsRepository.getStatsEvents();
            sendEvents(eventsToDispatch);
        }
    }
}
