/*
 * Defines the event bus's unchecked exception and times each of its three public constructors with
 * SafeDK. Every public constructor passes enter(...) and startMeasure(...) as extra arguments to a
 * private twin. Java evaluates these left to right, so logging and the StartTimeStats lookup
 * precede the measurement start, and all of it runs before RuntimeException's constructor. The
 * boolean from startMeasure decides the result: true keeps the caller's message and cause, while
 * false swaps in a fixed disabled notice and drops the cause.
 */
package de.greenrobot.event;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/** Base class for eventbus exceptions. */
public class EventBusException extends RuntimeException {
    /**
     * Fixed serialization version, so changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2912559384646531479L;

    public EventBusException(String detailMessage) {
        this(detailMessage,
                enter("EventBus|SafeDK: Execution> Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;)V"),
                startMeasure("EventBus|SafeDK: Execution> Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;)V",
                        "de.greenrobot.event|Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;)V"));
    }

    private EventBusException(String detailMessage, StartTimeStats stats, boolean enabled) {
        // Example: with the SDK disabled, new EventBusException("no subscriber") carries the
        // disabled notice instead of "no subscriber".
        super(enabled ? detailMessage : "SafeDK: SDK de.greenrobot.event has been disabled");
        // Stops the measurement for this constructor's signature only after super() has finished.
        stats.stopMeasure("Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;)V");
    }

    public EventBusException(String detailMessage, Throwable throwable) {
        this(detailMessage, throwable,
                enter("EventBus|SafeDK: Execution> Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"),
                startMeasure("EventBus|SafeDK: Execution> Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                        "de.greenrobot.event|Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }

    private EventBusException(String detailMessage, Throwable throwable, StartTimeStats stats, boolean enabled) {
        super(enabled ? detailMessage : "SafeDK: SDK de.greenrobot.event has been disabled");
        // The cause is only attached when the SDK is enabled.
        if (enabled) {
            initCause(throwable);
        }
        // Runs on both branches, so each started measurement is stopped whether or not the cause
        // was attached.
        stats.stopMeasure("Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    public EventBusException(Throwable throwable) {
        this(throwable,
                enter("EventBus|SafeDK: Execution> Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/Throwable;)V"),
                startMeasure("EventBus|SafeDK: Execution> Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/Throwable;)V",
                        "de.greenrobot.event|Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/Throwable;)V"));
    }

    private EventBusException(Throwable throwable, StartTimeStats stats, boolean enabled) {
        // When enabled, the message is taken from the cause, as with RuntimeException(Throwable).
        super(enabled ? (throwable == null ? null : throwable.toString()) : "SafeDK: SDK de.greenrobot.event has been disabled");
        // initCause is allowed here because super(String) leaves the cause unset; a null throwable
        // is simply recorded as a null cause.
        if (enabled) {
            initCause(throwable);
        }
        stats.stopMeasure("Lde/greenrobot/event/EventBusException;-><init>(Ljava/lang/Throwable;)V");
    }

    /**
     * Runs first among the extra constructor arguments, so its log line always comes before
     * startMeasure's.
     */
    private static StartTimeStats enter(String message) {
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    // Logs and starts the SafeDK measurement before the superclass constructor runs.
    private static boolean startMeasure(String message, String key) {
        // The key is the package name and method signature joined by "|", while stopMeasure takes
        // the signature alone.
        Logger.d(message);
        return DexBridge.startMeasureIfSDKEnabled(key);
    }

}
