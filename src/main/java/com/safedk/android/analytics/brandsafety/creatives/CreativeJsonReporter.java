/*
 * Uploads a JSON document about a creative to the SafeDK server for a small random sample of
 * calls. report checks a feature flag and a dice roll. It then, on a new thread, saves the JSON to
 * a cache file, posts it as a multipart form with app, SDK and user fields, and deletes the file.
 * saveToFile returns the path or null, and a null aborts the upload. Errors are logged or dropped,
 * so nothing reaches the caller.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.SafeDK;
import com.safedk.android.network.MultipartUtility;
import com.safedk.android.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CreativeJsonReporter {

    private static final String TAG = "CreativeJsonReporter";

    /**
     * Passed to MultipartUtility as its timeout; the unit is set by that class.
     */
    private static final int TIMEOUT = 100000;

    //url of server
    private static final String URL_SUFFIX = "/api/v1/apps/creative_info/";

    private static final String APP_ID = "app_id";
    private static final String FILE = "file";
    private static final String SDK = "sdk";
    private static final String USER_ID = "userId";
    private static final String ENCODING = "UTF-8";


    /**
     * Returns at once, because the work runs on its own thread, so the caller never waits on disk
     * or network.
     */
    public static final void report(final String json, final String sdk) {
        if(SafeDK.getInstance().shouldSendJsonWhenNoCreativeId()) {
            Random rand = new Random();
            int dice = rand.nextInt(100);
            // nextInt(100) gives 0 to 99, and both 0 and 1 pass, so about 2 of every 100 calls
            // upload.
            if(dice <= 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = null;
                        try {
                            SafeDK instance = SafeDK.getInstance();
                            String url = instance.getApiURL() + URL_SUFFIX;
                            Logger.d(TAG, "Reporting to " + url);

                            // The upload sends a file part, so the JSON is written to disk first.
                            fileName = saveToFile(json);

                            if(fileName == null) {
                                Logger.d(TAG, "failed to save to file - aborting");
                                return;
                            }

                            File file = null;
                            try {
                                Logger.d(TAG, "saved file to " + fileName);
                                Map<String, String> headers = new HashMap<>();
                                file = new File(fileName);
                                MultipartUtility mpu = new MultipartUtility("POST", url, ENCODING, TIMEOUT, headers);
                                mpu.addFilePart(FILE, file);
                                mpu.addFormField(APP_ID, instance.getAppUid());
                                mpu.addFormField(SDK, sdk);
                                mpu.addFormField(USER_ID, instance.getUserId());
                                mpu.finish();
                                Logger.d(TAG, "Response code " + mpu.getResponseCode());
                            } finally {
                                // The temporary file is deleted whether the POST succeeds or
                                // throws, as long as the path reached this point.
                                if(file != null) {
                                    file.delete();
                                    Logger.d(TAG, "Deleted file " + fileName);
                                }
                            }
                        } catch (MalformedURLException e) {
                        } catch (IOException ignored) { //ignore
                        } catch (Throwable t) {
                            // Logging is wrapped too, so a failure there cannot escape the thread.
                            try {
                                Logger.e(TAG, "failed to report to server " + t.getMessage());
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private static String saveToFile(String json) {
        // Names the file after the current time in milliseconds, inside the app cache directory.
        String fileName = SafeDK.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() +
                File.separator + System.currentTimeMillis() + ".json";
        BufferedWriter writer = null;
        try{
            //create file
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
            writer.write(json);
        }
        catch (Throwable t) {
            Logger.e(TAG, "failed to save to file " + t.getMessage());
            // A null name tells report to abort; the writer is still closed in the finally block.
            fileName = null;
        }
        finally{
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Throwable t) {}
        }
        return fileName;
    }
}
