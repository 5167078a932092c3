/*
 * Wraps the interstitial activity in SafeDK logging and start-up timing, and reports every touch
 * to a touch-detection utility before normal dispatch.
 */
package com.applovin.adview;

import android.view.MotionEvent;

import com.applovin.impl.adview.cw;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class AppLovinInterstitialActivity extends cw
{

    public AppLovinInterstitialActivity()
    {
        this(StartTimeStats.getInstance());
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialActivity;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcom/applovin/adview/AppLovinInterstitialActivity;-><init>()V");
    }

    /**
     * The StartTimeStats argument is not read. A measure starts here only when the SDK is enabled,
     * and the public constructor stops it afterwards.
     */
    private AppLovinInterstitialActivity(StartTimeStats startTimeStats)
    {
        super();
        Logger.d("AppLovin|SafeDK: Execution> Lcom/applovin/adview/AppLovinInterstitialActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.applovin|Lcom/applovin/adview/AppLovinInterstitialActivity;-><init>()V");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        DexBridge.isSDKEnabled("com.applovin");
        // Each touch event is reported first. It is then dispatched by the superclass, and that
        // result is returned unchanged.
        DetectTouchUtils.activityOnTouch(motionevent);
        return super.dispatchTouchEvent(motionevent);
    }
}
