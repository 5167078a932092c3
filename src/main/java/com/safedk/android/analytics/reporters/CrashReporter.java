/*
 * Reports crashes to a server. The class handles a thread's uncaught exceptions: it picks the SDK
 * package blamed for the crash, adds interstitial-ad context and deactivated-toggle data, and
 * posts the JSON report before passing the crash on to the handler that was installed before it.
 * uncaughtException drives this path: getCauseElement picks the cause, getInterstitialActivityData
 * chooses between foreground and background checks, getDeactivatedToggles gathers toggle state,
 * and reportCrash sends the report on a worker thread while it polls for up to REPORT_TIMEOUT
 * milliseconds. A report that is not confirmed in time is written to a private file whose name
 * starts with "safedk_crash_". reportUnsentCrashes later resends and deletes those files, at most
 * three per run. Caught exceptions take a separate route through caughtException, which skips
 * repeats by hash and hands the report to StatsCollector as an event instead of posting it.
 */
package com.safedk.android.analytics.reporters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.NetworkStateManager;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.safedk.android.analytics.events.CaughtCrashEvent;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Thread.UncaughtExceptionHandler lets an instance be registered for a thread. The
 * four-argument constructor keeps the previous handler, so crashes still reach it after they are
 * reported.
 */
public class CrashReporter extends BaseReporter implements Thread.UncaughtExceptionHandler{

    private static final String TAG = "CrashReporter";
    /**
     * Path appended to baseUrl in sendCrashReport to form the POST target.
     */
    private static final String REPORT_URL = "/api/v1/reports/crash";
    /**
     * Report key that holds the didCatch flag: false for uncaught crashes, true for caught
     * exceptions.
     */
    private static final String CAUGHT_EXCEPTION = "CAUGHT_EXCEPTION";
    private static final String DEACTIVATED_TOGGLES = "DEACTIVATED_TOGGLES";
    private static final String DEACTIVATED_TOGGLES_KEYS = "DEACTIVATED_TOGGLES_KEYS";
    /**
     * Key inside each per-SDK toggles entry that holds the package name, next to the
     * DEACTIVATED_TOGGLES_KEYS array.
     */
    private static final String DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME = "SDK";
    /**
     * Milliseconds reportCrash waits for the send thread before it falls back to a file. Polling
     * every 100 ms gives about 20 checks.
     */
    private static final int REPORT_TIMEOUT = 2000;
    /**
     * Called last, in uncaughtException's finally block. When it is null, as with the no-argument
     * constructor, the crash goes no further than this class.
     */
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Upper bound in milliseconds on the time since the last interstitial was seen, used by the
     * background and stacktrace checks. For example, with a limit of 5000, an interstitial seen
     * 3000 ms before the crash qualifies.
     */
    private int adsCrashTimeLimit;

    //to avoid double reporting of caught errors
    private static Set<Integer> reportedCaughtExceptions = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Server root used by sendCrashReport. It is empty with the no-argument constructor.
     */
    protected final String baseUrl;
    /**
     * Captures the text after the last '/' and before a closing brace, for example
     * "com.app.AdActivity" from "Unable to start activity
     * ComponentInfo{com.app/com.app.AdActivity}".
     */
    private static final Pattern PATTERN = Pattern.compile("^Unable to .* activity ComponentInfo.*/(.*)\\}");
    /**
     * Tri-state result of the latest crash's own send: null while pending, then true or false.
     * reportCrash clears it before each send; resends of stored crashes leave it alone.
     */
    private volatile Boolean wasReported = null;

    /**
     * Leaves adsCrashTimeLimit at 0. With 0, the background check can never pass, because it needs
     * an elapsed time both above 0 and below the limit, and the stacktrace check's "elapsed < 0"
     * test fails too.
     */
    public CrashReporter() {
        super();
        defaultExceptionHandler = null;
        this.baseUrl = "";
    }

    public CrashReporter(Context context, Thread.UncaughtExceptionHandler defaultExceptionHandler, String baseUrl, int adsCrashTimeLimit) {
        super(context);
        this.defaultExceptionHandler = defaultExceptionHandler;
        this.baseUrl = baseUrl;
        this.adsCrashTimeLimit = adsCrashTimeLimit;
    }

    /**
     * Background case. Data is built only if an interstitial was seen strictly between 0 and
     * adsCrashTimeLimit ms ago. A stored timestamp of 0 means none was seen; it maps to an elapsed
     * time of 0 and fails the "> 0" test. Example: seen at 10000 elapsed, crash at 12500, limit
     * 5000 gives 2500, which passes.
     */
    private InterstitialActivityData backgroundInterstitialCheck(InterstitialFinder interstitialFinder, boolean isMainThread,
                                                                 String causeAndroidSdkPackage) {
        InterstitialActivityData interstitialActivityData = null;
        long lastSeenInterstitialTimestamp = interstitialFinder.getLatestSeenInterstitialActivityTimestamp();

        long timeFromLastSeenInterstitial =
                lastSeenInterstitialTimestamp==0?0:SystemClock.elapsedRealtime() - lastSeenInterstitialTimestamp;
        // Check timeframe
        if (timeFromLastSeenInterstitial > 0 && timeFromLastSeenInterstitial < adsCrashTimeLimit) {
            String interstitialClassName = interstitialFinder.getPersistentInterstitialClassName();
            interstitialActivityData = getInterstitialActivityData(true, causeAndroidSdkPackage,
                    interstitialFinder.getPersistentInterstitialInfo(), isMainThread, timeFromLastSeenInterstitial, interstitialClassName, true, false);
        }
        return interstitialActivityData;
    }

    /**
     * Returns "" when nothing matches. A null message makes Pattern.matcher throw
     * NullPointerException, which the catch logs, so the result is "" there too.
     */
    public static String findActivityNameInMessage(String throwableMessage) {
        String activityName = "";
        try {
            Matcher matcher = PATTERN.matcher(throwableMessage);
            if (matcher.find()) {
                activityName = matcher.group(1);
            }

        } catch (Throwable t) {
            Logger.e(TAG, "Exception during foreground stacktrace message matching", t);
        }

        return activityName;
    }

    /**
     * Keeps the stack-trace candidate only if SdksMapping maps that class to the same SDK package
     * as the crash cause. Otherwise it returns "".
     */
    public static String findInterstitial(StackTraceCauseElement causeElement, StackTraceElement[] stackTraceElements) {
        String interstitialName = findInterstitialActivityInStacktrace(causeElement, stackTraceElements);
        if (!isActivityInSdkMapping(causeElement, interstitialName)) return "";
        else return interstitialName;
    }

    /**
     * Scans from the cause's frame index to the end and returns the first class name that
     * BrandSafetyUtils recognizes. Frames above that index are never checked, and an index past
     * the array's end yields "".
     */
    public static String findInterstitialActivityInStacktrace(StackTraceCauseElement causeElement, StackTraceElement[] stackTraceElements) {
        String potentialInterstitialName;
        int stacktraceIndexForAdCrash = causeElement.getStacktraceIndexForAdCrash();
        for (int i = stacktraceIndexForAdCrash; i < stackTraceElements.length; i++) {
            potentialInterstitialName = BrandSafetyUtils.findInterstitialActivityWithSubstring(stackTraceElements[i].getClassName());
            if (!TextUtils.isEmpty(potentialInterstitialName)) {
                return potentialInterstitialName;
            }
        }

        // return empty string
        return "";
    }

    /**
     * Message-based fallback. A name taken from the message is kept only if BrandSafetyUtils
     * treats it as an interstitial activity. Unlike findInterstitial, it is not checked against
     * the SDK mapping.
     */
    private static String findInterstitialInMessage(Throwable throwable) {
        String activityName = "";
        String found = findActivityNameInMessage(throwable.getMessage());
        if (!found.isEmpty()) {
            if (BrandSafetyUtils.isInterstitialActivity(found)) {
                activityName = found;
            }
        }
        return activityName;
    }

    /**
     * Foreground case that relies on the finder's live state. It requires an interstitial to be
     * showing now, and the foreground activity's class must equal the persistent interstitial
     * class. Elapsed time is measured from that activity's start, and adsCrashTimeLimit is not
     * applied.
     */
    private InterstitialActivityData foregroundInterstitialFinderCheck(InterstitialFinder interstitialFinder,
                                    boolean isMainThread, String currentActivity, String causeAndroidSdkPackage) {
        InterstitialActivityData interstitialActivityData = null;
        InterstitialFinder.InterstitialInfo interstitialInfo = interstitialFinder.getCurrentActivityInterstitial();
        if (interstitialFinder.isCurrentlyInterstitial()) {
            String interstitialClassName = interstitialFinder.getPersistentInterstitialClassName();
            // currentActivity is never null here, because the caller substitutes a placeholder, so
            // this equals call cannot throw on a null receiver.
            boolean isPersistent = currentActivity.equals(interstitialClassName);
            if (isPersistent) {
                long timeFromLastSeenInterstitial = interstitialFinder.getActivityStartTimestamp();
                timeFromLastSeenInterstitial = SystemClock.elapsedRealtime() - timeFromLastSeenInterstitial;
                interstitialActivityData = getInterstitialActivityData(false, causeAndroidSdkPackage, interstitialInfo,
                        isMainThread, timeFromLastSeenInterstitial, interstitialClassName, isPersistent, false);
            }
        }
        return interstitialActivityData;
    }

    /**
     * Second foreground check, run only when the finder check returned null. It looks in the stack
     * trace first, then in the exception message. If no interstitial was ever seen, the elapsed
     * time stays 0 and passes any positive limit. For example, with a limit of 5000, a name found
     * only in the trace still yields data with a time of 0.
     */
    private InterstitialActivityData foregroundStacktraceCheck(StackTraceCauseElement causeElement, String causeAndroidSdkPackage, Throwable throwable, InterstitialFinder interstitialFinder, boolean isMainThread) {
        InterstitialActivityData interstitialActivityData = null;
        String interstitialClassName = findInterstitial(causeElement, throwable.getStackTrace());
        boolean found = !interstitialClassName.isEmpty();
        if (!found) {
            interstitialClassName = findInterstitialInMessage(throwable);
            found = !interstitialClassName.isEmpty();
        }
        if (found) {
            long timeFromLastSeenInterstitial = interstitialFinder.getLatestSeenInterstitialActivityTimestamp();
            timeFromLastSeenInterstitial=timeFromLastSeenInterstitial==0?0:SystemClock.elapsedRealtime() - timeFromLastSeenInterstitial;
            if(timeFromLastSeenInterstitial<adsCrashTimeLimit) {
                interstitialActivityData = getInterstitialActivityData(false, causeAndroidSdkPackage,
                        interstitialFinder.getPersistentInterstitialInfo(),isMainThread, timeFromLastSeenInterstitial, interstitialClassName, true, true);
            }
        }
        return interstitialActivityData;
    }

    /**
     * Returns null when the files directory is unavailable or the listing fails. listFiles gives
     * no fixed order, so which stored crashes are resent first is not determined.
     */
    private File[] getCrashesFiles() {
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            return filesDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Same prefix reportCrash uses when it names stored reports.
                    return pathname.getName().startsWith("safedk_crash_");
                }
            });
        }
        return null;
    }

    /**
     * Compares the crashing thread's id with the main looper's thread to set isMainThread, then
     * branches on foreground or background. Any exception is logged and null is returned, so the
     * crash report still goes out without interstitial data.
     */
    private InterstitialActivityData getInterstitialActivityData(StackTraceCauseElement causeElement, String causeAndroidSdkPackage, Throwable throwable, long id) {
        InterstitialActivityData interstitialActivityData = null;
        try {
            InterstitialFinder interstitialFinder = SafeDK.getInstance().getInterstitialFinder();
            if (interstitialFinder != null) {
                // Get current activity name, if available, for detecting persistent interstitial
                Activity activity = LifecycleManager.getInstance().getForegroundActivity();
                // Placeholder string keeps the later equals call and the report field supplied
                // when no activity is in the foreground.
                String currentActivity = activity!=null?activity.getClass().getName():"Foreground activity is null";
                // Check if the crash is on the main thread
                Looper mainLooper = Looper.getMainLooper();
                Thread mainThread = mainLooper.getThread();
                long mainThreadId = mainThread.getId();
                boolean isMainThread = (mainThreadId == id);
                boolean isBackground = LifecycleManager.getInstance().isInBackground();
                // Network technology is read before the checks but attached only when one of them
                // produced data.
                NetworkStateManager.NetworkTechnologyType currentNetworkTechnology = NetworkStateManager.getCurrentNetworkTechnology();

                if (!isBackground) {
                    interstitialActivityData = foregroundInterstitialFinderCheck(interstitialFinder, isMainThread, currentActivity, causeAndroidSdkPackage);


                    if (interstitialActivityData == null) {
                        interstitialActivityData = foregroundStacktraceCheck(causeElement, causeAndroidSdkPackage, throwable, interstitialFinder, isMainThread);

                    }
                } else {
                    interstitialActivityData = backgroundInterstitialCheck(interstitialFinder, isMainThread, causeAndroidSdkPackage);
                }
                if (interstitialActivityData != null) {
                    interstitialActivityData.setNetworkState(currentNetworkTechnology);
                    interstitialActivityData.setForegroundActivityName(currentActivity);
                }
            }
        } catch (Throwable t) {
            try {
                Logger.e(TAG, "Exception during detection if interstitial activity caused the exception", t);
            } catch (Throwable ignore) {
            }
        }
        return interstitialActivityData;
    }

    /**
     * Interstitial fields are copied only when interstitialInfo is non-null. Otherwise the hash,
     * URL and creative id stay null, the click flag stays false and the image count stays 0.
     */
    @NonNull
    private InterstitialActivityData getInterstitialActivityData(boolean isBackground, String causeAndroidSdkPackage, InterstitialFinder.InterstitialInfo interstitialInfo,
                                                                 boolean isMainThread, long timeFromLastSeenInterstitial, String interstitialClassName, boolean isPersistent, boolean isStacktrace) {
        String interstitialHash = null;
        boolean isClickObstructed = false;
        String clickObstructedUrl = null;
        int numOfImages = 0;
        String creativeId = null;
        InterstitialActivityData interstitialActivityData = null;
        // Data is produced only when there is no interstitial info, or when the interstitial
        // belongs to the same SDK as the crash cause. Otherwise null is returned despite @NonNull.
        if (interstitialInfo == null || causeAndroidSdkPackage.equals(interstitialInfo.getSdk())) {
            if (interstitialInfo != null) {
                interstitialHash = interstitialInfo.getHashValue();
                isClickObstructed = interstitialInfo.isClicked();
                numOfImages = interstitialInfo.getNumImagesTaken();
                clickObstructedUrl = interstitialInfo.getClickUrl();
                creativeId = interstitialInfo.getCreativeId();
            }
            interstitialActivityData = new InterstitialActivityData(timeFromLastSeenInterstitial, interstitialHash,
                    interstitialClassName, isBackground, isClickObstructed, clickObstructedUrl, creativeId, isMainThread, numOfImages, isPersistent, isStacktrace);
        }
        return interstitialActivityData;
    }

    /**
     * True only when the name is non-empty, SdksMapping knows its SDK, and that SDK equals the
     * cause's package. The lookup runs before the emptiness test, so SdksMapping is consulted even
     * for "".
     */
    public static boolean isActivityInSdkMapping(StackTraceCauseElement causeElement, String activityName) {
        boolean result = false;

        String mappedSdkToActivity = SdksMapping.getSdkPackageByClass(activityName);
        if (!TextUtils.isEmpty(activityName) && !TextUtils.isEmpty(mappedSdkToActivity)) {
            if (mappedSdkToActivity.equals(causeElement.getSdkPackageName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the report, adds any interstitial data, starts a send thread, and polls every 100 ms
     * for up to REPORT_TIMEOUT. The report is written to a file when the send failed, returned
     * null, or was still pending at the timeout. Every failure, including interruption of the
     * sleep, ends in the catch blocks here and is only logged.
     */
    private void reportCrash(final Throwable throwable, StackTraceCauseElement causeElement, JSONObject deactivatedTogglesObj, Boolean didCatch, InterstitialActivityData interstitialActivityData) throws InterruptedException {
        Logger.d(TAG, "Exception by " + causeElement.getSdkPackageName());
        Logger.d(TAG, "Exception message: " + throwable.getMessage());

        try {
            final JSONObject report = buildReport(throwable, causeElement, deactivatedTogglesObj, didCatch);
            Logger.d(TAG, "interstitialActivityData null: " + (interstitialActivityData == null));
            if (interstitialActivityData != null) {
                interstitialActivityData.addDataToReport(report);
            }

            // Cleared before the thread starts, so a value left from an earlier crash is not read
            // as this send's result.
            wasReported = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wasReported = sendCrashReport(report);
                }
            }).start();

            // Wall-clock start time serves both as the timeout base and as the suffix of the
            // stored file's name.
            long reportStartTime = System.currentTimeMillis();
            //wait for report
            while (wasReported == null && (System.currentTimeMillis() - reportStartTime) < REPORT_TIMEOUT) {
                Thread.sleep(100);
            }

            // A null here covers both a timeout and a send that failed with an exception.
            if (wasReported == null || !wasReported) {
                String filename = "safedk_crash_" + reportStartTime;
                storeCrashToFile(filename, report);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to report uncaught crash", e);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to report uncaught crash", e);
        } catch (Throwable t) {
            Logger.e(TAG, "Failed to report uncaught crash", t);
        }
    }


    /**
     * POSTs the JSON to baseUrl plus REPORT_URL. An empty baseUrl makes a URL with no protocol, so
     * new URL throws MalformedURLException and the result is null.
     */
    private Boolean sendCrashReport(JSONObject report) {
        try {
            String url  = baseUrl + REPORT_URL;
            URL targetUrl = new URL(url);
            String data = report.toString();
            Logger.d(TAG, "Crash report url: " + targetUrl);
            SafeDKUrlConnection urlConnection =  new SafeDKUrlConnection(targetUrl.openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Length counts UTF-8 bytes, not characters, so a character such as "é" adds 2.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.getBytes(StandardCharsets.UTF_8).length));
            urlConnection.setDoOutput(true);

            // Uses the same UTF-8 encoding the Content-Type header declares. The writer is closed
            // before the response code is read.
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(data);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            // Any status from 200 through 300 inclusive counts as delivered. Exceptions give null,
            // so the waiting loop in reportCrash runs to its timeout.
            return responseCode >= 200 && responseCode <= 300;
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Failed to report crash", e);
        } catch (ProtocolException e) {
            Logger.e(TAG, "Failed to report crash", e);
        } catch (IOException e) {
            Logger.e(TAG, "Failed to report crash", e);
        } catch (Throwable t) {
            Logger.e(TAG, "Failed to report crash", t);
        }
        return null;
    }

    /**
     * MODE_PRIVATE replaces any file of the same name. Write failures are only logged, so that
     * report is then lost.
     */
    private void storeCrashToFile(String filename, JSONObject report) {
        try (OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            writer.write(report.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "Storing crash report failed", e);
        } catch (IOException e) {
            Logger.e(TAG, "Storing crash report failed", e);
        } catch (Exception e) {
            Logger.e(TAG, "Storing crash report failed", e);
        }
    }

    /**
     * Adds two keys to the base report from BaseReporter. A null toggles object makes org.json's
     * put remove the key, so reports for "application" crashes carry no DEACTIVATED_TOGGLES entry.
     */
    protected JSONObject buildReport(Throwable throwable, StackTraceCauseElement causeElement, JSONObject deactivatedTogglesObj, boolean didCatch) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject result = super.buildReport(throwable, causeElement);
        result.put(DEACTIVATED_TOGGLES, deactivatedTogglesObj);
        result.put(CAUGHT_EXCEPTION, didCatch);
        return result;
    }

    /**
     * For exceptions caught inside the library. Toggles are always taken for "com.safedk", and the
     * report becomes a StatsCollector event rather than an HTTP post. The hash is recorded only
     * after the event is added, so a failure while building lets a later identical exception try
     * again.
     */
    public void caughtException(Throwable throwable) {
        JSONObject deactivatedTogglesObj = null;
        StackTraceCauseElement causeElement = null;
        int exceptionHash = 0;

        try {
            if (context == null) {
                Logger.d(TAG, "Cannot document caught exception due to null context");
                return;
            }
            Logger.d(TAG, "Caught SafeDK exception: " + throwable.toString());
            // Hash of toString, which is the class name plus the message. Exceptions with the same
            // type and message count as repeats even when their stacks differ.
            exceptionHash = throwable.toString().hashCode();
            if (reportedCaughtExceptions.contains(exceptionHash)) {
                Logger.e(TAG, "Excpetion already reported, skipping..", throwable);
            } else {
                causeElement = getCauseElement(throwable);
                deactivatedTogglesObj = getDeactivatedToggles("com.safedk");

                JSONObject report = buildReport(throwable, causeElement, deactivatedTogglesObj, true);

                StatsCollector.getInstance().addStatsEvent(new CaughtCrashEvent("com.safedk", report));
                reportedCaughtExceptions.add(exceptionHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to report caught crash", e);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to report caught crash", e);
        } catch (Throwable t) {
            try {
                Logger.e(TAG, "Failed to report caught crash", t);
            } catch (Throwable t1) {}
        }
    }

    /**
     * Maps each SDK UUID to an object holding the package name and its array of deactivated
     * toggles. SDKs with none deactivated are left out, so the result can be an empty object.
     */
    protected JSONObject getDeactivatedToggles(String causeAndroidSdkPackage) throws JSONException {
        JSONObject deactivatedTogglesObj = new JSONObject();

        if (TextUtils.isEmpty(causeAndroidSdkPackage) || causeAndroidSdkPackage.equals("com.safedk")) { //SafeDK toggles
            // An empty package or "com.safedk" covers every SDK in the toggles map. A null map
            // leaves the result empty.
            ConcurrentHashMap<String, SafeDKToggles> toggles = SafeDK.getInstance().getToggles();
            if (toggles!=null) {
                for (String key : toggles.keySet()) {
                    SafeDKToggles sdkToggles = toggles.get(key);
                    JSONArray sdkDeactivatedToggles = sdkToggles.getDeactivatedToggles(false);

                    if (sdkDeactivatedToggles.length() > 0) {
                        JSONObject deactivatedToggleArray = new JSONObject();
                        deactivatedToggleArray.put(DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME, key);
                        deactivatedToggleArray.put(DEACTIVATED_TOGGLES_KEYS, sdkDeactivatedToggles);
                        deactivatedTogglesObj.put(SdksMapping.getSdkUUIDByPackage(key), deactivatedToggleArray);
                    }
                }
            }
        }
        else if (SdksMapping.hasDependentPackages(causeAndroidSdkPackage)) {
            // A package with dependents reports each dependent package separately, keyed by that
            // dependent's own UUID.
            for (String packageName : SdksMapping.getSdkDependentPackages(causeAndroidSdkPackage)) {
                String sdkUuid = SdksMapping.getSdkUUIDByPackage(packageName);
                SafeDKToggles sdkToggles = SafeDK.getInstance().getToggles(packageName);
                JSONArray sdkDeactivatedToggles = sdkToggles.getDeactivatedToggles(false);

                if (sdkDeactivatedToggles.length() > 0) {
                    JSONObject deactivatedToggleArray = new JSONObject();
                    deactivatedToggleArray.put(DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME, packageName);
                    deactivatedToggleArray.put(DEACTIVATED_TOGGLES_KEYS, sdkDeactivatedToggles);
                    deactivatedTogglesObj.put(sdkUuid, deactivatedToggleArray);
                }
            }
        }
        else { //SDK toggles
            // Plain SDK case: only the causing package's toggles, keyed by its UUID.
            SafeDKToggles sdkToggles = SafeDK.getInstance().getToggles(causeAndroidSdkPackage);
            JSONArray sdkDeactivatedToggles = sdkToggles.getDeactivatedToggles(false);

            if (sdkDeactivatedToggles.length() > 0) {
                JSONObject deactivatedToggleArray = new JSONObject();
                deactivatedToggleArray.put(DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME, causeAndroidSdkPackage);
                deactivatedToggleArray.put(DEACTIVATED_TOGGLES_KEYS, sdkDeactivatedToggles);
                String sdkUuid = SdksMapping.getSdkUUIDByPackage(causeAndroidSdkPackage);
                deactivatedTogglesObj.put(sdkUuid, deactivatedToggleArray);
            }
        }

        return deactivatedTogglesObj;
    }

    /**
     * Runs on a new thread, so the caller is not blocked. Each file is read, parsed, sent and then
     * deleted whatever the outcome, parse failures included. Lines are joined without newlines,
     * which is enough for the single-line toString output storeCrashToFile writes.
     */
    public void reportUnsentCrashes() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File[] fileList = getCrashesFiles();
                    if (fileList == null) {
                        return;
                    }
                    int count = 0;
                    for (File f : fileList) {
                        // Post-increment compares the old value, so files 0, 1 and 2 are processed
                        // and the fourth file ends the run.
                        if (count++ == 3) {
                            return;
                        }
                        InputStreamReader reader = null;
                        BufferedReader bufferedReader = null;
                        try {
                            reader = new InputStreamReader(context.openFileInput(f.getName()));
                            bufferedReader = new BufferedReader(reader);
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            JSONObject result = new JSONObject(stringBuilder.toString());
                            // The result is not checked, and the file is deleted anyway.
                            sendCrashReport(result);
                        } catch (FileNotFoundException e) {
                            Logger.e(TAG, "Reporting unsent crash failed", e);
                            //file was probably deleted
                            continue;
                        } catch (JSONException e) {
                            Logger.e(TAG, "Reporting unsent crash failed", e);
                            continue;
                        } catch (IOException e) {
                            Logger.e(TAG, "Reporting unsent crash failed", e);
                            continue;
                        } catch (Throwable t) {
                            Logger.e(TAG, "Reporting unsent crash failed", t);
                            continue;
                        }
                        finally {
                            // Runs on every path, including the continue statements, and deletes
                            // the file before the readers are closed.
                            f.delete();
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                                if (bufferedReader != null) {
                                    bufferedReader.close();
                                }
                            } catch (IOException e) {
                                Logger.e(TAG, "Failed to close readers in finally clause", e);
                            }

                        }
                    }
                } catch (Throwable t) {
                    // Failures outside the per-file handling go to the caught-exception route
                    // instead of being lost.
                    caughtException(t);
                }
            }
        });

        t.start();

    }

    /**
     * Blocks the crashing thread for up to about REPORT_TIMEOUT while the report is sent. The
     * finally block makes sure StatsCollector.onBackground and the previous handler run even if
     * reporting throws.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StackTraceCauseElement causeElement = null;
        String causeAndroidSdkPackage="";
        JSONObject deactivatedTogglesObj = null;

        try {
            Logger.d(TAG, "uncaughtException()");
            boolean isForeground = !LifecycleManager.getInstance().isInBackground();
            Logger.d(TAG, "isForeground: "+isForeground);
            causeElement = getCauseElement(throwable);
            causeAndroidSdkPackage = causeElement.getSdkPackageName();
            Logger.d(TAG, "cause = " + causeAndroidSdkPackage);

            InterstitialActivityData interstitialActivityData =
                    getInterstitialActivityData(causeElement, causeAndroidSdkPackage, throwable, thread.getId());

            try {
                // Crashes attributed to "application" skip toggle collection and leave the object
                // null.
                if (!causeAndroidSdkPackage.equals("application")) {
                    deactivatedTogglesObj = getDeactivatedToggles(causeAndroidSdkPackage);
                }
            } catch (Exception e) {
            }  // Preventing other exceptions from preventing the crash report from being sent

            reportCrash(throwable, causeElement, deactivatedTogglesObj, false, interstitialActivityData);
        } catch (Throwable t) {
            try {
                Logger.e(TAG, "Handle uncaught exception failed", t);
            } catch (Throwable t1) {}
        } finally {
            try {
                // Guarded on its own so a failure here cannot stop delegation to the previous
                // handler.
                StatsCollector.getInstance().onBackground();
            } catch (Throwable t) {}

            if (defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
