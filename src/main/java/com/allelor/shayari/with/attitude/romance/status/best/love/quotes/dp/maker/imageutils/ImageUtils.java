/*
 * Loads an image file as a bitmap whose longer side is capped at 480 dp in pixels and which is
 * turned upright from its EXIF orientation. It also resizes bitmaps to fit a box. In
 * loadScaledBitmap, decodeSampledBitmap reads the bounds and picks a whole-number sample size with
 * calculateSampleSize. It then decodes and builds one matrix that shrinks with createScaledOptions
 * and rotates with readExifRotation. If that path throws, a plain MediaStore decode is tried
 * instead; scaleToFit and dpToPx are standalone helpers.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.imageutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;

public class ImageUtils {

    /**
     * Maps the orientation tag to clockwise degrees; a missing tag, any flip or transpose value, a
     * non-numeric value or any read failure all give 0.
     */
    private static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String orient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (TextUtils.isEmpty(orient)) {
                return 0;
            }
            switch (Integer.parseInt(orient)) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * On a density-3.0 screen the cap is 480 × 3 = 1440 px. Returns null when the sampled decode
     * throws and the fallback then throws an IOException.
     */
    @Nullable
    public static Bitmap loadScaledBitmap(String path, Context context) {
        try {
            return decodeSampledBitmap(path, dpToPx(context, 480));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bm = null;
        try {
            // The fallback treats path as a URI and applies neither the size cap nor rotation.
            bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    private static Bitmap decodeSampledBitmap(String path, int maxBitmapSize) throws Exception {
        // Read the bounds first, then decode with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, maxBitmapSize);
        // A null decode result makes the getWidth call below throw, which sends loadScaledBitmap
        // to its fallback.
        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, decodeOptions);

        Matrix scale = new Matrix();
        // Sampling divides only by whole numbers, so the result can still exceed the cap and the
        // matrix shrinks it exactly. Example: 4000×3000 capped at 1440 samples by 2 to 2000×1500,
        // then scales by 0.72 to 1440×1080.
        if (
                scaledBitmap.getWidth() > maxBitmapSize ||
                        scaledBitmap.getHeight() > maxBitmapSize) {
            BitmapFactory.Options sizeOptions = createScaledOptions(scaledBitmap.getWidth(), scaledBitmap.getHeight(), maxBitmapSize);
            scale.postScale(
                    (float) sizeOptions.outWidth / (float) scaledBitmap.getWidth(),
                    (float) sizeOptions.outHeight / (float) scaledBitmap.getHeight());
        }

        // Rotation is appended after the scale, so the image is shrunk and then turned;
        // Build.VERSION.SDK is the API level as a string.
        if (Integer.parseInt(Build.VERSION.SDK) > 4) {
            int rotation = readExifRotation(path);
            if (rotation != 0)
                scale.postRotate(rotation);
        }

        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), scale, true);
    }

    /**
     * Fits the longer side to maxBitmapSize and scales the other side by the same factor, rounding
     * to nearest with +0.5; a square uses width. Only outWidth and outHeight are used, as a size
     * pair.
     */
    private static BitmapFactory.Options createScaledOptions(int width, int height, int maxBitmapSize) {
        float scale;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (width > height) {
            scale = (float) maxBitmapSize / (float) width;
        } else if (height > width) {
            // scale to fit height
            scale = (float) maxBitmapSize / (float) height;
        } else {
            scale = (float) maxBitmapSize / (float) width;
        }

        options.outWidth = (int) (scale * (float) width + 0.5f);
        options.outHeight = (int) (scale * (float) height + 0.5f);

        return options;
    }

    /**
     * Returns floor(maxDimension / desiredSize), at least 1. Example: 4000 and 1440 give i = 3 as
     * the first overshoot, so 2; a 1000-pixel image gives 0, raised to 1 so it decodes at full
     * size.
     */
    private static int calculateSampleSize(int width, int height, int desiredSize) {
        // stays at the loop's upper bound when no factor exceeds the image size
        int sampleSize = Integer.MAX_VALUE;
        int maxDimension = Math.max(width, height);

        for (int i = 1; i < Integer.MAX_VALUE; i += 1) {
            if (i * desiredSize > maxDimension) {
                sampleSize = i - 1;
                break;
            }
        }

        return sampleSize > 0 ? sampleSize : 1;
    }

    /**
     * A bitmap larger than the box is fitted by width first, falling back to height if the height
     * would overflow, keeping its aspect ratio. Example: 2000×1000 into 1000×1000 gives newHeight
     * 500, so 1000×500.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float destWidth = width;
        float destHeight = height;
        float bmWidth = bitmap.getWidth();
        float bmHeight = bitmap.getHeight();
        float ratio = bmWidth / bmHeight;
        float inversRatio = bmHeight / bmWidth;
        if (bmWidth > destWidth) {
            float newHeight = destWidth * inversRatio;
            if (newHeight > destHeight) {
                destWidth = destHeight * ratio;
            } else {
                destHeight = newHeight;
            }
        } else if (bmHeight > destHeight) {
            float newWidth = destHeight * ratio;
            if (newWidth > destWidth) {
                destHeight = destWidth * inversRatio;
            } else {
                destWidth = newWidth;
            }
        } else {
            // A bitmap that already fits is scaled up. Wider than 3:4 fills the width, narrower
            // than 2:3 fills the height, and anything between also fills the width. Example:
            // 300×200 in 600×600 has ratio 1.5, giving 600×400.
            if (ratio > 0.75f) {
                destHeight = destWidth * inversRatio;
            } else if (inversRatio > 1.5f) {
                destWidth = destHeight * ratio;
            } else {
                destHeight = destWidth * inversRatio;
            }
        }
        // Sizes are truncated, not rounded, and filtering is off.
        return Bitmap.createScaledBitmap(bitmap, (int) destWidth,
                (int) destHeight, false);
    }

    /**
     * Uses the system display metrics rather than the context's and truncates the product; 480 dp
     * at density 2.625 gives 1260.
     */
    public static int dpToPx(Context context, int dp) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getSystem().getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

}
