/*
 * Signals that live playback has fallen outside the available media, and both constructors are
 * routed through the SafeDK bridge. The bridge call inside each super argument starts timing and
 * decides the message: the caller's text, or none, when the SDK is enabled, and a fixed
 * disabled-SDK notice otherwise. Each constructor then logs and stops timing under its own
 * signature string.
 */
package com.google.android.exoplayer;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

/**
 * Thrown when a live playback falls outside the bounds of the current media.
 */
public final class BehindLiveWindowException extends IOException {

  public BehindLiveWindowException() {
  	// When enabled, the message is null, the same as a no-argument IOException.
  	super(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/BehindLiveWindowException;-><init>()V")?null:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/BehindLiveWindowException;-><init>()V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/BehindLiveWindowException;-><init>()V");
  	return;
  }

  public BehindLiveWindowException(String message) {
  	super(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/BehindLiveWindowException;-><init>(Ljava/lang/String;)V")?message:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/BehindLiveWindowException;-><init>(Ljava/lang/String;)V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/BehindLiveWindowException;-><init>(Ljava/lang/String;)V");
  	return;
  }
}
