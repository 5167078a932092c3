package com.safedk.android;

import android.app.Application;

/** The application named in the manifest: it starts SafeDK. */
public class SafeDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, as Application.onCreate does.
        SafeDK.start(this);
    }
}
