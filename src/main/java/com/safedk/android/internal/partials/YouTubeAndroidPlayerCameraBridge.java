/*
 * Launches an activity for result for the YouTube player package, unless its camera toggle is off
 * and the intent is a camera action.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class YouTubeAndroidPlayerCameraBridge {

	public static void activityStartActivityForResult(Activity activity, Intent intent, int requestCode) {
		Logger.d("YouTubeAndroidPlayerCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/YouTubeAndroidPlayerCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
		// isIntentCameraAction is checked only when the camera is disabled. A blocked launch
		// starts nothing, so the caller gets no result for requestCode.
		if (CameraBridge.isCameraEnabled("com.google.android.youtube.player") || (!CameraBridge.isIntentCameraAction(intent))) {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
