package com.safedk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.safedk.android.analytics.brandsafety.BannerAggregator;
import com.safedk.android.analytics.brandsafety.BannerInfo;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.ImageUploadManager;
import com.safedk.android.analytics.brandsafety.MediumRectangleAggregator;
import com.safedk.android.analytics.brandsafety.creatives.ChartboostDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.analytics.brandsafety.creatives.CreativeJsonReporter;
import com.safedk.android.analytics.brandsafety.creatives.MoPubDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.VungleDiscovery;
import com.safedk.android.internal.SafeDKInputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandSafetyRulesTest {
    private LocalSafeDKServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh local server for each test, closed afterwards, so no test sees another's
        // requests.
        server = new LocalSafeDKServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void bannersAndMediumRectanglesAreTheirProportionRanges() {
        BannerAggregator banners = new BannerAggregator(3, 0, new HashMap<String, CreativeInfo>());
        // Accepted banners here: 320x50 (6.4), 480x60 (8) and 640x50 (12.8). 728x90 is rejected,
        // and a zero height gives null rather than an error.
        assertEquals(BrandSafetyUtils.AdType.BANNER, banners.identifyAdProportions(320, 50));
        assertEquals(BrandSafetyUtils.AdType.BANNER, banners.identifyAdProportions(480, 60));
        assertEquals(BrandSafetyUtils.AdType.BANNER, banners.identifyAdProportions(640, 50));
        assertNull(banners.identifyAdProportions(728, 90));
        assertNull(banners.identifyAdProportions(320, 0));
        MediumRectangleAggregator rectangles = new MediumRectangleAggregator(3, 0, new HashMap<String, CreativeInfo>());
        // Accepted rectangles here: 300x250 (1.2) and 130x100 (1.3). A square 250x250 and a zero
        // height give null.
        assertEquals(BrandSafetyUtils.AdType.MEDIUMRECTANGLE, rectangles.identifyAdProportions(300, 250));
        assertEquals(BrandSafetyUtils.AdType.MEDIUMRECTANGLE, rectangles.identifyAdProportions(130, 100));
        assertNull(rectangles.identifyAdProportions(250, 250));
        assertNull(rectangles.identifyAdProportions(300, 0));
    }

    @Test
    public void aBannersImpressionAndClickAreEachReportedOnceAndAnOldBannerIsReported() throws Exception {
        server.startSafeDK();
        BannerAggregator banners = new BannerAggregator(3, 0, new HashMap<String, CreativeInfo>());
        BannerInfo info = new BannerInfo("h1", "com.mopub", "web", "Main@1", "Main", BrandSafetyUtils.AdType.BANNER);

        // A repeated impression in the same state is reported once. Turning clicked on adds
        // exactly one more event, and the two events differ in clicked.
        banners.reportBannerImpression(info);
        banners.reportBannerImpression(info);
        assertEquals(1, BrandSafetyTest.brandSafetyEvents().size());
        info.setIsClicked(true);
        banners.reportBannerImpression(info);
        banners.reportBannerImpression(info);
        List<JSONObject> events = BrandSafetyTest.brandSafetyEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(0).getBoolean("clicked") != events.get(1).getBoolean("clicked"));

        BannerInfo old = new BannerInfo("h2", "com.mopub", "web2", "Main@1", "Main", BrandSafetyUtils.AdType.BANNER);
        banners.addBannerInfo("web2", old);
        banners.addBannerInfo("web3", new BannerInfo("h3", null, "web3", "Main@1", "Main", BrandSafetyUtils.AdType.BANNER));
        // Under a 60 s age limit both new banners stay. After a 5 ms wait, a 1 ms limit ages both
        // out. The one with an SDK is reported and both are removed.
        banners.reportOldBanners(60000);
        assertEquals(2, BrandSafetyTest.brandSafetyEvents().size());
        Thread.sleep(5);
        banners.reportOldBanners(1);
        assertEquals(3, BrandSafetyTest.brandSafetyEvents().size());   // the banner of no SDK is dropped unreported
        assertNull(banners.getBannerInfo("web2"));
        assertNull(banners.getBannerInfo("web3"));
    }

    private static void store(BrandSafetyUtils.AdType type, String hash, int colour) {
        // A 4x4 single-colour bitmap, a different colour for each hash, stored under the given
        // type.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        BrandSafetyUtils.saveToFile(bitmap, type, hash, "com.mopub");
    }

    /**
     * A server reply with upload credentials, a key prefix and one action whose single detail
     * lists a type and its keys.
     */
    private static JSONObject answer(String action, String type, String... keys) throws Exception {
        return new JSONObject().put("access_key", "A").put("policy", "P").put("signature", "S").put("key_prefix", "k/")
                .put("response", new JSONArray().put(new JSONObject().put("action", action).put("details", new JSONArray()
                        .put(new JSONObject().put("type", type).put("keys", new JSONArray(Arrays.asList(keys)))))));
    }

    @Test
    public void storedImagesAreUploadedInTypeOrderUpToTheCap() throws Exception {
        server.startSafeDK();
        store(BrandSafetyUtils.AdType.MEDIUMRECTANGLE, "m1", Color.RED);
        store(BrandSafetyUtils.AdType.BANNER, "b1", Color.GREEN);
        store(BrandSafetyUtils.AdType.BANNER, "b2", Color.BLUE);
        // Starting again restores the stored images; the two banners are queued for report.
        SafeDK restarted = server.startSafeDK();   // the stored images are restored for upload
        assertEquals(2, restarted.getBannerFinder().getBannersToReport().size());

        // The reply names one rectangle and two banners, yet only two /store requests go out.
        // Banners are uploaded first and the cap stops before m1, which stays queued.
        JSONObject upload = answer("upload", "MEDIUMRECTANGLE", "m1");
        upload.getJSONArray("response").getJSONObject(0).getJSONArray("details")
                .put(new JSONObject().put("type", "BANNER").put("keys", new JSONArray().put("b1").put("b2")));
        ImageUploadManager.getInstance().handleServerResponse(upload.toString());

        assertEquals(2, server.requests.stream().filter(r -> r[1].equals("/store")).count());
        assertTrue(restarted.getBannerFinder().getBannersToReport().isEmpty());
        assertEquals(Collections.singleton("m1"), restarted.getBannerFinder().getMediumRectanglesToReport());

        // A discard for the wrong type, or a body that is not JSON, leaves m1 queued. The matching
        // discard removes it without a further upload.
        ImageUploadManager.getInstance().handleServerResponse(answer("discard", "VIDEO", "m1").toString());
        ImageUploadManager.getInstance().handleServerResponse("not json");
        assertEquals(Collections.singleton("m1"), restarted.getBannerFinder().getMediumRectanglesToReport());
        ImageUploadManager.getInstance().handleServerResponse(answer("discard", "MEDIUMRECTANGLE", "m1").toString());
        assertTrue(restarted.getBannerFinder().getMediumRectanglesToReport().isEmpty());
        assertEquals(2, server.requests.stream().filter(r -> r[1].equals("/store")).count());
    }

    @Test
    public void chartboostPayloadsGiveTheirCreativeOrNothing() {
        ChartboostDiscovery chartboost = new ChartboostDiscovery();
        // The creative field may be a JSON string or an object. The video comes from the webview
        // element of type "videos".
        CreativeInfo info = chartboost.generateInfo("{\"status\":200,\"link\":\"https://l\",\"ad_id\":\"a\",\"creative\":\"{\\\"creative_id\\\":\\\"c\\\"}\","
                + "\"webview\":{\"elements\":[{\"type\":\"image\",\"value\":\"i\"},{\"type\":\"videos\",\"value\":\"https://v\"}]}}", null).get(0);
        assertEquals("a", info.getId());
        assertEquals("c", info.getCreativeId());
        assertEquals("https://l", info.getClickUrl());
        assertEquals("https://v", info.getVideoUrl());
        // From a videos list, the entry tied to creative c7 ("c7-1") is chosen, not the first.
        CreativeInfo videos = chartboost.generateInfo("{\"status\":200,\"link\":\"l\",\"ad_id\":\"a\",\"creative\":{\"creative_id\":\"c7\"},"
                + "\"videos\":[{\"id\":\"x\",\"video\":\"v0\"},{\"id\":\"c7-1\",\"video\":\"v1\"}]}", null).get(0);
        assertEquals("v1", videos.getVideoUrl());
        // With no creative the info keeps a null creative id. With no ad_id, a non-200 status or
        // text that is not JSON, there is no info at all.
        assertNull(chartboost.generateInfo("{\"status\":200,\"link\":\"l\",\"ad_id\":\"a\"}", null).get(0).getCreativeId());
        assertNull(chartboost.generateInfo("{\"status\":200,\"link\":\"l\"}", null));
        assertNull(chartboost.generateInfo("{\"status\":500}", null));
        assertNull(chartboost.generateInfo("not json", null));
        assertEquals("a", chartboost.getAdIdFromStream("{\"ad_id\":\"a\"}"));
    }

    /**
     * Expects alternating names and values; each header gets one value.
     */
    private static Map<String, List<String>> headers(String... keyValues) {
        Map<String, List<String>> headers = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            headers.put(keyValues[i], Collections.singletonList(keyValues[i + 1]));
        }
        return headers;
    }

    @Test
    public void moPubHeadersGiveAnInterstitialCreativeOnlyWithItsTracker() {
        MoPubDiscovery mopub = new MoPubDiscovery();
        // An html ad with an orientation and an impression tracker gives a creative.
        CreativeInfo info = mopub.generateInfo("", headers("x-adtype", "html", "x-orientation", "p", "x-creativeid", "c1",
                "x-dspcreativeid", "d1", "x-imptracker", "http://ads.mopub.com/m/imp?cid=c1")).get(0);
        assertEquals("c1", info.getId());
        assertEquals("d1", info.getDspCreativeId());
        // Without the orientation, the tracker or the ad type, the result is null.
        assertNull(mopub.generateInfo("", headers("x-adtype", "html", "x-creativeid", "c1", "x-imptracker", "t")));
        assertNull(mopub.generateInfo("", headers("x-adtype", "interstitial", "x-creativeid", "c1")));
        assertNull(mopub.generateInfo("", headers("x-creativeid", "c1")));
        Map<String, List<String>> repeated = headers("x-adtype", "interstitial", "x-imptracker", "t");
        // A creative id header with two values gives info with no creative id.
        repeated.put("x-creativeid", Arrays.asList("c1", "c2"));
        assertNull(mopub.generateInfo("", repeated).get(0).getCreativeId());
        // The ad id is the cid query value; without cid it is null.
        assertEquals("7", mopub.getAdIdFromStream("http://ads.mopub.com/m/imp?cid=7&x=1"));
        assertNull(mopub.getAdIdFromStream("http://ads.mopub.com/m/imp?x=1"));
    }

    @Test
    public void vunglePayloadsGiveTheirCreativeOrNothing() throws Exception {
        server.startSafeDK();
        VungleDiscovery vungle = new VungleDiscovery();
        // The campaign is split on "|" and the middle part is the creative id ("cr"). The ad id
        // comes from event_id in a tracking URL.
        CreativeInfo info = vungle.generateInfo("{\"id\":\"v1\",\"callToActionDest\":\"https://c\",\"campaign\":\"a|cr|b\",\"url\":\"https://v\","
                + "\"tpat\":{\"play_percentage\":[{\"checkpoint\":0.25,\"urls\":[\"https://t?event_id=v1\"]},"
                + "{\"checkpoint\":0.75,\"urls\":[\"https://late?event_id=v1\"]}]}}", null).get(0);
        assertEquals("cr", info.getCreativeId());
        assertEquals("https://c", info.getClickUrl());
        assertEquals("https://v", info.getVideoUrl());
        assertEquals("v1", vungle.getAdIdFromStream("https://t?event_id=v1"));
        // An empty id or a missing click destination gives null. A missing campaign, or one with
        // no "|", leaves the creative id null.
        assertNull(vungle.generateInfo("{\"id\":\"\"}", null));
        assertNull(vungle.generateInfo("{\"id\":\"v2\"}", null));
        assertNull(vungle.generateInfo("{\"id\":\"v3\",\"callToActionDest\":\"c\"}", null).get(0).getCreativeId());
        assertNull(vungle.generateInfo("{\"id\":\"v4\",\"callToActionDest\":\"c\",\"campaign\":\"nobar\"}", null).get(0).getCreativeId());

        // The second payload for v1 lists only the t0 tracker, so the "late" URL ties to nothing.
        // Requesting t0 matches v1, which is taken before the unmatched v4, and then the queue is
        // empty.
        CreativeInfoManager.onAdFetched("com.vungle", "{\"id\":\"v4\",\"callToActionDest\":\"c\",\"campaign\":\"nobar\"}", null);
        CreativeInfoManager.onAdFetched("com.vungle", "{\"id\":\"v1\",\"callToActionDest\":\"https://c\",\"campaign\":\"a|cr|b\","
                + "\"tpat\":{\"checkpoint.0\":\"https://t0?event_id=v1\"}}", null);
        CreativeInfoManager.onUrlRequested("com.vungle", "https://late?event_id=v1");
        CreativeInfoManager.onUrlRequested("com.vungle", "https://t0?event_id=v1");
        assertEquals("cr", CreativeInfoManager.takeInterstitialCreative("com.vungle").getCreativeId());
        assertEquals("v4", CreativeInfoManager.takeInterstitialCreative("com.vungle").getId());
        assertNull(CreativeInfoManager.takeInterstitialCreative("com.vungle"));
    }

    @Test
    public void anAdStreamPassesMarkAndResetOnAndReportsItsPayloadOnce() throws Exception {
        server.startSafeDK();
        byte[] payload = "{\"id\":\"m1\",\"callToActionDest\":\"https://c\",\"campaign\":\"a|marked|b\"}".getBytes(StandardCharsets.UTF_8);
        // Reads pass through to the caller, so the buffer must equal the payload even though bytes
        // 8 to 15 are read twice around mark and reset.
        SafeDKInputStream in = new SafeDKInputStream("com.vungle", new ByteArrayInputStream(payload));
        byte[] buffer = new byte[payload.length];

        assertEquals(8, in.read(buffer, 0, 8));
        assertTrue(in.markSupported());
        in.mark(payload.length);
        assertEquals(8, in.read(buffer, 8, 8));   // the SDK peeks, then reads again from the mark
        in.reset();
        assertEquals(payload.length - 8, in.read(buffer, 8, payload.length - 8));
        in.close();

        assertArrayEquals(payload, buffer);
        // The payload is parsed once, from the bytes as first read.
        assertEquals("marked", CreativeInfoManager.takeInterstitialCreative("com.vungle").getCreativeId());
    }

    @Test
    public void payloadsWithoutACreativeIdAreSentOnlyWhenTheSettingAsks() throws Exception {
        SafeDK safeDK = server.startSafeDK();
        // With the setting off, 300 reports send nothing. The last assertion checks that "off"
        // never reaches the server.
        for (int i = 0; i < 300; i++) {
            CreativeJsonReporter.report("{\"ad_id\":\"off\"}", "com.chartboost");
        }
        safeDK.getConfiguration().setSettings("{\"sendJsonWhenNoCreativeId\":true}");
        // Sending is sampled, so 1000 reports should give about 20 sends. The server is polled for
        // up to 5 s for the first one.
        for (int i = 0; i < 1000; i++) {   // about one in fifty is sent
            CreativeJsonReporter.report("{\"ad_id\":\"on\"}", "com.chartboost");
        }

        String body = "";
        for (int i = 0; i < 500 && !body.contains("{\"ad_id\":\"on\"}"); i++) {   // senders that wrote the same file may fail
            Thread.sleep(10);
            body = server.requests.stream().filter(r -> r[1].equals("/api/v1/apps/creative_info/")).map(r -> r[2])
                    .filter(b -> b.contains("ad_id")).findFirst().orElse("");
        }
        // The multipart body carries the SDK name and the app id as form fields.
        assertTrue(body, body.contains("name=\"sdk\"\r\n\r\ncom.chartboost\r\n"));
        assertTrue(body, body.contains("name=\"app_id\"\r\n\r\ncom.GarmeRen\r\n"));
        assertTrue(server.requests.stream().noneMatch(r -> r[2].contains("\"off\"")));
    }
}
