/*
 * Starts an activity for the Amazon in-app purchase package, unless its camera toggle is off and
 * the intent is a camera action.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class AmazonInAppPurchaseCameraBridge {

	public static void activityStartActivity(Context context, Intent intent) {
		Logger.d("AmazonInAppPurchaseCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/AmazonInAppPurchaseCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");

		// When both conditions fail, the launch is dropped silently with no error to the caller.
		if (CameraBridge.isCameraEnabled("com.amazon.device.iap") || (!CameraBridge.isIntentCameraAction(intent))) {
			context.startActivity(intent);
		}
	}

}
