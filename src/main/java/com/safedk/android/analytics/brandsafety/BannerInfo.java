/*
 * Extends AdInfo with what the aggregator needs to follow one banner on screen: where it lives,
 * whether it was touched, and which parts were already reported.
 */
package com.safedk.android.analytics.brandsafety;

/**
 * Handles banner info on an activity
 */
public class BannerInfo extends AdInfo {

    public boolean shouldTakeSecondPicture = false;
    /**
     * Zero means not touched; reportBannerImpression sends whether this is non-zero.
     */
    public long touchTimestamp = 0;
    public boolean reportedImpression = false;
    public boolean reportedClick = false;
    public String foregroundActivityName = "";

    public String webViewAddress;
    public String activityAddress;

    /**
     * Constructor for a banner seen live; the two addresses are what AdAggregator matches on.
     */
    public BannerInfo(String hashValue, String sdk, String webViewAddress, String activityAddress,
                      String foregroundActivityName, BrandSafetyUtils.AdType adType) {

        super(hashValue, sdk, adType);
        this.webViewAddress = webViewAddress;
        this.activityAddress = activityAddress;
        this.foregroundActivityName = foregroundActivityName;
    }

    /**
     * Constructor for a screenshot restored from disk; both addresses are empty strings, so equals
     * checks against them never throw and match only an empty address.
     */
    public BannerInfo(String hashValue, String sdk, String fileName, BrandSafetyUtils.AdType adType) {
        super(hashValue, sdk, adType);
        setFileName(fileName);
        webViewAddress = "";
        activityAddress = "";
        
    }

    public String getActivityAddress() {
        return activityAddress;
    }

    public void setTouchTimestamp(long touchTimestamp) {
        this.touchTimestamp = touchTimestamp;
    }

    @Override
    public String toString() {
        return "webView: " + webViewAddress + " hash: " + getHashValue() + " sdk: " + getSdk() +
            " url: " + getClickUrl() + " isClicked: " + isClicked() +
                " touch timestamp: " + touchTimestamp + " activity address: " +
                activityAddress + " filename: " + getFileName() + " type: " + adType + " creative id: " +
                getCreativeId() + " video url: " + getVideoUrl() + " placement id: " + getPlacementId();
    }
}
