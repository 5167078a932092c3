/*
 * Stores a batch of events along with active-user data and, once the report interval has elapsed,
 * sends the repository's contents through SendsEventsBaseTask.sendEvents. run() takes one of two
 * paths. A background run adds at most one ActiveUserEvent, gated by the shared
 * lastActiveUserReportedAt stamp, and sends from loadSet. A foreground run asks StatsCollector for
 * active users, records onForegroundTime and sends from getStatsEvents. Any Throwable is logged
 * and handed to CrashReporter, so nothing propagates out of run().
 */
package com.safedk.android.analytics.tasks;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.StatsReporter;
import com.safedk.android.analytics.StatsRepository;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class AddEventsToRepositoryTask extends SendsEventsBaseTask implements Runnable {
  private static final String TAG = AddEventsToRepositoryTask.class.getSimpleName();
  // events to add to repository
  private Set<StatsEvent> eventsToAdd = new HashSet<StatsEvent>();
  private final AtomicLong lastActiveUserReportedAt;
  private final AtomicLong onForegroundTime;
  private final boolean isMainProcess;
  private int reportInterval;

  public AddEventsToRepositoryTask(boolean isBackground, Set<StatsEvent> statsEvents,
                                   StatsRepository statsRepository,
                                   AtomicLong lastReportedAt, AtomicLong lastActiveUserReportedAt,
                                   AtomicLong onForegroundTime, boolean isMainProcess,
                                   Set<StatsEvent> eventsToSend, StatsReporter statsReporter,
                                   boolean isProperInit, int reportInterval) {
    super(isProperInit, isBackground, statsRepository, eventsToSend, lastReportedAt,
        statsReporter);

    eventsToAdd.addAll(statsEvents);
    this.lastActiveUserReportedAt = lastActiveUserReportedAt;
    this.onForegroundTime = onForegroundTime;
    this.isMainProcess = isMainProcess;
    this.reportInterval = reportInterval;
  }

  protected void addBackgroundActiveUsers(long now, Set<StatsEvent> statsEvents) {
    ActiveUserEvent activeUserEvent = getActiveUser(now);
    if (null != activeUserEvent) {
      statsEvents.add(activeUserEvent);
    }
  }

  protected void addForegroundActiveUserEvents(long now, Set<StatsEvent> statsEvents) {
    // The flag is checked again here, so a call made during a background run changes neither the
    // event set nor onForegroundTime.
    if (!isBackground) {
      StatsCollector.getInstance().addActiveUsers(statsEvents);
      onForegroundTime.set(now);
    }
  }


  /**
   * Returns null unless StatsCollector.checkHasActiveUserInMinute accepts the last stamp and now.
   * On success it first moves the shared stamp to the rounded minute of now plus 60, so the next
   * check compares against that later value. It then builds an event dated now in seconds.
   */
  protected ActiveUserEvent getActiveUser(long now) {
    ActiveUserEvent activeUserEvent = null;
    if (StatsCollector.checkHasActiveUserInMinute(lastActiveUserReportedAt.get(), now, isMainProcess)) {
      lastActiveUserReportedAt.set(Utils.toNearestWholeRubyMinute(now) + 60L);
      activeUserEvent = new ActiveUserEvent(Utils.toSeconds(now));
    }
    return activeUserEvent;
  }

  public void run() {

    try {
      long now = System.currentTimeMillis();

      // The interval is decided before the events are stored, using the lastReportedAt value read
      // at the start of this run.
      boolean enoughTimeHasPassed = StatsCollector.checkInterval(lastReportedAt.get(), now, reportInterval);

      // A logging failure is caught on its own, so it cannot stop the events from being stored.
      try {
        Logger.d(TAG, "received #" + eventsToAdd.size());
      } catch (Throwable th) {
        Logger.e(TAG, "exception while logging");
      }
      if (this.isBackground) {
        // The active-user event goes into eventsToAdd before the addEvents call, so it is stored
        // with the rest of the batch.
        addBackgroundActiveUsers(now, eventsToAdd);
        statsRepository.addEvents(eventsToAdd, isBackground, true);
        if (enoughTimeHasPassed) {
          Set<StatsEvent> eventsToDispatch = statsRepository.loadSet(isBackground);
          sendEvents(eventsToDispatch);
        }
      } else {
        addForegroundActiveUserEvents(now, eventsToAdd);
        statsRepository.addEvents(eventsToAdd, isBackground, true);
        if (enoughTimeHasPassed) {
          Set<StatsEvent> eventsToDispatch = statsRepository.getStatsEvents();
          sendEvents(eventsToDispatch);
        }
      }
    } catch (Throwable e) {
      // Catching Throwable keeps any failure from the repository, the collector or the reporter
      // inside run(). The failure is logged and passed to CrashReporter.
      Logger.e(TAG, "failed during addStatsEvents()", e);
      new CrashReporter().caughtException(e);
    }
    Logger.d(TAG, "end run()");

  }
}
