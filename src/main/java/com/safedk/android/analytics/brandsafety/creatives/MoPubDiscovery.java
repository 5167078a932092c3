/*
 * Recognises MoPub interstitial responses from their HTTP headers and reports their creative ids;
 * requests are matched by a GET URL prefix. generateInfo never reads the body. It accepts a
 * response when the ad type says interstitial, or says html or mraid together with an orientation
 * header. It also needs an impression tracker, which it registers with CreativeInfoManager to
 * follow. getAdIdFromStream takes the ad id from the cid query parameter.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MoPubDiscovery implements AdNetworkDiscovery{

    private static final String TAG = "MoPubDiscovery";

    private static final String HEADER_AD_TYPE = "x-adtype";
    private static final String HEADER_CREATIVE_ID = "x-creativeid";
    private static final String HEADER_DSP_CREATIVE_ID = "x-dspcreativeid";
    private static final String HEADER_IMP_TRACKER = "x-imptracker";
    private static final String HEADER_ORIENTATION = "x-orientation";

    private static final String TYPE_INTERSTITIAL = "interstitial";
    private static final String TYPE_MRAID = "mraid";
    private static final String TYPE_HTML = "html";


    @Override
    public List<String> registerInputStreamUrls() {
        return Arrays.asList();
    }

    @Override
    public List<String> registerOutputStreamUrls() {
        return Arrays.asList();
    }

    @Override
    public List<String> registerGetUrlPrefixes() {
        return Arrays.asList("http://ads.mopub.com/m/ad");
    }


    /**
     * Returns the header's value only when its list holds exactly one entry, so a missing header,
     * or one sent twice, gives null. Keys are looked up exactly as the lower-case constants.
     */
    private String getHeaderString(Map<String, List<String>> headers, String key) {
        String value = null;
        List<String> list = headers.get(key);
        if(list != null && list.size() == 1) {
            value = list.get(0);
        }
        return value;
    }

    @Override
    public List<CreativeInfo> generateInfo(String payload, Map<String, List<String>> headers) {
        //decide if it is an interstitial - need to check the headers
        try {
            String type = getHeaderString(headers, HEADER_AD_TYPE);
            String orientation = getHeaderString(headers, HEADER_ORIENTATION);
            // An html or mraid ad counts only with an orientation header. A missing ad-type header
            // leaves type null; the resulting exception is logged and the method returns null.
            if(type.equals(TYPE_INTERSTITIAL) || ((type.equals(TYPE_HTML) || type.equals(TYPE_MRAID)) && orientation != null)) {
                String creativeId = getHeaderString(headers, HEADER_CREATIVE_ID);
                String imptracker = getHeaderString(headers, HEADER_IMP_TRACKER);
                String dspCreativeId = getHeaderString(headers, HEADER_DSP_CREATIVE_ID);

                Logger.d(TAG, "type = " + type);
                Logger.d(TAG, "creativeId = " + creativeId);
                Logger.d(TAG, "dspCreativeId = " + dspCreativeId);

                // Without an impression tracker nothing is returned, even for an interstitial.
                if (imptracker != null) {
                    CreativeInfoManager.registerGetUrlToFollow(imptracker);
                    // The creative id fills both the ad id and the creative id; click and video
                    // URLs are not known from the headers.
                    CreativeInfo ci = new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, creativeId, creativeId, null, null);
                    ci.setDspCreativeId(dspCreativeId);

                    return Arrays.asList(ci);
                }
            }
        }catch (Throwable e)
        {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String getAdIdFromStream(String message) {
        // Splits on ? and &, so x?cid=42&y=1 yields x, cid=42 and y=1, and 42 is returned. If no
        // part starts with cid=, the result is null.
        String[] keyValue = message.split("[?&]");
        for(String kv : keyValue){
            String key = "cid=";
            if (kv.startsWith(key)){
                return kv.replace(key, "");
            }
        }
        return null;
    }

}
