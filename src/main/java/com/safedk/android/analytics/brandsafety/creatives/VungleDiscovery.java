/*
 * Extracts creative details from a Vungle ad-request response and registers tracking URLs for the
 * early part of the video. generateInfo requires a non-empty id and a call-to-action destination.
 * It then reads the campaign, video URL and tracking data in separate tries, so a failure in one
 * still returns the others. Tracking URLs for checkpoints before the halfway mark go to
 * CreativeInfoManager to be followed. getAdIdFromStream reads the event_id query parameter, and
 * only the two requestAd URLs are registered.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import android.text.TextUtils;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VungleDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "VungleDiscovery";

    private static final String ID = "id";
    private static final String CALL_TO_ACT_DEST = "callToActionDest";
    private static final String CAMPAIGN = "campaign";
    private static final String URL = "url";
    private static final String TPAT = "tpat";
    private static final String PLAY_PERCENTAGE = "play_percentage";
    private static final String URLS = "urls";
    private static final String CHECKPOINT = "checkpoint";
    private static final String CHECKPOINT0 = "checkpoint.0";
    private static final String CHECKPOINT025 = "checkpoint.25";

    @Override
    public List<CreativeInfo> generateInfo(String payload, Map<String, List<String>> headers) {
        //try to create a creativeInfo from the payload
        try {
            JSONObject jobj = new JSONObject(payload);

            // A missing id throws to the outer catch and returns null; an empty one skips the
            // block and also returns null.
            final String adId = jobj.getString(ID);

            // ignore null or empty fields - the ad is not filled
            if(!TextUtils.isEmpty(adId))
            {
                // Unlike the fields below, a missing callToActionDest makes the whole result null.
                final String clickUrl = jobj.getString(CALL_TO_ACT_DEST);

                String campaign = null;
                String creativeId = null;
                try {
                    campaign = jobj.getString(CAMPAIGN);
                    // Takes the second "|"-separated part, so "a|b|c" gives "b". A campaign
                    // without a "|" leaves the creative id null.
                    creativeId = campaign.split("\\|")[1];
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    Logger.e(TAG, e.getMessage());
                }

                String videoUrl = null;
                try {
                    // A missing url is logged with the full payload and leaves the video URL null.
                    videoUrl = jobj.getString(URL);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                    Logger.e(TAG, payload);
                }

                try {
                    // Two tracking layouts are read: a play_percentage array of checkpoint
                    // objects, or flat checkpoint.0 and checkpoint.25 keys. An error partway keeps
                    // any URLs already registered.
                    JSONObject tpat = new JSONObject(jobj.getString(TPAT));
                    if (tpat.has(PLAY_PERCENTAGE)) {
                        JSONArray playPercentages = new JSONArray(tpat.getString(PLAY_PERCENTAGE));

                        // With checkpoints 0, 0.25, 0.5 and 0.75, only the first two pass the test
                        // below, and each registers only its first URL.
                        for (int i = 0; i < playPercentages.length(); ++i) {
                            JSONObject check = playPercentages.getJSONObject(i);
                            double checkpoint = check.getDouble(CHECKPOINT);
                            // follow only the tracking urls of checkpoints before the middle of the video
                            if (checkpoint < 0.5f) {
                                JSONArray urlArray = new JSONArray(check.getString(URLS));
                                if (urlArray.length() > 0) {
                                    CreativeInfoManager.registerGetUrlToFollow(urlArray.getString(0));
                                }
                            }
                        }
                    } else {
                        if (tpat.has(CHECKPOINT0)) {
                            CreativeInfoManager.registerGetUrlToFollow(tpat.getString(CHECKPOINT0));
                        }
                        if (tpat.has(CHECKPOINT025)) {
                            CreativeInfoManager.registerGetUrlToFollow(tpat.getString(CHECKPOINT025));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                    Logger.e(TAG, payload);
                }

                Logger.d(TAG, "id = " + adId);
                Logger.d(TAG, "callToActDest = " + clickUrl);
                Logger.d(TAG, "creativeId = " + creativeId);
                Logger.d(TAG, "videoUrl = " + videoUrl);

                // Returned even when the creative id, video URL or tracking data could not be
                // read.
                return Arrays.asList(new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, adId, creativeId, clickUrl, videoUrl));
            }

        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
            Logger.e(TAG, payload);
        }
        return null;
    }

    @Override
    public String getAdIdFromStream(String message) {
        // For x?event_id=7&y=1 the parts are x, event_id=7 and y=1, so 7 is returned; the result
        // is null if no part starts with the key.
        String[] keyValue = message.split("[?&]");
        for(String kv : keyValue){
            String key = "event_id=";
            if (kv.startsWith(key)){
                return kv.replace(key, "");
            }
        }
        return null;
    }

    @Override
    public List<String> registerInputStreamUrls() {
        // Both the plain and the secure form of the v4 requestAd endpoint are registered.
        return Arrays.asList("http://api.vungle.com/api/v4/requestAd",
                "https://api.vungle.com/api/v4/requestAd");
    }

    @Override
    public List<String> registerOutputStreamUrls() {
        return Arrays.asList();
    }

    @Override
    public List<String> registerGetUrlPrefixes() {
        return Arrays.asList();
    }

}
