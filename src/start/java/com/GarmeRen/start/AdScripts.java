package com.GarmeRen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubBannerFrame;
import com.safedk.android.BrandSafetyTest;
import com.safedk.android.LocalSafeDKServer;
import com.safedk.android.SafeDK;
import com.safedk.android.SafeDKTest;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.AdIntelligenceFillEvent;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.internal.partials.NetworkBridge;
import com.vungle.publisher.VideoFullScreenAdActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The ads' part of the start: what the game's ad SDKs do while SafeDK watches, with SafeDK pointed at a local
 * stand-in of its server and of the image store (the tests' LocalSafeDKServer).
 */
class AdScripts {
    static void run() throws Exception {
        // The local server closes at the end of this block, after every awaited post.
        try (LocalSafeDKServer server = new LocalSafeDKServer()) {
            SafeDK safeDK = server.startSafeDK();
            System.out.println("== Ads: SafeDK started again against a local SafeDK server at " + safeDK.getApiURL()
                    + ", image store " + safeDK.getImageStoreURL());

            System.out.println("Vungle fetches two ads through SafeDKInputStream, and one whose campaign has no creative id part");
            BrandSafetyTest.fetch("com.vungle", "{\"id\":\"ad1\",\"callToActionDest\":\"https://example.com/click1\",\"campaign\":\"c|creative-1|x\","
                    + "\"tpat\":{\"checkpoint.0\":\"https://example.com/start?event_id=ad1\"}}");
            BrandSafetyTest.fetch("com.vungle", "{\"id\":\"ad2\",\"callToActionDest\":\"https://example.com/click2\",\"campaign\":\"c|creative-2|x\"}");
            BrandSafetyTest.fetch("com.vungle", "{\"id\":\"ad3\",\"callToActionDest\":\"https://example.com/click3\",\"campaign\":\"nobar\"}");

            System.out.println("Chartboost fetches an ad (status 200) and gets a no-fill (status 404) through SafeDKInputStream");
            BrandSafetyTest.fetch("com.chartboost", "{\"status\":200,\"link\":\"https://example.com/cb\",\"ad_id\":\"cb1\","
                    + "\"creative\":{\"creative_id\":\"cb-creative\"}}");
            BrandSafetyTest.fetch("com.chartboost", "{\"status\":404}");
            for (StatsEvent event : SafeDKTest.queuedEvents()) {
                if (event instanceof AdIntelligenceFillEvent) {
                    // The timestamp is set to 0 so that the printed fill events read the same on
                    // every run.
                    System.out.println("  fill event queued: " + event.toJSON().put("timestamp", 0));
                }
            }

            System.out.println("A screen shows a MoPub banner (320x50), a medium rectangle (300x250) and a 728x90 view");
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
            Activity activity = screen.get();
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            MoPubBannerFrame mopub = new MoPubBannerFrame(activity);
            mopub.addView(new BrandSafetyTest.SizedWebView(activity));
            // Three sizes side by side: the framed 320x50 view, a plain 300x250 view and a 728x90
            // view. The output shows which of them the banner finder reports.
            layout.addView(mopub, 320, 50);
            layout.addView(new BrandSafetyTest.SizedWebView(activity), 300, 250);
            layout.addView(new BrandSafetyTest.SizedWebView(activity), 728, 90);
            activity.setContentView(layout);
            screen.start().resume().visible();
            // Idling the paused main looper for one scan interval runs the finder's scheduled scan
            // on Robolectric's clock, without real waiting.
            idle(safeDK.getConfiguration().getBannerFinderScanInterval());
            System.out.println("Banner images stored: " + safeDK.getBannerFinder().getBannersToReport()
                    + ", medium rectangles: " + safeDK.getBannerFinder().getMediumRectanglesToReport());
            // Hiding the banner and scanning again shows what gets queued once it leaves the
            // screen.
            mopub.setVisibility(View.GONE);
            idle(safeDK.getConfiguration().getBannerFinderScanInterval());
            printEvents("The banner is gone");
            screen.pause().stop().destroy();
            printEvents("The screen is closed");

            System.out.println("Vungle shows its full-screen ad and requests the start tracker of ad1; the user taps it and leaves");
            ActivityController<VideoFullScreenAdActivity> vungle = Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup();
            vungle.get().getWindow().getDecorView().setBackgroundColor(Color.rgb(40, 120, 200));
            // One tick interval lets the interstitial finder look at the full-screen activity with
            // its coloured background.
            idle(safeDK.getConfiguration().getBannerFinderTickInterval());
            System.out.println("Interstitial images stored: " + safeDK.getInterstitialFinder().getInterstitialsToReport());
            // The URL is the "checkpoint.0" tracker of ad1 fetched above.
            NetworkBridge.monitorRequest("com.vungle", System.currentTimeMillis(), "https://example.com/start?event_id=ad1", "http");
            // A tap: downTime 0, eventTime 0, ACTION_UP at x 10, y 10, metaState 0.
            vungle.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            vungle.pause().stop().destroy();
            printEvents("The interstitial is left");

            // iterator().next() throws when nothing was stored, which stops the run. The answer
            // below needs one stored hash of each kind.
            String interstitial = safeDK.getInterstitialFinder().getInterstitialsToReport().iterator().next();
            String rectangle = safeDK.getBannerFinder().getMediumRectanglesToReport().iterator().next();
            System.out.println("The server will answer the next stats post: upload " + interstitial + ", discard " + rectangle
                    + ", and an action it does not know, \"resize\"");
            // The answer has to be in place before the stats post is set off below. It asks for an
            // upload, a discard and an unknown action, one per stored kind.
            server.answers.put("/api/v1/stats", new JSONObject().put("access_key", "AKIDEXAMPLE").put("policy", "cG9saWN5")
                    .put("signature", "c2lnbmF0dXJl").put("key_prefix", "brandsafety/").put("response", new JSONArray()
                            .put(action("upload", "INTERSTITIAL", interstitial))
                            .put(action("discard", "MEDIUMRECTANGLE", rectangle))
                            .put(action("resize", "BANNER", safeDK.getBannerFinder().getBannersToReport().iterator().next()))).toString());
            // With the interval at 0, adding a new event is followed by the stats post awaited on
            // the next line.
            safeDK.getConfiguration().setReportInterval(0);
            // Epoch seconds, two minutes in the past.
            StatsCollector.getInstance().addStatsEvent(new ActiveUserEvent(System.currentTimeMillis() / 1000 - 120));
            System.out.println("Stats post carried images: " + new JSONObject(server.await("POST", "/api/v1/stats")[2]).getJSONArray("images"));
            // Element [2] of the awaited request is read as its body, as for the stats post above.
            String upload = server.await("POST", "/store")[2];
            // Keeps the text before the file part's boundary and rewrites each form field to
            // "name=value ". The pattern expects MultipartUtility's "SafeDK" + digits boundary.
            System.out.println("Image store got the form: " + upload.substring(0, upload.lastIndexOf("--SafeDK", upload.indexOf("name=\"file\"")))
                    .replaceAll("--SafeDK\\d+\r\nContent-Disposition: form-data; name=\"([^\"]+)\"(\r\n\r\n([^\r]*)\r\n)?", "$1=$3 ") + "and the PNG file");
            System.out.println("Brand-safety report: " + server.await("POST", "/api/v1/reports/brandsafety")[2]);
            // A short real wait before the leftover lists are read, since only the requests above
            // were awaited.
            Thread.sleep(200);
            System.out.println("Left for upload: interstitials " + safeDK.getInterstitialFinder().getInterstitialsToReport() + ", banners "
                    + safeDK.getBannerFinder().getBannersToReport() + ", medium rectangles " + safeDK.getBannerFinder().getMediumRectanglesToReport());
        }
    }

    /**
     * Builds {"action":action,"details":[{"type":type,"keys":[hash]}]}.
     */
    private static JSONObject action(String action, String type, String hash) throws Exception {
        return new JSONObject().put("action", action).put("details", new JSONArray()
                .put(new JSONObject().put("type", type).put("keys", new JSONArray().put(hash))));
    }

    /**
     * Static, so an event printed by an earlier call is not printed again for the rest of the run.
     */
    private static final List<String> printedEvents = new ArrayList<>();

    private static void printEvents(String what) throws Exception {
        System.out.println(what + "; brand-safety events queued:");
        for (JSONObject event : BrandSafetyTest.brandSafetyEvents()) {
            // The timestamp is removed first, so the same event queued again compares equal and is
            // skipped.
            event.remove("timestamp");
            if (!printedEvents.contains(event.toString())) {
                printedEvents.add(event.toString());
                System.out.println("  " + event);
            }
        }
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
