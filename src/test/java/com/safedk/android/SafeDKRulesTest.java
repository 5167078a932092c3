package com.safedk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.StatsRepository;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.reporters.BaseReporter;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.utils.SdksMapping;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeDKRulesTest {

    /**
     * Only the class and file name matter to the lookups. The method and line are fixed.
     */
    private static StackTraceElement frame(String className, String fileName) {
        return new StackTraceElement(className, "run", fileName, 1);
    }

    @Test
    public void causesAreAttributedToTheAppAnSdkSafeDKOrThePartialMarker() {
        // This reporter is used only for attribution here, so it is never given a server.
        BaseReporter reporter = new CrashReporter(RuntimeEnvironment.getApplication(), null, "", 5000);

        // The app's own package and unmapped libraries both count as "application". A platform
        // frame such as java.lang gives null, meaning no cause.
        assertEquals("application", reporter.getCauseOfStackTraceElement(frame("com.GarmeRen.Launcher", "Launcher.java")).getSdkPackageName());
        assertEquals("com.google.ads", reporter.getCauseOfStackTraceElement(frame("com.google.android.gms.ads.AdView", "AdView.java")).getSdkPackageName());
        assertEquals("com.safedk", reporter.getCauseOfStackTraceElement(frame("com.safedk.android.SafeDK", "SafeDK.java")).getSdkPackageName());
        assertEquals("application", reporter.getCauseOfStackTraceElement(frame("org.other.Library", "Library.java")).getSdkPackageName());
        assertNull(reporter.getCauseOfStackTraceElement(frame("java.lang.Thread", "Thread.java")));

        StackTraceElement partial = frame("com.safedk.android.internal.partials.ExoPlayerFilesBridge", "ExoPlayerFilesBridge.java");
        // With false, a frame of a bridge in the partials package gives the marker instead of an
        // SDK.
        assertEquals(BaseReporter.PARTIAL_PACKAGE_MARKER, reporter.getCauseOfStackTraceElement(partial, false).getSdkPackageName());
        Throwable crash = new RuntimeException();
        // Frames are platform, bridge, ExoPlayer. The cause is the ExoPlayer frame after the
        // bridge, at index 2.
        crash.setStackTrace(new StackTraceElement[] {frame("java.io.File", "File.java"), partial, frame("com.google.android.exoplayer.upstream.Cache", "Cache.java")});
        assertEquals("com.google.android.exoplayer", reporter.getCauseElement(crash).getSdkPackageName());
        assertEquals(2, reporter.getCauseElement(crash).getStacktraceIndexForAdCrash());
        // The outer trace holds only app frames. The SDK is found in the cause's trace, so the
        // cause chain is searched.
        Throwable wrapped = new RuntimeException(new IllegalStateException());
        wrapped.setStackTrace(new StackTraceElement[] {frame("com.GarmeRen.Launcher", "Launcher.java")});
        wrapped.getCause().setStackTrace(new StackTraceElement[] {frame("com.vungle.publisher.Ad", "Ad.java")});
        assertEquals("com.vungle", reporter.getCauseElement(wrapped).getSdkPackageName());
    }

    @Test
    public void sdkClassesAreMappedByTheirLongestPrefix() {
        // The longest prefix wins, so youtube.player is chosen over any shorter com.google prefix.
        assertEquals("com.google.android.youtube.player", SdksMapping.getSdkPackageByClass("com.google.android.youtube.player.YouTubeThumbnailView"));
        assertEquals("com.google.android.exoplayer", SdksMapping.getSdkPackageByClass("com.google.android.exoplayer.ExoPlaybackException"));
        assertNull(SdksMapping.getSdkPackageByClass("com.google.android.gmsx.Other"));
        assertNull(SdksMapping.getSdkUUIDByPackage("com.unknown"));
    }

    @Test
    public void deactivatedTogglesAreListedPerSdk() throws Exception {
        // Here true lists only master and false lists every toggle that is off: [master] against
        // [master, camera].
        SafeDKToggles toggles = new SafeDKToggles(new JSONObject("{\"master\":false,\"camera\":false}"));
        assertEquals("[\"master\"]", toggles.getDeactivatedToggles(true).toString());
        assertEquals("[\"master\",\"camera\"]", toggles.getDeactivatedToggles(false).toString());
        // After master is turned on, camera is still off and is now listed even with true.
        toggles.setToggles(new JSONObject("{\"master\":true}"));
        assertEquals("[\"camera\"]", toggles.getDeactivatedToggles(true).toString());
        // Empty JSON means nothing is off.
        assertTrue(new SafeDKToggles(new JSONObject()).getDeactivatedToggles(false).length() == 0);

        SafeDK.getInstance().getToggles().put("com.vungle", new SafeDKToggles(new JSONObject("{\"files\":false}")));
        SafeDK.getInstance().getToggles().put("com.mopub", new SafeDKToggles(new JSONObject("{}")));
        // Only SDKs with something off appear, so MoPub with {} is left out.
        assertEquals("{\"com.vungle\":[\"files\"]}", SafeDK.getInstance().getDeactivatedToggles().toString());
        // An SDK without toggles counts as enabled.
        assertTrue(SafeDK.getInstance().getToggles("com.chartboost").isSdkEnabled());
    }

    @Test
    public void theReportIntervalAndTheCurrentMinuteHoldEventsBack() {
        // now is 1_800_000_030 s, 30 s after the last report at 1_800_000_000 s. Interval 31 is
        // not yet due, while 30 is due because elapsed equals the interval.
        long now = 1_800_000_030_000L;   // 30 s into a minute
        assertFalse(StatsCollector.checkInterval(1_800_000_000L, now, 31));
        assertTrue(StatsCollector.checkInterval(1_800_000_000L, now, 30));
        // A timestamp at the start of now's minute counts as in it. One in the following minute
        // does not, and with false there is never an active user.
        assertTrue(StatsCollector.checkHasActiveUserInMinute(1_800_000_000L, now, true));
        assertFalse(StatsCollector.checkHasActiveUserInMinute(1_800_000_060L, now, true));
        assertFalse(StatsCollector.checkHasActiveUserInMinute(0, now, false));

        StatsRepository repository = new StatsRepository();
        // old lies 10 s before the minute's start and current lies 10 s into it.
        StatsEvent old = new ActiveUserEvent(1_799_999_990L);
        StatsEvent current = new ActiveUserEvent(1_800_000_010L);
        Set<StatsEvent> events = new HashSet<>(Set.of(old, current));
        repository.addEvents(events, false, true);
        // Only events before the minute start are returned as due. The current one stays stored.
        Set<StatsEvent> due = repository.removeEventsFromLastMinute(events, 1_800_000_000L, false);
        assertEquals(Set.of(old), due);
        assertEquals(Set.of(current), repository.getStatsEvents());
    }

    @Test
    public void eventsWithTheSameKeyAreAggregated() {
        // 001 and 002 fall in the same minute and merge. 070 lies in the next minute and stays
        // apart, so 2 events with counts totalling 3 remain.
        Set<StatsEvent> events = new HashSet<>(Set.of(new ActiveUserEvent(1_800_000_001L), new ActiveUserEvent(1_800_000_002L), new ActiveUserEvent(1_800_000_070L)));
        StatsRepository.aggregateEvents(events);
        assertEquals(2, events.size());
        int total = 0;
        for (StatsEvent event : events) {
            total += event.getCount();
        }
        assertEquals(3, total);
    }
}
