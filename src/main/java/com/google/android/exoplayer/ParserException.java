/*
 * Reports failures while parsing media data, and each of its four public constructors is gated and
 * timed through the SafeDK bridge. The bridge call inside the first constructor argument starts
 * timing and chooses the message, and it replaces the caller's text with a fixed disabled-SDK
 * notice when the SDK is off. Constructors that take a cause delegate to a private one that
 * attaches the cause only when the SDK is enabled. Each then logs and stops timing under its own
 * signature string.
 */
package com.google.android.exoplayer;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

/**
 * Thrown when an error occurred parsing media data and metadata.
 */
public class ParserException extends IOException {

  public ParserException() {
  	// When enabled, the message is null, matching a plain IOException.
  	super(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ParserException;-><init>()V")?null:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ParserException;-><init>()V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ParserException;-><init>()V");
  	return;
  }

  public ParserException(String message) {
  	super(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/String;)V")?message:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/String;)V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/String;)V");
  	return;
  }

  public ParserException(String message, Throwable cause) {
  	// When the SDK is disabled, this delegation drops both the caller's message and the cause.
  	this(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause);
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
  	return;
  }

  public ParserException(Throwable cause) {
  	// A null cause gives a null message instead of the text "null".
  	this(DexBridge.startMeasureIfSDKEnabled("com.google.android.exoplayer|Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/Throwable;)V"), cause == null ? null : cause.toString(), cause);
  	Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/Throwable;)V");
  	StartTimeStats startTimeStats = StartTimeStats.getInstance();
  	startTimeStats.stopMeasure("Lcom/google/android/exoplayer/ParserException;-><init>(Ljava/lang/Throwable;)V");
  	return;
  }

  // With the SDK disabled only the SafeDK message is set, without a cause.
  private ParserException(boolean sdkEnabled, String message, Throwable cause) {
  	super(sdkEnabled?message:"SafeDK: SDK com.google.android.exoplayer has been disabled");
  	if (sdkEnabled) {
  		// initCause succeeds here because super(String) left no cause, and it accepts null, so a
  		// missing cause stays null.
  		initCause(cause);
  	}
  }
}
