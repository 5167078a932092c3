/*
 * Provides a hidden layout view and static entry points for AppLovin interstitial ads, each
 * wrapped in logging and timing gated on whether the com.applovin SDK is enabled. Each public
 * method logs, then returns early (null, false or nothing) when the SDK is disabled. Otherwise it
 * places its safedk_ counterpart, which holds the real work, between startMeasure and stopMeasure.
 * The show overloads chain from context only, to context plus zone, to SDK plus context plus zone,
 * and each level repeats the gate and the measure. A view inflated from a layout creates an ad
 * dialog while it is constructed and shows it once it is attached to a window.
 */
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.impl.adview.InterstitialAdDialogCreatorImpl;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AppLovinInterstitialAd extends View
{

    /**
     * Layout-inflation constructor. It runs through the private three-argument constructor, which
     * passes defStyle 0 to the int constructor, so every level of the chain logs.
     */
    public AppLovinInterstitialAd(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, StartTimeStats.getInstance());
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public AppLovinInterstitialAd(Context context, AttributeSet attributeset, int i)
    {
        this(context, attributeset, i, StartTimeStats.getInstance());
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Does the real setup: adDialog is only filled when the SDK is enabled and an AppLovinSdk
     * instance without critical errors is found.
     */
    private AppLovinInterstitialAd(Context context, AttributeSet attributeset, int i, StartTimeStats startTimeStats) {
        super(context, attributeset, i);
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        // With the SDK disabled the view stays without an ad dialog
        if (!DexBridge.startMeasureIfSDKEnabled("com.applovin|Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            // Returning here also skips setVisibility, so a disabled view stays visible, and
            // onMeasure then sizes it to 0 by 0 instead.
            return;
        }
        AppLovinSdk applovinsdk = AppLovinSdk.getInstance(context);
        if (applovinsdk != null && !applovinsdk.hasCriticalErrors())
        {
            // The field initializer that sets adDialog to null runs right after super(...) and
            // before this body, so this assignment is not overwritten.
            adDialog = new InterstitialAdDialogCreatorImpl().createInterstitialAdDialog(applovinsdk, context);
        }
        // 8 is View.GONE, so the view takes no space in the layout.
        setVisibility(8);
    }

    /**
     * Always ends in the int constructor with defStyle 0. The StartTimeStats argument is not read;
     * it only separates this signature from the public two-argument one.
     */
    private AppLovinInterstitialAd(Context context, AttributeSet attributeset, StartTimeStats startTimeStats) {
        this(context, attributeset, 0);
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        DexBridge.startMeasureIfSDKEnabled("com.applovin|Lcom/applovin/adview/AppLovinInterstitialAd;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Returns null when the SDK is disabled. Otherwise it returns the result of the safedk_
     * create, which throws for a null sdk or a null context.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;->create(Lcom/applovin/sdk/AppLovinSdk;Landroid/content/Context;)Lcom/applovin/adview/AppLovinInterstitialAdDialog;");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return null;
        }
        StartTimeStats.getInstance().startMeasure("com.applovin", "Lcom/applovin/adview/AppLovinInterstitialAd;->create(Lcom/applovin/sdk/AppLovinSdk;Landroid/content/Context;)Lcom/applovin/adview/AppLovinInterstitialAdDialog;");
        AppLovinInterstitialAdDialog dialog = safedk_AppLovinInterstitialAd_create_f316b0d7b7af3069385c3345e23f4735(sdk, context);
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;->create(Lcom/applovin/sdk/AppLovinSdk;Landroid/content/Context;)Lcom/applovin/adview/AppLovinInterstitialAdDialog;");
        return dialog;
    }

    /**
     * The sdk is checked before the context, so when both are null the exception message is "No
     * sdk specified".
     */
    public static AppLovinInterstitialAdDialog safedk_AppLovinInterstitialAd_create_f316b0d7b7af3069385c3345e23f4735(AppLovinSdk appLovinSdk, Context context) {
        if (appLovinSdk == null) {
            throw new IllegalArgumentException("No sdk specified");
        } else if (context != null) {
            return new InterstitialAdDialogCreatorImpl().createInterstitialAdDialog(appLovinSdk, context);
        } else {
            throw new IllegalArgumentException("No context specified");
        }
    }

    /**
     * Returns false when the SDK is disabled. Otherwise it returns whether the shared SDK's ad
     * service holds a preloaded ad of size INTERSTITIAL.
     */
    public static boolean isAdReadyToDisplay(Context context) {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;->isAdReadyToDisplay(Landroid/content/Context;)Z");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure("com.applovin", "Lcom/applovin/adview/AppLovinInterstitialAd;->isAdReadyToDisplay(Landroid/content/Context;)Z");
        boolean ready = safedk_AppLovinInterstitialAd_isAdReadyToDisplay_4d5afd9f52981ceddaa6e9c097c1b0f7(context);
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;->isAdReadyToDisplay(Landroid/content/Context;)Z");
        return ready;
    }

    public static boolean safedk_AppLovinInterstitialAd_isAdReadyToDisplay_4d5afd9f52981ceddaa6e9c097c1b0f7(Context context) {
        return AppLovinSdk.getInstance(context).getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL);
    }

    /**
     * Trace: show(ctx) measures and calls its safedk_ body, which calls show(ctx, null). That call
     * checks the gate again and starts a second, nested measure before it resolves the SDK from
     * the context.
     */
    public static void show(Context context) {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;->show(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.applovin", "Lcom/applovin/adview/AppLovinInterstitialAd;->show(Landroid/content/Context;)V");
        safedk_AppLovinInterstitialAd_show_6e937e6f597dd60b890c23e84785d102(context);
         StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;->show(Landroid/content/Context;)V");
    }

    public static void safedk_AppLovinInterstitialAd_show_6e937e6f597dd60b890c23e84785d102(Context context) {
        show(context, (String) null);
    }

    public static void show(Context context, String zoneId) {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;->show(Landroid/content/Context;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.applovin", "Lcom/applovin/adview/AppLovinInterstitialAd;->show(Landroid/content/Context;Ljava/lang/String;)V");
        safedk_AppLovinInterstitialAd_show_2be133ef4782daad58aa169c1180b1dc(context, zoneId);
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;->show(Landroid/content/Context;Ljava/lang/String;)V");
    }

    /**
     * A null context throws, but a missing SDK instance, or one with critical errors, makes the
     * call return without doing anything.
     */
    public static void safedk_AppLovinInterstitialAd_show_2be133ef4782daad58aa169c1180b1dc(Context context, String str) {
        if (context != null) {
            AppLovinSdk instance = AppLovinSdk.getInstance(context);
            if (instance != null && !instance.hasCriticalErrors()) {
                show(instance, context, str);
                return;
            }
            return;
        }
        throw new IllegalArgumentException("No context specified");
    }

    /**
     * Last overload in the chain. The SDK passed in is used as given, without the critical-errors
     * check that the context-only path applies.
     */
    public static void show(AppLovinSdk sdk, Context context, String zoneId) {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;->show(Lcom/applovin/sdk/AppLovinSdk;Landroid/content/Context;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.applovin", "Lcom/applovin/adview/AppLovinInterstitialAd;->show(Lcom/applovin/sdk/AppLovinSdk;Landroid/content/Context;Ljava/lang/String;)V");
        safedk_AppLovinInterstitialAd_show_af1d2280bc853d8fdd68b0e65439f206(sdk, context, zoneId);
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;->show(Lcom/applovin/sdk/AppLovinSdk;Landroid/content/Context;Ljava/lang/String;)V");
    }

    public static void safedk_AppLovinInterstitialAd_show_af1d2280bc853d8fdd68b0e65439f206(AppLovinSdk sdk, Context context, String zoneId) {
        if (sdk == null) {
            throw new IllegalArgumentException("No sdk specified");
        } else if (context != null) {
            // The argument checks run on the calling thread and throw there. The work itself is
            // wrapped in b and handed to AppLovinSdkUtils.runOnUiThread.
            AppLovinSdkUtils.runOnUiThread(new b(sdk, context, zoneId));
        } else {
            throw new IllegalArgumentException("No context specified");
        }
    }

    /**
     * Both branches call super.onAttachedToWindow, but only the enabled branch, through the
     * safedk_ method, can show the dialog.
     */
    @Override
    public void onAttachedToWindow()
    {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialAd;->onAttachedToWindow()V");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            super.onAttachedToWindow();
        } else {
            StartTimeStats.getInstance().startMeasure("com.applovin", "Lcom/applovin/adview/AppLovinInterstitialAd;->onAttachedToWindow()V");
            safedk_AppLovinInterstitialAd_onAttachedToWindow_aadd801feaaf81fde58b237a1e36aff3();
            StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialAd;->onAttachedToWindow()V");
        }
    }

    public void safedk_AppLovinInterstitialAd_onAttachedToWindow_aadd801feaaf81fde58b237a1e36aff3()
    {
        super.onAttachedToWindow();
        // adDialog is null when the SDK was disabled at construction or no usable SDK instance was
        // found, and then attaching shows nothing. The dialog is shown on each attach while the
        // SDK is enabled, so re-attaching the view shows it again.
        if(adDialog != null) {
            adDialog.show();
        }
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        // A disabled SDK gives the view zero size, whatever the measure specs are. Otherwise
        // View's default measuring applies.
        if(!DexBridge.isSDKEnabled("com.applovin")) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(i, j);
        }
    }

    /**
     * Created at most once, in the constructor, and shown from onAttachedToWindow. It stays null
     * when creation is skipped.
     */
    private AppLovinInterstitialAdDialog adDialog = null;
}
