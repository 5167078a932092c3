/*
 * Exchanges brand-safety image information with a server. getImagesToUpload lists, per ad type,
 * the hashes the interstitial and banner finders hold. handleServerResponse reads the reply, which
 * carries upload credentials and a list of upload and discard actions. Upload actions are
 * flattened into type and key pairs, sorted by ad type and capped at maxImagesToUpload before each
 * is passed to the handler for its type; discard actions reach the handler one key at a time. One
 * instance is created lazily, takes its finders from SafeDK once, and registers itself with
 * BrandSafetyReporter while being built.
 */
package com.safedk.android.analytics.brandsafety;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadManager implements BrandSafetyInfoUploadable {
    private static final String TAG = "ImageUploadManager";
    /**
     * Static lock so server responses are handled one at a time, and upload and discard requests
     * from two replies never interleave.
     */
    private static final Object uploadLock = new Object();
    private static ImageUploadManager instance = null;
    /**
     * Maps each ad type to the finder that owns its images; banners and medium rectangles share
     * the banner finder. A value is null if SafeDK had no finder at construction, and both handle
     * methods check for that.
     */
    private Map<BrandSafetyUtils.AdType, BrandSafetyImageHandler> imageHandlers = new HashMap<>();
    private BannerFinder bannerFinder;
    private InterstitialFinder interstitialFinder;

    private static final String JSON_NAME_RESPONSE = "response";
    private static final String JSON_NAME_POLICY = "policy";
    private static final String JSON_NAME_ACCESS_KEY = "access_key";
    private static final String JSON_NAME_SIGNATURE = "signature";
    private static final String JSON_NAME_KEY_PREFIX = "key_prefix";
    private static final String JSON_NAME_HASH = "hash";
    private static final String JSON_NAME_TYPE = "type";
    private static final String JSON_NAME_KEYS = "keys";
    private static final String JSON_NAME_DETAILS = "details";
    private static final String JSON_NAME_ACTION = "action";
    private static final String ACTION_UPLOAD = "upload";
    private static final String ACTION_DISCARD = "discard";

    public static final int DEFAULT_MAX_IMAGES_TO_UPLOAD = 2;

    /**
     * Cap on uploads per upload action, read from SafeDK once at construction; zero or less means
     * nothing is uploaded.
     */
    private int maxImagesToUpload;

    /**
     * Synchronized so concurrent first calls cannot build and register two managers.
     */
    synchronized public static ImageUploadManager getInstance() {
        if (instance == null) {
            instance = new ImageUploadManager();
        }

        return instance;
    }

    private ImageUploadManager() {
        bannerFinder = SafeDK.getInstance().getBannerFinder();
        interstitialFinder = SafeDK.getInstance().getInterstitialFinder();
        BrandSafetyReporter.registerReporter(this);
        imageHandlers.put(BrandSafetyUtils.AdType.INTERSTITIAL, interstitialFinder);
        imageHandlers.put(BrandSafetyUtils.AdType.MEDIUMRECTANGLE, bannerFinder);
        imageHandlers.put(BrandSafetyUtils.AdType.BANNER, bannerFinder);
        maxImagesToUpload = SafeDK.getInstance().getMaxNumberOfImagesToUpload();
        Logger.d(TAG, "Max images to upload = " + maxImagesToUpload);
    }

    /**
     * One image the server asked for; ordering compares only the ad type ordinal, so sorting
     * groups images by type.
     */
    private class ImageDetails implements Comparable<ImageDetails> {
        BrandSafetyUtils.AdType type;
        String hashKey;

        ImageDetails(BrandSafetyUtils.AdType type, String hashKey) {
            this.type = type;
            this.hashKey = hashKey;
        }

        @Override
        public int compareTo(ImageDetails o) {
            BrandSafetyUtils.AdType otherType = o.type;
            // Both ordinals are small and non-negative, so the subtraction cannot overflow; keys
            // of the same type compare equal and keep server order because the sort is stable.
            return type.ordinal() - otherType.ordinal();
        }
    }

    /**
     * Credentials from one server response, shared by every upload request that response triggers.
     */
    class AwsUploadParams {
        String awsAccessKey;
        String policy;
        String signature;
        String keyPrefix;

        AwsUploadParams(String awsAccessKey, String policy, String signature, String keyPrefix) {
            this.awsAccessKey = awsAccessKey;
            this.policy = policy;
            this.signature = signature;
            this.keyPrefix = keyPrefix;
        }

        String getAwsAccessKey() {
            return awsAccessKey;
        }

        String getKeyPrefix() { return keyPrefix; }

        String getPolicy() {
            return policy;
        }

        String getSignature() {
            return signature;
        }
    }

    /**
     * Each details entry has a type name and a keys array, and every key goes to that type's
     * handler. An unknown type name makes valueOf throw IllegalArgumentException, which lands in
     * the Throwable branch, is sent to CrashReporter and stops the remaining entries; entries
     * handled before it stay handled.
     */
    private void handleDiscard(JSONArray array) {
        BrandSafetyImageHandler handler;

        try {
            for (int i = 0; i < array.length(); i++) {
                String typeName = array.getJSONObject(i).getString(JSON_NAME_TYPE);
                JSONArray keys = array.getJSONObject(i).getJSONArray(JSON_NAME_KEYS);
                BrandSafetyUtils.AdType type = BrandSafetyUtils.AdType.valueOf(typeName);
                handler = imageHandlers.get(type);
                if (handler != null) {
                    for (int k = 0 ; k < keys.length(); k++) {
                        handler.handleDiscardRequest(keys.getString(k));
                    }
                } else {
                    Logger.d(TAG, "Discard: Handler not found for ad type " + type.name());
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to parse upload details from server");
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to parse upload details from server", e);
            new CrashReporter().caughtException(e);
        }
    }

    /**
     * Collects every key first, then uploads only the first maxImagesToUpload after sorting by
     * type. A parse failure ends collection early, but keys already gathered are still uploaded.
     * Example: three BANNER keys and one INTERSTITIAL key with a cap of 2 give two uploads, the
     * two lowest by type ordinal.
     */
    private void handleUpload(AwsUploadParams params, JSONArray array) {
        BrandSafetyImageHandler handler;
        List<ImageDetails> imageDetailsList = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                String typeName = array.getJSONObject(i).getString(JSON_NAME_TYPE);
                JSONArray keys = array.getJSONObject(i).getJSONArray(JSON_NAME_KEYS);
                Logger.d(TAG, "Type = " + typeName + " Keys = " + keys);
                BrandSafetyUtils.AdType type = BrandSafetyUtils.AdType.valueOf(typeName);

                for (int k = 0; k < keys.length(); k++) {
                    imageDetailsList.add(new ImageDetails(type, keys.getString(k)));
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Ad type not supported", e);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to parse upload details from server", e);
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to parse upload details from server", e);
            new CrashReporter().caughtException(e);
        }

        Collections.sort(imageDetailsList);
        // The smaller of list size and cap, so get(i) below never runs past the list; for 4 keys
        // and a cap of 2 this gives 2.
        int maxNumberOfImages = (imageDetailsList.size() > maxImagesToUpload) ? maxImagesToUpload :
                imageDetailsList.size();

        for(int i = 0; i < maxNumberOfImages; i++) {
            ImageDetails imageDetails = imageDetailsList.get(i);
            handler = imageHandlers.get(imageDetails.type);

            if (handler != null) {
                handler.handleUploadRequest(params, imageDetails.hashKey);
            } else {
                Logger.d(TAG, "Upload: Handler not found for ad type " + imageDetails.type.name());
            }
        }
    }

    /**
     * Adds one object holding the type and its hashes only for a non-empty set, so types with
     * nothing to report are left out.
     */
    private void putImages(JSONArray array, Set<String> hashes, BrandSafetyUtils.AdType type) {
        try {
            if (hashes.size() > 0) {
                JSONObject obj = new JSONObject();
                obj.put(JSON_NAME_TYPE, type);
                obj.put(JSON_NAME_HASH, new JSONArray(hashes));
                array.put(obj);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to generate upload info for banners", e);
        }
    }

    /**
     * Builds the request payload with at most one entry each for interstitials, banners and medium
     * rectangles, in that order. A missing finder just omits its types, and an empty array results
     * when nothing is pending.
     */
    synchronized public JSONArray getImagesToUpload() {
        JSONArray array = new JSONArray();

        if (interstitialFinder != null) {
            putImages(array, interstitialFinder.getInterstitialsToReport(), BrandSafetyUtils.AdType.INTERSTITIAL);
        }

        if (bannerFinder != null) {
            putImages(array, bannerFinder.getBannersToReport(), BrandSafetyUtils.AdType.BANNER);
            putImages(array, bannerFinder.getMediumRectanglesToReport(), BrandSafetyUtils.AdType.MEDIUMRECTANGLE);
        }

        return array;
    }

    @Override
    public void handleServerResponse(String response) {
        try {
            synchronized (uploadLock) {
                // The response carries upload credentials, so its content is not logged
                Logger.d(TAG, "Response from server received");
                JSONObject jobj = new JSONObject(response);
                JSONArray respArray, detailsArray;
                respArray = jobj.optJSONArray(JSON_NAME_RESPONSE);

                if (respArray != null) {
                    String action;
                    AwsUploadParams params = new AwsUploadParams(jobj.getString(JSON_NAME_ACCESS_KEY),
                            jobj.getString(JSON_NAME_POLICY),
                            jobj.getString(JSON_NAME_SIGNATURE),
                            jobj.getString(JSON_NAME_KEY_PREFIX));

                    for (int i = 0; i < respArray.length(); i++) {
                        action = respArray.getJSONObject(i).getString(JSON_NAME_ACTION);
                        detailsArray = respArray.getJSONObject(i).optJSONArray(JSON_NAME_DETAILS);
                        Logger.d(TAG, "Action = " + action + " Details: " + detailsArray);

                        if (detailsArray != null) {
                            // The String switch compares with equals, so action names must match
                            // exactly; any other value is only logged.
                            switch (action) {
                                case ACTION_UPLOAD:
                                    Logger.d(TAG, "Handle upload request");
                                    handleUpload(params, detailsArray);
                                    break;

                                case ACTION_DISCARD:
                                    Logger.d(TAG, "Handle discard request");
                                    handleDiscard(detailsArray);
                                    break;

                                default:
                                    Logger.d(TAG, "Unrecognized action received from server: " + action);
                                    break;
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "Response from server: no action required");
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to parse json response from server");
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to handle response from server", e);
            new CrashReporter().caughtException(e);
        }
    }
}
