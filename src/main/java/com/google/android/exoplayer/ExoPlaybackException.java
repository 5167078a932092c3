/*
 * Reports a playback error that carries an optional cause and a flag saying whether it was caught
 * at the top level, with each constructor gated and timed through the SafeDK bridge. The
 * constructors that take a cause delegate to a private constructor and pass it the bridge result
 * as its first argument, so timing starts before the superclass constructor runs. Afterward each
 * constructor logs and stops timing under its own signature string.
 */
package com.google.android.exoplayer;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Thrown when an error occurs during playback.
 */
public final class ExoPlaybackException extends Exception {

  /**
   * This is true only when the object is built through the package-private constructor with true
   * and the SDK is enabled; every other constructor leaves it false or sets it false.
   */
  public boolean caughtAtTopLevel;

  public ExoPlaybackException(String message) {
  	super(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/String;)V")?message:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/String;)V");
  	this.caughtAtTopLevel = false;
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/String;)V");
  	return;
  }

  public ExoPlaybackException(String message, Throwable cause) {
  	// Delegating means both the message and the cause are dropped when the SDK is disabled.
  	this(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause, false);
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
  	this.caughtAtTopLevel = false;
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
  	return;
  }

  public ExoPlaybackException(Throwable cause) {
  	// Without a cause, the message is null rather than the text "null".
  	this(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/Throwable;)V"), cause == null ? null : cause.toString(), cause, false);
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/Throwable;)V");
  	this.caughtAtTopLevel = false;
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/Throwable;)V");
  	return;
  }

  /* package */ExoPlaybackException(Throwable cause, boolean caughtAtTopLevel) {
  	// This is the only constructor that does not reset the flag afterward, so the passed value
  	// survives when the SDK is enabled.
  	this(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/Throwable;Z)V"), cause == null ? null : cause.toString(), cause, caughtAtTopLevel);
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/Throwable;Z)V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ExoPlaybackException;-><init>(Ljava/lang/Throwable;Z)V");
  	return;
  }

  // With the SDK disabled only the SafeDK message is set: no cause and no top-level flag.
  private ExoPlaybackException(boolean sdkEnabled, String message, Throwable cause, boolean caughtAtTopLevel) {
  	super(sdkEnabled?message:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	if (sdkEnabled) {
  		// Throwable allows initCause once, and only if no cause was set. super(String) sets none,
  		// so this first call is accepted even with a null cause.
  		initCause(cause);
  		this.caughtAtTopLevel = caughtAtTopLevel;
  	}
  }
}
