package com.safedk.android.utils;

import android.widget.Toast;

import com.safedk.android.SafeDK;

/** Shows a toast naming the SDK and the toggle that SafeDK blocked. */
public class ToastPresenter implements Runnable {
    private final String sdkPackage;
    private final String toggle;

    public ToastPresenter(String sdkPackage, String toggle) {
        this.sdkPackage = sdkPackage;
        this.toggle = toggle;
    }

    @Override
    public void run() {
        // Nothing is shown before SafeDK exists. Toast needs a looper thread, so this Runnable has
        // to run on one, such as the main thread.
        if (SafeDK.getInstance() != null) {
            Toast.makeText(SafeDK.getInstance().getApplicationContext(),
                    "SafeDK: " + toggle + " blocked for " + SdksMapping.getSdkNameByPackage(sdkPackage), Toast.LENGTH_LONG).show();
        }
    }
}
