package com.safedk.android.analytics.events;

import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The impression, and the click if any, of an ad that brand safety saw on screen. */
public class BrandSafetyEvent extends StatsEvent {
    private final String imageHash;
    private final String adType;
    private final int numImagesTaken;
    private final boolean clicked;
    private final String clickUrl;
    private final String creativeId;
    private final String dspCreativeId;
    private final String videoUrl;
    private final String placementId;
    private final boolean internalBrowser;
    private final boolean autoRedirect;
    private final long autoRedirectDuration;
    private final int imageFileSizeKB;
    private final int screenshotMaxDimension;
    private final long impressionDurationMillis;
    private final boolean secondScreenshotPending;
    private final boolean touched;
    private final boolean impressionReported;
    private final String foregroundActivityName;

    /**
     * Many parameters share a type, so swapping two Strings or two booleans still compiles. Keep
     * the argument order in step with the callers.
     */
    public BrandSafetyEvent(String sdkPackage, String imageHash, String adType, int numImagesTaken, boolean clicked, String clickUrl,
                            String creativeId, String dspCreativeId, String videoUrl, String placementId, boolean internalBrowser,
                            boolean autoRedirect, long autoRedirectDuration, int imageFileSizeKB, int screenshotMaxDimension,
                            long impressionDurationMillis, boolean secondScreenshotPending, boolean touched, boolean impressionReported,
                            String foregroundActivityName) {
        // The timestamp is when the event is built, not when the impression began;
        // impressionDurationMillis carries its length.
        super(sdkPackage, "brand_safety", Utils.toSeconds(System.currentTimeMillis()));
        this.imageHash = imageHash;
        this.adType = adType;
        this.numImagesTaken = numImagesTaken;
        this.clicked = clicked;
        this.clickUrl = clickUrl;
        this.creativeId = creativeId;
        this.dspCreativeId = dspCreativeId;
        this.videoUrl = videoUrl;
        this.placementId = placementId;
        this.internalBrowser = internalBrowser;
        this.autoRedirect = autoRedirect;
        this.autoRedirectDuration = autoRedirectDuration;
        this.imageFileSizeKB = imageFileSizeKB;
        this.screenshotMaxDimension = screenshotMaxDimension;
        this.impressionDurationMillis = impressionDurationMillis;
        this.secondScreenshotPending = secondScreenshotPending;
        this.touched = touched;
        this.impressionReported = impressionReported;
        this.foregroundActivityName = foregroundActivityName;
    }

    /** Each event stands alone. */
    @Override
    public String getAggregationKey() {
        // Adding this object's identity hash stops brand-safety events of one SDK and minute from
        // merging on the minute key alone.
        return super.getAggregationKey() + "|" + System.identityHashCode(this);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // These key names are what gets sent. org.json drops a key whose value is null, so a null
        // clickUrl or videoUrl leaves its key out rather than sending null.
        return super.toJSON().put("image_hash", imageHash).put("ad_type", adType).put("num_images_taken", numImagesTaken)
                .put("clicked", clicked).put("click_url", clickUrl).put("creative_id", creativeId).put("dsp_creative_id", dspCreativeId)
                .put("video_url", videoUrl).put("placement_id", placementId).put("internal_browser", internalBrowser)
                .put("auto_redirect", autoRedirect).put("auto_redirect_duration", autoRedirectDuration)
                .put("image_file_size_kb", imageFileSizeKB).put("screenshot_max_dimension", screenshotMaxDimension)
                .put("impression_duration_millis", impressionDurationMillis).put("second_screenshot_pending", secondScreenshotPending)
                .put("touched", touched).put("impression_reported", impressionReported)
                .put("foreground_activity_name", foregroundActivityName);
    }
}
