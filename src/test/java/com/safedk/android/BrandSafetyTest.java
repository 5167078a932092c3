package com.safedk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.mopub.mobileads.MoPubBannerFrame;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BannerFinder;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.ImageUploadManager;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.AdIntelligenceFillEvent;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.internal.SafeDKInputStream;
import com.safedk.android.internal.partials.NetworkBridge;
import com.vungle.publisher.VideoFullScreenAdActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics draw real pixels, so windows with different background colours give different
 * screenshots and different hashes. The red and blue backgrounds below rely on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandSafetyTest {
    private LocalSafeDKServer server;

    @Before
    public void startServer() throws Exception {
        // Sends Log output to the console so the SDK's logging shows in the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Each test gets its own server on a newly chosen port.
        server = new LocalSafeDKServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Advances the main looper's clock by the given time and runs what was posted for it in order,
     * so delayed scans and screenshots happen without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The brand-safety events queued so far, as JSON. */
    public static List<JSONObject> brandSafetyEvents() throws Exception {
        // Filters the queue read by SafeDKTest.queuedEvents, which itself waits about a second
        // first.
        List<JSONObject> events = new ArrayList<>();
        for (StatsEvent event : SafeDKTest.queuedEvents()) {
            if (event instanceof BrandSafetyEvent) {
                events.add(event.toJSON());
            }
        }
        return events;
    }

    /** Robolectric's WebView leaves its frame to a web engine that it does not have; this one keeps it as a view does. */
    public static class SizedWebView extends WebView {
        public SizedWebView(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Stores the frame directly so the sizes given in addView are what the view reports.
            // Returning true tells the caller the frame changed.
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
            return true;
        }
    }

    /** Reads the payload through SafeDKInputStream as the SDK reads its ad response. */
    public static void fetch(String sdk, String payload) throws Exception {
        // The 16-byte buffer hands the payload over in many small reads. The loop runs to the end
        // of the stream and then closes it, as an SDK reading a whole response would.
        SafeDKInputStream in = new SafeDKInputStream(sdk, new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)));
        byte[] buffer = new byte[16];
        while (in.read(buffer, 0, buffer.length) != -1) {
            // the SDK reads its ad
        }
        in.close();
    }

    /**
     * Of the three views, only 320x50 and 300x250 are ad sizes. Storing an ad posts nothing; the
     * event comes when the ad leaves, and only for an ad of a known SDK.
     */
    @Test
    public void bannersAndMediumRectanglesAreStoredAndReportedWhenGone() throws Exception {
        SafeDK safeDK = server.startSafeDK();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        MoPubBannerFrame mopub = new MoPubBannerFrame(activity);
        mopub.addView(new SizedWebView(activity));
        // The banner sits inside MoPub's frame, which is what ties it to "com.mopub".
        layout.addView(mopub, 320, 50);
        layout.addView(new SizedWebView(activity), 300, 250);
        // 200x100 matches neither ad size, so it never adds to the counts below.
        layout.addView(new SizedWebView(activity), 200, 100);
        activity.setContentView(layout);
        controller.start().resume().visible();
        // Five seconds of looper time lets the finder scan the layout and take its screenshots.
        idle(5000);

        BannerFinder finder = safeDK.getBannerFinder();
        assertEquals(1, finder.getBannersToReport().size());
        assertEquals(1, finder.getMediumRectanglesToReport().size());
        assertTrue(brandSafetyEvents().isEmpty());

        // Hiding the frame is what makes the banner count as gone.
        mopub.setVisibility(View.GONE);
        idle(5000);
        List<JSONObject> events = brandSafetyEvents();
        assertEquals(1, events.size());
        assertEquals("com.mopub", events.get(0).getString("sdk"));
        assertEquals("BANNER", events.get(0).getString("ad_type"));
        // The event carries the hash of the stored image, which links the report to the upload.
        assertEquals(finder.getBannersToReport().iterator().next(), events.get(0).getString("image_hash"));

        // The medium rectangle, of no known SDK, is not reported.
        controller.pause().stop().destroy();
        // Destroying the activity removes the rectangle too, yet the count stays at one.
        assertEquals(1, brandSafetyEvents().size());
    }

    /**
     * One event is posted each time an interstitial is left. A touch made before leaving is what
     * sets "clicked".
     */
    @Test
    public void interstitialsAreShotAndReportedWhenLeft() throws Exception {
        SafeDK safeDK = server.startSafeDK();
        ActivityController<AppLovinInterstitialActivity> appLovin = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup();
        idle(1000);
        assertEquals(1, safeDK.getInterstitialFinder().getInterstitialsToReport().size());
        String hash = safeDK.getInterstitialFinder().getInterstitialsToReport().iterator().next();
        // An ACTION_UP at (1,1) marks the interstitial clicked. It must come before pause, because
        // the event is written at pause.
        appLovin.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        appLovin.pause();

        List<JSONObject> events = brandSafetyEvents();
        assertEquals(1, events.size());
        assertEquals("com.applovin", events.get(0).getString("sdk"));
        assertEquals("INTERSTITIAL", events.get(0).getString("ad_type"));
        assertEquals(hash, events.get(0).getString("image_hash"));
        assertTrue(events.get(0).getBoolean("clicked"));

        // Leaving the same ad a second time adds no second event.
        appLovin.resume().pause();
        assertEquals(1, brandSafetyEvents().size());

        // A second ad of the same class gets its own screenshot and event.
        ActivityController<AppLovinInterstitialActivity> second = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup();
        // The blue background makes this screenshot differ from the first, so it gets a hash of
        // its own.
        second.get().getWindow().getDecorView().setBackgroundColor(Color.BLUE);
        idle(1000);
        assertEquals(2, safeDK.getInterstitialFinder().getInterstitialsToReport().size());
        second.pause();
        events = brandSafetyEvents();
        assertEquals(2, events.size());
        // Dropping the first ad's event leaves only the second one's.
        events.removeIf(event -> event.optString("image_hash").equals(hash));
        assertTrue(safeDK.getInterstitialFinder().getInterstitialsToReport().contains(events.get(0).getString("image_hash")));
        assertFalse(events.get(0).getBoolean("clicked"));

        // A Vungle interstitial left at once, without a touch, still adds an event, marked not
        // clicked.
        Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup().pause();
        events = brandSafetyEvents();
        assertEquals(3, events.size());
        events.removeIf(event -> event.optString("sdk").equals("com.applovin"));
        assertFalse(events.get(0).getBoolean("clicked"));
    }

    /**
     * The stats answer tells the SDK to resize and upload the first image and to discard the
     * second. Only the first is sent to /store, and both files are gone afterwards.
     */
    @Test
    public void theServerHasStoredImagesUploadedOrDiscarded() throws Exception {
        SafeDK safeDK = server.startSafeDK();
        // Red and blue backgrounds give the two interstitials distinct hashes.
        Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get().getWindow().getDecorView().setBackgroundColor(Color.RED);
        idle(1000);
        Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup().get().getWindow().getDecorView().setBackgroundColor(Color.BLUE);
        idle(1000);
        List<String> hashes = new ArrayList<>(safeDK.getInterstitialFinder().getInterstitialsToReport());
        assertEquals(2, hashes.size());
        // key_prefix is put in front of the hash to form the store key, as in "images/<hash>"
        // checked below. The access key, policy and signature come back as form fields of the
        // upload.
        server.answers.put("/api/v1/stats", new JSONObject()
                .put("access_key", "AKID").put("policy", "POLICY").put("signature", "SIG").put("key_prefix", "images/")
                .put("response", new JSONArray()
                        .put(new JSONObject().put("action", "resize").put("details", new JSONArray()
                                .put(new JSONObject().put("type", "INTERSTITIAL").put("keys", new JSONArray().put(hashes.get(0))))))
                        .put(new JSONObject().put("action", "upload").put("details", new JSONArray()
                                .put(new JSONObject().put("type", "INTERSTITIAL").put("keys", new JSONArray().put(hashes.get(0))))))
                        .put(new JSONObject().put("action", "discard").put("details", new JSONArray()
                                .put(new JSONObject().put("type", "INTERSTITIAL").put("keys", new JSONArray().put(hashes.get(1)))))))
                .toString());
        // An interval of 0 lets the stats be posted without waiting.
        safeDK.getConfiguration().setReportInterval(0);
        // Clearing the record means await and the /store count below see only requests from this
        // point on.
        server.requests.clear();

        // Timestamped 120 s in the past, so it lies outside the current minute, which is held
        // back. This makes a stats post due now.
        StatsCollector.getInstance().addStatsEvent(new ActiveUserEvent(System.currentTimeMillis() / 1000 - 120));

        JSONObject posted = new JSONObject(server.await("POST", "/api/v1/stats")[2]);
        JSONObject images = posted.getJSONArray("images").getJSONObject(0);
        assertEquals("INTERSTITIAL", images.getString("type"));
        // The stats post lists both hashes. The server's answer decides their fate only
        // afterwards.
        assertEquals(2, images.getJSONArray("hash").length());
        String upload = server.await("POST", "/store")[2];
        // Each multipart field is the name line, a blank line, then the value ending in CRLF.
        assertTrue(upload, upload.contains("name=\"key\"\r\n\r\nimages/" + hashes.get(0) + "\r\n"));
        assertTrue(upload, upload.contains("name=\"AWSAccessKeyId\"\r\n\r\nAKID\r\n"));
        assertTrue(upload, upload.contains("name=\"policy\"\r\n\r\nPOLICY\r\n"));
        assertTrue(upload, upload.contains("name=\"signature\"\r\n\r\nSIG\r\n"));
        // The PNG file signature holds the letters "PNG", so this shows a PNG image was sent.
        assertTrue(upload, upload.contains("PNG"));
        JSONObject report = new JSONObject(server.await("POST", "/api/v1/reports/brandsafety")[2]);
        assertEquals(hashes.get(0), report.getString("hash"));
        assertEquals("com.GarmeRen", report.getString("app_uid"));
        // Waits up to about one second (100 × 10 ms) for the background work to empty the list.
        for (int i = 0; i < 100 && !safeDK.getInterstitialFinder().getInterstitialsToReport().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(safeDK.getInterstitialFinder().getInterstitialsToReport().isEmpty());
        // The discarded hash is never uploaded, so there is exactly one store request.
        assertEquals(1, server.requests.stream().filter(r -> r[1].equals("/store")).count());
        File[] left = new File(safeDK.getApplicationContext().getFilesDir(), "safedk_brand_safety").listFiles();
        assertEquals(0, left.length);
    }

    @Test
    public void fetchedCreativesReachTheInterstitialThatShowsThem() throws Exception {
        server.startSafeDK();
        // The campaign's middle "|" field is the creative id: "c|creative1|x" gives "creative1".
        fetch("com.vungle", "{\"id\":\"ad1\",\"callToActionDest\":\"https://click/1\",\"campaign\":\"c|creative1|x\","
                + "\"tpat\":{\"checkpoint.0\":\"https://track/start?event_id=ad1\"}}");
        fetch("com.vungle", "{\"id\":\"ad2\",\"callToActionDest\":\"https://click/2\",\"campaign\":\"c|creative2|x\","
                + "\"tpat\":{\"checkpoint.0\":\"https://track/start?event_id=ad2\"}}");
        // Status 200 with an ad counts as one fill, and status 404 as one no-fill.
        fetch("com.chartboost", "{\"status\":200,\"link\":\"https://cb/click\",\"ad_id\":\"cb1\",\"creative\":{\"creative_id\":\"cbc\"}}");
        fetch("com.chartboost", "{\"status\":404}");

        ActivityController<VideoFullScreenAdActivity> vungle = Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup();
        // The tracking URL with event_id=ad1 selects the first of the two fetched Vungle creatives
        // for the interstitial on screen.
        NetworkBridge.monitorRequest("com.vungle", System.currentTimeMillis(), "https://track/start?event_id=ad1", "http");
        vungle.pause();

        JSONObject event = brandSafetyEvents().get(0);
        assertEquals("creative1", event.getString("creative_id"));
        assertEquals("https://click/1", event.getString("click_url"));
        int fills = 0;
        int noFills = 0;
        for (StatsEvent stats : SafeDKTest.queuedEvents()) {
            if (stats instanceof AdIntelligenceFillEvent) {
                // Events with the same key are merged, so getCount is summed rather than the
                // events being counted.
                fills += stats.toJSON().getBoolean("fill") ? stats.getCount() : 0;
                noFills += stats.toJSON().getBoolean("fill") ? 0 : stats.getCount();
            }
        }
        assertEquals(1, fills);
        assertEquals(1, noFills);
    }
}
