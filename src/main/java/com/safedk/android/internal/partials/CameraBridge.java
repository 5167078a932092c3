package com.safedk.android.internal.partials;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;
import com.safedk.android.utils.ToastPresenter;

import java.util.Arrays;
import java.util.List;

/**
 * The camera gate for instrumented SDKs: allowed unless the SDK's camera toggle is off.
 */
public class CameraBridge {
	private static final List<String> CAMERA_ACTIONS = Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE_SECURE,
			MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE,
			MediaStore.INTENT_ACTION_VIDEO_CAMERA);

	public static boolean isCameraEnabled(String sdkPackage) {
		// Allowed before SafeDK starts.
		boolean enabled = true;
		try {
			if (SafeDK.getInstance() != null) {
				enabled = SafeDK.getInstance().getToggles(sdkPackage).isCameraEnabled();
			}
			Logger.d(SdksMapping.getSdkNameByPackage(sdkPackage) + "Camera", "Camera enabled = " + enabled);
			if ((!enabled) && (SafeDK.getInstance().isDebug())) {
				// Only in debug builds the toast is posted to the main thread, since the gate can
				// be called from any thread.
				new Handler(Looper.getMainLooper()).post(new ToastPresenter(sdkPackage, "camera"));
			}
		} catch (Throwable e) {
			Logger.e("SafeDKCamera", "Failed to retrieve camera toggle", e);
			new CrashReporter().caughtException(e);
			// Any failure is reported and leaves the camera allowed.
			enabled = true;
		}
		return enabled;
	}

	public static boolean isIntentCameraAction(Intent intent) {
		// A null intent, or one whose action is not a capture or camera action, is not a camera
		// action.
		return intent != null && CAMERA_ACTIONS.contains(intent.getAction());
	}
}
