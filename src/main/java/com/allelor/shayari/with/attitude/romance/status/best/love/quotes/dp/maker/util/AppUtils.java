package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;

import java.io.File;

/**
 * Store, sharing and file helpers of the app. Preferences, network and install checks live in
 * AppUtils2.
 */
public class AppUtils {

    /**
     * The bytes behind AppStrings.getEncodedValue13. Their value is not part of this source tree,
     * so the getter decodes an empty string.
     */
    public static final byte[] encodedBytes = {};

    /**
     * The publisher's name, as it appears in feedback subjects and the store's developer page.
     */
    public static final String FEEDBACK_PLATFORM = "Example Studio";

    public static final String shareUrl = "https://play.google.com/store/apps/details?id="
            + "com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker";

    public static String getShareMessage(Context context) {
        return context.getString(R.string.app_name) + "\n" + shareUrl;
    }

    /**
     * Puts the share message on the clipboard and offers it to the apps that take plain text.
     */
    public static void shareApp(Activity activity) {
        String message = getShareMessage(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), message));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.app_name)));
    }

    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The store app's page when a store app is installed, its web page otherwise.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        openStoreUri(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openPublisherPage(Activity activity) {
        openStoreUri(activity, "market://search?q=pub:" + FEEDBACK_PLATFORM,
                "https://play.google.com/store/apps/developer?id=" + FEEDBACK_PLATFORM);
    }

    private static void openStoreUri(Activity activity, String storeUri, String webUri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    /**
     * The ideas category the server named in its last app-data answer.
     */
    public static String getCategoryId(Context context) {
        return AppUtils2.readString(context, "category_id", "");
    }

    /**
     * The screen width rounded up to the image sizes the server renders, capped at the largest.
     */
    public static int getImageWidthBucket(Context context) {
        int width = AppUtils2.getScreenWidth(context);
        int[] buckets = {320, 480, 720, 1080};
        for (int bucket : buckets) {
            if (width <= bucket) {
                return bucket;
            }
        }
        return buckets[buckets.length - 1];
    }

    public static boolean canDelete(Context context, String path) {
        File file = new File(path);
        return file.exists() && file.canWrite();
    }

    /**
     * Deletes the file and refreshes the media store, so the gallery drops it too.
     */
    public static void deleteFile(Context context, File file) {
        AppUtils2.removeFromDownloads(context, file);
    }
}
