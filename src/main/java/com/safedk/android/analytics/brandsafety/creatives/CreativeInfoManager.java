package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the ad payloads that the SDKs fetch into creatives, through each SDK's discovery, and keeps the interstitial
 * ones (all that the discoveries make) until the SDK's interstitial reports them.
 */
public class CreativeInfoManager {
    private static final String TAG = "CreativeInfoManager";

    /**
     * One discovery per SDK package; registering the same package again replaces the earlier
     * discovery.
     */
    private static final Map<String, AdNetworkDiscovery> discoveries = new ConcurrentHashMap<>();
    /**
     * Shared by all SDKs and matched on the exact URL string; adding a URL twice has no further
     * effect.
     */
    private static final Set<String> urlsToFollow = ConcurrentHashMap.newKeySet();
    /** The interstitial creatives of each SDK not yet shown, the latest last. */
    private static final Map<String, List<CreativeInfo>> fetchedCreatives = new ConcurrentHashMap<>();
    /** The creative of each SDK that a followed tracking URL picked out. */
    private static final Map<String, CreativeInfo> shownCreatives = new ConcurrentHashMap<>();

    public static void registerDiscovery(String sdkPackage, AdNetworkDiscovery discovery) {
        discoveries.put(sdkPackage, discovery);
    }

    public static void onAdFetched(String sdkPackage, String payload, Map<String, List<String>> headers) {
        AdNetworkDiscovery discovery = discoveries.get(sdkPackage);
        // An SDK without a registered discovery, or an empty fetch, adds nothing.
        if (discovery == null || payload == null) {
            return;
        }
        try {
            List<CreativeInfo> creatives = discovery.generateInfo(payload, headers);
            if (creatives == null) {
                return;
            }
            for (CreativeInfo creative : creatives) {
                Logger.d(TAG, sdkPackage + " fetched " + creative);
                // Each filled creative without a creative id reports the whole payload, so one
                // payload can be reported more than once.
                if (creative.fill && creative.getCreativeId() == null) {
                    CreativeJsonReporter.report(payload, sdkPackage);
                }
                if (creative.getAdType() == BrandSafetyUtils.AdType.INTERSTITIAL) {
                    // putIfAbsent then get makes two fetches of one SDK share a single list, so
                    // neither creative is lost. The copy-on-write list lets onUrlRequested remove
                    // entries while it iterates.
                    fetchedCreatives.putIfAbsent(sdkPackage, new CopyOnWriteArrayList<CreativeInfo>());
                    fetchedCreatives.get(sdkPackage).add(creative);
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to read the ad payload of " + sdkPackage, e);
        }
    }

    /** Remembers a tracking URL: when the SDK requests it, it tells which creative is shown. */
    public static void registerGetUrlToFollow(String url) {
        urlsToFollow.add(url);
    }

    /** An SDK requested this URL; a followed one picks out the creative with the ad id in it. */
    public static void onUrlRequested(String sdkPackage, String url) {
        AdNetworkDiscovery discovery = discoveries.get(sdkPackage);
        List<CreativeInfo> fetched = fetchedCreatives.get(sdkPackage);
        // Only URLs registered with registerGetUrlToFollow, of an SDK that has interstitials
        // waiting, are read.
        if (discovery == null || fetched == null || !urlsToFollow.contains(url)) {
            return;
        }
        String adId = discovery.getAdIdFromStream(url);
        // The loop walks a snapshot, so removing inside it is allowed. When several creatives
        // share the ad id, all are removed and the last becomes the shown one.
        for (CreativeInfo creative : fetched) {
            if (adId != null && adId.equals(creative.getId())) {
                Logger.d(TAG, sdkPackage + " shows " + creative);
                shownCreatives.put(sdkPackage, creative);
                fetched.remove(creative);
            }
        }
    }

    /** Takes the creative of the SDK's interstitial: the one a tracking URL picked out, else the latest fetched; null when none. */
    public static CreativeInfo takeInterstitialCreative(String sdkPackage) {
        // A creative picked by a tracking URL wins and is consumed. Otherwise the latest fetched
        // one is taken off the list.
        CreativeInfo creative = shownCreatives.remove(sdkPackage);
        List<CreativeInfo> fetched = fetchedCreatives.get(sdkPackage);
        if (creative == null && fetched != null && !fetched.isEmpty()) {
            creative = fetched.remove(fetched.size() - 1);
        }
        return creative;
    }
}
