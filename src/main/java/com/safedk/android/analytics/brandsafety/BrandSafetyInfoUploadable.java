package com.safedk.android.analytics.brandsafety;

/** Takes the SafeDK server's answer to a stats report. */
public interface BrandSafetyInfoUploadable {
    /**
     * Gets the server's answer as one unparsed string.
     */
    void handleServerResponse(String response);
}
