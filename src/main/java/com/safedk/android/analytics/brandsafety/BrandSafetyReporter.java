/*
 * Sends brand-safety reports to the server and hands server responses to registered uploaders.
 * reportToServer adds the app id and testing flag to the JSON and POSTs it synchronously, so it
 * blocks its calling thread. Creating an instance registers it with StatsReporter, whose responses
 * reach onResponse. onResponse then passes the response text to every BrandSafetyInfoUploadable
 * added through registerReporter, each on its own new thread.
 */
package com.safedk.android.analytics.brandsafety;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.IStatsResponseListener;
import com.safedk.android.analytics.StatsReporter;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandSafetyReporter implements IStatsResponseListener {

    private static final String TAG = "BrandSafetyReporter";
    /**
     * Static, so registrations are shared by all instances; being a set, registering the same
     * uploader twice keeps one entry.
     */
    private static final Set<BrandSafetyInfoUploadable> brandSafetyReporters = Collections.newSetFromMap(new ConcurrentHashMap<BrandSafetyInfoUploadable, Boolean>());

    public BrandSafetyReporter() {
        StatsReporter.registerListener(this);
    }

    static synchronized void registerReporter(BrandSafetyInfoUploadable uploader) {
        brandSafetyReporters.add(uploader);
    }

    /**
     * Returns true only for HTTP 200; a null JSON, any exception or any other status gives false.
     * If adding the id fields fails, the report is still sent.
     */
    static boolean reportToServer(JSONObject reportJson) {

        boolean success = false;
        if (reportJson != null) {

            try {
                reportJson.put("app_uid", SafeDK.getInstance().getAppUid());
                reportJson.put("testing", SafeDK.getInstance().isTesting());
            } catch (JSONException e) {
                Logger.e(TAG, "Failed to build report");
            }

            Logger.d(TAG, "Sending data: " + reportJson.toString());
            try {
                String sdkAPIUrl = SafeDK.getInstance().getApiURL() + "/api/v1/reports/brandsafety";
                URL url = new URL(sdkAPIUrl);
                SafeDKUrlConnection connection = new SafeDKUrlConnection(url.openConnection());
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                // The length is counted in UTF-8 bytes, matching the writer's encoding below, so
                // non-ASCII text does not make the header too short.
                connection.setRequestProperty("Content-Length", "" + reportJson.toString().getBytes(StandardCharsets.UTF_8).length);
                connection.setDoOutput(true);

                OutputStreamWriter outputStreamWriter =
                        new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
                outputStreamWriter.write(reportJson.toString());
                outputStreamWriter.flush();
                outputStreamWriter.close();

                int responseCode = connection.getResponseCode();
                success = (responseCode == HttpURLConnection.HTTP_OK);
            } catch (MalformedURLException e) {
                Logger.e(TAG, "Failed to report", e);
            } catch (ProtocolException e) {
                Logger.e(TAG, "Failed to report", e);
            } catch (IOException e) {
                Logger.e(TAG, "Failed to report", e);
            } catch (Throwable e) {
                Logger.e(TAG, "Failed to report", e);
                new CrashReporter().caughtException(e);
            }
        }

        return success;
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public void onResponse(final String response) {

        // One thread per uploader, so a slow handler does not hold up the others or the caller;
        // the handlers run in no fixed order.
        for (final BrandSafetyInfoUploadable reporter: brandSafetyReporters) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (reporter != null) {
                        reporter.handleServerResponse(response);
                    }
                }
            };
            new Thread(r).start();
        }
    }
}
