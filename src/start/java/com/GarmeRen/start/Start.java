package com.GarmeRen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GarmeRen.Launcher;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: runs it under Robolectric, its Android host, as a user opens it.
 * Run with: mvn -q -Pstart verify
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    /**
     * Runs the Robolectric test as a program. Failure traces are printed, and the exit code is 1
     * on any failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        com.safedk.android.SafeDK safeDK = com.safedk.android.SafeDK.getInstance();
        System.out.println("== SafeDK started by the application: user " + safeDK.getUserId() + ", API URL " + safeDK.getApiURL()
                + ", app id " + safeDK.getAppUid());
        System.out.println("== Opening the launcher (the MAIN activity)");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View root = launcher.getWindow().getDecorView();
        ViewGroup content = launcher.findViewById(android.R.id.content);
        printViews(content.getChildAt(0), "  ");

        // The native graphics mode set on the class is what lets the decor view actually draw into
        // this bitmap of its laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png.getPath());

        System.out.println("== Waiting for the 4 s timer");
        Intent next = null;
        // Polls up to 6 s of real time, since the launcher's 4 s timer starts the next activity
        // from its own thread.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        // Then up to 1 s more for the launcher to finish.
        for (int i = 0; i < 100 && next != null && !launcher.isFinishing(); i++) {
            Thread.sleep(10);   // the timer thread finishes the launcher right after starting the game
        }
        System.out.println("Launcher started " + (next == null ? "nothing" : next.getComponent().getClassName())
                + "; launcher finishing: " + launcher.isFinishing());
        if (next == null) {
            throw new AssertionError("the launcher did not hand over to the game");
        }
        // The game class is taken from the intent, so whatever activity the launcher starts is the
        // one built here.
        Class<? extends Activity> gameClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity game = Robolectric.buildActivity(gameClass, next).setup().get();
        System.out.println("Game activity stand-in is UnityPlayer.currentActivity: " + (UnityPlayer.currentActivity == game));
        // The game scripts run first. The ads part then starts its own SafeDK against a local
        // server.
        GameScripts.run(game);
        AdScripts.run();
    }

    private static void printViews(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName())
                .append(" at ").append(view.getLeft()).append(',').append(view.getTop())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getBackground() instanceof ColorDrawable) {
            // %08x keeps alpha: opaque white prints as ffffffff.
            line.append(String.format(" background #%08x", ((ColorDrawable) view.getBackground()).getColor()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The mask drops alpha: opaque black prints as 000000.
            line.append(String.format(" text \"%s\" colour #%06x", text.getText(), text.getCurrentTextColor() & 0xffffff));
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" image ").append(((ImageView) view).getDrawable().getIntrinsicWidth())
                    .append('x').append(((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
