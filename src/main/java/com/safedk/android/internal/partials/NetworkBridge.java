package com.safedk.android.internal.partials;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.NetworkEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;

public class NetworkBridge {
	/** Records the request as a stats event of the SDK. */
	public static void monitorRequest(String sdkPackage, long startTime, String url, String requestType) {
		try {
			StatsCollector.getInstance().addStatsEvent(new NetworkEvent(sdkPackage, url, requestType, startTime));
		} catch (Throwable e) {
			Logger.e("SafeDKNetwork", "Failed to record request", e);
			new CrashReporter().caughtException(e);
		}
	}
}
