package com.GarmeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.budgestudios.MyLittlePonyHarmonyQuest.CustomUnityPlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Runs the launcher through create, start and resume.
     */
    private static Launcher open() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private static RelativeLayout screen(Launcher launcher) {
        return (RelativeLayout) ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Polls every 100 ms until an activity start is recorded or the time runs out, then checks
     * once more. Returns null if nothing started.
     */
    private static Intent waitForNextActivity(Launcher launcher, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void assertStartsGame(Intent next) {
        assertNotNull(next);
        assertEquals(CustomUnityPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openingUnpacksDataSkippingExistingFilesAndShowsTheScreen() throws Exception {
        // The sdcard file is deleted so unpacking must write it again. The data file is prefilled
        // with "kept" to show that existing files are not overwritten.
        File sdcardFile = new File("/sdcard/launcher_sdcard/readme.txt");
        File dataFile = new File("/data/data/com.GarmeRen/launcher_data/settings.txt");
        sdcardFile.delete();
        dataFile.getParentFile().mkdirs();
        Files.write(dataFile.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        Launcher launcher = open();

        assertEquals("data for the sdcard\n", new String(Files.readAllBytes(sdcardFile.toPath()), StandardCharsets.UTF_8));
        assertEquals("kept", new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        dataFile.delete();

        // The screen's children have a fixed order the other tests rely on: two labels,
        // full-screen button, picture, info, search.
        RelativeLayout screen = screen(launcher);
        assertEquals(0xff090930, ((ColorDrawable) screen.getBackground()).getColor());
        assertEquals("Картинка = ссылка на группу", ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals("Экран = запуск приложения", ((TextView) screen.getChildAt(1)).getText().toString());
        Button fullScreen = (Button) screen.getChildAt(2);
        // The full-screen button is fully transparent, so a tap anywhere reaches it.
        assertEquals(0, ((ColorDrawable) fullScreen.getBackground()).getAlpha());
        ImageView picture = (ImageView) screen.getChildAt(3);
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertTrue(((RelativeLayout.LayoutParams) picture.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);
        Button info = (Button) screen.getChildAt(4);
        Button search = (Button) screen.getChildAt(5);
        assertEquals("ИНФО", info.getText().toString());
        assertEquals("ПОИСК", search.getText().toString());
        assertTrue(((RelativeLayout.LayoutParams) search.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertNotSame(Typeface.DEFAULT, info.getTypeface());
        assertNotNull(info.getTypeface());
    }

    @Test
    public void theTimerHandsOverToTheGame() throws Exception {
        Launcher launcher = open();

        // The timer starts the game within 6 s with no input.
        assertStartsGame(waitForNextActivity(launcher, 6000));
        // finish() comes from the timer thread after startActivity, so it is polled for up to 1 s.
        for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
            Thread.sleep(10);   // the timer thread finishes the launcher right after starting the game
        }
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aTapOnTheScreenStartsTheGameAtOnce() {
        Launcher launcher = open();

        screen(launcher).getChildAt(2).performClick();

        assertStartsGame(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theImageAndSearchOpenTheirLinksAndStopTheTimer() throws Exception {
        Launcher launcher = open();
        // Registers a browser for http and https views. With activity checking on, a link would
        // otherwise throw.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(launcher.getApplication()).checkActivities(true);   // a link no activity handles throws, as on a device

        screen(launcher).getChildAt(3).performClick();
        Intent link = shadowOf(launcher).getNextStartedActivity();
        screen(launcher).getChildAt(5).performClick();
        Intent search = shadowOf(launcher).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(launcher.LINK, link.getDataString());
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals(launcher.LINK_SEARCH, search.getDataString());
        // No game start within 5 s after the link taps shows that the timer was stopped.
        assertNull(waitForNextActivity(launcher, 5000));
        assertFalse(launcher.isFinishing());
    }

    private static AlertDialog openInfo(Launcher launcher) {
        screen(launcher).getChildAt(4).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("ИНФОРМАЦИЯ", shadowOf(info).getTitle().toString());
        return info;
    }

    private static void press(AlertDialog dialog, int which, String label) {
        Button button = dialog.getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // Idles the main looper so the click handler and any dialog it opens run before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoButtonsShowTheModAndHideTheLauncher() {
        Launcher launcher = open();

        press(openInfo(launcher), AlertDialog.BUTTON_NEGATIVE, "О моде");
        AlertDialog mod = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ОСОБЕННОСТЬ МОДА:", shadowOf(mod).getTitle().toString());
        assertEquals("Хорошо", mod.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        press(openInfo(launcher), AlertDialog.BUTTON_NEUTRAL, "Скрыть");
        // Hiding stores StartLauncher=false, so the next launch starts the game at once and
        // finishes without showing the screen.
        assertFalse(launcher.getSharedPreferences("ImageStart_pref", 0).getBoolean("StartLauncher", true));

        Launcher next = open();
        assertStartsGame(shadowOf(next).getNextStartedActivity());
        assertTrue(next.isFinishing());
    }

    @Test
    public void infoBackButtonChangesNothing() {
        Launcher launcher = open();

        // The back button leaves StartLauncher at its default, true.
        press(openInfo(launcher), AlertDialog.BUTTON_POSITIVE, "Назад");

        assertTrue(launcher.getSharedPreferences("ImageStart_pref", 0).getBoolean("StartLauncher", true));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void backStopsTheTimerAndClosesTheLauncher() throws Exception {
        Launcher launcher = open();

        launcher.onBackPressed();

        assertTrue(launcher.isFinishing());
        // Back finishes the launcher, and the stopped timer must not start the game afterwards.
        assertNull(waitForNextActivity(launcher, 5000));
    }
}
