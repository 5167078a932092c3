package com.safedk.android.analytics.brandsafety;

import android.graphics.Bitmap;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Brand-safety helpers: ad types, the set of interstitial activities and the stored screenshots. */
public class BrandSafetyUtils {
    /** In upload order. */
    public enum AdType { INTERSTITIAL, BANNER, MEDIUMRECTANGLE }

    private static final String TAG = "BrandSafetyUtils";
    private static final String IMAGES_FOLDER = "safedk_brand_safety";
    private static final String IMAGE_SUFFIX = ".png";

    /** A stored screenshot waiting for the server's word. */
    public static class ImageInfo {
        private final String hash;
        private final String sdk;
        private final String fileName;

        ImageInfo(String hash, String sdk, String fileName) {
            this.hash = hash;
            this.sdk = sdk;
            this.fileName = fileName;
        }

        public String getHash() {
            return hash;
        }

        public String getSdk() {
            return sdk;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * A concurrent set, so activities may be added or removed while another thread searches it.
     */
    private static final Set<String> interstitialActivities = ConcurrentHashMap.newKeySet();

    static {
        // The interstitial activities known from the start; more can be added at run time.
        addInterstitialActivity("com.applovin.adview.AppLovinInterstitialActivity");
        addInterstitialActivity("com.vungle.publisher.VideoFullScreenAdActivity");
        addInterstitialActivity("com.vungle.publisher.MraidFullScreenAdActivity");
        addInterstitialActivity("com.vungle.publisher.FlexViewAdActivity");
    }

    public static void addInterstitialActivity(String activityClassName) {
        interstitialActivities.add(activityClassName);
    }

    public static void removeInterstitialActivity(String activityClassName) {
        interstitialActivities.remove(activityClassName);
    }

    public static boolean isInterstitialActivity(String activityClassName) {
        return interstitialActivities.contains(activityClassName);
    }

    /** The interstitial activity whose name the class name contains (an inner class of it, say); "" when none. */
    public static String findInterstitialActivityWithSubstring(String className) {
        // Set order is not fixed, so when two names match, either may be returned.
        for (String activity : interstitialActivities) {
            if (className.contains(activity)) {
                return activity;
            }
        }
        return "";
    }

    private static File imagesFolder() {
        File folder = new File(SafeDK.getInstance().getApplicationContext().getFilesDir(), IMAGES_FOLDER);
        // The folder is created on first use. Every call needs a started SafeDK for its context.
        folder.mkdirs();
        return folder;
    }

    /** Stores the screenshot as PNG in a file named type_sdk_hash.png; returns its path, or null when it could not be written. */
    public static String saveToFile(Bitmap bitmap, AdType adType, String hash, String sdk) {
        // The same type, sdk and hash give the same name, so a repeated screenshot overwrites its
        // file.
        File file = new File(imagesFolder(), adType.name() + "_" + sdk + "_" + hash + IMAGE_SUFFIX);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "Failed to store image " + hash, e);
            return null;
        }
    }

    /** The screenshots of this type stored by an earlier run, read back from their file names. */
    public static List<ImageInfo> restoreImagesForUpload(AdType adType) {
        List<ImageInfo> images = new ArrayList<>();
        File[] files = imagesFolder().listFiles();
        String prefix = adType.name() + "_";
        // listFiles gives null when the folder cannot be read; that counts as no files.
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            if (name.startsWith(prefix) && name.endsWith(IMAGE_SUFFIX)) {
                String sdkAndHash = name.substring(prefix.length(), name.length() - IMAGE_SUFFIX.length());
                // Split at the last '_', because the hex hash has none while the sdk may. Example:
                // BANNER_my_sdk_0a1b.png gives sdk my_sdk and hash 0a1b.
                int split = sdkAndHash.lastIndexOf('_');
                // split > 0 skips names with no sdk part.
                if (split > 0) {
                    images.add(new ImageInfo(sdkAndHash.substring(split + 1), sdkAndHash.substring(0, split), file.getAbsolutePath()));
                }
            }
        }
        return images;
    }

    public static void removeFile(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            new File(fileName).delete();
        }
    }

    /** The file's size in whole kilobytes, rounded up; 0 when there is no file. */
    public static int getFileSizeInKB(String fileName) {
        // Example: 1 byte or 1024 bytes give 1, and 1025 gives 2. A missing file has length 0, so
        // it gives 0.
        return fileName == null ? 0 : (int) ((new File(fileName).length() + 1023) / 1024);
    }

    /** The view's identity in its toString(), e.g. "1b2c3d" in "android.webkit.WebView{1b2c3d V.E...... 0,0-320,50}". */
    public static String getWebViewAddress(String viewToString) {
        int start = viewToString.indexOf('{');
        if (start < 0) {
            // With no '{', the whole string is returned.
            return viewToString;
        }
        int end = viewToString.indexOf(' ', start);
        if (end < 0) {
            // With no space after '{', the address ends at '}', or at the end of the string.
            end = viewToString.indexOf('}', start);
        }
        return viewToString.substring(start + 1, end < 0 ? viewToString.length() : end);
    }

    /**
     * The activity's simple class name from its toString(), with its address when asked: "Main@1a2b" for
     * "com.example.Main@1a2b" with true, "Main" with false.
     */
    public static String getActivityNamePart(String activityToString, boolean withAddress) {
        // With no '.', the index is -1, so the whole string is kept.
        String name = activityToString.substring(activityToString.lastIndexOf('.') + 1);
        int address = name.indexOf('@');
        return withAddress || address < 0 ? name : name.substring(0, address);
    }
}
