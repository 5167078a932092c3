/*
 * Decides whether an SDK package may use files by reading that package's toggle from the SafeDK
 * instance. It defaults to enabled when there is no instance or when any lookup fails.
 */
package com.safedk.android.internal.partials;

import android.os.Handler;
import android.os.Looper;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;
import com.safedk.android.utils.ToastPresenter;

public class FilesBridge {
	public static boolean isFilesEnabled(String sdkPackage) {
		boolean enabled = true;
		try {
			if (SafeDK.getInstance() != null) {
				enabled = SafeDK.getInstance().getToggles(sdkPackage).isFilesEnabled();
			}
			Logger.d(SdksMapping.getSdkNameByPackage(sdkPackage) + "Files", "Files enabled = " + enabled);
			// The isDebug call is reached only when enabled is false, which requires a non-null
			// instance.
			if ((!enabled) && (SafeDK.getInstance().isDebug())) {
				// Posting to the main looper shows the toast on the UI thread, whichever thread
				// made the check.
				new Handler(Looper.getMainLooper()).post(new ToastPresenter(sdkPackage, "files"));
			}
		} catch (Throwable e) {
			Logger.e("SafeDKFiles", "Failed to retrieve files toggle", e);
			new CrashReporter().caughtException(e);
			// An error during the check falls back to enabled, so it does not block file access.
			enabled = true;
		}

		return enabled;
	}
}
