package com.safedk.android.internal.partials;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.analytics.events.NetworkEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;

public class NetworkBridge {
	/** Records the request as a stats event of the SDK; a tracking URL that the creatives follow goes to CreativeInfoManager. */
	public static void monitorRequest(String sdkPackage, long startTime, String url, String requestType) {
		// Any Throwable, including an Error, is logged and reported here, so recording a request
		// never throws back into the SDK's own network call.
		try {
			StatsCollector.getInstance().addStatsEvent(new NetworkEvent(sdkPackage, url, requestType, startTime));
			CreativeInfoManager.onUrlRequested(sdkPackage, url);
		} catch (Throwable e) {
			Logger.e("SafeDKNetwork", "Failed to record request", e);
			new CrashReporter().caughtException(e);
		}
	}
}
