/*
 * A view group that hosts an ad and sends each public ad operation through an enablement gate and
 * a timing wrapper. Each public method logs its call and returns a fallback at once when DexBridge
 * reports the "com.google.ads" SDK disabled. Otherwise it starts a StartTimeStats measurement,
 * calls a matching safedk_ method that forwards to the zzpl field, and stops the measurement. The
 * constructors assign zzpl only when the SDK is enabled at construction, so every later forwarding
 * call depends on that gate having passed. Measuring and layout size the view from its first
 * child, or from the configured ad size when there is none, and center that child.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.internal.client.zzae;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Package-private, so only classes in this package can extend or construct it; subclasses inherit
 * the public wrapper methods as their API.
 */
class BaseAdView extends ViewGroup {
    /**
     * Ad manager backing this view; stays unset while the ads SDK is disabled.
     */
    protected zzae zzpl;

    /**
     * logAndGetStats sits in the argument of this(...), so its log line is written before the
     * superclass constructor runs. The stopMeasure after it is called once the private overload
     * returns, on both its early-return and its normal path.
     */
    public BaseAdView(Context context, int type) {
        this(context, type, logAndGetStats("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;I)V");
    }

    /**
     * The trailing StartTimeStats parameter gives this private overload a signature distinct from
     * the public (Context, int) constructor.
     */
    private BaseAdView(Context context, int type, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;I)V");
        // startMeasureIfSDKEnabled both tests enablement and starts timing. On false the
        // constructor returns with zzpl still null, and the public wrappers repeat the enablement
        // check before touching it.
        if (!DexBridge.startMeasureIfSDKEnabled("com.google.ads|Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;I)V")) {
            return;
        }
        // The int type becomes a boolean through zze before reaching the zzae constructor; with
        // type 2 and the SDK enabled that flag is true, and with any other value it is false.
        zzpl = new zzae(this, zze(type));
    }

    /**
     * Same log-then-stopMeasure pattern as the (Context, int) constructor, for construction with
     * an AttributeSet and no default style.
     */
    public BaseAdView(Context context, AttributeSet attrs, int type) {
        this(context, attrs, type, logAndGetStats("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Variant taking a default style attribute; it routes to the five-argument private overload,
     * which hands defStyle on to ViewGroup.
     */
    public BaseAdView(Context context, AttributeSet attrs, int defStyle, int type) {
        this(context, attrs, defStyle, type, logAndGetStats("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    private BaseAdView(Context context, AttributeSet attrs, int defStyle, int type, StartTimeStats startTimeStats) {
        super(context, attrs, defStyle);
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.google.ads|Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V")) {
            return;
        }
        // Unlike the (Context, int) path, attrs is forwarded to zzae together with a literal false
        // and the boolean from zze.
        zzpl = new zzae(this, attrs, false, zze(type));
    }

    /**
     * Reached from the three-argument public constructor. Only the last parameter type,
     * StartTimeStats rather than int, separates it from the public four-argument constructor.
     */
    private BaseAdView(Context context, AttributeSet attrs, int type, StartTimeStats startTimeStats) {
        super(context, attrs);
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.google.ads|Lcom/google/android/gms/ads/BaseAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            return;
        }
        // Builds zzpl exactly as the defStyle variant does, so the two attribute-based paths
        // differ only in which ViewGroup super constructor ran.
        zzpl = new zzae(this, attrs, false, zze(type));
    }

    /**
     * Logs the constructor call before delegating, and hands over the shared stats instance.
     */
    private static StartTimeStats logAndGetStats(String message) {
        // Logging happens here, inside an argument expression, because a constructor may run no
        // statement before its this(...) call.
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    /**
     * Plain comparison kept apart from the timing wrapper so zze can measure it. For example, 2
     * yields true, while 1 or 0 yield false.
     */
    private static boolean safedk_BaseAdView_zze_f5a8d4b4ee47a4e05724177ec725f9ca(int type) {
        return type == 2;
    }

    /**
     * Returns false while the SDK is disabled, whatever type is, so type 2 only yields true while
     * enabled. The check runs again here even though the calling constructor has just passed its
     * own gate.
     */
    private static boolean zze(int type) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->zze(I)Z");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        // The stopMeasure below uses the same signature string as this start call. Every wrapper
        // in this class pairs its start and stop calls this way.
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->zze(I)Z");
        boolean result = safedk_BaseAdView_zze_f5a8d4b4ee47a4e05724177ec725f9ca(type);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->zze(I)Z");
        return result;
    }

    /**
     * Forwards to zzpl.destroy() only while the SDK is enabled; otherwise it logs and returns
     * without timing anything.
     */
    public void destroy() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->destroy()V");
        safedk_BaseAdView_destroy_5e7dffc6e8f7160499c56df81a3a50d6();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->destroy()V");
    }

    /**
     * The disabled fallback is null, so callers must cope with a null listener.
     */
    public AdListener getAdListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        AdListener adListener = safedk_BaseAdView_getAdListener_df2686a42b6f2e11b9754d7eca9473e5();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        return adListener;
    }

    /**
     * Returns null while disabled. The measuring delegate below treats a null size as zero width
     * and height.
     */
    public AdSize getAdSize() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        AdSize adSize = safedk_BaseAdView_getAdSize_167afc171438b2794908fbd99b79a31d();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        return adSize;
    }

    public String getAdUnitId() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->getAdUnitId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            // While disabled, the result is whatever DexBridge.generateEmptyObject builds for the
            // String type descriptor, cast to String.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->getAdUnitId()Ljava/lang/String;");
        String adUnitId = safedk_BaseAdView_getAdUnitId_94675bb2e711eead55cb81f88c198148();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->getAdUnitId()Ljava/lang/String;");
        return adUnitId;
    }

    public InAppPurchaseListener getInAppPurchaseListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->getInAppPurchaseListener()Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->getInAppPurchaseListener()Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;");
        InAppPurchaseListener listener = safedk_BaseAdView_getInAppPurchaseListener_b7e54d9ed2a1de1739d2f1eefe27f778();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->getInAppPurchaseListener()Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;");
        return listener;
    }

    public String getMediationAdapterClassName() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        String className = safedk_BaseAdView_getMediationAdapterClassName_eb35386eeb2e00b55cd512784cb7d3ca();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        return className;
    }

    /**
     * The disabled fallback is false, so a disabled view always reads as not loading.
     */
    public boolean isLoading() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->isLoading()Z");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->isLoading()Z");
        boolean loading = safedk_BaseAdView_isLoading_3ac904060cb562ad5e66af2246e229a0();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->isLoading()Z");
        return loading;
    }

    /**
     * The annotation lets Android lint flag callers in apps that do not declare the INTERNET
     * permission; it checks nothing at run time.
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadAd(AdRequest adRequest) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
        safedk_BaseAdView_loadAd_94743a8b9b3b1c1a2f061d796e97371d(adRequest);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    }

    /**
     * With the SDK disabled no child is positioned, so any child keeps whatever bounds it last
     * had.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->onLayout(ZIIII)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->onLayout(ZIIII)V");
        safedk_BaseAdView_onLayout_c3760278ca5324328e6f732722aef302(changed, left, top, right, bottom);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->onLayout(ZIIII)V");
    }

    /**
     * Both measure specs pass unchanged to the delegate, which reads i as the width spec and j as
     * the height spec.
     */
    @Override
    protected void onMeasure(int i, int j) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            // With the SDK disabled the view takes no space
            super.onMeasure(i, j);
            // super.onMeasure runs first and this call then replaces its result, so the final size
            // is 0 by 0 regardless of specs or minimums.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->onMeasure(II)V");
        safedk_BaseAdView_onMeasure_6916b7a32d066acd0db47429794f6459(i, j);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->onMeasure(II)V");
    }

    /**
     * pause and resume only forward to zzpl. This view keeps no state of its own about them, so
     * pairing the calls is left to the caller.
     */
    public void pause() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->pause()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->pause()V");
        safedk_BaseAdView_pause_7a5952881bd073829b5220a15150c447();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->pause()V");
    }

    public void resume() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->resume()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/BaseAdView;->resume()V");
        safedk_BaseAdView_resume_cbfc2b1224fcdd046fd325ea64c873ca();
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->resume()V");
    }

    /**
     * Precondition for every safedk_ forwarding method: zzpl was assigned at construction, which
     * happens only when the SDK was enabled then. These methods skip the gate and the timing, and
     * on a null zzpl they throw NullPointerException.
     */
    public void safedk_BaseAdView_destroy_5e7dffc6e8f7160499c56df81a3a50d6() {
        this.zzpl.destroy();
    }

    public AdListener safedk_BaseAdView_getAdListener_df2686a42b6f2e11b9754d7eca9473e5() {
        return this.zzpl.getAdListener();
    }

    public AdSize safedk_BaseAdView_getAdSize_167afc171438b2794908fbd99b79a31d() {
        return this.zzpl.getAdSize();
    }

    public String safedk_BaseAdView_getAdUnitId_94675bb2e711eead55cb81f88c198148() {
        return this.zzpl.getAdUnitId();
    }

    public InAppPurchaseListener safedk_BaseAdView_getInAppPurchaseListener_b7e54d9ed2a1de1739d2f1eefe27f778() {
        return this.zzpl.getInAppPurchaseListener();
    }

    public String safedk_BaseAdView_getMediationAdapterClassName_eb35386eeb2e00b55cd512784cb7d3ca() {
        return this.zzpl.getMediationAdapterClassName();
    }

    public boolean safedk_BaseAdView_isLoading_3ac904060cb562ad5e66af2246e229a0() {
        return this.zzpl.isLoading();
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void safedk_BaseAdView_loadAd_94743a8b9b3b1c1a2f061d796e97371d(AdRequest adRequest) {
        // adRequest.zzaX() is evaluated before zzpl is reached, so a null request throws
        // NullPointerException here.
        this.zzpl.zza(adRequest.zzaX());
    }

    /**
     * The coordinates given to layout are relative to this view, so only the width right - left
     * and the height bottom - top matter. Only the child at index 0 is placed, and any later
     * children are not laid out here.
     */
    protected void safedk_BaseAdView_onLayout_c3760278ca5324328e6f732722aef302(boolean changed, int left, int top, int right, int bottom) {
        // Center the first child inside this view
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Example: a 320-pixel-wide view with a 300-pixel child gives (320 - 300) / 2 = 10. An
            // odd gap such as 21 also gives 10, because integer division truncates and the spare
            // pixel lands on the right. A child wider than the view gets a negative offset and
            // overhangs both edges.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            // The right and bottom edges are the offset plus the child's measured size, so the
            // child keeps exactly the size measured for it.
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    /**
     * getAdSize here goes through the public wrapper, so it is logged and timed as a nested
     * measurement inside this one.
     */
    protected void safedk_BaseAdView_onMeasure_6916b7a32d066acd0db47429794f6459(int i, int j) {
        int optWidth = 0;
        int optHeight = 0;
        View childAt = getChildAt(0);
        // A GONE child counts as absent, while an INVISIBLE child still contributes its measured
        // size.
        if (childAt == null || childAt.getVisibility() == GONE) {
            // No visible child: fall back to the configured ad size
            AdSize adSize = getAdSize();
            if (adSize != null) {
                Context context = getContext();
                optWidth = adSize.getWidthInPixels(context);
                optHeight = adSize.getHeightInPixels(context);
            }
        } else {
            // measureChild applies this view's padding and the child's layout params to the
            // incoming specs before measuring the child.
            measureChild(childAt, i, j);
            optWidth = childAt.getMeasuredWidth();
            optHeight = childAt.getMeasuredHeight();
        }
        // Each dimension is first raised to the suggested minimum and then reconciled with its
        // spec by resolveSize. For example, a 320 by 50 ad under an AT_MOST 300 width spec and an
        // UNSPECIFIED height spec measures 300 by 50, and an EXACTLY spec always gives its own
        // size.
        setMeasuredDimension(resolveSize(Math.max(optWidth, getSuggestedMinimumWidth()), i), resolveSize(Math.max(optHeight, getSuggestedMinimumHeight()), j));
    }

    public void safedk_BaseAdView_pause_7a5952881bd073829b5220a15150c447() {
        this.zzpl.pause();
    }

    public void safedk_BaseAdView_resume_cbfc2b1224fcdd046fd325ea64c873ca() {
        this.zzpl.resume();
    }

    /**
     * Stores the listener, then also passes it to zzpl.zza when it is an instance of the internal
     * client zza type. A null listener is passed to zza as well, but a non-null listener of any
     * other type makes no zza call.
     */
    public void safedk_BaseAdView_setAdListener_ab3a038f420ada7c79bf5f3c11c61a13(AdListener adListener) {
        this.zzpl.setAdListener(adListener);
        if (adListener != null && (adListener instanceof com.google.android.gms.ads.internal.client.zza)) {
            this.zzpl.zza((com.google.android.gms.ads.internal.client.zza) adListener);
        } else if (adListener == null) {
            this.zzpl.zza((com.google.android.gms.ads.internal.client.zza) null);
        }
    }

    /**
     * The single AdSize goes to setAdSizes, the plural setter on zzpl.
     */
    public void safedk_BaseAdView_setAdSize_6521a32bec04b0f78a85074d4b8f5086(AdSize adSize) {
        this.zzpl.setAdSizes(adSize);
    }

    public void safedk_BaseAdView_setAdUnitId_675dfa98f0ef41af42993584baf543a5(String adUnitId) {
        this.zzpl.setAdUnitId(adUnitId);
    }

    public void safedk_BaseAdView_setInAppPurchaseListener_ed3aed0feb7cc9259e231ad0e1a5302c(InAppPurchaseListener inAppPurchaseListener) {
        this.zzpl.setInAppPurchaseListener(inAppPurchaseListener);
    }

    public void safedk_BaseAdView_setPlayStorePurchaseParams_9f4efb322d2acdf7a1b30a4f5b2ada14(PlayStorePurchaseListener playStorePurchaseListener, String base64PublicKey) {
        this.zzpl.setPlayStorePurchaseParams(playStorePurchaseListener, base64PublicKey);
    }

    /**
     * While the SDK is disabled, the listener is passed to nothing and the call returns without
     * timing.
     */
    public void setAdListener(AdListener adListener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
        safedk_BaseAdView_setAdListener_ab3a038f420ada7c79bf5f3c11c61a13(adListener);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    }

    /**
     * While disabled this has no effect, and onMeasure collapses the view to 0 by 0 anyway.
     */
    public void setAdSize(AdSize adSize) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
        safedk_BaseAdView_setAdSize_6521a32bec04b0f78a85074d4b8f5086(adSize);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
    }

    /**
     * The id is passed on unchanged; this class does no null or format check on it.
     */
    public void setAdUnitId(String adUnitId) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->setAdUnitId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->setAdUnitId(Ljava/lang/String;)V");
        safedk_BaseAdView_setAdUnitId_675dfa98f0ef41af42993584baf543a5(adUnitId);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->setAdUnitId(Ljava/lang/String;)V");
    }

    public void setInAppPurchaseListener(InAppPurchaseListener listener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->setInAppPurchaseListener(Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->setInAppPurchaseListener(Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;)V");
        safedk_BaseAdView_setInAppPurchaseListener_ed3aed0feb7cc9259e231ad0e1a5302c(listener);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->setInAppPurchaseListener(Lcom/google/android/gms/ads/purchase/InAppPurchaseListener;)V");
    }

    /**
     * Both arguments go to zzpl unchanged; this class neither reads nor stores base64PublicKey
     * itself.
     */
    public void setPlayStorePurchaseParams(PlayStorePurchaseListener listener, String base64PublicKey) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/BaseAdView;->setPlayStorePurchaseParams(Lcom/google/android/gms/ads/purchase/PlayStorePurchaseListener;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads",
                "Lcom/google/android/gms/ads/BaseAdView;->setPlayStorePurchaseParams(Lcom/google/android/gms/ads/purchase/PlayStorePurchaseListener;Ljava/lang/String;)V");
        safedk_BaseAdView_setPlayStorePurchaseParams_9f4efb322d2acdf7a1b30a4f5b2ada14(listener, base64PublicKey);
        instance.stopMeasure("Lcom/google/android/gms/ads/BaseAdView;->setPlayStorePurchaseParams(Lcom/google/android/gms/ads/purchase/PlayStorePurchaseListener;Ljava/lang/String;)V");
    }
}
