/*
 * Tracks banner-like ads seen on screen and turns them into brand-safety events for
 * StatsCollector. Live banners sit in bannerInfosMap, keyed by WebView address. Creative details
 * either attach directly through setCreativeInfoDetails or wait in the shared pendingCreativeInfos
 * map until addBannerInfo or reportBannerImpression picks them up. Banners leave the live map when
 * their activity is destroyed, when they vanish from a screen scan, or when they grow too old, and
 * each of those paths reports them first. Screenshot files are tracked separately in
 * bannersToUpload by hash, capped at maxImagesToStore, and a hash cleared with clean goes into
 * reportedBanners so saveBannerBitmapToFile will not store it again.
 */
package com.safedk.android.analytics.brandsafety;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class aggregates ads info
 */
public abstract class AdAggregator {

    private final String TAG = AdAggregator.class.getSimpleName();

    // Maximum amount of images to store for banners which are not yet reported
    private int maxImagesToStore;

    // Impression time frame for ad is counted as click
    private long touchThreshold;
    /**
     * Type given to every BannerInfo rebuilt by restoreImagesForUpload, and the type whose files
     * that restore looks up.
     */
    private BrandSafetyUtils.AdType adType;

    /**
     * Hashes whose stored image was cleaned; saveBannerBitmapToFile refuses to write a file for
     * any hash in this set.
     */
    private Set<String> reportedBanners = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Screenshots on disk waiting for upload, keyed by hash; its size is what gets checked against
     * maxImagesToStore before saving.
     */
    private Map<String, BannerInfo> bannersToUpload = new ConcurrentHashMap<String, BannerInfo>();
    /**
     * Banners currently tracked on screen, keyed by WebView address; inside this class entries
     * leave only through iterator.remove in the scan and cleanup methods.
     */
    private Map<String, BannerInfo> bannerInfosMap = new HashMap<String, BannerInfo>();
    /**
     * Creative details that arrived before their banner, keyed by WebView address and shared with
     * whoever built this aggregator; an entry is removed once it is attached.
     */
    private final Map<String, CreativeInfo> pendingCreativeInfos;

    public AdAggregator(int maxImagesToStore, long touchThreshold, BrandSafetyUtils.AdType adType,
                        Map<String, CreativeInfo> pendingCreativeInfos) {
        this.maxImagesToStore = maxImagesToStore;
        this.touchThreshold = touchThreshold;
        this.adType = adType;
        this.pendingCreativeInfos = pendingCreativeInfos;
    }

    /**
     * Skips a banner only when its impression is already reported and there is no unreported
     * click. For example, impression reported and not clicked gives false; impression reported,
     * clicked and click not yet reported gives true; nothing reported yet always gives true.
     */
    private boolean haveImpressionOrClickToReport(BannerInfo currentInfo) {
        boolean report = true;
        if ((currentInfo.reportedClick || !currentInfo.isClicked()) && currentInfo.reportedImpression) {
            Logger.d(getTag(), "Not reporting banner (impression and click was reported): " + currentInfo);
            report = false;
        }

        return report;
    }

    /**
     * Pending creative details are attached before the put, so a banner registered after its
     * CreativeInfo still carries the click URL, creative id and placement id. A second banner at
     * the same address replaces the first without reporting it.
     */
    public void addBannerInfo(String webViewAddress, BannerInfo bannerInfo) {
        Logger.d(getTag(), "found banner: " + bannerInfo);
        tryToAttachPendingCreativeInfos(bannerInfo);
        bannerInfosMap.put(webViewAddress, bannerInfo);
    }

    /**
     * @return true when image file was also removed
     */
    public boolean clean(String hashFromDb) {

        // Deleting the file and adding the hash to reportedBanners keeps a later screenshot with
        // the same hash from being saved again. When the hash is not waiting for upload, nothing
        // changes and false is returned.
        boolean removedImage = false;
        if (bannersToUpload.size() > 0 && bannersToUpload.containsKey(hashFromDb)) {
            Logger.d(getTag(), "Cleaning stored banner " + hashFromDb);
            reportedBanners.add(hashFromDb);
            BrandSafetyUtils.removeFile(bannersToUpload.get(hashFromDb).getFileName());
            bannersToUpload.remove(hashFromDb);
            removedImage = true;
        }

        return removedImage;
    }

    public String getTag() {
        return TAG;
    }

    /**
     * Returns true as soon as one tracked banner of the given activity still waits for its second
     * screenshot; the address must match exactly, with no name-part reduction as in
     * onActivityDestroyed.
     */
    public boolean haveBannersWithoutSecondPicture(String screenActivityAddress) {

        boolean haveBannersWithoutSecondPicture = false;
        Iterator<BannerInfo> iterator = bannerInfosMap.values().iterator();
        while (iterator.hasNext()) {

            BannerInfo currentBannerInfo = iterator.next();
            if (currentBannerInfo.shouldTakeSecondPicture &&
                    currentBannerInfo.activityAddress.equals(screenActivityAddress)) {
                haveBannersWithoutSecondPicture = true;
                break;
            }
        }

        return haveBannersWithoutSecondPicture;
    }

    public BannerInfo getBannerInfo(String webViewAddress) {
        return bannerInfosMap.get(webViewAddress);
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the scans here.
     */
    public Map<String, BannerInfo> getBannerInfosMap() {
        return bannerInfosMap;
    }

    public BannerInfo getBannerToUpload(String hashValue) {
        return bannersToUpload.get(hashValue);
    }

    public Set<String> getBannersToReport() {
        // Returns the key view of bannersToUpload, which follows later additions and removals.
        return bannersToUpload.keySet();
    }

    public abstract BrandSafetyUtils.AdType identifyAd(View potentialAd);

    public abstract BrandSafetyUtils.AdType identifyAdProportions(float proportionWidth, float proportionHeight);

    public void onActivityDestroyed(String activityAddress) {

        try {
            if (activityAddress != null) {
                if (bannerInfosMap.values().size() > 0) {

                    // The address is reduced with getActivityNamePart before comparing, so stored
                    // activity addresses must be in that same reduced form to match.
                    activityAddress = BrandSafetyUtils.getActivityNamePart(activityAddress, true);
                    Iterator<Map.Entry<String, BannerInfo>> iterator = bannerInfosMap.entrySet().iterator();
                    while (iterator.hasNext()) {

                        Map.Entry<String, BannerInfo> currentEntry = iterator.next();

                        if (activityAddress.equals(currentEntry.getValue().activityAddress)) {
                            // Activity is destroyed and banner will not be clicked:
                            reportBannerImpression(currentEntry.getValue());
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Throwable th) {

            // A NullPointerException anywhere in the scan is dropped without logging; any other
            // failure is logged and sent to CrashReporter, and in both cases the banners not yet
            // visited stay in the map.
            if (!(th instanceof NullPointerException)) {
                Logger.e(getTag(), "Failed while scanning the screen for banners", th);
                new CrashReporter().caughtException(th);
            }
        }
    }

    public void removeSecondScreenshotFlag(String screenActivityAddress) {

        for (BannerInfo currentBannerInfo : bannerInfosMap.values()) {
            if (currentBannerInfo.activityAddress.equals(screenActivityAddress) &&
                    currentBannerInfo.shouldTakeSecondPicture) {
                currentBannerInfo.shouldTakeSecondPicture = false;
                // Giving up on the second screenshot also resets the hash to an empty string, so
                // later reports for this banner carry no hash.
                currentBannerInfo.setHashValue("");
            }
        }
    }

    /**
     * Each call sends at most one event and then records what it covered, so repeated calls report
     * only new information. Example: an unclicked banner sends an impression and sets
     * reportedImpression; after a click, the next call sends a second event with the click and
     * sets reportedClick; a third call sends nothing.
     */
    public void reportBannerImpression(BannerInfo info) {

        if (info != null) {
            tryToAttachPendingCreativeInfos(info);
            // Every caller takes the entry out of the map through its own iterator, so only the
            // report is skipped here.
            if (info.getSdk() == null || info.getSdk().equals("unknown") || info.getSdk().isEmpty()){
                Logger.d(TAG, "report banner - unknown sdk: " + info.toString()+ ". NOT REPORTING AND REMOVING");
                return;
            }
            if (haveImpressionOrClickToReport(info)) {
                Logger.d(getTag(), "report banner: " + info);
                // The hash is sent empty while a second screenshot is still pending, the touch
                // flag is true when any touch timestamp was recorded, and the reportedImpression
                // value sent is the one from before this call, which marks repeat events.
                BrandSafetyEvent bannerImpression =
                        new BrandSafetyEvent(
                                info.getSdk(),
                                info.shouldTakeSecondPicture ? "" : info.getHashValue(),
                                info.adType.name(),
                                0,
                                info.isClicked(),
                                info.getClickUrl(),
                                info.getCreativeId(),
                                info.getDspCreativeId(),
                                info.getVideoUrl(),
                                info.getPlacementId(),
                                info.isInternalBrowser(), false, 0L,
                                info.getFileSizeKB(),
                                0,
                                0L,
                                info.shouldTakeSecondPicture,
                                info.touchTimestamp != 0,
                                info.reportedImpression,
                                info.foregroundActivityName);

                StatsCollector.getInstance().addBrandSafetyEvent(bannerImpression);
                // Flags are set only after the event is queued, so the event above still shows the
                // earlier state.
                if (!info.reportedImpression) {
                    info.reportedImpression = true;
                }
                if (!info.reportedClick && info.isClicked()) {
                    info.reportedClick = true;
                }
            }
        } else {
            Logger.d(getTag(), "Error: Reporting null banner");
        }
    }

    /**
     * Age is measured from the impression timestamp set when the BannerInfo was built, and only
     * banners strictly older than maxAgeMillis go. Example: with maxAgeMillis 60000, a banner
     * created 61000 ms ago is reported and removed, while one created exactly 60000 ms ago stays.
     */
    public void reportOldBanners(int maxAgeMillis) {

        Iterator<Map.Entry<String, BannerInfo>> iterator = bannerInfosMap.entrySet().iterator();
        long currentTime = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Map.Entry<String, BannerInfo> currentBanner = iterator.next();
            long bannerAge = currentTime - currentBanner.getValue().getImpressionTimestamp();

            if (bannerAge > maxAgeMillis) {
                Logger.d(getTag(), "cleaning banner info: " + currentBanner.getValue());
                reportBannerImpression(currentBanner.getValue());
                iterator.remove();
            }
        }
    }

    /**
     * Reports and removes banners of the given activity whose WebView address is not among the
     * addresses from the latest screen scan. activityAddress must be non-null whenever the map has
     * entries, since equals is called on it.
     */
    public void reportUnseenBanners(List<Pair<String, BrandSafetyUtils.AdType>> bannerInfo, String activityAddress) {

        Iterator<Map.Entry<String, BannerInfo>> iterator = bannerInfosMap.entrySet().iterator();
        List<String> currentBannerAddresses = new ArrayList<String>();
        for (Pair<String, BrandSafetyUtils.AdType> currentPair : bannerInfo) {
            currentBannerAddresses.add(currentPair.first);
        }

        if (iterator.hasNext())
        {
            Logger.d(getTag(), "report unseen banners, with activity address: " + activityAddress);
        }

        while (iterator.hasNext()) {

            Map.Entry<String, BannerInfo> currentEntry = iterator.next();
            BannerInfo currentBannerInfo = currentEntry.getValue();

            if (!currentBannerAddresses.contains(currentBannerInfo.webViewAddress) &&
                    activityAddress.equals(currentBannerInfo.activityAddress)) {
                reportBannerImpression(currentEntry.getValue());
                iterator.remove();
            }
        }
    }

    public void restoreImagesForUpload() {

        List<BrandSafetyUtils.ImageInfo> pendingImages =
                BrandSafetyUtils.restoreImagesForUpload(adType);
        // At most maxImagesToStore entries are restored, taken from the start of the list: with 7
        // files and a cap of 5, the first 5 are tracked and the other 2 are not.
        int pendingImagesCount = pendingImages.size() > maxImagesToStore ?
                maxImagesToStore :
                pendingImages.size();

        for (int i = 0; i < pendingImagesCount; i++) {

            BrandSafetyUtils.ImageInfo currentImageInfo = pendingImages.get(i);
            BannerInfo newInfo = new BannerInfo(
                    currentImageInfo.getHash(),
                    currentImageInfo.getSdk(),
                    currentImageInfo.getFileName(),
                    adType);
            // Keyed by hash, so if two files share a hash only the later one stays tracked.
            bannersToUpload.put(currentImageInfo.getHash(), newInfo);
            Logger.d(getTag(), "restored banner to upload later: " + newInfo.toString());
        }
    }

    public void saveBannerBitmapToFile(BannerInfo info, Bitmap b, String hash, String bannerSdk) {

        // Saving needs room under maxImagesToStore and a hash that was not cleaned before;
        // otherwise nothing is written and only the reason is logged.
        if (bannersToUpload.size() < maxImagesToStore && !reportedBanners.contains(hash)) {

            Logger.d(getTag(), "Saving banner " + hash + " to file");
            String fileName = BrandSafetyUtils.saveToFile(b, info.adType, hash, bannerSdk);
            info.setFileName(fileName);
            info.setFileSizeKB(BrandSafetyUtils.getFileSizeInKB(fileName));

            // The entry is keyed by the info's own hash value, which clean and getBannerToUpload
            // look up later.
            bannersToUpload.put(info.getHashValue(), info);
        } else {

            Logger.d(getTag(), "Not saving file for banner " + hash);
            if (reportedBanners.contains(hash)) {
                Logger.d(getTag(), "Banner " + hash + " was already reported");
            } else {
                Logger.d(getTag(), "Waiting to report stored banners: " + bannersToUpload.keySet());
            }
        }
    }

    /**
     * Matches the touched WebView by the address derived from its toString, stops at the first
     * banner with that address, and returns null when none is tracked.
     */
    public BannerInfo setBannerTouchedTimestamp(WebView view, long timestamp) {

        String viewUrl = BrandSafetyUtils.getWebViewAddress(view.toString());
        BannerInfo relatedInfo = null;
        Iterator<BannerInfo> iterator = bannerInfosMap.values().iterator();
        while (iterator.hasNext()) {
            BannerInfo currentInfo = iterator.next();
            if (currentInfo.webViewAddress.equals(viewUrl)) {

                Logger.d(getTag(), "setting timestamp " +
                        timestamp + " on banner touch, webview address: " + viewUrl);
                currentInfo.setTouchTimestamp(timestamp);
                relatedInfo = currentInfo;
                break;
            }
        }

        return relatedInfo;
    }

    private void tryToAttachPendingCreativeInfos(BannerInfo bannerInfo) {
        CreativeInfo pending = pendingCreativeInfos.get(bannerInfo.webViewAddress);
        if (pending != null) {
            Logger.d(getTag(), "attaching creative info: " + pending + " to banner info: " + bannerInfo);
            // Passing the banner's current click flag leaves it unchanged, since setClickUrl only
            // ever sets it to true.
            bannerInfo.setClickUrl(pending.getClickUrl(), bannerInfo.isClicked());
            bannerInfo.setCreativeId(pending.getCreativeId());
            bannerInfo.setPlacementId(pending.getPlacementId());
            // Removing the entry means each pending CreativeInfo attaches to at most one banner.
            pendingCreativeInfos.remove(bannerInfo.webViewAddress);
        }
    }

    /**
     * Attaches only when some activity is in the foreground and the creative names a WebView, and
     * returns false when that check or the banner lookup fails. Unlike the pending path, it never
     * changes the clicked flag.
     */
    public boolean setCreativeInfoDetails(CreativeInfo creativeInfo) {
        boolean consumed = false;

        if (LifecycleManager.getInstance().getForegroundActivity() != null && creativeInfo.getWebViewAddress() != null) {
            BannerInfo found = bannerInfosMap.get(creativeInfo.getWebViewAddress());
            if (found != null) {
                found.setClickUrl(creativeInfo.getClickUrl(), false);
                found.setCreativeId(creativeInfo.getCreativeId());
                found.setPlacementId(creativeInfo.getPlacementId());
                consumed = true;
                Logger.d(getTag(), "set creative info: found banner info (attached data).  " + found);
            }
        }

        return consumed;
    }
}
