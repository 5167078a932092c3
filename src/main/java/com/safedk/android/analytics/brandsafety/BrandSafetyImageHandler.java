package com.safedk.android.analytics.brandsafety;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.safedk.android.SafeDK;
import com.safedk.android.network.MultipartUtility;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/** Takes screenshots of ads and, on the server's word, uploads a stored one to the image store or discards it. */
public abstract class BrandSafetyImageHandler {
    private static final String TAG = "BrandSafetyImageHandler";

    /** The stored image of this hash; null when there is none. */
    protected abstract AdInfo getImageToUpload(String hash);

    /** Forgets the stored image of this hash and removes its file. */
    protected abstract void clean(String hash);

    /** Uploads the stored image as a form (key prefix + hash, access key, policy, signature, file), reports it, then cleans it. */
    public void handleUploadRequest(ImageUploadManager.AwsUploadParams params, String hash) {
        AdInfo info = getImageToUpload(hash);
        // Nothing is stored for this hash (already cleaned or never taken), so the request is
        // logged and ignored.
        if (info == null) {
            Logger.d(TAG, "No stored image " + hash);
            return;
        }
        try {
            SafeDK safeDK = SafeDK.getInstance();
            String key = params.getKeyPrefix() + hash;
            MultipartUtility upload = new MultipartUtility("POST", safeDK.getImageStoreURL(), "UTF-8",
                    safeDK.getConfiguration().getAWSUploadTimeout(), new HashMap<String, String>());
            upload.addFormField("key", key);
            upload.addFormField("AWSAccessKeyId", params.getAwsAccessKey());
            upload.addFormField("policy", params.getPolicy());
            upload.addFormField("signature", params.getSignature());
            upload.addFormField("Content-Type", "image/png");
            // The file part goes after the other fields: S3 POST uploads ignore form fields that
            // follow the file.
            upload.addFilePart("file", new File(info.getFileName()));
            upload.finish();
            int responseCode = upload.getResponseCode();
            Logger.d(TAG, "Image " + hash + " upload response " + responseCode);
            // Only a 2xx upload is reported and cleaned; otherwise the file stays for a later
            // request.
            if (responseCode >= 200 && responseCode < 300) {
                BrandSafetyReporter.reportToServer(new JSONObject().put("hash", hash).put("sdk", info.getSdk())
                        .put("ad_type", info.adType.name()).put("image_key", key).put("file_size_kb", info.getFileSizeKB()));
                clean(hash);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to upload image " + hash, e);
        }
    }

    public void handleDiscardRequest(String hash) {
        Logger.d(TAG, "Discarding image " + hash);
        clean(hash);
    }

    /** The view as drawn, scaled down so that its longer side is at most maxDimension; null when it has no size. */
    protected static Bitmap takeScreenshot(View view, int maxDimension) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Example: 640x100 with a max of 320 gives 0.5, so 320x50. A view already within the max
        // is returned unscaled.
        float scale = (float) maxDimension / Math.max(width, height);
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max keeps a thin side at 1 pixel. For 2000x1 with a max of 320, the height would
        // round 0.16 to 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /** The MD5 of the screenshot's pixels, in hex. */
    protected static String hash(Bitmap bitmap) throws Exception {
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        StringBuilder hex = new StringBuilder();
        // The same pixels give the same hash, and so the same stored file name. Each byte gives
        // two hex digits, 32 in all.
        for (byte b : MessageDigest.getInstance("MD5").digest(pixels.array())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
