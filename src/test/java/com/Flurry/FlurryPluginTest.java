package com.Flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.budgestudios.MyLittlePonyHarmonyQuest.CustomUnityPlayerActivity;
import com.safedk.android.SafeDK;
import com.safedk.android.internal.SafeDKToggles;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryPluginTest {

    @Before
    public void startGame() {
        // Each test starts the game activity first so a current Unity activity exists. The log is
        // then cleared so the assertions see only the calls under test.
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        ShadowLog.clear();
    }

    /**
     * Message texts logged under one tag, in the order they were logged.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void initAndSessionsReachTheAgentAndFailuresAreOnlyLogged() {
        FlurryPlugin.init("KEY");
        FlurryPlugin.flurryOnStartSession("KEY");
        FlurryPlugin.OnPageView();
        FlurryPlugin.flurryOnEndSession();
        assertEquals(List.of("init KEY", "session started KEY", "page view", "session ended KEY"), logged("FlurryAgent"));

        // With no current activity, init and session start each log one line under "FlurryPugin"
        // instead of throwing, so two lines are expected.
        UnityPlayer.currentActivity = null;
        FlurryPlugin.init("KEY");
        FlurryPlugin.flurryOnStartSession("KEY");
        assertEquals(2, ShadowLog.getLogsForTag("FlurryPugin").size());
    }

    @Test
    public void eventParametersArePairedKeyThenValue() {
        // The key "name" appears twice and the later value wins ("two"). The logged map shows name
        // before score.
        FlurryPlugin.flurryLogEvent("level", new String[] {"name", "one", "score", "10", "name", "two"});
        FlurryPlugin.flurryLogEvent("bare", null);
        // An odd-length array is rejected whole: the event gets no parameters and one "Improper
        // number of parameters!" line is logged.
        FlurryPlugin.flurryLogEvent("odd", new String[] {"name"});
        // 24 strings make 12 pairs (keys ka to kl), but only 10 "=" signs reach the logged event,
        // so pairs past the tenth are dropped.
        String[] many = new String[24];
        for (int i = 0; i < 24; i++) {
            many[i] = i % 2 == 0 ? "k" + (char) ('a' + i / 2) : "v";
        }
        FlurryPlugin.flurryLogEvent("many", many);

        List<String> events = logged("FlurryAgent");
        assertEquals("event level {name=two, score=10} (no session)", events.get(0));
        assertEquals("event bare {} (no session)", events.get(1));
        assertEquals("event odd {} (no session)", events.get(2));
        assertEquals(List.of("Improper number of parameters!"), logged("FlurryPugin"));
        assertEquals(10, events.get(3).split("=").length - 1);
    }

    @Test
    public void timedEventsStartAndEndWithTheirParameters() {
        FlurryPlugin.flurryStartTimedEvent("round", new String[] {"map", "forest"});
        FlurryPlugin.flurryEndTimedEvent("round", new String[] {"result", "won"});
        FlurryPlugin.flurryStartTimedEvent("cutscene", null);
        FlurryPlugin.flurryEndTimedEvent("cutscene", null);
        // Ending an event that was never started still logs, with "duration not started". The odd
        // array adds the single error line.
        FlurryPlugin.flurryEndTimedEvent("other", new String[] {"odd"});

        List<String> events = logged("FlurryAgent");
        assertEquals("timed event started round {map=forest} (no session)", events.get(0));
        // The duration depends on timing, so it is matched by pattern.
        assertTrue(events.get(1), events.get(1).matches("timed event ended round \\{result=won\\} duration \\d+ ms \\(no session\\)"));
        assertEquals("timed event started cutscene {} (no session)", events.get(2));
        assertTrue(events.get(3), events.get(3).matches("timed event ended cutscene \\{\\} duration \\d+ ms \\(no session\\)"));
        assertEquals("timed event ended other {} duration not started (no session)", events.get(4));
        assertEquals(List.of("Improper number of parameters!"), logged("FlurryPugin"));
    }

    @Test
    public void errorsAreLoggedWithAnEmptyClass() {
        FlurryPlugin.flurryLogError("E1", "it broke");

        // No error class is passed, so it shows as "()".
        assertEquals(List.of("error E1: it broke () (no session)"), logged("FlurryAgent"));
    }

    /** A sandbox of its own (another graphics mode), so that FlurryPlugin loads after the toggle is set. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withTheFlurryToggleOffEventsCarryNoParameters() throws Exception {
        // With the "com.flurry" toggle's master flag off, events are logged without their
        // parameters.
        SafeDK.getInstance().getToggles().put("com.flurry", new SafeDKToggles(new JSONObject("{\"master\":false}")));

        FlurryPlugin.flurryLogEvent("level", new String[] {"name", "one"});

        assertEquals(List.of("event level {} (no session)"), logged("FlurryAgent"));
    }
}
