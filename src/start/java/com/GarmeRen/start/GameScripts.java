package com.GarmeRen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.FenriRia.GooglePlay.FenriRia_GooglePlay;
import com.FenriRia.GooglePlay.FenriRia_GooglePlay_ProxyActivity;
import com.Flurry.FlurryPlugin;
import com.android.vending.billing.StandInBillingStore;
import com.android.vending.billing.StandInBuyActivity;

import java.security.KeyPairGenerator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The game scripts' part of the start: what the game, once running, asks of its plugins. */
class GameScripts {
    private static int printed;

    static void run(Activity game) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host routes the billing bind intent to the stand-in store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new StandInBillingStore(app));
        // Counting starts after the UnityPlayer messages logged so far, so only this part's
        // messages are printed.
        printed = ShadowLog.getLogsForTag("UnityPlayer").size();

        System.out.println("== Game: billing");
        // A fresh RSA public key on each run, Base64 without line breaks, handed to the plugin as
        // the game's key.
        String gameKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        FenriRia_GooglePlay.InitializeBudgeStore("StoreManager", gameKey, true);
        waitFor(FenriRia_GooglePlay::CanMakePurchases);
        System.out.println("CanMakePurchases: " + FenriRia_GooglePlay.CanMakePurchases());
        FenriRia_GooglePlay.GetProductInformation("gem_pack");
        // The condition never holds, so this just runs the looper for about a second to let the
        // request finish.
        waitFor(() -> false);
        FenriRia_GooglePlay.BuyAsset("gem_pack");
        // Plays the host: builds the proxy activity the game started, runs the store's buy screen,
        // and hands its result back to the proxy.
        FenriRia_GooglePlay_ProxyActivity proxy = Robolectric.buildActivity(FenriRia_GooglePlay_ProxyActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
        StandInBuyActivity buyScreen = Robolectric.buildActivity(StandInBuyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        proxy.onActivityResult(request.requestCode, shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
        FenriRia_GooglePlay.RestorePurchases("gem_pack");
        waitFor(() -> false);
        printReceived();

        System.out.println("== Game: analytics");
        // Only the FlurryAgent lines logged from here on are printed.
        int logged = ShadowLog.getLogsForTag("FlurryAgent").size();
        FlurryPlugin.init("GAME-API-KEY");
        FlurryPlugin.flurryOnStartSession("GAME-API-KEY");
        FlurryPlugin.flurryLogEvent("level_complete", new String[] {"level", "3", "stars", "2"});
        FlurryPlugin.flurryStartTimedEvent("boss_fight", new String[] {"boss", "dragon"});
        // 50 ms of real time, so the timed event has a nonzero length.
        Thread.sleep(50);
        FlurryPlugin.flurryEndTimedEvent("boss_fight", new String[] {"result", "won"});
        // A parameter array of odd length: a key with no value.
        FlurryPlugin.flurryLogEvent("odd_event", new String[] {"lonely"});
        FlurryPlugin.flurryOnEndSession();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
        for (int i = logged; i < logs.size(); i++) {
            System.out.println("  analytics logged " + logs.get(i).msg);
        }
    }

    /** Runs the main looper until the condition holds, or for about a second. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 10 ms. Unlike the test's version, a timeout does not fail; the run goes
        // on.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        printReceived();
    }

    private static void printReceived() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        // printed is kept across calls, so each message is printed once.
        for (; printed < logs.size(); printed++) {
            System.out.println("  game received " + logs.get(printed).msg);
        }
    }
}
