/*
 * Forwards analytics calls to FlurryAgent, using the current Unity activity's application context
 * where a Context is needed. Event methods take parameters as one flat array of alternating keys
 * and values. CreateParamHashMap turns that array into a map of at most MAX_EVENT_PARAMS pairs. An
 * odd-length array is logged as an error and the event is sent without parameters. TAG and the cap
 * are assigned in the static block only when DexBridge reports the com.flurry SDK enabled.
 */
package com.Flurry;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class FlurryPlugin
{
    private static String TAG;
    private static int MAX_EVENT_PARAMS;

    // Static fields are only initialized when the SDK is enabled, with timing measured
    static
    {
        Logger.d("FlurryAnalytics|SafeDK: Execution> Lcom/Flurry/FlurryPlugin;-><clinit>()V");
        if(DexBridge.isSDKEnabled("com.flurry"))
        {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.flurry", "Lcom/Flurry/FlurryPlugin;-><clinit>()V");
            safedk_FlurryPlugin_clinit_a60044252d73d6ab81ca155cde1cbde5();
            stats.stopMeasure("Lcom/Flurry/FlurryPlugin;-><clinit>()V");
        }
    }

    /**
     * Pairs each even index (key) with the next index (value), so {"a","1","b","2"} gives {a=1,
     * b=2}. The loop stops at the smaller of length/2 and MAX_EVENT_PARAMS, so a 24-element array
     * (12 pairs) keeps only its first 10 pairs. A repeated key keeps its last value.
     */
    private static HashMap<String,String> CreateParamHashMap(String[] eventParams)
    {
        HashMap<String,String> hm = new HashMap<String,String>();

        for(int i = 0; i < eventParams.length/2 && i < MAX_EVENT_PARAMS; i++)
        {
            hm.put(eventParams[2*i],eventParams[2*i+1]);
        }
        return hm;
    }
    /**
     * Any exception, including one from a null current activity, is caught and logged instead of
     * being thrown.
     */
    public static void init(String apiKey) { try {FlurryAgent.init(UnityPlayer.currentActivity.getApplicationContext(), apiKey);} catch (Exception e) {Log.e(TAG, e.getMessage());}}

    /**
     * A null array sends the bare event, and an even-length array attaches the capped map.
     */
    public static void flurryLogEvent(String eventId, String[] eventParams)
    {
        if(eventParams == null)
        {
            FlurryAgent.logEvent(eventId);
        }
        else if(eventParams.length % 2 != 0)
        {
            Log.e(TAG, "Improper number of parameters!");
            FlurryAgent.logEvent(eventId);
        }
        else 
        {
            FlurryAgent.logEvent(eventId, CreateParamHashMap(eventParams));
        }
    }

    /**
     * The trailing true starts the event as timed. flurryEndTimedEvent with the same eventId
     * closes it.
     */
    public static void flurryStartTimedEvent(String eventId, String[] eventParams)
    {
        if(eventParams == null)
        {
            FlurryAgent.logEvent(eventId, true);
        }
        else if(eventParams.length % 2 != 0)
        {
            Log.e(TAG, "Improper number of parameters!");
            FlurryAgent.logEvent(eventId, true);
        }
        else 
        {
            FlurryAgent.logEvent(eventId, CreateParamHashMap(eventParams), true);
        }
    }

    /**
     * Parameters given at the end go through the same length check and cap as at the start.
     */
    public static void flurryEndTimedEvent(String eventId, String[] eventParams)
    {
        if(eventParams == null)
        {
            FlurryAgent.endTimedEvent(eventId);
        }
        else if(eventParams.length % 2 != 0)
        {
            Log.e(TAG, "Improper number of parameters!");
            FlurryAgent.endTimedEvent(eventId);
        }
        else 
        {
            FlurryAgent.endTimedEvent(eventId,  CreateParamHashMap(eventParams));
        }
    }

    public static void flurryLogError(String errorId,String message){ FlurryAgent.onError(errorId,message,"");}

    public static void OnPageView(){ FlurryAgent.onPageView();}

    /**
     * Failures are caught and logged, as in init.
     */
    public static void flurryOnStartSession(String apiKey){try {FlurryAgent.onStartSession(UnityPlayer.currentActivity.getApplicationContext(),apiKey);} catch (Exception e) {Log.e(TAG, e.getMessage());}}

    public static void flurryOnEndSession(){
    FlurryAgent.onEndSession(UnityPlayer.currentActivity.getApplicationContext());}

    /**
     * Sets the values the guarded static block depends on. The cap of 10 limits pairs per event in
     * CreateParamHashMap.
     */
    static void safedk_FlurryPlugin_clinit_a60044252d73d6ab81ca155cde1cbde5()
    {
        TAG = "FlurryPugin";
        MAX_EVENT_PARAMS = 10;
    }
}
