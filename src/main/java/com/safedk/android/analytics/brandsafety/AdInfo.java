/*
 * Holds the per-ad data that the aggregators collect and put into brand-safety events: screenshot
 * hash and file, SDK, click and creative details, and the impression time. Fields default to empty
 * strings, zero or false, except clickUrl, which starts null. impressionTimestamp is fixed at
 * construction, and reportOldBanners measures a banner's age from it.
 */
package com.safedk.android.analytics.brandsafety;

/**
 * Handles ads on activities
 */
public class AdInfo  {

    String hashValue = "";
    String fileName = "";
    int fileSizeKB = 0;
    String sdk = "";
    boolean isAutoRedirect = false;

    boolean clicked = false;
    String clickUrl = null;
    long autoRedirectDuration = 0L;
    String creativeId = "";
    String dspCreativeId = "";
    String videoUrl = "";
    String placementId = "";

    boolean isInternalBrowser = false;

    public BrandSafetyUtils.AdType adType;
    long impressionTimestamp;

    /**
     * Delegates with an empty file name; both constructors stamp the current time as the
     * impression time.
     */
    public AdInfo(String hashValue, String sdk, BrandSafetyUtils.AdType adType) {
        this(hashValue, sdk, "", adType);
    }

    public AdInfo(String hashValue, String sdk, String fileName, BrandSafetyUtils.AdType adType) {
        this.hashValue = hashValue;
        this.sdk = sdk;
        this.fileName = fileName;
        impressionTimestamp = System.currentTimeMillis();
        this.adType = adType;
    }

    public long getAutoRedirectDuration() {
        return autoRedirectDuration;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSizeKB() {
        return fileSizeKB;
    }

    public String getHashValue() {
        return hashValue;
    }

    public long getImpressionTimestamp() {
        return impressionTimestamp;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSdk() {
        return sdk;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isAutoRedirect() {
        return isAutoRedirect;
    }

    // Click
    public boolean isClicked() {
        return clicked;
    }

    public boolean isInternalBrowser() {
        return isInternalBrowser;
    }

    public void setAutoRedirectDuration(long autoRedirectDuration) {
        this.autoRedirectDuration = autoRedirectDuration;
    }

    /**
     * Stores the URL and, when asked, marks the ad clicked. Passing false never clears an earlier
     * click; once true, the flag only goes back through setIsClicked(false).
     */
    public void setClickUrl(String clickUrl, boolean setIsClicked) {
        this.clickUrl = clickUrl;

        if (setIsClicked) {
            setIsClicked(true);
        }
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setDspCreativeId(String dspCreativeId) {
        this.dspCreativeId = dspCreativeId;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSizeKB(int fileSizeKB) {
        this.fileSizeKB = fileSizeKB;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    /**
     * One-way: no method here sets the flag back to false.
     */
    public void setInternalBrowser() {
        isInternalBrowser = true;
    }

    public void setIsAutoRedirect(boolean isAutoRedirect) {
        this.isAutoRedirect = isAutoRedirect;
    }

    public void setIsClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


}
