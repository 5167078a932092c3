/*
 * Sends a thread report for the Flurry package, then starts the given thread, so the report always
 * comes before the start.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class FlurryAnalyticsThreadBridge {

	public static void threadStart(Thread thread) {
		Logger.d("FlurryAnalyticsThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/FlurryAnalyticsThreadBridge;->threadStart(Ljava/lang/Thread;)V");
		ThreadBridge.sendThreadReport("com.flurry");
		thread.start();
	}



}
