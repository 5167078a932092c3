/*
 * Sends a device activity report to a server when this is the first activity of the day or of the
 * month, or the first for a newer app version. run reads the last report time and version from
 * SharedPreferencesUtils and moves the current time back by a per-user offset. When any flag is
 * set, it saves the new state, posts the JSON built by buildData, and restores the old state if
 * the post does not return HTTP 200. Errors are logged, and unexpected throwables are also passed
 * to a CrashReporter.
 */
package com.safedk.android.analytics.reporters;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DeviceData;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReporter implements Runnable {

    private static final String TAG = "SafeDKDevices";
    /**
     * The POST target is host + this suffix + "/" + uuid.
     */
    private static final String REPORT_SUFFIX = "/api/v1/reports/devices";
    private static final String APP_OBJ = "app";
    // Key Names used in JSON data sent to server
    private static final String APP_EVER = "report_ever";
    private static final String APP_VERSION = "version";
    private static final String APP_DAY = "day";
    private static final String APP_MONTH = "report_month";
    private static final String APP_REPORT_DAY = "report_day";
    private static final String USER_ID = "user_id";
    private static final String DEACTIVATED_TOGGLES = "deactivatedToggles";
    private static final String AUDIENCE = "audience";
    private static final String TESTING = "testing";
    private static final String FROM_STORE = "from_store";
    private static final String APP_DEBUG = "debug";

    private final String host;
    private final String uuid;
    private final int version;
    private final boolean debuggable;
    private final boolean fromStore;
    private final String userId;
    private final SharedPreferencesUtils sharedPreferencesUtils;
    private final boolean isTestingDevice;

    public DeviceReporter(String host, String uuid, int version,
                          boolean debuggable,  String userId, SharedPreferencesUtils sharedPreferencesUtils, boolean isTestingDevice, boolean fromStore) {
        this.host = host;
        this.uuid = uuid;
        this.version = version;
        this.debuggable = debuggable;
        this.fromStore = fromStore;
        this.userId = userId;
        this.sharedPreferencesUtils = sharedPreferencesUtils;
        this.isTestingDevice = isTestingDevice;
    }

    /**
     * Compares year and day-of-year in the default time zone. So two times ten minutes apart on
     * either side of local midnight count as different days.
     */
    private boolean alreadyReportInDay(long date, long lastReportedDate) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(new Date(date));
        c2.setTime(new Date(lastReportedDate));
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The year must match as well as the month, so the same month a year later counts as a new
     * month.
     */
    private boolean alreadyReportInMonth(long date, long lastReportedDate) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(date));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date(lastReportedDate));
        return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * All values go in the nested "app" object. debug, report_month and report_ever are written
     * only when true, while report_day is always written. A JSONException before the final put
     * returns an empty root object.
     */
    private JSONObject buildData(boolean reportInDay, boolean reportInMonth, boolean reportEver) {
        JSONObject jo = new JSONObject();

        try {
            JSONObject appJo = new JSONObject();
            // debug is only added to the report when true
            if (debuggable) {
                appJo.put(APP_DEBUG, debuggable);
            }
            DeviceData deviceData = SafeDK.getInstance().getDeviceData();
            appJo.put(APP_VERSION, version);
            String datePattern = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.ENGLISH);
            // This date uses the real current time, not the shifted time that run uses for its
            // checks.
            String currentTimeStr = sdf.format(new Date(System.currentTimeMillis()));
            appJo.put(APP_DAY, currentTimeStr);
            appJo.put(APP_REPORT_DAY, reportInDay);
            appJo.put(USER_ID, userId);
            appJo.put(DEACTIVATED_TOGGLES, SafeDK.getInstance().getDeactivatedToggles());
            appJo.put(AUDIENCE,deviceData.getAudienceStatistics());
            appJo.put(TESTING, isTestingDevice);
            appJo.put(FROM_STORE, fromStore);

            if (reportInMonth) {
                appJo.put(APP_MONTH, reportInMonth);
            }

            if (reportEver) {
                appJo.put(APP_EVER, reportEver);
            }

            jo.put(APP_OBJ, appJo);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to build data for device report", e);
        }
        return jo;
    }

    /**
     * Derives a stable offset from 0 to 86399 seconds from the userId hash; the double modulo
     * keeps it non-negative when hashCode is negative. Example: a hashCode of -1 gives ((-1 %
     * 86400) + 86400) % 86400 = 86399, which is returned as -86399 so that run moves the time
     * back.
     */
    private long getClientDateIntervalSeconds() {

        int seconds = 24 * 60 * 60;
        long res = (((userId.hashCode() % seconds) + seconds) % seconds);
        Logger.d(TAG, "Randomized time interval in seconds: " + res);
        return -1 * res;
    }

    /**
     * Returns true only for a 200 response; any other code counts as failure. Network and protocol
     * errors are only logged, while any other throwable is also sent to a CrashReporter.
     */
    private boolean report(boolean reportInDay, boolean reportInMonth, boolean reportEver) {
        boolean result = false;

        String dataToSend = buildData(reportInDay, reportInMonth, reportEver).toString();

        Logger.d(TAG, "Sending data: " + dataToSend);

        try {
            String url = host + REPORT_SUFFIX + "/" + uuid;
            URL postUrl = new URL(url);
            SafeDKUrlConnection conn = new SafeDKUrlConnection((HttpURLConnection) postUrl.openConnection());
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // The length is the UTF-8 byte count, matching the writer's encoding, rather than the
            // character count.
            conn.setRequestProperty("Content-Length", "" + dataToSend.getBytes(StandardCharsets.UTF_8).length);
            conn.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);

            // write parameters
            writer.write(dataToSend);
            writer.flush();
            writer.close();

            // get response code
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Failed to report device", e);
        } catch (ProtocolException e) {
            Logger.e(TAG, "Failed to report device", e);
        } catch (IOException e) {
            Logger.e(TAG, "Failed to report device", e);
        } catch (Throwable e){
            Logger.e(TAG, "Failed to report device", e);
            CrashReporter crashReporter = new CrashReporter();
            crashReporter.caughtException(e);
        }
        return result;
    }

    @Override
    public void run() {
        try {
            StartTimeStats.getInstance().addThreadEvent(BaseReporter.SAFEDK_PACKAGE);
            long previousDate = sharedPreferencesUtils.getLastReport();
            // Moving the time back by the per-user offset shifts that user's day and month
            // boundaries. Example: an offset of 3600 seconds makes a new day begin at 01:00 local
            // time.
            long currentDate = System.currentTimeMillis() + getClientDateIntervalSeconds() * 1000L;
            int previousVersion = sharedPreferencesUtils.getLastVersion();
            // Only the daily flag can be switched off by the singleton's setting; the monthly and
            // version flags are still computed.
            boolean reportInDay = !SafeDK.getInstance().shouldDisableDailyDeviceReport() && !alreadyReportInDay(currentDate, previousDate);
            boolean reportInMonth = !alreadyReportInMonth(currentDate, previousDate);
            // A stored date of 0 counts as never reported. A version equal to or lower than the
            // stored one does not set this flag.
            boolean versionReportEver = previousDate == 0 || (version > previousVersion);

            if (reportInDay || reportInMonth || versionReportEver) {

                if (reportInDay) {
                    Logger.d(TAG, "Device active for the 1st time today. Reporting.");
                }

                if (reportInMonth) {
                    Logger.d(TAG, "Device active for the 1st time this month. Reporting.");
                }

                if (versionReportEver) {
                    Logger.d(TAG, "First time ever device is active for this version. Reporting.");
                }

                // save before reporting; rolled back on failure
                sharedPreferencesUtils.saveReport(currentDate, version);

                boolean reported = report(reportInDay, reportInMonth, versionReportEver);

                if (reported) {
                    Logger.d(TAG, "Successfully reported");
                } else {
                    Logger.d(TAG, "Failed to report activity to server. Try again next time. Rolling back SharedPreferences");
                    // roll back SharedPreferences
                    sharedPreferencesUtils.saveReport(previousDate, previousVersion);
                }
            } else {
                Logger.d(TAG, "Device already reported activity for this month and today: do nothing");
            }
        } catch (Throwable t){
            CrashReporter crashReporter = new CrashReporter();
            crashReporter.caughtException(t);
        }
    }
}
