package com.safedk.android.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.reporters.ANRReporter;
import com.safedk.android.analytics.reporters.StackTraceCauseElement;

/**
 * Notices a blocked main thread: when a message posted to it has not run within the Android ANR
 * time, it takes the main thread's stack and reports an ANR, once per blocked stretch.
 */
public class ANRWatchdog extends Thread {
    /**
     * The usual Android limit before the system reports an input ANR.
     */
    public static final long ANR_TIME_MILLIS = 5000;

    private final SafeDK owner;
    private final ANRReporter reporter;
    private final long anrTimeMillis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ran;

    public ANRWatchdog(SafeDK owner, Context context, long anrTimeMillis) {
        super("SafeDK-ANRWatchdog");
        // Daemon, so the watchdog never keeps the process alive.
        setDaemon(true);
        this.owner = owner;
        this.reporter = new ANRReporter(context);
        this.anrTimeMillis = anrTimeMillis;
    }

    @Override
    public void run() {
        Thread mainThread = Looper.getMainLooper().getThread();
        try {
            // Stops once SafeDK is replaced or gone, so an old watchdog does not keep reporting.
            while (SafeDK.getInstance() == owner) {
                // Reset before posting. The flag is volatile because the main thread sets it and
                // this thread reads it.
                ran = false;
                mainHandler.post(() -> ran = true);
                // Taken before sleeping, so the report has the stack from the start of the stretch
                // and from its end.
                StackTraceElement[] before = mainThread.getStackTrace();
                Thread.sleep(anrTimeMillis);
                // Rechecks the owner after the sleep, so a replaced instance does not report.
                if (!ran && SafeDK.getInstance() == owner) {
                    StackTraceElement[] after = mainThread.getStackTrace();
                    reporter.reportANR(getCause(after), before, after, "ANR: main thread blocked for " + anrTimeMillis + " ms");
                    // Waits until the posted message finally runs, so one blocked stretch yields
                    // one report, polling every 100 ms.
                    while (!ran && SafeDK.getInstance() == owner) {
                        Thread.sleep(100);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stop watching
        }
    }

    /** Attributes the whole stack or only its top, as the configuration says; the application when nothing matches. */
    private StackTraceCauseElement getCause(StackTraceElement[] stack) {
        StackTraceCauseElement cause = null;
        if (owner.getConfiguration().getANRMatchEntireStacktrace()) {
            Exception anr = new Exception();
            anr.setStackTrace(stack);
            cause = reporter.getCauseElement(anr);
        } else if (stack.length > 0) {
            cause = reporter.getCauseOfStackTraceElement(stack[0]);
        }
        // With no match, the top frame is blamed. An empty stack gives null.
        if (cause == null && stack.length > 0) {
            cause = new StackTraceCauseElement(stack[0]);
        }
        return cause;
    }
}
