/*
 * Shared base for reporters that attribute a throwable to the code that caused it and build a JSON
 * report around it. getCauseElement walks the cause chain innermost first and scans its frames
 * with getCauseOfStackTraceElement. That method classifies each frame as the host app, this
 * library's own package, a known SDK from SdksMapping, or an unrecognised non-OS class.
 * buildReport combines device metadata, Build constants, package version info, the formatted stack
 * trace, a random report id, a timestamp and the chosen cause into one JSONObject. Both paths read
 * context, which is either passed in or taken from the singleton's application context.
 */
package com.safedk.android.analytics.reporters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.MemoryUtils;
import com.safedk.android.utils.SdksMapping;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReporter {

    public static final String SDK_APPLICATION_PACKAGE = "application";
    protected static final String SAFEDK_PACKAGE = "com.safedk";
    private static final String SAFEDK_PARTIAL_PACKAGE = "com.safedk.android.internal.partials";
    private static final String SAFEDK_SPECIAL_PACKAGE = "com.safedk.android.internal.special";
    /**
     * A class matches only if its name starts with one of these roots followed by a dot. So
     * "javax.X" matches through "javax", but "javafoo.X" does not match "java".
     */
    private static final Set<String> OS_PREFIXES = new HashSet<String>(Arrays.asList("android", "com.android", "dalvik", "java", "javax", "junit.framework", "junit.runner", "org.apache", "org.json", "org.w3c", "org.xml", "org.xmlpull"));
    /**
     * Sentinel package name for a frame that defers attribution to a later frame. getCauseElement
     * counts these frames instead of returning them.
     */
    public static final String PARTIAL_PACKAGE_MARKER = SAFEDK_PACKAGE + ".partial!";

    private static final String CAUSE = "CAUSE";
    private static final String STACK_TRACE = "STACK_TRACE";
    private static final String REPORT_ID = "REPORT_ID";
    private static final String INSTALLATION_ID = "INSTALLATION_ID";
    private static final String USER_CRASH_DATE = "USER_CRASH_DATE";
    private static final String SDK = "SDK";
    private static final String ANDROID_VERSION = "ANDROID_VERSION";
    private static final String APP_VERSION_CODE = "APP_VERSION_CODE";
    private static final String APP_VERSION_NAME = "APP_VERSION_NAME";
    private static final String APPLICATION_PACKAGE = "APPLICATION_PACKAGE";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String BUILD = "BUILD";
    private static final String SDK_UID = "SDK_UID";
    private static final String IS_ANDROID_LOW_MEMORY = "IS_ANDROID_LOW_MEMORY";
    // The time format to use when sending the time string in the reports
    private static final String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    /**
     * Must be non-null before buildReport or getCauseOfStackTraceElement runs, since both read it
     * directly.
     */
    protected Context context = null;

    public BaseReporter() {
        if (SafeDK.getInstance() != null){
            this.context = SafeDK.getInstance().getApplicationContext();
        }
    }

    public BaseReporter(Context context) {
        this.context = context;
    }

    /**
     * Uses the class of the deepest throwable in the chain, not the outer one, and appends the
     * cause frame when one exists. Example: a RuntimeException wrapping an IOException, with cause
     * frame a.B.c(B.java:5), gives "class java.io.IOException: a.B.c(B.java:5)".
     */
    private String buildCauseString(Throwable exception, StackTraceCauseElement cause) {
        while (exception.getCause() != null) {
            exception = exception.getCause();
        }
        return exception.getClass().toString() + ((cause == null) ? "" : (": " + cause.getElement().toString()));
    }

    /**
     * Collect all public constants of the specified class into the JSON Object given as the last parameter
     * using reflection.
     *
     * @param clazz The class to collect constants from.
     * @param jo    The JSONObject to place the constants under - keys will be the fields' names,
     *              values will be as real Java types.
     */
    private void collectConstants(final Class<?> clazz, String prefix, JSONObject jo) {
        StringBuilder errors = new StringBuilder();
        for (Field f : clazz.getFields()) {
            // Make a key in the following form: PREFIX[.NAME]
            StringBuilder key = new StringBuilder();
            // An empty prefix gives bare field names, so Build fields become keys like "MODEL"
            // while Build.VERSION fields become "VERSION.SDK_INT".
            if (prefix != null && prefix.length() > 0) {
                key.append(prefix).append('.');
            }
            key.append(f.getName());

            try {
                Object o = f.get(null);
                if (o == null) {
                    continue;
                }
                // Array-valued fields are wrapped in a JSONArray. Fields whose value is null were
                // already skipped above, so no key is written for them.
                if (f.getType().isArray()) {
                    jo.put(key.toString(), new JSONArray(o));
                } else {
                    jo.put(key.toString(), o);
                }
            } catch (final IllegalArgumentException e) {
                errors.append("N/A"); // Ignore
            } catch (final IllegalAccessException e) {
                errors.append("N/A"); // Ignore
            } catch (final JSONException e) {
                // Ignore
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Collect the constants of Build and Build.VERSION into a new JSON Object.
     */
    private JSONObject getBuildJson() {

        JSONObject jo = new JSONObject();
        collectConstants(Build.class, "", jo);
        collectConstants(Build.VERSION.class, "VERSION", jo);

        return jo;
    }

    private String getTimeString() {
        // A fixed English locale keeps the output independent of the device locale. A new
        // formatter is made on each call instead of being shared.
        return new SimpleDateFormat(DATE_TIME_FORMAT_STRING, Locale.ENGLISH).format(System.currentTimeMillis());
    }

    private boolean isOsPrefix(final String s) {
        for (final String p : OS_PREFIXES) {
            if (s.startsWith(p + ".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Partial classes are matched by the frame's file name, not its class name. The frame matches
     * when that name starts with any SDK name known to SdksMapping.
     */
    private boolean isSDKSpecificPartialClass(StackTraceElement stackTraceElement) {
        String fileName = stackTraceElement.getFileName();
        for (String sdkName : SdksMapping.getAllSdkNames()) {
            if (fileName.startsWith(sdkName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A frame defers attribution when it is in the special package, or when it is in the partials
     * package with a file name tied to a specific SDK.
     */
    private boolean shouldCheckNextElement(StackTraceElement stackTraceElement) {
        String className = stackTraceElement.getClassName();
        return className.startsWith(SAFEDK_SPECIAL_PACKAGE) || (className.startsWith(SAFEDK_PARTIAL_PACKAGE) && isSDKSpecificPartialClass(stackTraceElement));
    }

    /**
     * Throws if the app's own package cannot be looked up. cause must be non-null, because its
     * package name is read for both SDK and SDK_UID.
     */
    protected JSONObject buildReport(Throwable throwable, StackTraceCauseElement cause) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject jo = new JSONObject();

        JSONObject metaData = SafeDK.getInstance().getDeviceData().toJSON();
        metaData.put("safedkClientVersion", "3.3.5");
        metaData.put("userId", SafeDK.getInstance().getUserId());
        metaData.put("appUid", SafeDK.getInstance().getAppUid());
        metaData.put("testing", SafeDK.getInstance().isTesting());
        jo.put("metaData", metaData);

        // Extract application and package info
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;

        packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

        // Add Build constants
        jo.put(BUILD, getBuildJson());

        // Add ANDROID_VERSION, APP_VERSION_CODE, VERSION_NAME, APPLICATION_PACKAGE, PACKAGE_NAME
        jo.put(ANDROID_VERSION, Build.VERSION.RELEASE);
        // The version code is stored as a string, not as a JSON number.
        jo.put(APP_VERSION_CODE, Integer.toString(packageInfo.versionCode));
        jo.put(APP_VERSION_NAME, packageInfo.versionName);
        jo.put(APPLICATION_PACKAGE, context.getPackageName());
        jo.put(PACKAGE_NAME, context.getPackageName());

        // Add STACK_TRACE
        jo.put(STACK_TRACE, getStackTrace(throwable.getMessage(), throwable));

        // Add REPORT_ID
        jo.put(REPORT_ID, UUID.randomUUID().toString());

        // Add INSTALLATION_ID
        jo.put(INSTALLATION_ID, SafeDK.getInstance().getUserId());

        // Add USER_CRASH_DATE
        jo.put(USER_CRASH_DATE, getTimeString());

        // Add SDK
        jo.put(SDK, cause.getSdkPackageName());

        // Add CAUSE
        jo.put(CAUSE, buildCauseString(throwable, cause));

        // Add if android low RAM memory
        jo.put(IS_ANDROID_LOW_MEMORY, MemoryUtils.isLowRamMemory(context));

        // Add SDK_UID
        String sdkUUID = SdksMapping.getSdkUUIDByPackage(cause.getSdkPackageName());
        // Falls back to the raw package name when SdksMapping has no UUID for that package.
        jo.put(SDK_UID, sdkUUID != null ? sdkUUID : cause.getSdkPackageName());

        return jo;
    }

    /**
     * Recurses to the innermost cause first, so a cause found deeper in the chain wins over the
     * outer throwable's frames. Within one trace, the first frame that is not the partial marker
     * is returned, with its index recorded. After any marker has been seen, later frames from this
     * library's package are attributed to that package instead of producing another marker.
     * Example: frames [special-package frame, third-party SDK frame] return the SDK frame with
     * index 1.
     */
    public StackTraceCauseElement getCauseElement(final Throwable throwable) {

        if (throwable == null) {
            return null;
        }

        StackTraceCauseElement cause = getCauseElement(throwable.getCause());
        if (cause != null) {
            return cause;
        }

        int numOfPartialPackagesFound = 0;
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            boolean lastWasPartialPackage = numOfPartialPackagesFound > 0;
            cause = getCauseOfStackTraceElement(stackTrace[i], lastWasPartialPackage);
            if (cause != null) {
                if (cause.getSdkPackageName().equals(PARTIAL_PACKAGE_MARKER)) {
                    numOfPartialPackagesFound++;
                } else {
                    cause.setStacktraceIndexForAdCrash(i);

                    return cause;
                }
            }
        }

        // Reached when no definite cause was found. For a non-empty trace this is the last frame's
        // classification, which may be null or the partial marker; for an empty trace it is the
        // null from the recursive call.
        return cause;
    }

    /**
     * Passes true, so a frame from this library's package is attributed to that package and never
     * to the partial marker.
     */
    public StackTraceCauseElement getCauseOfStackTraceElement(final StackTraceElement stackTraceElement) {
        return getCauseOfStackTraceElement(stackTraceElement, true);
    }

    /**
     * Checks run in a fixed order: the host app's package prefix first, then this library's
     * prefix, then SdksMapping. Last, any class outside the OS prefixes is attributed to the
     * application. OS frames yield null.
     */
    public StackTraceCauseElement getCauseOfStackTraceElement(final StackTraceElement stackTraceElement, boolean lastPackageWasSafeDKButNotPartial) {
        StackTraceCauseElement cause = null;
        final String clazz = stackTraceElement.getClassName();

        if (clazz.startsWith(this.context.getPackageName())) {
            cause = new StackTraceCauseElement(stackTraceElement);
        }

        else if (clazz.startsWith(SAFEDK_PACKAGE)) {
            if (!lastPackageWasSafeDKButNotPartial && shouldCheckNextElement(stackTraceElement)) {
                cause = new StackTraceCauseElement(stackTraceElement, PARTIAL_PACKAGE_MARKER);
            }
            else {
                cause = new StackTraceCauseElement(stackTraceElement, SAFEDK_PACKAGE);
            }
        } else {
            String sdkPackage = SdksMapping.getSdkPackageByClass(clazz);
            if (!TextUtils.isEmpty(sdkPackage)) {
                cause = new StackTraceCauseElement(stackTraceElement, sdkPackage);
            }
            //Check for OS specific packages: android, dalvik, java, javax and if no stack elemnt has been found.
            else if (!isOsPrefix(clazz)) {
                cause = new StackTraceCauseElement(stackTraceElement);
            }
        }

        return cause;
    }

    /**
     * Get the stack trace whose root is the throwable given as argument.
     */
    protected String getStackTrace(String message, Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The message line, if present, comes before all traces.
        if (message != null && !TextUtils.isEmpty(message)) {
            printWriter.println(message);
        }
        Throwable t = throwable;
        // Prints each throwable in the chain in turn, from outermost to innermost. A null
        // throwable leaves only the message in the output.
        while (t != null) {
            t.printStackTrace(printWriter);
            t = t.getCause();
        }
        String stackTraceString = writer.toString();
        printWriter.close();
        return stackTraceString;
    }
}
