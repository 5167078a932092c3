package com.safedk.android.analytics.brandsafety.creatives;

import java.util.List;
import java.util.Map;

/** Reads an ad network's payloads: the creatives it serves and the ad id in a tracking request. */
public interface AdNetworkDiscovery {
    /** The creatives in an ad payload and its response headers; null when it holds none. */
    List<CreativeInfo> generateInfo(String payload, Map<String, List<String>> headers);

    /** The ad id in a request the SDK sends while its ad is shown; null when none. */
    String getAdIdFromStream(String payload);

    List<String> registerInputStreamUrls();

    List<String> registerGetUrlPrefixes();

    List<String> registerOutputStreamUrls();
}
