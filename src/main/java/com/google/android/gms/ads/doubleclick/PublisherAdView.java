/*
 * A ViewGroup that shows an ad through its first child and hands each ad operation to a zzae
 * delegate held in zzpl. Each public method logs its signature and then checks
 * DexBridge.isSDKEnabled for "com.google.ads". If the check fails it returns a neutral value:
 * nothing, null, false or a DexBridge.generateEmptyObject placeholder. Otherwise it opens a
 * StartTimeStats measurement, calls the matching method ending in Internal and closes the
 * measurement. The Internal methods use zzpl directly, and zzpl exists only if the check passed
 * while the view was being constructed. Measuring and layout size the view from its first child,
 * or from the delegate's ad size when there is no visible child, and center that child.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.internal.client.zzae;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Every public ad method has a twin ending in Internal: the public one adds logging, the enable
 * check and timing, and the Internal one goes straight to zzpl. The Internal methods are public as
 * well, so calling them directly skips both the check and the timing.
 */
public final class PublisherAdView extends ViewGroup {
    // Only created when the SDK is enabled at construction time
    private zzae zzpl;

    /**
     * Delegates to the private (Context, StartTimeStats) constructor, which calls super and may
     * create zzpl, then logs and calls stopMeasure under the same signature string that
     * constructor passed to startMeasureIfSDKEnabled.
     */
    public PublisherAdView(Context context) {
        // A this(...) call must be the first statement of a Java constructor, so the real body
        // lives in a private constructor and the logging and stopMeasure have to come after it
        // here.
        this(context, StartTimeStats.getInstance());
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Same pattern as the one-argument constructor, routed to the private (Context, AttributeSet,
     * StartTimeStats) constructor so the attributes reach both super and zzae.
     */
    public PublisherAdView(Context context, AttributeSet attrs) {
        this(context, attrs, StartTimeStats.getInstance());
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Same pattern again, routed to the private four-argument constructor so that defStyle reaches
     * the ViewGroup super constructor.
     */
    public PublisherAdView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, StartTimeStats.getInstance());
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The trailing StartTimeStats parameter gives this constructor a signature distinct from the
     * public three-argument one, which could not otherwise delegate to it.
     */
    private PublisherAdView(Context context, AttributeSet attrs, int defStyle, StartTimeStats startTime) {
        super(context, attrs, defStyle);
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        // zzpl is built only when this check passes. If it fails, zzpl stays null for the life of
        // the view, whatever isSDKEnabled returns in later calls.
        if (DexBridge.startMeasureIfSDKEnabled("com.google.ads|Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            // The attribute set and the flag true go to zzae along with this view. The
            // no-attribute constructor below uses the single-argument zzae form instead.
            this.zzpl = new zzae(this, attrs, true);
        }
    }

    private PublisherAdView(Context context, AttributeSet attrs, StartTimeStats startTime) {
        super(context, attrs);
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.google.ads|Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            this.zzpl = new zzae(this, attrs, true);
        }
    }

    /**
     * Target of the one-argument public constructor. With no AttributeSet it builds zzpl with only
     * this view.
     */
    private PublisherAdView(Context context, StartTimeStats startTime) {
        super(context);
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.google.ads|Lcom/google/android/gms/ads/doubleclick/PublisherAdView;-><init>(Landroid/content/Context;)V")) {
            this.zzpl = new zzae(this);
        }
    }

    /**
     * Every public method below follows this shape: log, return early when disabled, then time the
     * Internal call between startMeasure and stopMeasure under the "com.google.ads" key.
     */
    public void destroy() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->destroy()V");
        // The enable flag is read on each call, separately from the construction-time check that
        // decided whether zzpl exists.
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->destroy()V");
        destroyInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->destroy()V");
    }

    /**
     * Returns null when disabled, without asking zzpl.
     */
    public AdListener getAdListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        AdListener listener = getAdListenerInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdListener()Lcom/google/android/gms/ads/AdListener;");
        return listener;
    }

    /**
     * Returns null when disabled. onMeasureInternal treats that null as a zero width and height.
     */
    public AdSize getAdSize() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        AdSize size = getAdSizeInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdSize()Lcom/google/android/gms/ads/AdSize;");
        return size;
    }

    /**
     * When disabled, the result comes from DexBridge.generateEmptyObject for the AdSize array
     * descriptor, not null as in getAdSize, so callers should not rely on a null check to detect
     * the disabled case.
     */
    public AdSize[] getAdSizes() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdSizes()[Lcom/google/android/gms/ads/AdSize;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return (AdSize[]) DexBridge.generateEmptyObject("[Lcom/google/android/gms/ads/AdSize;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdSizes()[Lcom/google/android/gms/ads/AdSize;");
        AdSize[] sizes = getAdSizesInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdSizes()[Lcom/google/android/gms/ads/AdSize;");
        return sizes;
    }

    /**
     * When disabled, the return value is the generateEmptyObject placeholder for the String
     * descriptor, the same fallback used by getMediationAdapterClassName.
     */
    public String getAdUnitId() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdUnitId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdUnitId()Ljava/lang/String;");
        String adUnitId = getAdUnitIdInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAdUnitId()Ljava/lang/String;");
        return adUnitId;
    }

    /**
     * Returns null when disabled, without asking zzpl.
     */
    public AppEventListener getAppEventListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAppEventListener()Lcom/google/android/gms/ads/doubleclick/AppEventListener;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAppEventListener()Lcom/google/android/gms/ads/doubleclick/AppEventListener;");
        AppEventListener listener = getAppEventListenerInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getAppEventListener()Lcom/google/android/gms/ads/doubleclick/AppEventListener;");
        return listener;
    }

    public String getMediationAdapterClassName() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        String className = getMediationAdapterClassNameInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getMediationAdapterClassName()Ljava/lang/String;");
        return className;
    }

    /**
     * Returns null when disabled, without asking zzpl.
     */
    public OnCustomRenderedAdLoadedListener getOnCustomRenderedAdLoadedListener() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getOnCustomRenderedAdLoadedListener()Lcom/google/android/gms/ads/doubleclick/OnCustomRenderedAdLoadedListener;");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getOnCustomRenderedAdLoadedListener()Lcom/google/android/gms/ads/doubleclick/OnCustomRenderedAdLoadedListener;");
        OnCustomRenderedAdLoadedListener listener = getOnCustomRenderedAdLoadedListenerInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->getOnCustomRenderedAdLoadedListener()Lcom/google/android/gms/ads/doubleclick/OnCustomRenderedAdLoadedListener;");
        return listener;
    }

    /**
     * Reports false when disabled, so a disabled view never appears to be loading.
     */
    public boolean isLoading() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->isLoading()Z");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->isLoading()Z");
        boolean loading = isLoadingInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->isLoading()Z");
        return loading;
    }

    /**
     * When disabled, returns before loadAdInternal, so nothing is handed to zzpl. The INTERNET
     * permission annotation is repeated on loadAdInternal.
     */
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd(PublisherAdRequest request) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->loadAd(Lcom/google/android/gms/ads/doubleclick/PublisherAdRequest;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->loadAd(Lcom/google/android/gms/ads/doubleclick/PublisherAdRequest;)V");
        loadAdInternal(request);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->loadAd(Lcom/google/android/gms/ads/doubleclick/PublisherAdRequest;)V");
    }

    /**
     * When disabled, the child is never positioned, and onMeasure has already given this view a
     * size of zero.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->onLayout(ZIIII)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->onLayout(ZIIII)V");
        onLayoutInternal(changed, left, top, right, bottom);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->onLayout(ZIIII)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            // super.onMeasure runs first and its result is then replaced with 0 by 0, so a
            // disabled view takes no space. onMeasure has to leave a measured dimension set or the
            // framework throws IllegalStateException.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->onMeasure(II)V");
        onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->onMeasure(II)V");
    }

    /**
     * Does nothing when disabled. Otherwise forwards to pauseInternal under its own timing span.
     */
    public void pause() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->pause()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->pause()V");
        pauseInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->pause()V");
    }

    /**
     * Does nothing when disabled. Otherwise forwards to recordManualImpressionInternal under its
     * own timing span.
     */
    public void recordManualImpression() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->recordManualImpression()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->recordManualImpression()V");
        recordManualImpressionInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->recordManualImpression()V");
    }

    /**
     * Does nothing when disabled. Otherwise forwards to resumeInternal under its own timing span.
     */
    public void resume() {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->resume()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->resume()V");
        resumeInternal();
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->resume()V");
    }

    /**
     * Precondition for this method and each Internal method below: zzpl was created by a
     * constructor whose check passed. A null zzpl makes each of them throw NullPointerException.
     */
    public void destroyInternal() {
        this.zzpl.destroy();
    }

    public AdListener getAdListenerInternal() {
        return this.zzpl.getAdListener();
    }

    public AdSize getAdSizeInternal() {
        return this.zzpl.getAdSize();
    }

    public AdSize[] getAdSizesInternal() {
        return this.zzpl.getAdSizes();
    }

    public String getAdUnitIdInternal() {
        return this.zzpl.getAdUnitId();
    }

    public AppEventListener getAppEventListenerInternal() {
        return this.zzpl.getAppEventListener();
    }

    public String getMediationAdapterClassNameInternal() {
        return this.zzpl.getMediationAdapterClassName();
    }

    public OnCustomRenderedAdLoadedListener getOnCustomRenderedAdLoadedListenerInternal() {
        return this.zzpl.getOnCustomRenderedAdLoadedListener();
    }

    public boolean isLoadingInternal() {
        return this.zzpl.isLoading();
    }

    @RequiresPermission("android.permission.INTERNET")
    public void loadAdInternal(PublisherAdRequest request) {
        // request must be non-null because zzaX() is called on it. Its result goes unchanged to
        // zzpl.zza.
        this.zzpl.zza(request.zzaX());
    }

    /**
     * Centers the first child inside this view's own width and height. Child coordinates are
     * relative to this view, which is why the offsets use right - left and bottom - top rather
     * than left and top themselves.
     */
    protected void onLayoutInternal(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        // 8 is View.GONE, so a gone child is left unplaced, matching onMeasureInternal, which
        // ignores it too.
        if (child != null && child.getVisibility() != 8) {
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // For example, a 400 by 60 view with a 320 by 50 child gives childLeft = (400 - 320) /
            // 2 = 40 and childTop = (60 - 50) / 2 = 5. An odd gap such as 81 truncates to 40, and
            // a child larger than the view gets a negative offset and overflows both edges
            // equally.
            int childLeft = ((right - left) - width) / 2;
            int childTop = ((bottom - top) - height) / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    /**
     * Sizes the view from its first child when that child is visible or invisible, and from the ad
     * size when there is no child or it is gone. The result is then raised to the suggested
     * minimum and fitted to the parent's specs.
     */
    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = 0;
        View child = getChildAt(0);
        if (child == null || child.getVisibility() == 8) {
            // Calls the public getAdSize rather than getAdSizeInternal, so this lookup goes back
            // through the enable check and gets its own timing span nested inside the onMeasure
            // span.
            AdSize adSize = getAdSize();
            if (adSize != null) {
                Context context = getContext();
                // getWidthInPixels and getHeightInPixels take the context so the ad size can be
                // turned into pixels for its display.
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                // height keeps its initial 0, so a missing ad size measures as 0 by 0 before the
                // minimums are applied.
                width = 0;
            }
        } else {
            // The child is measured with this view's own specs, so its size is bounded by what the
            // parent offered this view.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        // getSuggestedMinimumWidth and getSuggestedMinimumHeight cover the view's minimum size and
        // background, so an empty ad slot can still reserve space.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize fits each wanted size to its spec: EXACTLY gives the spec size, AT_MOST
        // gives the smaller of the two, and UNSPECIFIED keeps the wanted size. For example, a
        // wanted width of 640 under AT_MOST 600 resolves to 600.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public void pauseInternal() {
        this.zzpl.pause();
    }

    public void recordManualImpressionInternal() {
        this.zzpl.recordManualImpression();
    }

    public void resumeInternal() {
        this.zzpl.resume();
    }

    /**
     * Passes the listener straight to zzpl without a null check of its own.
     */
    public void setAdListenerInternal(AdListener adListener) {
        this.zzpl.setAdListener(adListener);
    }

    /**
     * Validates before zzpl is touched, so a rejected call leaves the current sizes as they were.
     */
    public void setAdSizesInternal(AdSize[] adSizes) {
        // Both a null array and a zero-length array are rejected. An empty varargs call such as
        // setAdSizes() arrives here as a zero-length array and throws.
        if (adSizes == null || adSizes.length < 1) {
            throw new IllegalArgumentException("The supported ad sizes must contain at least one valid ad size.");
        }
        // Only this length check is made here. An array that passes, including one holding null
        // elements, goes to zzpl.zza as given.
        this.zzpl.zza(adSizes);
    }

    /**
     * The unit id goes to zzpl unchanged. Blank or null values are not checked here.
     */
    public void setAdUnitIdInternal(String adUnitId) {
        this.zzpl.setAdUnitId(adUnitId);
    }

    public void setAppEventListenerInternal(AppEventListener appEventListener) {
        this.zzpl.setAppEventListener(appEventListener);
    }

    /**
     * Passes the correlator straight to zzpl without a null check of its own.
     */
    public void setCorrelatorInternal(Correlator correlator) {
        this.zzpl.setCorrelator(correlator);
    }

    /**
     * Passes the flag straight to zzpl. recordManualImpression is the call that goes with this
     * setting.
     */
    public void setManualImpressionsEnabledInternal(boolean manualImpressionsEnabled) {
        this.zzpl.setManualImpressionsEnabled(manualImpressionsEnabled);
    }

    /**
     * Passes the listener straight to zzpl without a null check of its own.
     */
    public void setOnCustomRenderedAdLoadedListenerInternal(OnCustomRenderedAdLoadedListener onCustomRenderedAdLoadedListener) {
        this.zzpl.setOnCustomRenderedAdLoadedListener(onCustomRenderedAdLoadedListener);
    }

    /**
     * When disabled, the listener is dropped and not kept for later, so a view enabled afterwards
     * still has no listener from this call.
     */
    public void setAdListener(AdListener adListener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
        setAdListenerInternal(adListener);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    }

    /**
     * When disabled, returns before setAdSizesInternal, so even a null or empty argument is
     * accepted silently in that case.
     */
    public void setAdSizes(AdSize... adSizes) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdSizes([Lcom/google/android/gms/ads/AdSize;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdSizes([Lcom/google/android/gms/ads/AdSize;)V");
        // An IllegalArgumentException from setAdSizesInternal propagates to the caller before
        // stopMeasure is reached.
        setAdSizesInternal(adSizes);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdSizes([Lcom/google/android/gms/ads/AdSize;)V");
    }

    /**
     * When disabled, the unit id is dropped, and getAdUnitId then returns the generateEmptyObject
     * placeholder rather than this value.
     */
    public void setAdUnitId(String adUnitId) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdUnitId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdUnitId(Ljava/lang/String;)V");
        setAdUnitIdInternal(adUnitId);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAdUnitId(Ljava/lang/String;)V");
    }

    /**
     * When disabled, the listener is dropped, and getAppEventListener returns null.
     */
    public void setAppEventListener(AppEventListener appEventListener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAppEventListener(Lcom/google/android/gms/ads/doubleclick/AppEventListener;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAppEventListener(Lcom/google/android/gms/ads/doubleclick/AppEventListener;)V");
        setAppEventListenerInternal(appEventListener);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setAppEventListener(Lcom/google/android/gms/ads/doubleclick/AppEventListener;)V");
    }

    /**
     * When disabled, the correlator is dropped without reaching zzpl.
     */
    public void setCorrelator(Correlator correlator) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setCorrelator(Lcom/google/android/gms/ads/Correlator;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setCorrelator(Lcom/google/android/gms/ads/Correlator;)V");
        setCorrelatorInternal(correlator);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setCorrelator(Lcom/google/android/gms/ads/Correlator;)V");
    }

    /**
     * When disabled, the flag is dropped. recordManualImpression would return early in that state
     * as well.
     */
    public void setManualImpressionsEnabled(boolean manualImpressionsEnabled) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setManualImpressionsEnabled(Z)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setManualImpressionsEnabled(Z)V");
        setManualImpressionsEnabledInternal(manualImpressionsEnabled);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setManualImpressionsEnabled(Z)V");
    }

    /**
     * When disabled, the listener is dropped, and getOnCustomRenderedAdLoadedListener returns
     * null.
     */
    public void setOnCustomRenderedAdLoadedListener(OnCustomRenderedAdLoadedListener listener) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Execution> Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setOnCustomRenderedAdLoadedListener(Lcom/google/android/gms/ads/doubleclick/OnCustomRenderedAdLoadedListener;)V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setOnCustomRenderedAdLoadedListener(Lcom/google/android/gms/ads/doubleclick/OnCustomRenderedAdLoadedListener;)V");
        setOnCustomRenderedAdLoadedListenerInternal(listener);
        instance.stopMeasure("Lcom/google/android/gms/ads/doubleclick/PublisherAdView;->setOnCustomRenderedAdLoadedListener(Lcom/google/android/gms/ads/doubleclick/OnCustomRenderedAdLoadedListener;)V");
    }
}
