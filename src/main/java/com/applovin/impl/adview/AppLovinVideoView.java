/*
 * Shows video in a VideoView whose measured size keeps the video's width-to-height ratio, with
 * each entry point gated and timed through the SafeDK bridge. setVideoSize stores the dimensions
 * and their ratio and requests a layout, and the next onMeasure fits the largest box of that ratio
 * inside the parent's limits. With the SDK disabled, setVideoSize does nothing and onMeasure
 * collapses the view to zero by zero.
 */
package com.applovin.impl.adview;

import android.content.Context;
import android.widget.VideoView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AppLovinVideoView
        extends VideoView
{
    private float aspectRatio = 0.0F;

    /**
     * Both stay zero until setVideoSize runs, and while either is zero, measuring falls back to
     * VideoView's own.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;

    public AppLovinVideoView(Context context)
    {
        // Timing starts inside the argument so that it also covers the superclass constructor; the
        // private constructor ignores the flag.
        this(context, DexBridge.startMeasureIfSDKEnabled("com.applovin|Lcom/applovin/impl/adview/AppLovinVideoView;-><init>(Landroid/content/Context;)V"));
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/impl/adview/AppLovinVideoView;-><init>(Landroid/content/Context;)V");
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.stopMeasure("Lcom/applovin/impl/adview/AppLovinVideoView;-><init>(Landroid/content/Context;)V");
    }

    // The view is built the same way whether or not the SDK is enabled.
    private AppLovinVideoView(Context context, boolean sdkEnabled)
    {
        super(context, null, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/impl/adview/AppLovinVideoView;->onMeasure(II)V");
        // The superclass result is replaced by zero by zero, so the view takes no space.
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.applovin", "Lcom/applovin/impl/adview/AppLovinVideoView;->onMeasure(II)V");
        safedk_AppLovinVideoView_onMeasure_0431ca9e87326318d97b1cda18168472(widthMeasureSpec, heightMeasureSpec);
        startTimeStats.stopMeasure("Lcom/applovin/impl/adview/AppLovinVideoView;->onMeasure(II)V");
    }

    /**
     * Example: a 1920 by 1080 video (ratio about 1.778) in 1000 by 800 bounds gets height min(800,
     * 562) = 562, then width min(1000, 999) = 999. Truncating casts can shave off a pixel.
     */
    protected void safedk_AppLovinVideoView_onMeasure_0431ca9e87326318d97b1cda18168472(int widthMeasureSpec, int heightMeasureSpec)
    {
        if ((this.videoWidth > 0) && (this.videoHeight > 0))
        {
            int defaultWidth = getDefaultSize(this.videoWidth, widthMeasureSpec);
            int defaultHeight = getDefaultSize(this.videoHeight, heightMeasureSpec);
            int scaled = (int)(defaultWidth / this.aspectRatio);
            int height = defaultHeight;
            if (scaled <= defaultHeight) {
                height = scaled;
            }
            scaled = (int)(height * this.aspectRatio);
            if (defaultWidth <= scaled) {
                // widthMeasureSpec is reused here to hold the final width, not a spec.
                widthMeasureSpec = defaultWidth;
            } else {
                widthMeasureSpec = scaled;
            }
            setMeasuredDimension(widthMeasureSpec, height);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void safedk_AppLovinVideoView_setVideoSize_4126a1d787cf6405bc53ff9c90c866e6(int width, int height)
    {
        this.videoWidth = width;
        this.videoHeight = height;
        // A zero height gives an infinite or NaN ratio, but measuring never uses it because it
        // needs both sizes to be positive.
        this.aspectRatio = ((float) this.videoWidth / this.videoHeight);
        try
        {
            // Any exception from these calls is dropped, and the stored size and ratio are kept.
            getHolder().setFixedSize(width, height);
            requestLayout();
            invalidate();
            return;
        }
        catch (Exception e) {}
    }

    public void setVideoSize(int width, int height)
    {
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/impl/adview/AppLovinVideoView;->setVideoSize(II)V");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.applovin", "Lcom/applovin/impl/adview/AppLovinVideoView;->setVideoSize(II)V");
        safedk_AppLovinVideoView_setVideoSize_4126a1d787cf6405bc53ff9c90c866e6(width, height);
        startTimeStats.stopMeasure("Lcom/applovin/impl/adview/AppLovinVideoView;->setVideoSize(II)V");
    }
}
