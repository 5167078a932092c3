/*
 * Sends a thread report for the event bus package, then hands the command to the given executor,
 * so the report always comes before the command is queued.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class EventBusThreadBridge {

	public static void executorExecute(Executor executor, Runnable command) {
		Logger.d("EventBusThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/EventBusThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
		ThreadBridge.sendThreadReport("de.greenrobot.event");
		executor.execute(command);
	}
}
