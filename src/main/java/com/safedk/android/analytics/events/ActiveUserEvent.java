package com.safedk.android.analytics.events;

import com.safedk.android.analytics.events.base.StatsEvent;

/** The user was active in the minute of this time. */
public class ActiveUserEvent extends StatsEvent {
    /**
     * Counted under "com.safedk" rather than any one SDK.
     */
    public ActiveUserEvent(long seconds) {
        super("com.safedk", "active_user", seconds);
    }
}
