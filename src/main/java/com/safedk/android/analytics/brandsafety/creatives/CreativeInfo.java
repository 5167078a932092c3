/*
 * Holds what a network parser learned about one ad creative. The five-argument constructor fills
 * the core fields and marks the ad as filled. The remaining fields start null or zero and are set
 * afterwards through setters. The fields are package-private, so code in the same package can also
 * read or write them directly.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;

public class CreativeInfo {

    /**
     * Set to true only by the five-argument constructor; the no-arg constructor leaves it false.
     */
    boolean fill = false;
    BrandSafetyUtils.AdType adType;
    String id; //not all ad networks have id and click url
    String creativeId;
    String clickUrl;
    String videoUrl;
    String dspCreativeId;
    String webViewAddress;
    String placementId;

    /**
     * Stays zero until setContentHashCode is called.
     */
    int contentHashCode;


    public CreativeInfo(BrandSafetyUtils.AdType adType, String id, String creativeId, String clickUrl, String videoUrl) {
        this.adType = adType;
        this.id = id;
        this.creativeId = creativeId;
        this.clickUrl = clickUrl;
        this.videoUrl = videoUrl;
        fill = true;
    }

    /**
     * Leaves every field at its default, so fill is false and the type and ids are null until set.
     */
    public CreativeInfo() {
    }

    public BrandSafetyUtils.AdType getAdType() {
        return adType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getContentHashCode() {
        return contentHashCode;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWebViewAddress() {
        return webViewAddress;
    }

    public void setContentHashCode(int contentHashCode) {
        this.contentHashCode = contentHashCode;
    }

    public void setDspCreativeId(String dspCreativeId) {
        this.dspCreativeId = dspCreativeId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setWebViewAddress(String webViewAddress) {
        this.webViewAddress = webViewAddress;
    }

    @Override
    public String toString() {
        // Shows only the creative id, click URL and webview address; null fields print as null.
        return "creative id: " + creativeId + " click url: " + clickUrl + " webView address: " + webViewAddress;
    }
}
