package com.safedk.android.internal.partials;

import com.safedk.android.analytics.StartTimeStats;

public class ThreadBridge {
	/** Records a thread started for the SDK. */
	public static void sendThreadReport(String sdkPackage) {
		// Nothing here catches a failure, unlike NetworkBridge; it reaches whoever starts the
		// thread.
		StartTimeStats.getInstance().addThreadEvent(sdkPackage);
	}
}
