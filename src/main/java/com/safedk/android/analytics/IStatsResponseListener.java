package com.safedk.android.analytics;

/** Gets the SafeDK server's answer to a stats post. */
public interface IStatsResponseListener {
    void onResponse(String response);

    /**
     * Receives a description of the failure as text, in place of a response.
     */
    void onError(String error);
}
