/*
 * Sends a set of events to the server in one report and is shared by the add-event tasks.
 * sendEvents does nothing for an empty set or before proper init. Otherwise it asks the repository
 * to drop events from the current minute and merges the set it returns into the shared
 * eventsToSend set. It then aggregates that set, converts it to JSON and reports it, stamping
 * lastReportedAt just before the report. The repository, reporter, outgoing set and timestamp are
 * all supplied by the constructor and shared with the caller.
 */
package com.safedk.android.analytics.tasks;

import com.safedk.android.analytics.StatsReporter;
import com.safedk.android.analytics.StatsRepository;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class SendsEventsBaseTask {
    private static final String TAG = SendsEventsBaseTask.class.getSimpleName();

    protected StatsRepository statsRepository;

    protected StatsReporter statsReporter;

    // events to send to server
    protected Set<StatsEvent> eventsToSend;

    // time of last report, in seconds
    protected AtomicLong lastReportedAt;

    /**
     * When false, sendEvents only logs and sends nothing.
     */
    private boolean isProperInit;
    protected boolean isBackground;


    public SendsEventsBaseTask(boolean isProperInit, boolean isBackground, StatsRepository statsRepository, Set<StatsEvent> eventsToSend, AtomicLong lastReportedAt, StatsReporter statsReporter) {
        super();
        this.isProperInit = isProperInit;
        this.isBackground = isBackground;
        this.statsRepository = statsRepository;
        this.eventsToSend = eventsToSend;
        this.lastReportedAt = lastReportedAt;
        this.statsReporter = statsReporter;
    }

    protected void sendEvents(Set<StatsEvent> eventsToDispatch) {
        try{
            // An empty set returns without touching the repository or the timestamp.
            if (eventsToDispatch.size() > 0) {
                if (isProperInit) {
                    try {
                        Logger.d(TAG, "sendEvents(): #" + eventsToDispatch.size() + " events");
                    } catch (Throwable th) {
                        Logger.e(TAG, "exception while logging statsEvents");
                    }
                    long nowMinutes = Utils.toNearestWholeRubyMinute();

                    // nowMinutes is passed so the repository can separate events of the current
                    // minute. Only the set it returns goes on to be sent.
                    Set<StatsEvent> eventsToRemove = statsRepository.removeEventsFromLastMinute(eventsToDispatch, nowMinutes, isBackground);
                    if (eventsToRemove.size() > 0) {
                        // The returned events join the shared eventsToSend set, so the report
                        // covers these plus whatever that set already holds.
                        eventsToSend.addAll(eventsToRemove);

                        // Aggregation runs on the whole outgoing set before conversion. The
                        // repository's threshold counter is reset afterwards.
                        StatsRepository.aggregateEvents(eventsToSend);
                        statsRepository.resetAggregationThresholdCounter();

                        JSONArray statsArr = statsReporter.convertToJSON(this.eventsToSend);
                        if (statsArr.length() > 0) {
                            // The stamp is set in seconds, and only when the array has entries. An
                            // empty array leaves it unchanged, so the next run checks the interval
                            // again.
                            lastReportedAt.set(Utils.toSeconds(System.currentTimeMillis()));
                            statsReporter.reportEvents(statsArr);
                        } else {
                            Logger.d(TAG, "sendEvents() empty array");
                        }
                    } else {
                        // we removed all events because they were all from the last minute
                        Logger.d(TAG, "removed all events from last minute. stopped sending");
                    }
                } else {
                    Logger.d(TAG, "in sendEvent() before init");
                }
            }else{
                Logger.d(TAG, "sendEvents(): received #0 events");
            }
        }catch (Exception e){
            // Only Exception is caught here, not Throwable. A caught exception is logged and
            // passed to CrashReporter.
            Logger.e(TAG, "failed during sendEvents()", e);
            new CrashReporter().caughtException(e);
        }
    }


}
