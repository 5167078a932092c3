package com.safedk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.applovin.impl.adview.AppLovinVideoView;
import com.google.android.exoplayer.BehindLiveWindowException;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.drm.KeysExpiredException;
import com.mopub.volley.VolleyError;
import com.safedk.android.analytics.IStatsResponseListener;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.StatsReporter;
import com.safedk.android.analytics.StatsRepository;
import com.safedk.android.analytics.events.ANREvent;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.CaughtCrashEvent;
import com.safedk.android.analytics.events.NetworkEvent;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.analytics.reporters.DeviceReporter;
import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.internal.partials.AmazonInAppPurchaseCameraBridge;
import com.safedk.android.internal.partials.EventBusThreadBridge;
import com.safedk.android.internal.partials.ExoPlayerFilesBridge;
import com.safedk.android.internal.partials.FilesBridge;
import com.safedk.android.internal.partials.FlurryAnalyticsThreadBridge;
import com.safedk.android.internal.partials.YouTubeAndroidPlayerCameraBridge;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.SharedPreferencesUtils;
import com.vungle.publisher.VideoFullScreenAdActivity;

import de.greenrobot.event.EventBusException;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeDKTest {
    private LocalSafeDKServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new LocalSafeDKServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Writes into the running instance, so the toggle applies from the next call on.
     */
    private static void toggles(String sdkPackage, String json) throws Exception {
        SafeDK.getInstance().getToggles().put(sdkPackage, new SafeDKToggles(new JSONObject(json)));
    }

    /**
     * Reads the collector's private repository by reflection and returns the union of both of its
     * stored sets.
     */
    public static Set<StatsEvent> queuedEvents() throws Exception {
        Field field = StatsCollector.class.getDeclaredField("statsRepository");
        field.setAccessible(true);
        StatsRepository repository = (StatsRepository) field.get(StatsCollector.getInstance());
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);   // lets the collector's executor take what was queued
        }
        Set<StatsEvent> events = repository.loadSet(false);
        events.addAll(repository.loadSet(true));
        return events;
    }

    /**
     * The first frame is a platform one, so attribution has to look past it to the given class.
     * The app frame comes last.
     */
    private static Throwable thrownIn(String className) {
        Throwable crash = new IllegalStateException("boom");
        crash.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 1),
                new StackTraceElement(className, "run", "Sdk.java", 2),
                new StackTraceElement("com.GarmeRen.Launcher", "onCreate", "Launcher.java", 3)});
        return crash;
    }

    @Test
    public void theApplicationStartsSafeDKWhichKeepsItsUserIdAndCallsItsServer() throws Exception {
        // SafeDK already runs before any startSafeDK call, with a fixed API URL rather than this
        // test's server.
        assertNotNull(SafeDK.getInstance());
        assertEquals("http://127.0.0.1:8089", SafeDK.getInstance().getApiURL());
        String userId = SafeDK.getInstance().getUserId();

        SafeDK restarted = server.startSafeDK();

        // The user id survives a restart.
        assertEquals(userId, restarted.getUserId());
        assertEquals("com.GarmeRen", restarted.getAppUid());
        assertNotNull(server.await("GET", "/api/v1/config/com.GarmeRen"));
    }

    @Test
    public void onlyAVerifiedConfigurationChangesAnything() throws Exception {
        // The signature does not verify, so neither the stored copy nor the server's answer may
        // change anything.
        String forged = "{\"config\":[{\"name\":\"com.mopub\",\"toggles\":{\"master\":false}}],\"settings\":{\"statsReportInterval\":7},"
                + "\"signature\":\"QUJDRA==\"}";
        app.getSharedPreferences("SafeDKPreferences", Context.MODE_PRIVATE).edit().putString("configuration", forged).commit();
        server.answers.put("/api/v1/config/", forged);

        SafeDK safeDK = server.startSafeDK();
        assertNotNull(server.await("GET", "/api/v1/config/"));
        // Gives the fetched answer time to be handled before checking that nothing changed.
        Thread.sleep(300);

        assertTrue(safeDK.getToggles().isEmpty());
        // 7 was not applied. 300 is the interval without any configuration.
        assertEquals(300, safeDK.getConfiguration().getReportInterval());
        assertTrue(safeDK.getToggles("com.mopub").isSdkEnabled());
        assertNull(safeDK.getConfiguration().getRawConfiguration());
    }

    @Test
    public void settingsApplyAndDeactivatedSdksAreDescribed() throws Exception {
        SafeDK safeDK = server.startSafeDK();
        // The invalid JSON that follows is ignored, so 10 and 4 stay in force.
        safeDK.getConfiguration().setSettings("{\"statsReportInterval\":10,\"maxImagesToUpload\":4}");
        safeDK.getConfiguration().setSettings("not json");
        toggles("com.mopub", "{\"master\":false}");
        toggles("com.vungle", "{\"camera\":false,\"files\":false}");

        assertEquals(10, safeDK.getConfiguration().getReportInterval());
        assertEquals(4, safeDK.getMaxNumberOfImagesToUpload());
        String description = safeDK.getConfiguration().getDeactivatedSdksDescriptions(safeDK.getDeviceData());
        assertTrue(description, description.startsWith("Deactivated SDKs:"));
        // A master toggle that is off is described as Blocked ["full"]. Vungle's toggles are
        // listed files first, then camera.
        assertTrue(description, description.contains("\nMoPub: This run - Blocked [\"full\"]. Next run - Enabled"));
        assertTrue(description, description.contains("\nVungle: This run - Blocked [\"files\",\"camera\"]. Next run - Enabled"));
        JSONObject deactivated = safeDK.getDeactivatedToggles();
        assertEquals(2, deactivated.length());
        assertEquals("[\"master\"]", deactivated.getJSONArray("com.mopub").toString());
        // The same MoPub state appears as ["master"] here, not as "full".
        assertEquals("[\"files\",\"camera\"]", deactivated.getJSONArray("com.vungle").toString());
    }

    /** A 1920x1080 video offered at most 1000x1000. */
    private AppLovinVideoView measuredVideoView() {
        AppLovinVideoView video = new AppLovinVideoView(app);
        video.setVideoSize(1920, 1080);
        video.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        return video;
    }

    @Test
    public void disabledSdkClassesCarryTheSafeDKNotice() throws Exception {
        server.startSafeDK();
        // With master off, these SDKs' exceptions carry the SafeDK notice and drop their cause,
        // and the video view measures 0x0.
        for (String sdk : new String[] {"com.google.android.exoplayer", "de.greenrobot.event", "com.mopub", "com.applovin"}) {
            toggles(sdk, "{\"master\":false}");
        }
        Throwable cause = new RuntimeException("cause");

        ExoPlaybackException exo = new ExoPlaybackException("playback", cause);
        assertEquals("SafeDK: SDK com.google.android.exoplayer has been disabled", exo.getMessage());
        assertNull(exo.getCause());
        assertEquals("SafeDK: SDK com.google.android.exoplayer has been disabled", new ParserException("parse", cause).getMessage());
        assertNull(new ParserException(cause).getCause());
        assertEquals("SafeDK: SDK com.google.android.exoplayer has been disabled", new BehindLiveWindowException("behind").getMessage());
        assertEquals("SafeDK: SDK com.google.android.exoplayer has been disabled", new KeysExpiredException().getMessage());
        EventBusException bus = new EventBusException("bus", cause);
        assertEquals("SafeDK: SDK de.greenrobot.event has been disabled", bus.getMessage());
        assertNull(bus.getCause());
        VolleyError volley = new VolleyError("volley", cause);
        assertEquals("SafeDK: SDK com.mopub has been disabled", volley.getMessage());
        assertNull(volley.getCause());

        AppLovinVideoView video = measuredVideoView();
        assertEquals(0, video.getMeasuredWidth());
        assertEquals(0, video.getMeasuredHeight());
    }

    @Test
    public void enabledSdkClassesBehaveAsTheirCommentsSay() throws Exception {
        server.startSafeDK();
        Throwable cause = new RuntimeException("cause");

        ExoPlaybackException exo = new ExoPlaybackException("playback", cause);
        assertEquals("playback", exo.getMessage());
        assertEquals(cause, exo.getCause());
        // Without a message, the cause's toString() becomes the message, as with
        // Throwable(Throwable).
        assertEquals(cause.toString(), new ParserException(cause).getMessage());
        assertEquals("behind", new BehindLiveWindowException("behind").getMessage());
        assertEquals(cause, new EventBusException(cause).getCause());
        assertEquals("volley", new VolleyError("volley", cause).getMessage());
        assertEquals(cause, new VolleyError("volley", cause).getCause());

        AppLovinVideoView video = measuredVideoView();
        // 16:9 within 1000: 1000·1080/1920 = 562.5, giving 562, and 562·1920/1080 ≈ 999.1, giving
        // 999.
        assertEquals(999, video.getMeasuredWidth());
        assertEquals(562, video.getMeasuredHeight());
    }

    @Test
    public void interstitialActivitiesOpenAndTheirTouchesMarkThemClicked() throws Exception {
        SafeDK safeDK = server.startSafeDK();

        AppLovinInterstitialActivity appLovin = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get();
        assertEquals("com.applovin", safeDK.getInterstitialFinder().getCurrentActivityInterstitial().getSdk());
        assertFalse(safeDK.getInterstitialFinder().getCurrentActivityInterstitial().isClicked());
        // An ACTION_UP marks the interstitial on screen as clicked.
        appLovin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(safeDK.getInterstitialFinder().getCurrentActivityInterstitial().isClicked());

        VideoFullScreenAdActivity vungle = Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup().get();
        assertEquals("com.vungle", safeDK.getInterstitialFinder().getCurrentActivityInterstitial().getSdk());
        vungle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(safeDK.getInterstitialFinder().getCurrentActivityInterstitial().isClicked());
    }

    @Test
    public void bridgesFollowTheFilesAndCameraToggles() throws Exception {
        server.startSafeDK();
        File file = new File(app.getFilesDir(), "exo.bin");
        file.createNewFile();
        // With files enabled, the bridge reports the real state of the file.
        assertTrue(ExoPlayerFilesBridge.fileExists(file));

        toggles("com.google.android.exoplayer", "{\"files\":false}");
        toggles("com.amazon.device.iap", "{\"camera\":false}");
        // With files off for ExoPlayer, the existing file reads as missing. Other SDKs are
        // unaffected.
        assertFalse(ExoPlayerFilesBridge.fileExists(file));
        assertFalse(FilesBridge.isFilesEnabled("com.google.android.exoplayer"));
        assertTrue(FilesBridge.isFilesEnabled("com.vungle"));

        // Camera off for this SDK blocks the capture intent. Other intents still start; NEW_TASK
        // is needed to start from an Application.
        AmazonInAppPurchaseCameraBridge.activityStartActivity(app, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertNull(shadowOf(app).getNextStartedActivity());
        AmazonInAppPurchaseCameraBridge.activityStartActivity(app, new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        AppLovinInterstitialActivity activity = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get();
        // This SDK's camera is not toggled off, so the capture intent goes through.
        YouTubeAndroidPlayerCameraBridge.activityStartActivityForResult(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 1);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());

        AtomicBoolean ran = new AtomicBoolean();
        // The executor runs the task on this thread before returning, so ran is already set.
        EventBusThreadBridge.executorExecute(Runnable::run, () -> ran.set(true));
        assertTrue(ran.get());
        Thread flurry = new Thread(() -> { });
        FlurryAnalyticsThreadBridge.threadStart(flurry);
        flurry.join(1000);
        assertEquals(Thread.State.TERMINATED, flurry.getState());
    }

    @Test
    public void anUncaughtCrashIsAttributedPostedAndHandedOn() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before SafeDK starts, so this handler is the one SafeDK hands the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            server.startSafeDK();
            toggles("com.mopub", "{\"master\":false}");
            Throwable crash = thrownIn("com.mopub.volley.RequestQueue");

            // The default handler is SafeDK's by now.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String[] post = server.await("POST", "/api/v1/reports/crash");
            JSONObject report = new JSONObject(post[2]);
            assertEquals("com.mopub", report.getString("SDK"));
            assertFalse(report.getBoolean("CAUGHT_EXCEPTION"));
            // Deactivated toggles in the crash report are keyed by the SDK's UUID, not its
            // package.
            assertEquals("[\"master\"]", report.getJSONObject("DEACTIVATED_TOGGLES").getJSONObject(
                    com.safedk.android.utils.SdksMapping.getSdkUUIDByPackage("com.mopub")).getJSONArray("DEACTIVATED_TOGGLES_KEYS").toString());
            assertEquals(crash, handedOn.get());
        } finally {
            // Restores the handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aCrashThatCannotBePostedIsStoredAndSentAtTheNextStart() throws Exception {
        // With status 500 the post fails, and the crash is kept in a safedk_crash_ file.
        server.status = 500;
        CrashReporter reporter = new CrashReporter(app, null, server.url(), 5000);
        server.startSafeDK();

        reporter.uncaughtException(Thread.currentThread(), thrownIn("com.GarmeRen.Launcher"));
        File[] stored = app.getFilesDir().listFiles((dir, name) -> name.startsWith("safedk_crash_"));
        assertEquals(1, stored.length);
        assertEquals("application", new JSONObject(server.await("POST", "/api/v1/reports/crash")[2]).getString("SDK"));

        server.requests.clear();
        server.status = 200;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler, so crashes that are handed on go nowhere.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            // The new start resends the stored crash and then deletes its file.
            server.startSafeDK();

            assertEquals("application", new JSONObject(server.await("POST", "/api/v1/reports/crash")[2]).getString("SDK"));
            Thread.sleep(200);
            assertFalse(stored[0].exists());

            // The reporter that resent it waits for the outcome of a later crash's own post.
            server.status = 500;
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thrownIn("com.GarmeRen.Launcher"));
            // A later crash whose post fails is stored as one file again.
            assertEquals(1, app.getFilesDir().listFiles((dir, name) -> name.startsWith("safedk_crash_")).length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void anInterstitialOfTheSameSdkOnScreenIsAddedToTheCrashReport() throws Exception {
        server.startSafeDK();
        // A crash attributed to AppLovin while its interstitial is on screen adds
        // INTERSTITIAL_JSON to the report.
        Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup();
        CrashReporter reporter = new CrashReporter(app, null, server.url(), 5000);

        reporter.uncaughtException(Thread.currentThread(), thrownIn("com.applovin.impl.sdk.AdView"));

        JSONObject interstitial = new JSONObject(server.await("POST", "/api/v1/reports/crash")[2]).getJSONObject("INTERSTITIAL_JSON");
        assertEquals("com.applovin.adview.AppLovinInterstitialActivity", interstitial.getString("INTERSTITIAL_ACTIVITY_NAME"));
        assertEquals("com.applovin.adview.AppLovinInterstitialActivity", interstitial.getString("FOREGROUND_ACTIVITY"));
        // The test thread is Robolectric's main thread, so this is true.
        assertTrue(interstitial.getBoolean("IS_ON_UI_THREAD"));
    }

    @Test
    public void caughtExceptionsQueueOneEventEachDistinctException() throws Exception {
        server.startSafeDK();
        CrashReporter reporter = new CrashReporter();

        // Equal exceptions from neighbouring lines give one event. A different message gives
        // another.
        reporter.caughtException(new IllegalStateException("first"));
        reporter.caughtException(new IllegalStateException("first"));
        reporter.caughtException(new IllegalStateException("second"));

        int caught = 0;
        for (StatsEvent event : queuedEvents()) {
            // ANREvent is also a CaughtCrashEvent, so it is excluded here.
            if (event instanceof CaughtCrashEvent && !(event instanceof ANREvent)) {
                caught++;
                // These exceptions come from classes in com.safedk, hence this attribution.
                assertEquals("com.safedk", event.getSdkPackage());
                assertTrue(((CaughtCrashEvent) event).getReport().getBoolean("CAUGHT_EXCEPTION"));
            }
        }
        assertEquals(2, caught);
    }

    @Test
    public void theWatchdogReportsABlockedMainThread() throws Exception {
        server.startSafeDK();

        Thread.sleep(7000);   // the main thread does not run its messages for longer than the ANR time
        // Runs the messages that piled up while the main thread was blocked.
        shadowOf(Looper.getMainLooper()).idle();

        ANREvent anr = null;
        for (StatsEvent event : queuedEvents()) {
            if (event instanceof ANREvent) {
                anr = (ANREvent) event;
            }
        }
        assertNotNull(anr);
        // The reported stack is the main thread's, which was sleeping in this test.
        assertTrue(anr.getReport().getString("STACK_TRACE").contains("theWatchdogReportsABlockedMainThread"));
        assertTrue(anr.getReport().getString("BEFORE_STACK_TRACE").startsWith("before ANR check stack trace"));
    }

    @Test
    public void theDeviceReportIsPostedOncePerDayMonthAndVersionAndRolledBackOnFailure() throws Exception {
        Thread.sleep(300);   // the application's own start has tried its device report by now
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(app);
        // Resets the saved report state so the first run below is due.
        preferences.saveReport(0, 0);

        new DeviceReporter(server.url(), "app", 1, false, "user", preferences, false, false).run();
        // The second run on the same day and version posts nothing, so there is one request.
        new DeviceReporter(server.url(), "app", 1, false, "user", preferences, false, false).run();
        assertEquals(1, server.requests.size());
        assertEquals("/api/v1/reports/devices/app", server.requests.get(0)[1]);
        JSONObject appReport = new JSONObject(server.requests.get(0)[2]).getJSONObject("app");
        assertTrue(appReport.getBoolean("report_day"));
        assertTrue(appReport.getBoolean("report_ever"));
        assertEquals(1, preferences.getLastVersion());
        long reportedDate = preferences.getLastReport();

        server.status = 500;
        // A new version makes a post due. When it fails, the stored version and date keep their
        // old values.
        new DeviceReporter(server.url(), "app", 2, false, "user", preferences, false, false).run();
        assertEquals(2, server.requests.size());
        assertEquals(1, preferences.getLastVersion());
        assertEquals(reportedDate, preferences.getLastReport());
    }

    @Test
    public void dueStatsArePostedAndTheAnswerReachesTheListeners() throws Exception {
        SafeDK safeDK = server.startSafeDK();
        safeDK.getConfiguration().setReportInterval(0);
        // Listeners receive this answer verbatim.
        server.answers.put("/api/v1/stats", "{\"images\":[]}");
        List<String> answers = new ArrayList<>();
        StatsReporter.registerListener(new IStatsResponseListener() {
            public void onResponse(String response) { answers.add(response); }
            public void onError(String error) { answers.add("error " + error); }
        });
        server.requests.clear();

        // Only the active user event appears in the post's events list.
        StatsCollector.getInstance().addStatsEvent(new CaughtCrashEvent("com.mopub", new JSONObject().put("REPORT_ID", "now")));
        // Timestamped 120 s in the past, outside the current minute, so it is due now.
        StatsCollector.getInstance().addStatsEvent(new ActiveUserEvent(System.currentTimeMillis() / 1000 - 120));

        JSONObject posted = new JSONObject(server.await("POST", "/api/v1/stats")[2]);
        assertEquals(1, posted.getJSONArray("events").length());
        assertEquals("active_user", posted.getJSONArray("events").getJSONObject(0).getString("type"));
        assertEquals(safeDK.getUserId(), posted.getString("userId"));
        Thread.sleep(200);
        assertTrue(answers.contains("{\"images\":[]}"));
    }

    @Test
    public void safeDKConnectionsAreRecordedAsNetworkEvents() throws Exception {
        server.startSafeDK();
        String url = server.url().replace("127.0.0.1", "localhost") + "/ping";   // a host only this test asks

        // A connection asked for its response code without connect is still recorded once.
        assertEquals(200, new SafeDKUrlConnection(new URL(url).openConnection()).getResponseCode());
        SafeDKUrlConnection connection = new SafeDKUrlConnection(new URL(url).openConnection());
        connection.connect();
        assertEquals(200, connection.getResponseCode());

        int recorded = 0;
        for (StatsEvent event : queuedEvents()) {
            if (event instanceof NetworkEvent && event.getSdkPackage().equals("com.safedk") && event.toJSON().getString("host").equals("localhost")) {
                recorded += event.getCount();
            }
        }
        assertEquals(2, recorded);   // once each: a request without connect, and one with it
    }
}
