/*
 * Wraps an ad view from the Google Mobile Ads library so that each public method first checks a
 * runtime switch through DexBridge.isSDKEnabled("com.google.ads"). When the switch is on, a method
 * logs the call through Logger.d, starts a timing measure in the StartTimeStats singleton, runs
 * the inherited BaseAdView behaviour through a matching public safedk_ delegate, and then stops
 * the measure. When the switch is off, lifecycle and setter calls go straight to the superclass
 * without timing. The getters still call the superclass but hand back null, false or a
 * DexBridge-built String instead of its result. The three video methods do nothing, and onMeasure
 * shrinks the view to zero size. Constructors follow the same log, start, construct, stop order,
 * carried through the argument expressions of this(...) and super(...).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;

import com.google.android.gms.ads.purchase.InAppPurchaseListener;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.internal.zzig;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@zzig
public final class NativeExpressAdView extends BaseAdView {
    /**
     * Used when code creates the view. Evaluating logExecution logs the call, then the private
     * overload starts the measure and builds the BaseAdView. Only after all of that returns does
     * the measure stop on the next line, so the recorded span covers superclass construction.
     */
    public NativeExpressAdView(Context context) {
        this(context, logExecution("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;)V"));
        // Constructors have no isSDKEnabled branch of their own. They always reach BaseAdView's
        // constructor, and this stopMeasure runs without any check, unlike the method wrappers
        // below.
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * The Android layout inflater calls this two-argument form for views declared in XML, so
     * inflated ads get the same logging and timing as ones built in code.
     */
    public NativeExpressAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, logExecution("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Same sequence for callers that pass a default style attribute; defStyleAttr is forwarded
     * unchanged to BaseAdView.
     */
    public NativeExpressAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, logExecution("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The trailing StartTimeStats parameter gives this constructor a signature distinct from the
     * public three-argument one. It receives the singleton returned by logExecution.
     */
    private NativeExpressAdView(Context context, AttributeSet attributeSet, int defStyleAttr, StartTimeStats stats) {
        // Java allows no statement before super(...), so an argument expression is the only place
        // code can run before the superclass constructor. startConstructorMeasure logs and starts
        // the measure there, and its return value becomes the last BaseAdView argument.
        super(context, attributeSet, defStyleAttr, startConstructorMeasure(
                "GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
                "com.google.ads|Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
    }

    /**
     * Target of the inflation constructor. Like the three-argument overload, it starts the measure
     * inside the super(...) arguments so that timing begins before BaseAdView is built.
     */
    private NativeExpressAdView(Context context, AttributeSet attributeSet, StartTimeStats stats) {
        super(context, attributeSet, startConstructorMeasure(
                "GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.google.ads|Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
    }

    /**
     * Target of the Context-only public constructor; its measure key names the one-argument
     * constructor, matching the key that constructor stops.
     */
    private NativeExpressAdView(Context context, StartTimeStats stats) {
        super(context, startConstructorMeasure(
                "GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;)V",
                "com.google.ads|Lcom/google/android/gms/ads/NativeExpressAdView;-><init>(Landroid/content/Context;)V"));
    }

    // No statement may precede this(...) or super(...), so logging and measuring run while the arguments are built.
    private static StartTimeStats logExecution(String message) {
        Logger.d(message);
        // The public constructors pass this singleton into the private overloads; it is returned
        // so the call can sit inside the this(...) argument list.
        return StartTimeStats.getInstance();
    }

    // Logs, starts the constructor measurement and yields the ad type passed to BaseAdView.
    private static int startConstructorMeasure(String message, String measureKey) {
        Logger.d(message);
        // Starts the constructor measure under the key "com.google.ads|" plus the constructor
        // descriptor. Whether it actually starts is decided inside DexBridge, not by a branch in
        // this class.
        DexBridge.startMeasureIfSDKEnabled(measureKey);
        return 2;
    }

    /**
     * destroy always releases the ad through BaseAdView. With the switch on it goes through the
     * timed delegate; with it off it calls super.destroy() directly. Turning the switch off
     * therefore never skips cleanup.
     */
    @Override
    public void destroy() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->destroy()V");
        // This class reads the switch on every call and never stores it, so each wrapper decides
        // its branch at call time.
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->destroy()V");
            // There is no try/finally around the delegate. If it throws, the exception propagates
            // and the stopMeasure call below is not reached.
            safedk_NativeExpressAdView_destroy_50b16cbc99749609044976e7847245cd();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->destroy()V");
            return;
        }
        super.destroy();
    }

    /**
     * With the switch on, returns the listener held by BaseAdView through the delegate. With it
     * off, the superclass getter still runs but its result is dropped and null comes back, even if
     * setAdListener stored a listener earlier.
     */
    @Override
    public AdListener getAdListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
            AdListener localAdListener = safedk_NativeExpressAdView_getAdListener_bc1f6f3b8e75ecfdd378ff48607bceac();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
            return localAdListener;
        }
        super.getAdListener();
        return null;
    }

    /**
     * Same pattern as getAdListener: with the switch on, the size comes from BaseAdView; with it
     * off, super.getAdSize() is called and null is returned in its place.
     */
    @Override
    public AdSize getAdSize() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
            AdSize localAdSize = safedk_NativeExpressAdView_getAdSize_a300253da30362e0520146a03b7b7c40();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
            return localAdSize;
        }
        super.getAdSize();
        return null;
    }

    /**
     * With the switch off, the String handed back comes from DexBridge.generateEmptyObject for the
     * descriptor Ljava/lang/String;, not from BaseAdView. A previously set ad unit id is not
     * reported back in that case.
     */
    @Override
    public String getAdUnitId() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getAdUnitId()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getAdUnitId()Ljava/lang/String;");
            String str = safedk_NativeExpressAdView_getAdUnitId_dccf8d565af64aa354cc2d06d751c6d2();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getAdUnitId()Ljava/lang/String;");
            return str;
        }
        super.getAdUnitId();
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * With the switch on, returns the purchase listener from BaseAdView; with it off, returns null
     * after calling the superclass getter.
     */
    @Override
    public InAppPurchaseListener getInAppPurchaseListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getInAppPurchaseListener()Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getInAppPurchaseListener()Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;");
            InAppPurchaseListener localInAppPurchaseListener = safedk_NativeExpressAdView_getInAppPurchaseListener_b644110f88a8c54f26b5111cd148ae73();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getInAppPurchaseListener()Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;");
            return localInAppPurchaseListener;
        }
        super.getInAppPurchaseListener();
        return null;
    }

    /**
     * With the switch off, this returns the same DexBridge-built String placeholder as getAdUnitId
     * instead of the name BaseAdView reports.
     */
    @Override
    public String getMediationAdapterClassName() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getMediationAdapterClassName()Ljava/lang/String;");
            String str = safedk_NativeExpressAdView_getMediationAdapterClassName_a8457dc59a56d043831e6b0d49f28e55();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getMediationAdapterClassName()Ljava/lang/String;");
            return str;
        }
        super.getMediationAdapterClassName();
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * Not an override of a BaseAdView method. The controller comes through the delegate from the
     * inherited zzpl field. With the switch off the call is still logged, but it returns null
     * without timing and without touching zzpl, so callers must handle null.
     */
    public VideoController getVideoController() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getVideoController()Lcom/google/android/gms/ads/VideoController;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getVideoController()Lcom/google/android/gms/ads/VideoController;");
        VideoController localVideoController = safedk_NativeExpressAdView_getVideoController_3752ae7f73ebcf7619e744a709bdb581();
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getVideoController()Lcom/google/android/gms/ads/VideoController;");
        return localVideoController;
    }

    /**
     * Reads the options back from zzpl. With the switch off it returns null, even if options were
     * stored while the switch was on.
     */
    public VideoOptions getVideoOptions() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->getVideoOptions()Lcom/google/android/gms/ads/VideoOptions;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->getVideoOptions()Lcom/google/android/gms/ads/VideoOptions;");
        VideoOptions localVideoOptions = safedk_NativeExpressAdView_getVideoOptions_e70ce3d148e51bafd1225e6b1d80fbcb();
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->getVideoOptions()Lcom/google/android/gms/ads/VideoOptions;");
        return localVideoOptions;
    }

    /**
     * With the switch off, the superclass is still asked but false is always reported. A caller
     * polling this value sees "not loading" for as long as the switch stays off.
     */
    @Override
    public boolean isLoading() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->isLoading()Z");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->isLoading()Z");
            boolean bool = safedk_NativeExpressAdView_isLoading_b23157b4f61e2f4b3610717544ce0685();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->isLoading()Z");
            return bool;
        }
        super.isLoading();
        return false;
    }

    /**
     * Both branches call BaseAdView.loadAd with the same request, so the switch only decides
     * whether the request is timed. The INTERNET permission annotation is repeated on the delegate
     * so lint checks cover both entry points.
     */
    @Override
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd(AdRequest adRequest) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
            safedk_NativeExpressAdView_loadAd_1411262bf825f4ccef788d9afcce6bac(adRequest);
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
        } else {
            super.loadAd(adRequest);
        }
    }

    /**
     * Unlike every other wrapper, this one neither logs nor times. With the switch on, BaseAdView
     * measures the ad normally. With it off, the view reports 0 x 0; for example, inside a
     * wrap_content parent it takes no room at all.
     */
    @Override
    protected void onMeasure(int i, int i2) {
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            super.onMeasure(i, i2);
        } else {
            // Android requires onMeasure to call setMeasuredDimension and throws
            // IllegalStateException if it does not, so the off branch must still set a size rather
            // than simply return.
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * pause reaches BaseAdView.pause() in both branches; only the logging, timing and delegate hop
     * differ.
     */
    @Override
    public void pause() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->pause()V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->pause()V");
            safedk_NativeExpressAdView_pause_ec0c9535e8ba377bfb1aaeb38cb29148();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->pause()V");
            return;
        }
        super.pause();
    }

    /**
     * resume mirrors pause: both branches reach BaseAdView.resume(), and the switch only controls
     * timing.
     */
    @Override
    public void resume() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->resume()V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->resume()V");
            safedk_NativeExpressAdView_resume_90c4d80648b42e488b2a0bb4929ebfa2();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->resume()V");
            return;
        }
        super.resume();
    }

    /**
     * Both branches store the listener in BaseAdView. Reading it back through getAdListener still
     * yields null whenever the switch is off at read time.
     */
    @Override
    public void setAdListener(AdListener adListener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
            safedk_NativeExpressAdView_setAdListener_898a042ebc78fb4e12716bcd5708b3b3(adListener);
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
            return;
        }
        super.setAdListener(adListener);
    }

    /**
     * The size is stored in BaseAdView whether or not the switch is on; getAdSize reports it only
     * while the switch is on.
     */
    @Override
    public void setAdSize(AdSize adSize) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
            safedk_NativeExpressAdView_setAdSize_96ac1fcd919e671088a51c9387c6b393(adSize);
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
            return;
        }
        super.setAdSize(adSize);
    }

    /**
     * The id always reaches BaseAdView; the switch only decides whether the call is timed through
     * the delegate.
     */
    @Override
    public void setAdUnitId(String str) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->setAdUnitId(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->setAdUnitId(Ljava/lang/String;)V");
            safedk_NativeExpressAdView_setAdUnitId_1a4046870c43a7c56ba98e37cb427c68(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->setAdUnitId(Ljava/lang/String;)V");
            return;
        }
        super.setAdUnitId(str);
    }

    /**
     * Forwards the purchase listener to BaseAdView in both branches, timed only when the switch is
     * on.
     */
    @Override
    public void setInAppPurchaseListener(InAppPurchaseListener inAppPurchaseListener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->setInAppPurchaseListener(Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;)V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->setInAppPurchaseListener(Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;)V");
            safedk_NativeExpressAdView_setInAppPurchaseListener_dc67c43119472d6c02bbc20214bbbb9d(inAppPurchaseListener);
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->setInAppPurchaseListener(Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;)V");
            return;
        }
        super.setInAppPurchaseListener(inAppPurchaseListener);
    }

    /**
     * Both arguments are passed unchanged to BaseAdView in either branch; no null check is made
     * here.
     */
    @Override
    public void setPlayStorePurchaseParams(PlayStorePurchaseListener playStorePurchaseListener, String str) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->setPlayStorePurchaseParams(Lcom/google/android/gms/ads/purchase/PlayStorePurchaseListener;Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.google.ads")) {
            StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->setPlayStorePurchaseParams(Lcom/google/android/gms/ads/purchase/PlayStorePurchaseListener;Ljava/lang/String;)V");
            safedk_NativeExpressAdView_setPlayStorePurchaseParams_f7537f0a5ecb81abb9695233054af911(playStorePurchaseListener, str);
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->setPlayStorePurchaseParams(Lcom/google/android/gms/ads/purchase/PlayStorePurchaseListener;Ljava/lang/String;)V");
            return;
        }
        super.setPlayStorePurchaseParams(playStorePurchaseListener, str);
    }

    /**
     * With the switch off, the options are dropped: they are neither written to zzpl nor passed to
     * the superclass. A later getVideoOptions with the switch on will not see options from that
     * call.
     */
    public void setVideoOptions(VideoOptions videoOptions) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/NativeExpressAdView;->setVideoOptions(Lcom/google/android/gms/ads/VideoOptions;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.google.ads", "Lcom/google/android/gms/ads/NativeExpressAdView;->setVideoOptions(Lcom/google/android/gms/ads/VideoOptions;)V");
        safedk_NativeExpressAdView_setVideoOptions_1f95bd5c001f2c5b8a223b4bd453e4c4(videoOptions);
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/NativeExpressAdView;->setVideoOptions(Lcom/google/android/gms/ads/VideoOptions;)V");
    }

    /**
     * The delegates exist because super.destroy() can only be called from inside this subclass,
     * and calling destroy() here would re-enter the override and recurse. Each safedk_ method is a
     * public name for the inherited behaviour of the wrapper it is named after. Calling one
     * directly skips the switch, the logging and the timing.
     */
    public void safedk_NativeExpressAdView_destroy_50b16cbc99749609044976e7847245cd() {
        super.destroy();
    }

    /**
     * Returns BaseAdView's listener unchanged; only the wrapper replaces it with null when the
     * switch is off.
     */
    public AdListener safedk_NativeExpressAdView_getAdListener_bc1f6f3b8e75ecfdd378ff48607bceac() {
        return super.getAdListener();
    }

    public AdSize safedk_NativeExpressAdView_getAdSize_a300253da30362e0520146a03b7b7c40() {
        return super.getAdSize();
    }

    public String safedk_NativeExpressAdView_getAdUnitId_dccf8d565af64aa354cc2d06d751c6d2() {
        return super.getAdUnitId();
    }

    public InAppPurchaseListener safedk_NativeExpressAdView_getInAppPurchaseListener_b644110f88a8c54f26b5111cd148ae73() {
        return super.getInAppPurchaseListener();
    }

    public String safedk_NativeExpressAdView_getMediationAdapterClassName_a8457dc59a56d043831e6b0d49f28e55() {
        return super.getMediationAdapterClassName();
    }

    /**
     * The three video delegates all go through the inherited zzpl field rather than a superclass
     * method. The controller read here and the options written by setVideoOptions share that one
     * object.
     */
    public VideoController safedk_NativeExpressAdView_getVideoController_3752ae7f73ebcf7619e744a709bdb581() {
        return this.zzpl.getVideoController();
    }

    /**
     * Returns whatever options were last written to zzpl, including those set through the delegate
     * at the end of the class.
     */
    public VideoOptions safedk_NativeExpressAdView_getVideoOptions_e70ce3d148e51bafd1225e6b1d80fbcb() {
        return this.zzpl.getVideoOptions();
    }

    /**
     * Returns BaseAdView's real loading state; the false fallback exists only in the isLoading
     * wrapper.
     */
    public boolean safedk_NativeExpressAdView_isLoading_b23157b4f61e2f4b3610717544ce0685() {
        return super.isLoading();
    }

    /**
     * Carries the same INTERNET permission requirement as loadAd, because it performs the same
     * superclass request.
     */
    @RequiresPermission("android.permission.INTERNET")
    public void safedk_NativeExpressAdView_loadAd_1411262bf825f4ccef788d9afcce6bac(AdRequest adRequest) {
        super.loadAd(adRequest);
    }

    public void safedk_NativeExpressAdView_pause_ec0c9535e8ba377bfb1aaeb38cb29148() {
        super.pause();
    }

    public void safedk_NativeExpressAdView_resume_90c4d80648b42e488b2a0bb4929ebfa2() {
        super.resume();
    }

    public void safedk_NativeExpressAdView_setAdListener_898a042ebc78fb4e12716bcd5708b3b3(AdListener adListener) {
        super.setAdListener(adListener);
    }

    public void safedk_NativeExpressAdView_setAdSize_96ac1fcd919e671088a51c9387c6b393(AdSize adSize) {
        super.setAdSize(adSize);
    }

    public void safedk_NativeExpressAdView_setAdUnitId_1a4046870c43a7c56ba98e37cb427c68(String str) {
        super.setAdUnitId(str);
    }

    public void safedk_NativeExpressAdView_setInAppPurchaseListener_dc67c43119472d6c02bbc20214bbbb9d(InAppPurchaseListener inAppPurchaseListener) {
        super.setInAppPurchaseListener(inAppPurchaseListener);
    }

    public void safedk_NativeExpressAdView_setPlayStorePurchaseParams_f7537f0a5ecb81abb9695233054af911(PlayStorePurchaseListener playStorePurchaseListener, String str) {
        super.setPlayStorePurchaseParams(playStorePurchaseListener, str);
    }

    /**
     * Writes the options into zzpl, the only store that getVideoOptions reads from.
     */
    public void safedk_NativeExpressAdView_setVideoOptions_1f95bd5c001f2c5b8a223b4bd453e4c4(VideoOptions videoOptions) {
        this.zzpl.setVideoOptions(videoOptions);
    }
}
