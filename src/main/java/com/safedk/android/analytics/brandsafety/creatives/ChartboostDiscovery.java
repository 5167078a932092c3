/*
 * Turns a Chartboost ad response body into creative details, and supplies the URLs whose streams
 * it handles. generateInfo parses the JSON and, on status 200, reads the link and ad id. It then
 * tries to add a creative id and a video URL, logging and tolerating any failure in these optional
 * parts, and posts a fill or no-fill statistics event. getAdIdFromStream pulls only the ad id from
 * a body. The register methods return fixed URL lists: full URLs for read and write streams, and
 * no GET prefixes.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.events.AdIntelligenceFillEvent;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "ChartboostDiscovery";

    private static final String LINK = "link";
    private static final String AD_ID = "ad_id";
    private static final String CREATIVE_OBJ = "creative";
    private static final String CREATIVE_ID = "creative_id";

    private static final String STATUS = "status";
    private static final int STATUS_OK = 200;
    private static final int STATUS_NO_FILL = 404;

    private static final String WEBVIEW_OBJ = "webview";
    private static final String ELEMENTS_ARRAY = "elements";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String VIDEOS_TYPE = "videos";

    private static final String VIDEO_ID = "id";
    private static final String VIDEO_VIDEO = "video";

    /**
     * Returns a single interstitial entry on status 200, and null otherwise. A 404 also posts a
     * not-filled event. Any other status, or a body that isn't JSON or lacks status, returns null
     * with no event. On 200, a missing link or ad_id throws to the outer catch before the fill
     * event, so nothing is posted and null comes back.
     */
    @Override
    public List<CreativeInfo> generateInfo(String payload, Map<String, List<String>> headers) {
        try {
            JSONObject jobj = new JSONObject(payload);
            final int status = jobj.getInt(STATUS);

            Logger.d(TAG, "status = " + status);

            if (status == STATUS_OK) {

                final String link = jobj.getString(LINK);
                final String adId = jobj.getString(AD_ID);

                String creativeId = null;
                try {
                    // Reading the value as a string and parsing it again accepts both a nested
                    // object and one encoded as a JSON string, since org.json's getString turns
                    // any non-null value into text. A failure here only leaves the creative id
                    // null.
                    JSONObject creative = new JSONObject(jobj.getString(CREATIVE_OBJ));
                    creativeId = creative.getString(CREATIVE_ID);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }

                String videoUrl = null;
                try {
                    // The webview layout wins when present, and the first element of type videos
                    // gives the URL. Otherwise the older videos array is searched, but only when a
                    // creative id is known, because the match depends on it.
                    if (jobj.has(WEBVIEW_OBJ)) {
                        JSONObject webview = new JSONObject(jobj.getString(WEBVIEW_OBJ));
                        JSONArray elements = new JSONArray(webview.getString(ELEMENTS_ARRAY));
                        for (int i = 0; i < elements.length(); ++i) {
                            JSONObject element = elements.getJSONObject(i);
                            if (element.getString(TYPE).equals(VIDEOS_TYPE)) {
                                videoUrl = element.getString(VALUE);
                                break;
                            }
                        }

                    } else if (jobj.has(VIDEOS_TYPE) && creativeId != null) {
                        JSONArray videos = new JSONArray(jobj.getString(VIDEOS_TYPE));
                        for (int i = 0; i < videos.length(); ++i) {
                            JSONObject video = videos.getJSONObject(i);
                            // This is a prefix match: with creative id abc, a video whose id is
                            // abc_720 is chosen. The first match ends the loop.
                            if (video.getString(VIDEO_ID).startsWith(creativeId)) {
                                videoUrl = video.getString(VIDEO_VIDEO);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error in either branch leaves the video URL null, but the result is
                    // still built and returned.
                    Logger.e(TAG, e.getMessage());
                }
                Logger.d(TAG, "link = " + link);
                Logger.d(TAG, "ad_id = " + adId);
                Logger.d(TAG, "creative_id = " + creativeId);
                Logger.d(TAG, "video_url = " + videoUrl);

                // True marks this response as filled; the 404 branch posts the same event with
                // false.
                StatsCollector.getInstance().addBrandSafetyEvent(new AdIntelligenceFillEvent("com.chartboost", true));

                return Arrays.asList(new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, adId, creativeId, link, videoUrl));
            } else if (status == STATUS_NO_FILL) {
                StatsCollector.getInstance().addBrandSafetyEvent(new AdIntelligenceFillEvent("com.chartboost", false));
            }
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns only ad_id from a JSON body. If the body doesn't parse or lacks the key, the error
     * is logged and null is returned.
     */
    @Override
    public String getAdIdFromStream(String payload) {
        String adId = null;
        try {
            JSONObject jobj = new JSONObject(payload);
            adId = jobj.getString(AD_ID);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return adId;
    }

    /**
     * Six fixed endpoint URLs: a webview v2 form and an older form for each of the interstitial,
     * reward and inplay kinds.
     */
    @Override
    public List<String> registerInputStreamUrls() {
        return Arrays.asList(
                "https://live.chartboost.com/webview/v2/interstitial/get",
                "https://live.chartboost.com/webview/v2/reward/get",
                "https://live.chartboost.com/webview/v2/inplay/get",
                "https://live.chartboost.com/interstitial/get",
                "https://live.chartboost.com/reward/get",
                "https://live.chartboost.com/inplay/get"
        );
    }

    @Override
    public List<String> registerGetUrlPrefixes() {
        return Arrays.asList();
    }

    /**
     * These are the show endpoints for the same three ad kinds. Like the other lists from
     * Arrays.asList, this one is fixed-size.
     */
    @Override
    public List<String> registerOutputStreamUrls() {
        return Arrays.asList(
                "https://live.chartboost.com/interstitial/show",
                "https://live.chartboost.com/reward/show",
                "https://live.chartboost.com/inplay/show"
        );
    }

}
