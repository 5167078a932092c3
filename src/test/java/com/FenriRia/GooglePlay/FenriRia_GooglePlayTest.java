package com.FenriRia.GooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingStore;
import com.android.vending.billing.StandInBuyActivity;
import com.budgestudios.MyLittlePonyHarmonyQuest.CustomUnityPlayerActivity;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Exercises the Google Play plugin against the test billing store. What the game receives is read
 * from the UnityPlayer log.
 */
@RunWith(RobolectricTestRunner.class)
public class FenriRia_GooglePlayTest {

    private static KeyPair gameKeys;
    private static KeyPair otherKeys;

    private Application app;
    private Activity game;
    private StandInBillingStore store;

    @Before
    public void startGame() throws Exception {
        // Keys are made once per JVM and shared by every test. otherKeys signs purchases that must
        // fail verification against the game key.
        if (gameKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            gameKeys = generator.generateKeyPair();
            otherKeys = generator.generateKeyPair();
        }
        // A new game process: the plugin's static state starts over.
        for (String flag : new String[] {"m_IsHelperInitialized", "m_IsRequestingProductInformation", "m_IsRestoringPurchases"}) {
            setStatic(flag, false);
        }
        setStatic("m_ProductIdForPurchase", "");
        setStatic("m_Helper", null);
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        store = new StandInBillingStore(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        // Cleared last, so log lines from setup never count as messages received.
        ShadowLog.clear();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = FenriRia_GooglePlay.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * SHA1withRSA over the UTF-8 JSON, Base64 without line breaks. The tests below expect a
     * signature by gameKeys to verify and one by otherKeys to fail.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign((PrivateKey) keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static String purchaseJson(String sku) {
        // purchaseJson("gems") is
        // {"orderId":"order-gems","productId":"gems","purchaseToken":"token-gems"}.
        return "{\"orderId\":\"order-" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    private void own(String type, String sku, KeyPair signer) throws Exception {
        store.addOwnedPurchase(type, purchaseJson(sku), sign(signer, purchaseJson(sku)));
    }

    private static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; a timeout fails with the messages the game got.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; the game received " + received(), condition.getAsBoolean());
    }

    private void init() throws Exception {
        FenriRia_GooglePlay.InitializeBudgeStore("Store", Base64.encodeToString(gameKeys.getPublic().getEncoded(), Base64.NO_WRAP), true);
        waitFor(FenriRia_GooglePlay::CanMakePurchases);
    }

    /** Plays the host: opens the proxy activity, runs the store's buy screen and returns its answer. */
    private FenriRia_GooglePlay_ProxyActivity buy(String productId, boolean subscription) throws Exception {
        FenriRia_GooglePlay.BuyAsset(productId);
        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        // The proxy intent carries which flow to use: true for subscriptions.
        assertEquals(subscription, proxyIntent.getBooleanExtra("isSubscription", false));
        FenriRia_GooglePlay_ProxyActivity proxy = Robolectric.buildActivity(FenriRia_GooglePlay_ProxyActivity.class, proxyIntent).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
        StandInBuyActivity buyScreen = Robolectric.buildActivity(StandInBuyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The proxy has to finish once it has passed the result on.
        proxy.onActivityResult(request.requestCode, shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
        assertTrue(proxy.isFinishing());
        return proxy;
    }

    @Test
    public void initSendsTheReceiptOfVerifiedPurchasesAndRestores() throws Exception {
        own("inapp", "gems", gameKeys);
        own("inapp", "forged", otherKeys);

        init();

        // Only the purchase signed with the game key is in the receipt, each with a "type" field
        // appended.
        String receipt = "{\"InAppPurchaseReceipt\":[" + purchaseJson("gems").replace("}", ",\"type\":\"inapp\"}") + "]}";
        assertEquals(List.of("Store.LoadAppReceipt(" + receipt + ")", "Store.RestoreOnFirstLaunch()"), received());
        assertTrue(FenriRia_GooglePlay.IsProductPurchased("gems"));
        assertFalse(FenriRia_GooglePlay.IsProductPurchased("forged"));
    }

    @Test
    public void withoutABillingServiceTheStoreIsNotReady() throws Exception {
        // Binding to the billing intent now finds no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null, null);

        FenriRia_GooglePlay.InitializeBudgeStore("Store", "key", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(FenriRia_GooglePlay.CanMakePurchases());
        // With no service, the game gets no message at all, not even a failure.
        assertEquals(List.of(), received());
    }

    @Test
    public void productInformationIsSentForKnownProductsAndWaitsForInit() throws Exception {
        store.addProduct("gems", "inapp", "Gems", "A pile of gems", "0.99", "USD");
        store.addProduct("coins", "inapp", "Coins", "A bag of coins", "1.99", "EUR");
        FenriRia_GooglePlay.InitializeBudgeStore("Store", Base64.encodeToString(gameKeys.getPublic().getEncoded(), Base64.NO_WRAP), true);

        // Asked before setup ends: nothing is sent yet, and the gems answer arrives only after
        // init, ahead of coins.
        FenriRia_GooglePlay.GetProductInformation("gems");
        assertEquals(List.of(), received());
        waitFor(FenriRia_GooglePlay::CanMakePurchases);
        ShadowLog.clear();
        FenriRia_GooglePlay.GetProductInformation("coins");
        FenriRia_GooglePlay.GetProductInformation("unknown");

        waitFor(() -> received().contains("Store.ProductIdEnd(coins)"));
        // Each known product sends 7 lines and "unknown" sends none, so 14 is the whole answer.
        waitFor(() -> received().size() >= 14);
        assertEquals(List.of("Store.ProductIdStart(gems)", "Store.ProductTitle(Gems)", "Store.ProductDescription(A pile of gems)",
                "Store.ProductCurrency(USD)", "Store.ProductPrice(0.99)", "Store.ProductIdEnd(gems)", "Store.ProductStoreCountry(USD)",
                "Store.ProductIdStart(coins)", "Store.ProductTitle(Coins)", "Store.ProductDescription(A bag of coins)",
                "Store.ProductCurrency(EUR)", "Store.ProductPrice(1.99)", "Store.ProductIdEnd(coins)", "Store.ProductStoreCountry(EUR)"),
                received());
    }

    @Test
    public void anUnpaidBuyIsCancelled() throws Exception {
        init();
        ShadowLog.clear();

        // No sale was queued, so the store's buy screen answers as a cancel.
        buy("gems", false);

        assertEquals(List.of("Store.PurchaseCancelled(gems)", "Store.PurchaseTransactionOver()"), received());
        assertFalse(FenriRia_GooglePlay.IsProductPurchased("gems"));
    }

    @Test
    public void anOwnedItemIsNotBoughtAgain() throws Exception {
        own("inapp", "gems", gameKeys);
        init();
        ShadowLog.clear();

        FenriRia_GooglePlay.BuyAsset("gems");

        assertEquals(List.of("Store.PurchaseCompleteAlreadyOwn(gems)", "Store.PurchaseTransactionOver()"), received());
        // An owned item starts no proxy activity.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aPaidBuyWhoseSignatureVerifiesCompletes() throws Exception {
        init();
        store.sellOnNextBuy(purchaseJson("gems"), sign(gameKeys, purchaseJson("gems")));
        ShadowLog.clear();

        buy("gems", false);

        // Order: signature, receipt, completed, then transaction over.
        assertEquals(List.of("Store.PurchaseSignature(" + sign(gameKeys, purchaseJson("gems")) + ")",
                "Store.PurchaseReceipt(" + purchaseJson("gems") + ")", "Store.PurchaseCompleted(gems)",
                "Store.PurchaseTransactionOver()"), received());
        assertTrue(FenriRia_GooglePlay.IsProductPurchased("gems"));
    }

    @Test
    public void aBuyWithABadSignatureFailsAndIsNotOwned() throws Exception {
        init();
        store.sellOnNextBuy(purchaseJson("gems"), sign(otherKeys, purchaseJson("gems")));
        ShadowLog.clear();

        buy("gems", false);

        assertEquals(List.of("Store.PurchaseFailed(gems)", "Store.PurchaseTransactionOver()"), received());
        assertFalse(FenriRia_GooglePlay.IsProductPurchased("gems"));
    }

    @Test
    public void monthlyIdsGoThroughTheSubscriptionFlow() throws Exception {
        own("subs", "gold_month", gameKeys);
        init();
        ShadowLog.clear();

        // An owned subscription bought again reports completed, not "already own".
        buy("gold_month", true);

        assertEquals(List.of("Store.PurchaseCompleted(gold_month)", "Store.PurchaseTransactionOver()"), received());
    }

    @Test
    public void aFailedLaunchStillEndsTheTransaction() throws Exception {
        init();
        FenriRia_GooglePlay.BuyAsset("gems");
        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        // A helper that was created but never set up replaces the live one, so the proxy's launch
        // fails.
        FenriRia_GooglePlay.m_Helper = new com.FenriRia.GooglePlay.Utils.IabHelper(app, "key");
        ShadowLog.clear();

        FenriRia_GooglePlay_ProxyActivity proxy = Robolectric.buildActivity(FenriRia_GooglePlay_ProxyActivity.class, proxyIntent).setup().get();

        assertEquals(List.of("Store.PurchaseFailed(gems)", "Store.PurchaseTransactionOver()"), received());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void restoreSendsTheOwnedSkusAndFailsBeforeInit() throws Exception {
        own("inapp", "gems", gameKeys);
        own("subs", "gold_month", gameKeys);
        FenriRia_GooglePlay.InitializeBudgeStore("Store", Base64.encodeToString(gameKeys.getPublic().getEncoded(), Base64.NO_WRAP), true);
        FenriRia_GooglePlay.RestorePurchases("gems gold_month");
        // Before setup ends, restore fails at once.
        assertEquals(List.of("Store.RestoreFailed()"), received());
        waitFor(FenriRia_GooglePlay::CanMakePurchases);
        ShadowLog.clear();

        FenriRia_GooglePlay.RestorePurchases("gems gold_month");
        waitFor(() -> !received().isEmpty());
        FenriRia_GooglePlay.RestoreOnFirstLaunch("gems gold_month", true);
        FenriRia_GooglePlay.RestoreOnFirstLaunch("gems gold_month", false);

        // Skus are comma-joined with a trailing comma. RestoreOnFirstLaunch sends nothing more,
        // whether its flag is true or false.
        assertEquals(List.of("Store.RestoreCompleted(gems,gold_month,)", "Store.RestoreCompleted(gems,gold_month,)"), received());
    }

    @Test
    public void consumingAPurchaseEndsItsOwnership() throws Exception {
        own("inapp", "gems", gameKeys);
        init();

        FenriRia_GooglePlay.ConsumePurchase("gems");
        // Consuming completes asynchronously, so ownership is polled.
        waitFor(() -> !FenriRia_GooglePlay.IsProductPurchased("gems"));
        ShadowLog.clear();
        FenriRia_GooglePlay.RequestReceipt();

        // The only purchase was consumed, so the receipt list is empty.
        assertEquals(List.of("Store.LoadAppReceipt({\"InAppPurchaseReceipt\":[]})"), received());
    }
}
