/*
 * Static helpers the screens share. Every preference read and write goes through the save/read
 * pairs below, which open the package-named file on each call, so values one helper saves, such as
 * the device id, token and user agent, are what configureHttpClient and AdConfig read back. Saved
 * images live in one pictures folder that four methods each resolve with the same two-step
 * fallback, and new or removed files are announced to the media store through the application
 * class. The rest stand alone: date math, id joining, random picks, store links and sharing.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.alnerel.tattoodesigns.MyApplication;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.AppStrings;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Store, sharing, file, preference, network and install helpers of the app. All preferences live
 * in one private file named after the package.
 */
public class AppUtils {

    public static String logTag = "Utils";

    /**
     * apply() writes to disk asynchronously, but later reads in this process already see the
     * value.
     */
    public static void saveString(Context context, String key,
                                  String value) {
        // Saves swallow every failure into the log, so a caller cannot tell whether a write
        // happened; the reads below are not wrapped and let exceptions through.
        try {
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Not wrapped in try. A stored value of another type under this key throws ClassCastException.
     */
    public static String readString(Context context, String key,
                                    String defValue) {
        // getString gives defValue only when the key is absent. So with defValue "" a missing key
        // and a stored empty string read the same, and callers such as getDeviceId test length()
        // == 0 to cover both.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A key saved through another type's setter, e.g. a long from saveLong, throws
     * ClassCastException here, so timestamps and intervals must stay on saveLong and readLong.
     */
    public static int readInt(Context context, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }


    public static void saveLong(Context context, String key, long value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns defValue when unset. AdConfig passes 0, so a missing timestamp makes the elapsed
     * time equal the current clock, and the interval gates pass.
     */
    public static long readLong(Context context, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    /**
     * A null value fails on unboxing, and the exception is logged rather than thrown.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A null defValue fails on unboxing, and nothing catches it here.
     */
    public static boolean readBoolean(Context context, String key,
                                      Boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }


    /**
     * Only mobile and Wi-Fi are checked, and "connecting" counts as available. Other transports
     * and any error report false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getNetworkInfo returns null for a network type the device lacks, hence the null
                // checks before each use.
                NetworkInfo ni = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wi = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is checked first, and Wi-Fi decides only when mobile is absent or down.
                // Example: mobile off with Wi-Fi connecting gives true; both off gives false; no
                // Wi-Fi radio with mobile off also gives false.
                if (ni != null && ni.isConnectedOrConnecting()) {
                    return true;
                } else if (wi != null) {
                    if (wi.isConnectedOrConnecting()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;

    }


    /**
     * A UUID is generated on every call but stored only when none is saved yet, so the first
     * stored value is kept for later calls. Any exception yields "No DeviceId".
     */
    public static String getDeviceId(Context context) {
        // Preset so the log line and the return value carry a value even if reading preferences
        // fails.
        String userId = "No DeviceId";
        try {
            String id = UUID.randomUUID().toString();
            // A stored "" counts as no id, so it is replaced by the fresh UUID, which is then
            // saved.
            userId = readString(context, "device_id", "");
            if (userId.length() == 0) {
                userId = id;
                saveString(context, "device_id", userId);
            }
            if (userId.length() <= 0) {
                userId = "No DeviceId";
            }
        } catch (Exception e) {
            Logger.logException(e);
            userId = "No DeviceId";
        }
        Logger.logDebug(logTag, "getUserId:" + userId);
        return userId;
    }

    /**
     * Returns "Undefined" if the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "Undefined";
    }

    /**
     * Returns 0 if the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * The app's version name and code, e.g. "1.0(1)".
     */
    public static String getAppInfo(Context context) {
        // Example: version name 2.3 with code 23 gives "2.3(23)"; an unreadable package gives
        // "Undefined(0)".
        return getVersionName(context) + "(" + getVersionCode(context) + ")";
    }

    /**
     * Maker, model and Android release, e.g. "Google Pixel 8 (Android 14)".
     */
    public static String getDeviceInfo(Context context) {
        // Reads only Build constants; context is not used.
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * This install's device id and first install date (yyyy-MM-dd).
     */
    public static String getInstallInfo(Context context) {
        // Stays 0 if package info cannot be read, and formatDate then prints the start of the
        // epoch in the local time zone instead of an install date.
        long installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            Logger.logException(e);
        }
        // On a fresh install this call can create and save the device id.
        return getDeviceId(context) + ";" + formatDate(installed, "yyyy-MM-dd");
    }

    /**
     * getImageWidthBucket uses this width to choose which image size to request.
     */
    public static int getScreenWidth(Context context) {
        try {
            // widthPixels follows the current orientation, so the same device reports a different
            // width after rotation.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.widthPixels;
        } catch (Exception e) {
            Logger.logException(e);
            // Fallback width when display metrics are unavailable.
            return 480;
        }
    }


    /**
     * Returns null when the font asset cannot be loaded, so callers must handle null.
     */
    public static Typeface getAppTypeface(Context context) {
        try {
            // A new Typeface is built from the asset on every call; nothing here caches it.
            return Typeface.createFromAsset(context.getAssets(), "shruti.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }


    /**
     * The rescan runs even when the file did not exist or delete failed, so the media index is
     * refreshed either way.
     */
    public static void removeFromDownloads(Context context, File story) {
        try {
            if (story.exists()) {
                Logger.logDebug("removeFromDownload", "exists");
                // delete's result only picks the log line; the caller is not told whether the file
                // went away.
                if (story.delete()) {
                    Logger.logDebug("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.logDebug("removeFromDownload", " file not exist to delete from download folder");
            }
            addToMediaStore(context, story);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs the application context to be MyApplication. Otherwise the cast fails, the failure is
     * logged and no scan happens.
     */
    public static void addToMediaStore(Context context, File story) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.scanFileAndRefresh(story);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same cast requirement as addToMediaStore.
     */
    public static void scanSavedFile(Context context, File story) {
        try {
            // saveBitmap calls this after each write, while removals go through addToMediaStore
            // and its other MyApplication method.
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.scanFileAndLog(story);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static ContextThemeWrapper getDialogThemeContext(Context context) {
        // Dialogs built from this wrapper get the light Holo dialog look whatever theme the
        // calling activity uses.
        return new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }




    /**
     * Tries Pictures/Example Studio first, then Example Studio under the external storage root if
     * mkdirs fails. Returns "" when neither can be created. The dialog appears only in that case
     * and only when showAlert is true.
     */
    public static String getPicturesDirectoryPath(final Activity activity, boolean showAlert) {
        // Stays "" unless a folder is confirmed; "" is the failure value callers test.
        String dirPath = "";
        Logger.logDebug(logTag, "canReadWritePermission");
        // Used only for the fallback folder at the storage root.
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The folder name and the fallback below must stay the same as in findSavedImagePath,
        // getSavedImagePaths and saveBitmap, or saved images will not be found.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        // Starts true, so an existing pictures folder is used without calling mkdirs.
        boolean success = true;
        if (!folder.exists()) {
            // mkdirs returns false when the folder cannot be made, for example without storage
            // access, and the storage root is tried next.
            success = folder.mkdirs();
            if (!success) {
                Logger.logDebug("savePicture", folder + " not success");
                folder = new File(sdCardPath, "Example Studio");
                if (!folder.exists()) {
                    success = folder.mkdirs();
                } else {
                    success = true;
                }
            }
        }
        if (success) {
            Logger.logDebug("savePicture", folder + " is success");
            dirPath = folder.getAbsolutePath();
            Logger.logDebug(logTag, "External Storage dirPath: " + dirPath);
        } else if (showAlert) {
            try {
                // show() does not block, so this call still returns "" right away; a caller has to
                // ask again after the user comes back from the settings page.
                new MaterialDialog.Builder(activity)
                        .title(R.string.title_scan_sdcard)
                        .titleColor(ContextCompat.getColor(activity, R.color.colorAccent))
                        .content(R.string.message_sdcard_scan)
                        .cancelable(true)
                        .positiveText(R.string.button_sdcard_scan)
                        .positiveColor(ContextCompat.getColor(activity, R.color.bg_theme_system))
                        .negativeText(R.string.button_discard)
                        .negativeColor(ContextCompat.getColor(activity, R.color.txt_light_gray))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    // Dismissed before leaving, so the dialog is not still showing
                                    // when the user returns from settings.
                                    dialog.dismiss();
                                    // This action with a package URI opens this app's system
                                    // details page, where its permissions can be changed.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    // The result comes back to the activity's onActivityResult
                                    // under RequestCodes.APP_SETTINGS.
                                    activity.startActivityForResult(intent, RequestCodes.APP_SETTINGS);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        })
                        .build().show();
            } catch (Exception e) {
                // Building or showing the dialog can fail, for example when the activity is
                // finishing; the failure is only logged.
                Logger.logException(e);
            }
        }
        return dirPath;
    }


    //Shayari With Attitude Status_11_love.jpg

    @Nullable
    public static String findSavedImagePath(final Activity activity, ImageData photo) {
        // Resolves the folder the same way as getPicturesDirectoryPath, but never shows a dialog
        // and may create the folder. Returns the first listed file whose path contains the
        // expected name, or null when there is none or anything fails.
        try {
            // Must match the name built in isPhotoExistInSdCard. Here the match is a substring of
            // the full path, so the first hit in listFiles order wins.
            String photoName = "Shayari With Attitude Status_" + photo.id + "_" + photo.name + ".jpg";
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
                if (!success) {
                    Logger.logDebug("savePicture", folder + " not success");
                    folder = new File(sdCardPath, "Example Studio");
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    } else {
                        success = true;
                    }
                }
            }
            // isDirectory rejects a plain file that has the folder's name.
            if (success && folder.isDirectory()) {

                // listFiles returns null on an I/O error. The resulting exception is caught below
                // and becomes null.
                File[] listAllFiles = folder.listFiles();
                for (File eachFile : listAllFiles) {
                    String thisPath = eachFile.getAbsolutePath();
                    if (thisPath.contains(photoName)) {
                        return thisPath;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }


    /**
     * Resolving the folder can create it, so even this listing may make directories. An unusable
     * folder gives an empty list.
     */
    public static ArrayList<String> getSavedImagePaths() {
        ArrayList<String> savedImages = new ArrayList<>();
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
            if (!success) {
                Logger.logDebug("savePicture", folder + " not success");
                folder = new File(sdCardPath, "Example Studio");
                if (!folder.exists()) {
                    success = folder.mkdirs();
                } else {
                    success = true;
                }
            }
        }
        if (success && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // files != null covers listFiles failing on an I/O error; the list then stays empty.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getAbsolutePath().contains("Shayari With Attitude Status")) {
                    // Only files whose own name starts with the prefix are kept. The contains
                    // check above on the full path is already implied by this one.
                    if (files[i].getName().startsWith("Shayari With Attitude Status")) {
                        savedImages.add(files[i].getAbsolutePath());
                    }
                }
            }
        }
        // This reverses the listing order. The list is not sorted by date or name.
        Collections.reverse(savedImages);
        return savedImages;
    }

    /**
     * Exact-name check in the resolved folder. showAlert is false, so no dialog appears here.
     */
    public static boolean isPhotoExistInSdCard(Activity activity, ImageData photoData) {
        try {
            // The same name that findSavedImagePath builds, but matched exactly, so a file with
            // extra text around that name is found there and not here.
            String photoName = "Shayari With Attitude Status_" + photoData.id + "_" + photoData.name + ".jpg";
            String folder = getPicturesDirectoryPath(activity, false);
            File photoFile = new File(folder, photoName);
            Logger.logDebug("isPhotoExistInSDCard", "photoname:" + photoName);
            Logger.logDebug("isPhotoExistInSDCard", "file:" + photoFile.getAbsolutePath());

            if (photoFile.exists()) {
                Logger.logDebug("isPhotoExistInSDCard", "file exists:" + photoFile.getAbsolutePath());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }


    /**
     * context is not used. filename must be a full path, and a directory at that path also counts.
     */
    public static boolean fileExists(Context context, String filename) {
        File file = new File(filename);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Math.random() gives [min, max+1) and rounding pulls the ends unevenly. For min=1, max=3:
     * [1,1.5)→1, [1.5,2.5)→2, [2.5,3.5)→3, and [3.5,4) rounds to 4 and is clamped to 3. The odds
     * are 1/6, 1/3 and 1/2.
     */
    public static int randomInt(int min, int max) {
        double random = Math.random() * (max - min + 1) + min;
        int rndom = Math.round((float) random);
        // Only the top needs clamping: random is never below min, and rounding cannot take it
        // lower.
        if (rndom >= max) {
            rndom = max;
        }
        return rndom;
    }

    /**
     * A comma goes in only once some text has been written, so an empty id at the start is dropped
     * but one later is not. Ids "" and "5" give "5", while "5" and "" give "5,". A null list
     * throws.
     */
    public static String joinImageIds(ArrayList<ImageData> ids) {
        StringBuilder sb = new StringBuilder();

        for (ImageData s : ids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s.id.trim());
        }
        // Removes every space, including spaces inside an id. " 12" and "3 4" give "12,34". An
        // empty list gives "", and a null id throws.
        String returnedItems = sb.toString().replace(" ", "");
        Logger.logDebug("", "" + returnedItems);
        return returnedItems;
    }


    public static String joinStoryIds(ArrayList<ShayariData> ids) {
        // Same joining rule as joinImageIds, applied to story_id.
        StringBuilder sb = new StringBuilder();

        for (ShayariData s : ids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s.story_id.trim());
        }
        String returnedItems = sb.toString().replace(" ", "");
        Logger.logDebug("", "" + returnedItems);
        return returnedItems;
    }

    /**
     * Same joining rule as joinImageIds: trim, comma-separate, then drop every remaining space.
     */
    public static String joinStrings(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        // Each element is trimmed before joining, so a null element throws NullPointerException,
        // which nothing here catches.
        for (String s : ids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s.trim());
        }
        String returnedItems = sb.toString().replace(" ", "");
        Logger.logDebug(logTag, "returnedItems:" + returnedItems);
        return returnedItems;
    }


    /**
     * Produces the name canShowFacebookAd looks for in its screen lists, e.g. "MainActivity" for
     * an activity. A wrapper such as the one from getDialogThemeContext yields
     * "ContextThemeWrapper", not the activity's name.
     */
    public static String getContextName(final Context context) {
        if (context == null) {
            return "null";
        }
        // The application context itself reports "unknown" rather than its class name.
        if (context == context.getApplicationContext()) {
            return "unknown";
        }

        return context.getClass().getSimpleName();
    }

    /**
     * Both strings must be yyyy-MM-dd. A parse failure returns 0, the same as two equal dates.
     */
    public static int daysBetween(String dateString1, String dateString2) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It parses
        // leniently by default, so a month of 13 rolls into the next year instead of failing.
        // Example: the 1st to the 31st of one month gives 30.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int days = 0;
        try {
            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);
            if (date1 != null && date2 != null) {
                long diff = date2.getTime() - date1.getTime();
                // 86,400,000 ms per day with integer truncation toward zero. A 47-hour span across
                // a daylight-saving change yields 1, not 2. If date2 is earlier, the result is
                // negative.
                days = (int) (diff / (1000 * 60 * 60 * 24));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return days;
    }


    /**
     * Returns v2 - v1. Null, empty or unparsable input returns 0, the same as equal values.
     */
    public static long longDifference(String v1, String v2) {
        if (v1 != null && v2 != null) {
            if (v1.length() == 0 || v2.length() == 0) return 0;
            try {
                long vLong1 = Long.parseLong(v1);
                long vLong2 = Long.parseLong(v2);
                // The subtraction wraps on overflow without error, e.g. v1 "-9223372036854775808"
                // with v2 "0" gives Long.MIN_VALUE.
                return (vLong2 - vLong1);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return 0;
    }

    /**
     * An invalid input pattern throws from the constructor, outside the try. A parse or format
     * failure returns "".
     */
    public static String reformatDate(String date, String inputFormat, String outputFormat) {
        String dateReformat = "";
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
        try {
            // parse reads from the start and ignores trailing characters, so a valid date followed
            // by extra text still converts.
            Date date1 = sdf.parse(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat(outputFormat, Locale.getDefault());
            dateReformat = sdf1.format(date1);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return dateReformat;
    }


    /**
     * An invalid pattern throws from the constructor. Only formatting failures return "".
     */
    public static String formatDate(long currentDate, String outputFormat) {
        String dateReformat = "";
        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            // currentDate is in epoch milliseconds and is shown in the device's default time zone
            // and locale.
            dateReformat = sdf.format(new Date(currentDate));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return dateReformat;
    }


    /********
     * Check application is install or not ?
     *******/
    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        // "Installed" here means the package has a launch intent that resolves to an activity.
        // Packages without a launcher entry report false.
        try {
            PackageManager pm = context.getPackageManager();
            Intent mIntent = pm.getLaunchIntentForPackage(packageName);
            if (mIntent == null) {
                return false;
            } else {
                // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as a
                // normal launch does.
                if (pm.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() == true) {
                    return false;
                } else {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The cache is copied before it is destroyed, so the returned bitmap outlives it. Returns null
     * if no drawing cache could be built.
     */
    public static Bitmap captureLayoutBitmap(FrameLayout layout) {
        try {
            // The layout must already be measured and laid out. At zero size there is no cache,
            // and the copy below fails into the null return.
            layout.buildDrawingCache();
            Bitmap bm = Bitmap.createBitmap(layout.getDrawingCache());
            layout.destroyDrawingCache();
            return bm;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }


    /**
     * Returns the full path of the written file, or null if the folder, the file or the write
     * fails.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, int quality, String fileExt) {
        // Folder resolution repeats getPicturesDirectoryPath without its dialog; a failure here
        // returns null rather than "".
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Example Studio");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
            if (!success) {
                Logger.logDebug("savePicture", folder + " not success");
                folder = new File(sdCardPath, "Example Studio");
                if (!folder.exists()) {
                    success = folder.mkdirs();
                } else {
                    success = true;
                }
            }
        }
        if (success) {
            Logger.logDebug("savePicture", folder + " is success");
        } else {
            Logger.logDebug("savePicture", folder + " not success");
            return null;
        }
        // An existing file of this name is overwritten. createNewFile returns false for it, and
        // the stream truncates it.
        File file = new File(folder, fileName + "." + fileExt);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }

        try {
            // Opening the stream can still fail, for example without write access; the outer catch
            // then returns null.
            FileOutputStream ostream = new FileOutputStream(file);
            try {
                // Any extension other than png or jpg still writes PNG data under that extension.
                // PNG ignores quality.
                if (fileExt.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, ostream);
                } else if (fileExt.equalsIgnoreCase("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ostream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, ostream);
                }
                // Closed before the media scan, so the scanner reads the complete file.
                ostream.close();
                scanSavedFile(context, file);
                // The returned path uses the resolved folder, so it may lie under the storage root
                // instead of Pictures.
                return file.toString();
            } catch (Exception e) {
                Logger.logException(e);
                // On a compress failure the stream is closed and null returned, but the partly
                // written file stays on disk.
                ostream.close();
                return null;
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }

    }

    // Code to create color bitmap programatically
    public static Bitmap createColorBitmap(int color) {
        // Create image, 320px by 320px
        Bitmap btmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // Create canvas to draw on the bitmap
        Canvas canvas = new Canvas(btmp);
        // Create paint
        Paint paint = new Paint();
        paint.setColor(color);
        // Draw rectangle with paint which is filled with chosen
        // color
        canvas.drawRect(0, 0, 320, 320, paint);
        return btmp;
    }


    /**
     * Sets the stored user agent, the timeout and redirects, then adds headers whose names come
     * from AppStrings getters. Only the token header is conditional; the others are added on every
     * call.
     */
    public static void configureHttpClient(Activity act, AsyncHttpClient httpClient, boolean isTokenAdded) {
        // Any failure, such as a null client, is logged and leaves the client partly configured;
        // the caller is not told.
        try {
            AppStrings strings = new AppStrings();
            // USER_AGENT is only read here; an unset key passes an empty string to setUserAgent.
            httpClient.setUserAgent(AppUtils.readString(act, "USER_AGENT", ""));
            // The timeout is 60,000 ms, i.e. 60 s.
            httpClient.setTimeout(60000);
            httpClient.setEnableRedirects(true);
            // The token header is sent only when requested and a non-empty token is stored.
            if (isTokenAdded && AppUtils.readString(act, "token", "").length() > 0) {
                // The token is saved by AdConfig.parseAppSettings, so no token header is sent
                // before a valid answer has been cached.
                httpClient.addHeader(strings.getEncodedValue09(), AppUtils.readString(act, "token", ""));
            }
            httpClient.addHeader(strings.getEncodedValue10(), strings.getEncodedValue13());
            httpClient.addHeader(strings.getEncodedValue11(), act.getPackageName());
            // This can create and persist the device id on first use.
            httpClient.addHeader(strings.getEncodedValue12(), AppUtils.getDeviceId(act));
            httpClient.addHeader(strings.getEncodedValue14(), "1");

        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * The bytes behind AppStrings.getEncodedValue13. Their value is not part of this source tree,
     * so the getter decodes an empty string.
     */
    public static final byte[] encodedBytes = {};

    /**
     * The publisher's name, as it appears in feedback subjects and the store's developer page.
     */
    public static final String FEEDBACK_PLATFORM = "Example Studio";

    /**
     * Built from this app's own package id, so the shared link always points at this app's store
     * page.
     */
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
        // The clipboard is set before the chooser opens, so the text stays copied even if the user
        // cancels.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), message));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // createChooser shows the app picker every time, instead of a default app the user picked
        // before.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.app_name)));
    }

    public static void launchApp(Activity activity, String packageName) {
        // Null when the package is missing or has no launcher entry; then nothing opens and the
        // caller is not told.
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
        // Same store-then-web fallback as openPlayStore, but searching by publisher name instead
        // of by package.
        openStoreUri(activity, "market://search?q=pub:" + FEEDBACK_PLATFORM,
                "https://play.google.com/store/apps/developer?id=" + FEEDBACK_PLATFORM);
    }

    private static void openStoreUri(Activity activity, String storeUri, String webUri) {
        try {
            // The market scheme resolves only when a store app handles it.
            // ActivityNotFoundException switches to the web address, and a failure there is not
            // caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    /**
     * The ideas category the server named in its last app-data answer.
     */
    public static String getCategoryId(Context context) {
        // Written by AdConfig.parseAppSettings, so it reads "" until a cached answer with
        // statuscode 1 has been applied.
        return AppUtils.readString(context, "category_id", "");
    }

    /**
     * The screen width rounded up to the image sizes the server renders, capped at the largest.
     */
    public static int getImageWidthBucket(Context context) {
        // Example: width 600 gives 720, 1080 gives 1080 and 1440 gives 1080; the 480 fallback from
        // getScreenWidth gives 480.
        int width = AppUtils.getScreenWidth(context);
        int[] buckets = {320, 480, 720, 1080};
        for (int bucket : buckets) {
            if (width <= bucket) {
                return bucket;
            }
        }
        return buckets[buckets.length - 1];
    }

    public static boolean canDelete(Context context, String path) {
        // Only the file's own write flag is checked; a missing file gives false, and context is
        // not used.
        File file = new File(path);
        return file.exists() && file.canWrite();
    }

    /**
     * Deletes the file and refreshes the media store, so the gallery drops it too.
     */
    public static void deleteFile(Context context, File file) {
        // Failures are logged inside removeFromDownloads, and the rescan runs even when nothing
        // was deleted; the caller gets no result.
        AppUtils.removeFromDownloads(context, file);
    }
}
