/*
 * Holds details about one interstitial display and writes them into an existing report as a nested
 * INTERSTITIAL_JSON object. Most values are fixed at construction, while the foreground activity
 * name and network state are set later through setters. networkState should be set before
 * addDataToReport runs. If it is null, the name() call throws, and the catch then leaves
 * INTERSTITIAL_JSON out of the report.
 */
package com.safedk.android.analytics.reporters;

import com.safedk.android.analytics.NetworkStateManager;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

public class InterstitialActivityData {
    private static final String TAG = InterstitialActivityData.class.getSimpleName();

    private static final String INTERSTITIAL_DURATION = "INTERSTITIAL_DURATION";
    private static final String INTERSTITIAL_HASH = "INTERSTITIAL_HASH";
    private static final String FOREGROUND_ACTIVITY = "FOREGROUND_ACTIVITY";
    private static final String INTERSTITIAL_ACTIVITY_NAME = "INTERSTITIAL_ACTIVITY_NAME";
    private static final String IS_BACKGROUND ="IS_BACKGROUND";
    private static final String CLICK_URL ="CLICK_URL";
    private static final String CREATIVE_ID ="CREATIVE_ID";
    private static final String IS_CLICKED ="IS_CLICKED";
    private static final String IS_ON_UI_THREAD ="IS_ON_UI_THREAD";
    private static final String NETWORK_STATE = "NETWORK_STATE";
    private static final String PICTURES_TAKEN =  "PICTURES_TAKEN";
    private static final String INTERSTITIAL_FAULT = "INTERSTITIAL_FAULT";
    private static final String SEARCHED_THROUGH_STACKTRACE = "SEARCHED_THROUGH_STACKTRACE";

    private static final String INTERSTITIAL_JSON = "INTERSTITIAL_JSON";

    /**
     * Written as INTERSTITIAL_DURATION; its unit is whatever the caller passes in.
     */
    private  long diff = 0;
    private  String hashValue = "";
    private  String interstitialActivityName = "";
    private final boolean isBackground;
    private final boolean isClicked;
    private final String clickUrl;
    private final String creativeId;
    private final boolean isCrashOnUiThread;
    private String foregroundActivityName;
    private NetworkStateManager.NetworkTechnologyType networkState;
    private final int picturesTaken;
    private final boolean interstitialFault;
    private final boolean searchedThroughStacktrace;

    public InterstitialActivityData(long actDiff, String actHashValue, String actInterstitialActivityName, boolean actIsBackground,
                                    boolean actIsClicked, String actClickUrl, String actCreativeId, boolean isOnUi,
                                    int picturesTaken, boolean interstitialFault, boolean searchedThroughStacktrace) {
        diff = actDiff;
        hashValue = actHashValue;
        interstitialActivityName = actInterstitialActivityName;
        isBackground = actIsBackground;
        isClicked = actIsClicked;
        clickUrl = actClickUrl;
        creativeId = actCreativeId;
        isCrashOnUiThread = isOnUi;
        this.picturesTaken = picturesTaken;
        this.interstitialFault = interstitialFault;
        this.searchedThroughStacktrace = searchedThroughStacktrace;
    }

    /**
     * Fills a fresh object and attaches it to the report only at the end, so a failure partway
     * through adds nothing rather than a partial object. Null string values, such as clickUrl, are
     * left out as keys, because JSONObject.put removes a key when given null.
     */
    public void addDataToReport (JSONObject report) {
        JSONObject interstitialJSON = new JSONObject();

        try {
            interstitialJSON.put(INTERSTITIAL_DURATION, diff);
            interstitialJSON.put(INTERSTITIAL_HASH, hashValue);
            interstitialJSON.put(INTERSTITIAL_ACTIVITY_NAME, interstitialActivityName);
            interstitialJSON.put(IS_BACKGROUND, isBackground);
            interstitialJSON.put(IS_CLICKED, isClicked);
            interstitialJSON.put(CLICK_URL, clickUrl);
            interstitialJSON.put(CREATIVE_ID, creativeId);
            interstitialJSON.put(IS_ON_UI_THREAD, isCrashOnUiThread);
            interstitialJSON.put(NETWORK_STATE, networkState.name());
            interstitialJSON.put(PICTURES_TAKEN, picturesTaken);
            interstitialJSON.put(FOREGROUND_ACTIVITY, foregroundActivityName);
            interstitialJSON.put(INTERSTITIAL_FAULT, interstitialFault);
            interstitialJSON.put(SEARCHED_THROUGH_STACKTRACE, searchedThroughStacktrace);
            report.put(INTERSTITIAL_JSON, interstitialJSON);

        } catch (Throwable e) {
            Logger.e(TAG, "couldn't put interstitial json in report", e);
        }

        // Logs whatever was built, including after a failure.
        Logger.d(TAG, "interstitialJson: " + interstitialJSON.toString());
    }

    public void setForegroundActivityName(String activityName){
        foregroundActivityName = activityName;

    }

    public void setNetworkState(NetworkStateManager.NetworkTechnologyType networkState) {
        this.networkState = networkState;
    }
}
