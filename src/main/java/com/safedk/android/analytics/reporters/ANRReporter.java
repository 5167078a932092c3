/*
 * Turns a detected application-not-responding condition into an ANREvent and queues it on the
 * StatsCollector singleton. reportANR wraps the two captured stack traces in Exceptions so that
 * the report builder inherited from BaseReporter can format them. It then adds the pre-check
 * trace, and the foreground activity's class name when one is known. Any failure while doing this
 * is passed to a new CrashReporter and does not propagate.
 */
package com.safedk.android.analytics.reporters;

import android.app.Activity;
import android.content.Context;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.ANREvent;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

public class ANRReporter extends BaseReporter {

    private static final String TAG = "ANRReporter";
    //Application Not Responding specific
    private static final String BEFORE_STACK_TRACE = "BEFORE_STACK_TRACE";
    private static final String FOREGROUND_ACTIVITY = "FOREGROUND_ACTIVITY";

    public ANRReporter(Context context) {
        super(context);
    }

    public void reportANR(StackTraceCauseElement causeElement, StackTraceElement[] beforeStacktrace, StackTraceElement[] stacktrace, String crashMsg) {
        try {
            // These Exceptions only carry the raw element arrays, because buildReport and
            // getStackTrace take Throwables rather than arrays.
            Exception exc = new Exception();
            exc.setStackTrace(stacktrace);
            Exception beforeException = new Exception();
            beforeException.setStackTrace(beforeStacktrace);

            Logger.d(TAG, "ANR cause = " + causeElement.getSdkPackageName());
            Logger.d(TAG, "ANR stack trace", exc);
            JSONObject report = buildReport(exc, causeElement);
            report.put(BEFORE_STACK_TRACE, getStackTrace("before ANR check stack trace", beforeException));
            LifecycleManager lifecycleManager = LifecycleManager.getInstance();
            Activity curActivity = lifecycleManager.getForegroundActivity();
            // When no activity is in front, the FOREGROUND_ACTIVITY key is left out entirely.
            if (curActivity != null) {
                String activityName = curActivity.getClass().getName();
                report.put(FOREGROUND_ACTIVITY, activityName);
            }

            ANREvent anrEvent = new ANREvent(causeElement.getSdkPackageName(), report, crashMsg);
            StatsCollector.getInstance().addStatsEvent(anrEvent);
        } catch (Throwable e) {
            //Report crash during ANR handling...
            Logger.d(TAG, "unable to report ANR", e);
            new CrashReporter().caughtException(e);
        }
    }
}
